/*
 * Round-trips BMP data between ImageIO and the program's BitmapDecoder and BitmapEncoder. decode
 * reads bytes through a little-endian image stream into a BitmapDecoder, which then serves as the
 * ImageProducer that PixelGrabber reads in pixels. encode drives a BitmapEncoder from any producer
 * and takes the bitmap and mask bytes inside its listener. imageIoBmp builds reference files at
 * one colour depth each, and rgb reads files back through ImageIO for comparison.
 */
package valnotia.bitmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.junit.Test;

import valnotia.io.MemoryOutputStream;

public class BitmapCodecTest
{
    /**
     * With W = 13, a 1-bit row is 13 bits, stored as 2 bytes and padded to 4. A 24-bit row is 39
     * bytes, padded to 40, since BMP rows are padded to multiples of four bytes.
     */
    static final int W = 13, H = 5;     // odd width: rows end inside a byte and need padding

    static BitmapDecoder decode( byte[] bmp ) throws Exception
    {
        ImageInputStream in = new MemoryCacheImageInputStream( new ByteArrayInputStream( bmp ) );
        // BMP header fields are little-endian.
        in.setByteOrder( ByteOrder.LITTLE_ENDIAN );
        BitmapDecoder d = new BitmapDecoder( false );
        d.read( in, true );
        return d;
    }

    static int[] pixels( BitmapDecoder d ) throws Exception
    {
        int[] pix = new int[d.width * d.height];
        // grabPixels returns false on timeout or abort, so the assertion catches a producer that
        // never delivers.
        assertTrue( new PixelGrabber( d, 0, 0, d.width, d.height, pix, 0, d.width ).grabPixels( 5000 ) );
        return pix;
    }

    /** Encodes through the listener, as the program's own image code does; returns bmp and mask. */
    static byte[][] encode( ImageProducer p )
    {
        final MemoryOutputStream bmp = new MemoryOutputStream(), msk = new MemoryOutputStream();
        new BitmapEncoder( new BitmapListener()
        {
            public void imageEvent( int event, BitmapEncoder e )
            {
                // Bitmap and mask are written from inside the callback once the whole image is
                // done. imageEvent cannot throw checked exceptions, so they are rethrown as
                // AssertionError.
                assertEquals( ImageConsumer.STATICIMAGEDONE, event );
                try { e.write( bmp ); e.writeMask( msk ); }
                catch( Exception ex ) { throw new AssertionError( ex ); }
            }
        }, p );
        return new byte[][] { bmp.getBytes(), msk.getBytes() };
    }

    static byte[] imageIoBmp( int bits ) throws Exception
    {
        BufferedImage im;
        if( bits == 24 )
            im = new BufferedImage( W, H, BufferedImage.TYPE_3BYTE_BGR );
        else
        {
            int n = 1 << bits;
            byte[] r = new byte[n], g = new byte[n], b = new byte[n];
            // The byte casts wrap, e.g. i = 7 gives red 259, stored as 3. Green 255 - i differs
            // for every index, so a wrong index shows as a wrong colour.
            for( int i = 0; i < n; i++ ) { r[i] = (byte)(i * 37); g[i] = (byte)(255 - i); b[i] = (byte)(i * 11); }
            im = new BufferedImage( W, H, bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY,
                new IndexColorModel( bits, n, r, g, b ) );
        }
        for( int y = 0; y < H; y++ )
            for( int x = 0; x < W; x++ )
                if( bits == 24 ) im.setRGB( x, y, (x * 19) << 16 | (y * 50) << 8 | (x * y * 3) );
                else im.getRaster().setSample( x, y, 0, (x * 7 + y * 3) % (1 << bits) );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue( ImageIO.write( im, "bmp", out ) );
        byte[] bmp = out.toByteArray();
        // Byte 28 is the low byte of the bits-per-pixel field. The assertion makes sure ImageIO
        // kept the asked depth.
        assertEquals( bits, bmp[28] );
        return bmp;
    }

    static int[] rgb( byte[] bmp ) throws Exception
    {
        BufferedImage im = ImageIO.read( new ByteArrayInputStream( bmp ) );
        return im.getRGB( 0, 0, W, H, null, 0, W );
    }

    @Test(timeout = 10000)
    public void decodesEachDepthAndEncodesBackToSamePixels() throws Exception
    {
        for( int bits : new int[] { 1, 4, 8, 24 } )
        {
            byte[] bmp = imageIoBmp( bits );
            BitmapDecoder d = decode( bmp );
            int[] pix = pixels( d );
            assertArrayEquals( "decode " + bits, rgb( bmp ), pix );

            // The decoder itself is the producer, so the encoder sees exactly the decoded pixels.
            byte[] back = encode( d )[0];
            assertEquals( "depth " + bits, bits, back[28] );
            assertArrayEquals( "encode " + bits, pix, pixels( decode( back ) ) );
            assertArrayEquals( "read by ImageIO " + bits, pix, rgb( back ) );
        }
    }

    @Test(timeout = 10000)
    public void transparentPixelsGoToTheMask() throws Exception
    {
        // a 1-bit palette whose colour 1 is transparent, and direct ARGB pixels with alpha 0
        IndexColorModel icm = new IndexColorModel( 1, 2, new byte[] { 10, 20 }, new byte[] { 30, 40 },
            new byte[] { 50, 60 }, new byte[] { (byte)255, 0 } );
        byte[] idx = new byte[W * H];
        int[] argb = new int[W * H];
        for( int i = 0; i < idx.length; i++ )
        {
            // Every third pixel (i = 0, 3, 6, ...) is transparent in both sources.
            idx[i] = (byte)(i % 3 == 0 ? 1 : 0);
            // i * 0x030507 stays below 0x01000000 for all 65 pixels, so the colour never reaches
            // the alpha byte.
            argb[i] = (i % 3 == 0 ? 0 : 0xFF000000) | i * 0x030507;
        }
        ImageProducer[] srcs = {
            new MemoryImageSource( W, H, icm, idx, 0, W ),
            new MemoryImageSource( W, H, ColorModel.getRGBdefault(), argb, 0, W ) };
        for( ImageProducer src : srcs )
        {
            byte[][] out = encode( src );
            int[] pix = pixels( decode( out[0] ) ), msk = pixels( decode( out[1] ) );
            // The mask is always a 1-bit bitmap.
            assertEquals( 1, out[1][28] );
            for( int i = 0; i < pix.length; i++ )
            {
                int want = src == srcs[0] ? icm.getRGB( idx[i] ) : argb[i];
                // The colour bitmap drops transparency: every pixel comes back opaque with its RGB
                // kept.
                assertEquals( "pixel " + i, want | 0xFF000000, pix[i] );
                // Transparent pixels read as white in the mask, opaque ones as black.
                assertEquals( "mask " + i, i % 3 == 0 ? 0xFFFFFFFF : 0xFF000000, msk[i] );
            }
        }
    }

    @Test(timeout = 10000)
    public void badInputGivesBitmapFormatException() throws Exception
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write( new BufferedImage( 2, 2, BufferedImage.TYPE_INT_RGB ), "png", png );
        byte[] topDown = imageIoBmp( 8 ), tooManyColours = imageIoBmp( 4 ), shortData = imageIoBmp( 24 );
        // Byte 25 is the top byte of the height field, so 0xFF makes the height negative, which
        // BMP uses for top-down rows.
        topDown[25] = (byte)0xFF;                   // negative height
        // The colour-count field starts at byte 46; setting its second byte to 1 adds 256 to it.
        tooManyColours[47] = 1;                     // 256 + 16 palette entries for 4 bits
        // Bytes 34 to 37 hold the image data size, here set to 1.
        shortData[34] = 1; shortData[35] = 0;       // image size 1 byte
        // The expected messages are in the same order as the inputs below.
        String[][] cases = { { "Not a Win 3 BMP file" }, { "Invalid bitmap header" },
            { "Invalid palette size" }, { "Invalid bitmap data size" } };
        byte[][] inputs = { png.toByteArray(), topDown, tooManyColours, shortData };
        for( int i = 0; i < inputs.length; i++ )
        {
            try
            {
                decode( inputs[i] );
                fail( cases[i][0] );
            }
            catch( BitmapFormatException e )
            {
                assertEquals( cases[i][0], e.getMessage() );
            }
        }
    }
}

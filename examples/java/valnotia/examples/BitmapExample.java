/*
 * Round-trips a BMP through the library's codec. It decodes the file named first and grabs its
 * pixels through a PixelGrabber to print the size, the depth and the number of distinct colours.
 * It then re-encodes the image into memory, optionally saving the bytes to the second argument,
 * decodes those bytes again and counts the pixels that differ. The decoder serves as the image
 * producer for both the grabber and the encoder, and writing happens only inside the encoder's
 * listener.
 */
package valnotia.examples;

import java.awt.image.ImageConsumer;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import valnotia.bitmap.BitmapDecoder;
import valnotia.bitmap.BitmapEncoder;
import valnotia.bitmap.BitmapListener;
import valnotia.io.MemoryOutputStream;

/**
 * Reads a BMP file with BitmapDecoder, counts its pixels and colours, writes it back with
 * BitmapEncoder into a MemoryOutputStream, reads that result again and compares the pixels.
 *
 * Usage: java valnotia.examples.BitmapExample in.bmp [out.bmp]
 */
public class BitmapExample
{
    public static void main( String[] args ) throws Exception
    {
        if( args.length < 1 )
        {
            System.err.println( "usage: BitmapExample in.bmp [out.bmp]" );
            return;
        }
        ImageInputStream aIn = new FileImageInputStream( new File( args[0] ) );
        aIn.setByteOrder( ByteOrder.LITTLE_ENDIAN );        // BMP files are little-endian
        BitmapDecoder aDecoder = new BitmapDecoder( false );
        aDecoder.read( aIn, true );
        aIn.close();

        int[] aPixels = grab( aDecoder );
        // Colours are counted as distinct packed ARGB ints, so the same RGB with a different alpha
        // counts twice.
        Set aColors = new HashSet();
        for( int i = 0; i < aPixels.length; i++ )
            aColors.add( Integer.valueOf( aPixels[i] ) );
        System.out.println( args[0] + ": " + aDecoder.width + " x " + aDecoder.height + ", "
            + aDecoder.colorModel.getPixelSize() + " bits a pixel, " + aPixels.length
            + " pixels, " + aColors.size() + " colours" );

        // the encoder reports to its listener when the producer has delivered the whole image
        final MemoryOutputStream aOut = new MemoryOutputStream();
        new BitmapEncoder( new BitmapListener()
        {
            public void imageEvent( int event, BitmapEncoder encoder )
            {
                // Other events are ignored, so nothing is written unless the producer finishes the
                // image.
                if( event != ImageConsumer.STATICIMAGEDONE )
                    return;
                try
                {
                    encoder.write( aOut );
                }
                catch( Exception e )
                {
                    // A failed write is only printed; the read-back then works on whatever bytes
                    // reached aOut.
                    System.out.println( "write: " + e );
                }
            }
        }, aDecoder );
        byte[] aBytes = aOut.getBytes();
        System.out.println( "written: " + aBytes.length + " bytes" );
        if( args.length > 1 )
        {
            FileOutputStream aFile = new FileOutputStream( args[1] );
            aFile.write( aBytes );
            aFile.close();
        }

        ImageInputStream aBack = new MemoryCacheImageInputStream( new ByteArrayInputStream( aBytes ) );
        // The in-memory stream needs the same little-endian order as the file stream, or the
        // second read would misread the header fields.
        aBack.setByteOrder( ByteOrder.LITTLE_ENDIAN );
        BitmapDecoder aDecoder2 = new BitmapDecoder( false );
        aDecoder2.read( aBack, true );
        int[] aPixels2 = grab( aDecoder2 );
        // -1 marks a size mismatch and also stops the loop; otherwise each unequal pixel adds one,
        // e.g. 2 changed pixels of 6 give 2.
        int nDiffer = aPixels.length == aPixels2.length ? 0 : -1;
        for( int i = 0; nDiffer >= 0 && i < aPixels.length; i++ )
            if( aPixels[i] != aPixels2[i] )
                nDiffer++;
        System.out.println( nDiffer == 0 ? "read back: same pixels"
            : "read back: " + ( nDiffer < 0 ? "other size" : nDiffer + " pixels differ" ) );
    }

    static int[] grab( BitmapDecoder aDecoder ) throws InterruptedException
    {
        // The scan size is the width, so row y starts at y*width; a 4 x 3 image fills 12 ints, and
        // grabPixels blocks until all of them are delivered.
        int[] aPixels = new int[ aDecoder.width * aDecoder.height ];
        new PixelGrabber( aDecoder, 0, 0, aDecoder.width, aDecoder.height, aPixels, 0,
            aDecoder.width ).grabPixels();
        return aPixels;
    }
}

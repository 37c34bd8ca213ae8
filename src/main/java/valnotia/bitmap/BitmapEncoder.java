/*
 * Packs pixels pushed by an AWT ImageProducer into BMP row data plus a 1-bit transparency mask,
 * both stored bottom-up with rows padded to 4 bytes. The constructor registers the encoder through
 * startProduction. setColorModel and setDimensions must arrive before setPixels, because initBMP
 * sizes rawData and mskData from width, height and bitsPerPixel on the first pixels of each image.
 * setPixels picks a reduce method by pixel size and imageComplete notifies the listener; write or
 * writeMask then emit the image or the mask as a complete BMP.
 */
package valnotia.bitmap;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;

public class BitmapEncoder implements ImageConsumer
{
	public ColorModel			colorModel;
	byte[]						rawData, mskData;
	public int					width, height;
	short						bitsPerPixel;
	ImageProducer				producer;
	BitmapListener				listener;
	int							imageSize, lineBytes, mskLineBytes;
	boolean						newImage = true;

	public BitmapEncoder( BitmapListener bl, ImageProducer ip )
	{
		listener = bl;
		producer = ip;
		producer.startProduction( this );
	}

	/**
	 * One-bit masks for positions 0 to 7 in a byte, most significant first; -128 is 0x80.
	 */
	static final byte[]	bits =
	{
		-128, 64, 32, 16, 8, 4, 2, 1
	};

	public void reduce1( int left, int top, int width, int height, byte[] pixels, int pixelsOffset, int pixelsScan )
	{
		int	px, py, dst, pixel, bit = 0;
		int msk, bitmsk;

		for ( py = top; py < top + height; py++ )
		{
			dst = (this.height - py - 1) * lineBytes + left;	// rows are stored bottom-up
			bit = 0;	// each row starts on a new byte
			// The mask has its own stride of one bit per pixel, so start column 10 lands in mask
			// byte 1 at bit 2.
			msk = mskLineBytes * (this.height - py - 1) + (left>>>3);
			bitmsk = left - ((left>>>3)<<3);
			for ( px = 0; px < width; px++ )
			{
				pixel = pixels[pixelsOffset + px];
				this.rawData[dst] |= (pixel != 0) ? bits[bit] : 0;

				bit++;
				if ( bit >= 8 )
				{
					bit = 0;
					dst++;
				}

				// Maske erzeugen
				mskData[msk] &= (0xFF ^ bits[bitmsk]);
				// The bit is cleared just above and then set only where the pixel's alpha is 0, so
				// 1 means transparent; the & 0xFF undoes byte sign extension so index 255 is
				// looked up, not -1.
				mskData[msk] |= colorModel.getAlpha(pixel & 0xFF) == 0 ? bits[bitmsk] : 0;
				bitmsk++;
				if (bitmsk > 7)
				{
					bitmsk = 0;
					msk++;
				}
			}
			pixelsOffset += pixelsScan;
		}
	}
	public void reduce4( int left, int top, int width, int height, byte[] pixels, int pixelsOffset, int pixelsScan )
	{
		int	px, py, dst, pixel;
		int		msk, bitmsk;

		for ( py = top; py < top + height; py++ )
		{
			dst = (this.height - py - 1) * lineBytes + left;	// rows are stored bottom-up
			msk = mskLineBytes * (this.height - py - 1) + (left>>>3);
			bitmsk = left - ((left>>>3)<<3);
			for ( px = 0; px < width; px++ )
			{
				// Two pixels share a byte: even positions overwrite the high nibble, and odd ones
				// OR in the low nibble and advance, so 3 then 5 gives 0x35.
				pixel = pixels[pixelsOffset + px];

				if ((px & 1) != 0)
					rawData[dst++] |= pixel;
				else
					rawData[dst] = (byte) (pixel << 4);

				// Maske erzeugen
				mskData[msk] &= (0xFF ^ bits[bitmsk]);
				mskData[msk] |= colorModel.getAlpha(pixel & 0xFF) == 0 ? bits[bitmsk] : 0;
				bitmsk++;
				if (bitmsk > 7)
				{
					bitmsk = 0;
					msk++;
				}
			}
			pixelsOffset += pixelsScan;
		}
	}

	public void reduce8( int left, int top, int width, int height, byte[] pixels, int pixelsOffset, int pixelsScan )
	{
		int	px, py, dst, pixel;
		int msk, bitmsk;

		for ( py = top; py < top + height; py++ )
		{
			dst = (this.height - py - 1) * lineBytes + left;	// rows are stored bottom-up
			msk = mskLineBytes * (this.height - py - 1) + (left>>>3);
			bitmsk = left - ((left>>>3)<<3);
			for ( px = 0; px < width; px++ )
			{
				pixel = pixels[pixelsOffset + px];
				rawData[dst++] = (byte) pixel;

				// Maske erzeugen
				mskData[msk] &= (0xFF ^ bits[bitmsk]);
				mskData[msk] |= colorModel.getAlpha(pixel & 0xFF) == 0 ? bits[bitmsk] : 0;
				bitmsk++;
				if (bitmsk > 7)
				{
					bitmsk = 0;
					msk++;
				}
			}
			pixelsOffset += pixelsScan;
		}
	}

	public void reduce24( int left, int top, int width, int height, int[] pixels, int pixelsOffset, int pixelsScan )
	{
		int	px, py, dst, pixel;
		int	msk, bitmsk;

		for ( py = top; py < top + height; py++ )
		{
			dst = (this.height - py - 1) * lineBytes + left;	// rows are stored bottom-up
			msk = mskLineBytes * (this.height - py - 1) + (left>>>3);
			bitmsk = left - ((left>>>3)<<3);
			for ( px = 0; px < width; px++ )
			{
				pixel = pixels[pixelsOffset + px];

				// Maske erzeugen
				mskData[msk] &= (0xFF ^ bits[bitmsk]);
				mskData[msk] |= colorModel.getAlpha(pixel) == 0 ? bits[bitmsk] : 0;
				bitmsk++;
				if (bitmsk > 7)
				{
					bitmsk = 0;
					msk++;
				}

				// Bytes go low to high, so with the default RGB model 0xFF112233 is stored as 33
				// 22 11, blue first, and the alpha byte is dropped.
				rawData[dst++] = (byte)pixel;
				rawData[dst++] = (byte)(pixel >>> 8);
				rawData[dst++] = (byte)(pixel >>> 16);
			}
			pixelsOffset += pixelsScan;
		}
	}

	public void reduceInt( int left, int top, int width, int height, int[] pixels, int pixelsOffset, int pixelsScan )
	{
		int px, py, rawidx, bitsNibble, pixel, bits, bitcount;
		int byteval;

		for ( py = top; py < height; py++ )
		{
			rawidx = py * lineBytes;
			bitcount = 8;
			byteval = 0;
			for ( px = left; px < width; px++ )
			{
				bits = this.bitsPerPixel;

				pixel = pixels[(this.height - py - 1) * this.width + px];

				// Wenn DirectColorModel, dann RGB nach BGR umsortieren
				if ( colorModel instanceof DirectColorModel )
					pixel = ((pixel & 0xFF)	<< 16)
						| (pixel & 0xFF00)
						| ((pixel >>> 16) & 0xFF);
				// Packs bitsPerPixel bits of each pixel most significant first, carrying across
				// bytes and flushing one whenever 8 bits are gathered; rows come from the mirrored
				// row of a full-image array, with red and blue swapped for DirectColorModel.
				while ( bits > 0 )
				{
					if ( bits > bitcount )
						bitsNibble = bitcount;
					else
						bitsNibble = bits;

					byteval = (byte) ((byteval << bitsNibble) |
						((pixel >>> (bits - bitsNibble)) & (0xFF >> (8 - bitsNibble))));
					bits -= bitsNibble;
					bitcount -= bitsNibble;
					if ( bitcount == 0 )
					{
						rawData[rawidx] = (byte) byteval;
						byteval = 0;
						rawidx++;
						bitcount = 8;
					}
				}
			}
		}
	}

	public synchronized void 	write( DataOutput dOut ) throws IOException
	{
		BitmapFileHeader		fheader;
		BitmapHeader			iheader;
		Palette					palette;
		// Direct models get an empty palette, so nothing lies between the info header and the
		// pixel rows.
		if( colorModel instanceof IndexColorModel ) palette = new Palette( (IndexColorModel)colorModel );
		else palette = new Palette( 0, colorModel.getPixelSize() );
		iheader = new BitmapHeader( width, height, bitsPerPixel, rawData.length, palette.size );

		// Size and offset leave out the 14-byte file header, which BitmapFileHeader.write adds; an
		// 8-bit image with 256 colors passes offset 1024 + 40 and is written with 1078.
		fheader = new BitmapFileHeader( rawData.length + palette.sizeInBytes() +
			iheader.sizeInBytes(), palette.sizeInBytes() + iheader.sizeInBytes() );
		fheader.write( dOut );
		iheader.write( dOut );
		palette.write( dOut );
		dOut.write( rawData );
	}

	public synchronized void writeMask( DataOutput dOut ) throws IOException
	{
		BitmapFileHeader		fheader;
		BitmapHeader			iheader;
		Palette					palette;

		// Index 0 is black and index 1 white, so transparent pixels (mask bit 1) show white;
		// Palette.write does not emit alpha.
		byte[] reds   	= new byte[]{0,(byte)0xFF};
		byte[] greens 	= new byte[]{0,(byte)0xFF};
		byte[] blues	= new byte[]{0,(byte)0xFF};
		byte[] alphas	= new byte[]{0,0};

		IndexColorModel   	maskColorModel = new IndexColorModel(1, 2, reds, greens, blues, alphas);
		palette = new Palette( maskColorModel );

		iheader = new BitmapHeader( width, height, (short)1, mskData.length, palette.size );

		fheader = new BitmapFileHeader( mskData.length + palette.sizeInBytes() + iheader.sizeInBytes(),
			palette.sizeInBytes() + iheader.sizeInBytes() );
		fheader.write( dOut );
		iheader.write( dOut );
		palette.write( dOut );
		dOut.write( mskData );
	}

	public synchronized void 	imageComplete( int status )
	{
		// Terminal statuses detach the encoder from the producer; these and SINGLEFRAMEDONE set
		// newImage so the next setPixels allocates fresh buffers.
		switch ( status )
		{
			case IMAGEERROR:
			case STATICIMAGEDONE:
			case IMAGEABORTED:
				producer.removeConsumer( this );
				// fall through
			case SINGLEFRAMEDONE:
				newImage = true;
				break;
		}
		// The listener hears every status, errors included, and receives the encoder so it can
		// write it out from there.
		if ( listener != null )
			{
			listener.imageEvent( status, this );
		}
	}

	void initBMP()
	{
		if( newImage )
		{
			// Width 10 at 24 bits gives 271 >>> 5 = 8 words, 32 bytes per row; the mask row for
			// that width is 4 bytes.
			lineBytes = ((bitsPerPixel*width+31)>>>5)<<2;
			imageSize = lineBytes * height;
			rawData = new byte[imageSize];

			mskLineBytes = ((width+31)>>>5)<<2;
			mskData = new byte[mskLineBytes * height];

			newImage = false;
		}
	}

	public void setColorModel( ColorModel colModel )
	{
		colorModel = colModel;
		bitsPerPixel = (short)colModel.getPixelSize();
		// 32-bit models are stored as 24 bits, matching the three bytes reduce24 writes per pixel.
		bitsPerPixel = bitsPerPixel == 32 ? 24 : bitsPerPixel;
	}

	public void setDimensions( int w, int h )
	{
		width = w;
		height = h;
	}

	public void setHints( int hints )	{}	// not needed for file io
	public void setProperties( Hashtable h )	{}	// not needed for file io

	public void setPixels( int startX, int startY, int w, int h, ColorModel cm, byte[] data, int offset, int scan )
	{
		if( colorModel == null ) setColorModel( cm );
		initBMP();
		// Chooses by the stored model's pixel size; byte data is handled only at 1, 4 and 8 bits,
		// and other sizes throw a NullPointerException.
		switch ( colorModel.getPixelSize() )
		{
			case 1:
				reduce1( startX, startY, w, h, data, offset, scan );
				break;
			case 4:
				reduce4( startX, startY, w, h, data, offset, scan );
				break;
			case 8:
				reduce8( startX, startY, w, h, data, offset, scan );
				break;
			default:
				throw new NullPointerException( "BitmapEncoder: SetPixels --- ERROR" );
		}
	}
	public void setPixels( int startX, int startY, int w, int h, ColorModel cm, int[] data, int offset, int scan )
	{
		if( colorModel == null ) setColorModel( cm );
		initBMP();
		switch ( colorModel.getPixelSize() )
		{
			case 24:
				reduce24( startX, startY, w, h, data, offset, scan );
				break;
			case 32:
				reduce24( startX, startY, w, h, data, offset, scan );
				break;
			default:
				throw new NullPointerException( "BitmapEncoder: SetPixels --- ERROR" );
		}
	}
}

//================================================================================================//

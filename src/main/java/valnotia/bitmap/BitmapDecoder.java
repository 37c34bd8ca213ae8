/*
 * Decodes an uncompressed BMP from a DataInput, with or without the 14-byte file header, and
 * pushes the result to registered AWT image consumers. read validates the header through
 * bitmapDataSize and picks either a palette or the default RGB model. One of three expand methods
 * then unpacks the padded bottom-up rows into top-down bytePix indices or intPix ARGB values, and
 * read finishes by calling startProduction. Consumers must be added before read, since read
 * delivers the image itself; in multi-frame mode each read is one frame and finish ends the
 * sequence.
 */
package valnotia.bitmap;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

public class BitmapDecoder implements ImageProducer
{
	Vector						consumers = new Vector();
	public int[]				intPix;
	public int					width, height;
	byte[]						bytePix;
	public ColorModel			colorModel;
	boolean						multiFrames;

	public BitmapDecoder( boolean multiFrames )
	{
		this.multiFrames = multiFrames;
	}

	public synchronized void 		read( DataInput dataInput, boolean file ) throws IOException
	{
		BitmapHeader			imageHeader;
		byte[]					bitmapData;

		// the file header is only checked and skipped
		if( file ) new BitmapFileHeader( dataInput );
		imageHeader = new BitmapHeader( dataInput );
		// bitmapDataSize runs before any allocation, rejecting negative sizes and dimensions whose
		// products would overflow the int arithmetic in the expand methods.
		int dataSize = bitmapDataSize( imageHeader );
		width = imageHeader.width;
		height = imageHeader.height;
		if( imageHeader.bitsPerPixel <= 8 )
		{
			Palette	palette = new Palette( imageHeader.colors, imageHeader.bitsPerPixel );
			palette.read( dataInput );
			colorModel = palette.getColorModel();
		}
		else colorModel = ColorModel.getRGBdefault();

		bitmapData = new byte[dataSize];
		dataInput.readFully( bitmapData );
		// Only the padded rows are decoded; anything the header claims beyond them is skipped so
		// the stream is left at the end of the image.
		skipFully( dataInput, imageHeader.sizeOfBitmap - dataSize );
		if( imageHeader.bitsPerPixel <= 8 ) bytePix = new byte[width*height];
		else intPix = new int[width*height];
		switch( imageHeader.bitsPerPixel )
		{
			case 8:
				expandData8( bitmapData, colorModel );
				break;
			default:
				if( imageHeader.bitsPerPixel <= 8 )
					expandDataByte( bitmapData, imageHeader.bitsPerPixel, colorModel );
				else
					expandDataInt( bitmapData, imageHeader.bitsPerPixel, colorModel );
				break;
		}

		startProduction( null );
	}

	private static int	bitmapDataSize( BitmapHeader header ) throws BitmapFormatException
	{
		int		bpp = header.bitsPerPixel;

		if( header.width < 0 || header.height < 0 || bpp < 1 || bpp > 32 )
			throw new BitmapFormatException( "Invalid bitmap header" );
		if( (long)header.width * bpp + 31 > Integer.MAX_VALUE
			|| (long)header.width * header.height > Integer.MAX_VALUE )
			throw new BitmapFormatException( "Invalid bitmap dimensions" );
		if( bpp <= 8 && ( header.colors < 1 || header.colors > ( 1 << bpp ) ) )
			throw new BitmapFormatException( "Invalid palette size" );

		// Rows pad to 32 bits: width 10 at 4 bits gives 40 + 31 = 71, shifted right 5 is 2 words,
		// shifted left 2 is 8 bytes.
		long	row = ((((long)header.width * bpp) + 31) >>> 5) << 2;
		long	needed = row * header.height;
		if( needed > header.sizeOfBitmap )
			throw new BitmapFormatException( "Invalid bitmap data size" );
		return (int)needed;
	}

	private static void	skipFully( DataInput dataInput, int count ) throws IOException
	{
		while( count > 0 )
		{
			// skipBytes may skip less than asked; when it skips nothing, reading one byte either
			// makes progress or throws EOFException at end of input, so the loop cannot spin.
			int skipped = dataInput.skipBytes( count );
			if( skipped <= 0 )
			{
				dataInput.readByte();
				skipped = 1;
			}
			count -= skipped;
		}
	}

	public void		finish()
	{
		ImageConsumer		icon;
		int					idx;

		// In multi-frame mode startProduction ends each frame with SINGLEFRAMEDONE, so this closes
		// the sequence; in single-frame mode consumers already got STATICIMAGEDONE and nothing is
		// sent.
		if( multiFrames )
			for( idx = 0; idx < consumers.size(); idx++ )
			{
				icon = (ImageConsumer)consumers.elementAt(idx);
				icon.imageComplete( ImageConsumer.STATICIMAGEDONE );
			}
	}

	private void	expandDataInt( byte[] bitmapData, int bpp, ColorModel cm )
	{
		int			dataIdx, pixIdx;
		int			row;
		int			bitsLeft, bitsNeeded, bitsNibble;
		int			data32 = 0;
		int			x, y;

		row = ((width*bpp+31)>>>5)<<2;
		pixIdx = 0;
		dataIdx = 0;

		for( y = 0; y < height; y++ )
		{
			dataIdx = y * row;
			bitsLeft = 8;
			for( x = 0; x < width; x++ )
			{
				data32 = 0;
				bitsNeeded = bpp;
				// Bits are taken most significant first and may span bytes; at 24 bits the stored
				// bytes B, G, R build B<<16 | G<<8 | R.
				while( bitsNeeded > 0 )
				{
					if (	bitsNeeded > bitsLeft )	bitsNibble = bitsLeft;
					else						bitsNibble = bitsNeeded;

					data32 <<= bitsNibble;
					data32 |= ((0xFF >>> (8-bitsNibble))&(bitmapData[dataIdx] >>> (bitsLeft-bitsNibble)));
					bitsNeeded -= bitsNibble;
					bitsLeft  -= bitsNibble;

					if( bitsLeft == 0 )
					{
						dataIdx++;
						bitsLeft = 8;
					}
				}
				// rows are stored bottom-up, pixels as BGR
				pixIdx = (height-y-1) * width + x;
				// Swaps the low and high bytes and forces full alpha: 0x00112233 becomes
				// 0xFF332211.
				data32 = 0xFF000000 | ((((data32 & 0xFF)<<16)&0x00FF0000)|(((data32 & 0xFF00)>>>8)<<8)|(((data32&0xFF0000)>>>16)&0x000000FF));
				intPix[pixIdx] = cm.getRGB( data32 );
			}
		}
	}


	private void	expandDataByte( byte[] bitmapData, int bpp, ColorModel cm )
	{
		int			dataIdx, pixIdx;
		int			row;
		int			bitsRemains, maskPixel, bitsNibble, bitsNeeded;
		byte		pix;
		int			x, y;

		row = ((width*bpp+31)>>>5)<<2;
		pixIdx = 0;
		dataIdx = 0;
		bitsNibble = 0;
		// maskPixel keeps the low bpp bits of each shifted byte: at 4 bits it is 0x0F, so byte
		// 0xAB yields index 0xA, then 0xB.
		maskPixel = (0xFF >>> (8-bpp));
		for( y = 0; y < height; y++ )
		{
			dataIdx = y * row;
			bitsRemains = 8;
			for( x = 0; x < width; x++ )
			{
				pix = 0;
				bitsNeeded = bpp;
				while( bitsNeeded > 0 )
				{
					if( bitsNeeded > bitsRemains ) bitsNibble = bitsRemains;
					else bitsNibble = bitsNeeded;

					pix = (byte)((pix << bitsNibble) | (maskPixel & (bitmapData[dataIdx] >>> (bitsRemains-bitsNibble))));
					bitsNeeded -= bitsNibble;
					bitsRemains -= bitsNibble;

					if( bitsRemains == 0 )
					{
						dataIdx++;
						bitsRemains = 8;
					}
				}
				pixIdx = (height-y-1) * width + x;
				bytePix[pixIdx] = pix;
			}
		}
	}

	private void	expandData8( byte[] bitmapData, ColorModel cm )
	{
		int row;
		int	pixIdx, dataIdx;
		int x, y;

		row = ((width*8+31)>>>5)<<2;
		// rows are stored bottom-up, so fill the pixel array from the last row
		pixIdx = width*height;
		for( y = 0; y < height; y++ )
		{
			// Starting at y*row skips the previous row's padding; with width 3 and height 2 the
			// first stored row fills indices 3 to 5 and the second 0 to 2.
			dataIdx = y * row;
			pixIdx -= width;
			for( x = 0; x < width; x++ )
			{
				bytePix[pixIdx+x] = bitmapData[dataIdx++];
			}
		}
	}

	public void addConsumer( ImageConsumer icon )
	{
		consumers.addElement( icon );
	}

	public boolean isConsumer( ImageConsumer icon )
	{
		return( consumers.contains(icon) );
	}

	public void removeConsumer( ImageConsumer icon )
	{
		consumers.removeElement( icon );
	}

	public void requestTopDownLeftRightResend( ImageConsumer icon ) { }

	public void startProduction( ImageConsumer icon )
	{
		ImageConsumer		cons;
		int					idx;

		if( icon != null ) consumers.addElement( icon );

		for( idx = 0; idx < consumers.size(); idx++  )
		{
			cons = (ImageConsumer)consumers.elementAt( idx );

			cons.setColorModel( colorModel );
			cons.setDimensions( width, height );
			// TOPDOWNLEFTRIGHT holds because the rows were flipped while expanding; SINGLEFRAME is
			// withheld in multi-frame mode so consumers wait for more frames.
			cons.setHints( ImageConsumer.SINGLEPASS | ImageConsumer.TOPDOWNLEFTRIGHT | (multiFrames ? 0 : ImageConsumer.SINGLEFRAME) );
			if( intPix != null )
				cons.setPixels( 0, 0, width, height, colorModel, intPix, 0, width );
			else
				cons.setPixels( 0, 0, width, height, colorModel, bytePix, 0, width );
			cons.imageComplete( multiFrames ? ImageConsumer.SINGLEFRAMEDONE : ImageConsumer.STATICIMAGEDONE );
		}
	}
}

//================================================================================================//

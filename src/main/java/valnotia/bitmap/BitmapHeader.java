/*
 * Holds the fields of the 40-byte BMP info header that the decoder and encoder use: dimensions,
 * bits per pixel, pixel data size and palette entry count. The reading constructor consumes all 40
 * bytes but keeps only those fields, and fills zero size or color fields with computed defaults.
 * write emits a fixed uncompressed header.
 */
package valnotia.bitmap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

//================================================================================================
//	THE CLASS	BitmapHeader
//================================================================================================

class BitmapHeader
{
	int				width, height;
	public short	bitsPerPixel;
	int		sizeOfBitmap, colors;


	BitmapHeader( int width, int height, short bitsPerPixel, int bmpSize, int colors )
	{
		this.width = width;
		this.height = height;
		this.bitsPerPixel = bitsPerPixel;
		this.sizeOfBitmap = bmpSize;
		this.colors = colors;
	}

	BitmapHeader( DataInput dataInput ) throws IOException
	{
		int		infoSize, compression, xppm, yppm, importCol;

		infoSize = dataInput.readInt();
		width = dataInput.readInt();
		height = dataInput.readInt();
		dataInput.readShort();	//not used
		bitsPerPixel = dataInput.readShort();

		compression = dataInput.readInt();
		sizeOfBitmap = dataInput.readInt();
		xppm = dataInput.readInt();
		yppm = dataInput.readInt();
		colors = dataInput.readInt();

		importCol = dataInput.readInt();

		// Rows pad to 4 bytes: width 10 at 1 bit gives (10 + 31) / 32 = 1 word, 4 bytes.
		int bytesPerScanLine = (((bitsPerPixel * width) + 31) / 32) * 4;

		sizeOfBitmap = ( sizeOfBitmap == 0 )?bytesPerScanLine * height:sizeOfBitmap;
		// A zero count means a full palette, 256 entries at 8 bits.
		colors = ( colors == 0 )?1<<bitsPerPixel:colors;
	}

	public void		write( DataOutput dataOutput ) throws IOException
	{
		dataOutput.writeInt( 40 );
		dataOutput.writeInt( width );
		dataOutput.writeInt( height );
		dataOutput.writeShort( 1 );
		dataOutput.writeShort( bitsPerPixel == 32 ? 24 : bitsPerPixel );
		dataOutput.writeInt( 0 );
		dataOutput.writeInt( sizeOfBitmap );
		dataOutput.writeInt( 0 );
		dataOutput.writeInt( 0 );
		dataOutput.writeInt( colors );
		dataOutput.writeInt( 0 );
	}

	public int		sizeInBytes()
	{
		return 40;
	}
}

//================================================================================================//

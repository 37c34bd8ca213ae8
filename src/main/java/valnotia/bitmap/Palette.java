/*
 * Reads and writes BMP color tables, four bytes per entry stored as blue, green, red and a spare
 * byte, and wraps them in an IndexColorModel. The size given to the constructor fixes how many
 * entries read consumes, so it must come from the header before read is called.
 */
package valnotia.bitmap;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

//================================================================================================
//	THE CLASS	Palette
//================================================================================================

public class Palette
{
	IndexColorModel	indexColorModel;
	int				size;
	int				bits;

	Palette( int size, int bits )
	{
		this.size = size;
		this.bits = bits;
	}

	Palette( IndexColorModel icm )
	{
		indexColorModel = icm;
		size = icm.getMapSize();
		bits = icm.getPixelSize();
	}

	public int		sizeInBytes()
	{
		return size * 4;
	}

	public void		read( DataInput dataInput ) throws IOException
	{
		int			idx;
		byte[]		vReds, vGreens, vBlues, vAlphas;

		vReds = new byte[size];
		vGreens = new byte[size];
		vBlues = new byte[size];
		vAlphas = new byte[size];

		for ( idx = 0; idx < size; idx++ )
		{
			vBlues[ idx ] = dataInput.readByte();
			vGreens[ idx ] = dataInput.readByte();
			vReds[ idx ] = dataInput.readByte();
			dataInput.readByte();
			// The spare byte is discarded and every entry is made opaque.
			vAlphas[ idx ] = (byte) 0xFF;
		}
		indexColorModel = new IndexColorModel( bits, size, vReds, vGreens, vBlues, vAlphas );
	}

	public void		write( DataOutput dataOutput )throws IOException
	{
		int	idx;
		// A palette built from a size alone has no model and writes nothing, which is how direct
		// color images end up with no table.
		if( indexColorModel != null )
		{
			for ( idx = 0; idx < indexColorModel.getMapSize(); idx++ )
			{
				dataOutput.writeByte( (byte)indexColorModel.getBlue(idx) );
				dataOutput.writeByte( (byte)indexColorModel.getGreen(idx) );
				dataOutput.writeByte( (byte)indexColorModel.getRed(idx) );
				dataOutput.writeByte( (byte)0 );
			}
		}
	}

	public ColorModel		getColorModel()
	{
		return indexColorModel;
	}

	public int sizeInByte()
	{
		return 4 * size;
	}
}

//================================================================================================//

/*
 * Holds the 14-byte BMP file header: the 0x4D42 type tag, total size and pixel-data offset.
 * Reading checks the tag and throws BitmapFormatException on a mismatch, while writing takes sizes
 * that leave out these 14 bytes and adds them.
 */
package valnotia.bitmap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

//================================================================================================
//	THE CLASS	BitmapFileHeader
//================================================================================================

public class BitmapFileHeader
{
	short				type = 0x4D42;
	int					size;
	short				reserved1, reserved2;
	public int			offset;

	BitmapFileHeader( int size, int offset )
	{
		this.type = 0x4D42;
		this.size = size;
		this.offset = offset;
	}

	BitmapFileHeader( DataInput dataInput ) throws IOException,BitmapFormatException
	{
		type = dataInput.readShort();
		if( type != 0x4D42 ) throw new BitmapFormatException( "Not a Win 3 BMP file" );
		size = dataInput.readInt();
		// The reserved fields are kept on read, but write emits zeros for them.
		reserved1 = dataInput.readShort();
		reserved2 = dataInput.readShort();
		offset = dataInput.readInt();
	}

	void			write( DataOutput dOut ) throws IOException
	{
		dOut.writeShort( type );
		dOut.writeInt( size + 14 );	// the size in the file is the complete file size
		dOut.writeShort( 0 );
		dOut.writeShort( 0 );
		dOut.writeInt( 14 + offset );	// the offset must also cover this file header
	}

	public int		sizeInBytes()
	{
		// Fixed length of what write emits: three shorts and two ints.
		return 14;
	}
}

//================================================================================================//

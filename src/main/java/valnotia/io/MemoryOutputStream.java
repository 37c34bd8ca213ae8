/*
 * Collects bytes in a growable in-memory buffer through the DataOutput interface and returns them
 * with getBytes. Ints and shorts are stored low byte first. They are built from writeByte or
 * write(byte) calls, and all of these feed the one ByteArrayOutputStream.
 */
package valnotia.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;

/*
The implementation is far from complete.
*/

public class MemoryOutputStream implements DataOutput
{
    /**
     * Owns every byte written to this object; nothing is passed on anywhere else.
     */
    ByteArrayOutputStream out;
    
    public MemoryOutputStream(){
	out = new ByteArrayOutputStream();
    }
    /**
     * The argument only sets the buffer's starting capacity, which grows as needed;
     * ByteArrayOutputStream throws IllegalArgumentException for a negative value.
     */
    public MemoryOutputStream( int lastBufferSize ){
	out = new ByteArrayOutputStream(lastBufferSize);
    }

    /**
     * Writes four bytes, not one, because it goes through writeInt.
     */
    public void write( int dw ) throws IOException {
	writeInt( dw );
    }
    public void write( byte b ){
	out.write( b );
    }
    public void write( byte bytes[],
		       int offset,
		       int length) throws IOException{

	out.write( bytes, offset, length );
    }
    public void write( byte value[] ) throws IOException{
	write( value, 0, value.length );
    }
    public void write( int values[] ) throws IOException{
	for( int i =0;i<values.length;i++ ){
	    writeInt( values[i] );
	}
    }
    
    public void writeBoolean( boolean value ) throws IOException{
	System.err.println("OSVOutputStream:writeBoolean - undefined.");
    }
    public void writeByte( int value ) throws IOException{
	out.write( (byte) value );
    }
    public void writeBytes( String value ) throws IOException{
	System.err.println("OSVOutputStream:writeBytes - undefined.");
    }
    public void writeChar( int value ) throws IOException{
	System.err.println("OSVOutputStream:writeChar - undefined.");
    }
    public void writeChars( String value ) throws IOException{
	System.err.println("OSVOutputStream:writeChars - undefined.");
    }
    public void writeDouble( double value ) throws IOException{
	System.err.println("OSVOutputStream:writeDouble - undefined.");
    }
    public void writeFloat( float value ) throws IOException{
	System.err.println("OSVOutputStream:writeFloat - undefined.");
    }
    /**
     * Low byte first: 0x12345678 is stored as 78 56 34 12.
     */
    public final void writeInt( int value ) throws IOException{
	writeByte( (byte)(value    ) & 0xff );
	writeByte( (byte)((value>>> 8) & 0xff) );
	writeByte( (byte)((value>>>16) & 0xff) );
	writeByte( (byte)((value>>>24) & 0xff) );
    }
    public void writeLong( long value ) throws IOException{
	System.err.println("MemoryOutputStream:writeLong - undefined.");
    }
    /**
     * Two bytes, low byte first: 0x1234 becomes 34 12, and bits above the low 16 are dropped.
     */
    public final void writeShort( int value ) throws IOException{
	write( (byte) (value & 0xff ) );
	write( (byte) ((value>>8) & 0xff) );
    }
    public void writeUTF( String value) throws IOException{
	System.err.println("MemoryOutputStream:writeUTF - undefined.");
    }
    
    /**
     * Returns a fresh copy of everything written so far, so later writes do not change an array
     * already returned.
     */
    public byte[] getBytes(){
	return out.toByteArray();
    }
}

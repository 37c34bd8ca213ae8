package valnotia.memory;

/**
 * Access to one value slot that holds a value of one of several kinds at a time.
 * getType() gives the kind: 0 void, 1 boolean, 2 byte, 3 char, 4 short, 5 int, 6 long,
 * 7 float, 8 double, 9 object, 10 String.
 * The getters convert between the numeric kinds.
 */
public interface UnionAccess
{
	public int getType();

	public void setVoid();
	public void setBoolean( boolean b );
	public void setByte( byte n );
	public void setChar( char c );
	public void setShort( short n );
	public void setInt( int n );
	public void setLong( long n );
	public void setFloat( float f );
	public void setDouble( double d );
	public void setObject( Object p );

	public boolean getBoolean();
	public byte getByte();
	public char getChar();
	public short getShort();
	public int getInt();
	public long getLong();
	public float getFloat();
	public double getDouble();
	public Object getObject();
}

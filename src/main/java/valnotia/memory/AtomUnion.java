package valnotia.memory;

/**
 * A standalone value of one of the UnionAccess kinds.
 * Numbers of every kind are kept as double or long, so the getters can convert between them;
 * booleans count as 1 and 0, a Number object gives its value.
 */
public class AtomUnion implements UnionAccess
{
	private int nType;
	private double dValue;
	private long nValue;
	private Object pObject;

	/***
	***	AtomUnion - a void value.
	***/
	public AtomUnion()
	{
	}

	public AtomUnion( double d )
	{
		setDouble( d );
	}

	public AtomUnion( boolean b )
	{
		setBoolean( b );
	}

	public AtomUnion( Object p )
	{
		setObject( p );
	}

	public int getType()
	{
		return nType;
	}

	public void setVoid()
	{
		set( 0, 0 );
	}

	public void setBoolean( boolean b )
	{
		set( 1, b ? 1 : 0 );
	}

	public void setByte( byte n )
	{
		set( 2, n );
	}

	public void setChar( char c )
	{
		set( 3, c );
	}

	public void setShort( short n )
	{
		set( 4, n );
	}

	public void setInt( int n )
	{
		set( 5, n );
	}

	public void setLong( long n )
	{
		set( 6, n );
	}

	public void setFloat( float f )
	{
		nType = 7;
		dValue = f;
		nValue = (long)f;
		pObject = null;
	}

	public void setDouble( double d )
	{
		nType = 8;
		dValue = d;
		nValue = (long)d;
		pObject = null;
	}

	public void setObject( Object p )
	{
		nType = 9;
		dValue = 0;
		nValue = 0;
		pObject = p;
	}

	public boolean getBoolean()
	{
		if( isObject() )
		{
			if( pObject instanceof Boolean )
				return ((Boolean)pObject).booleanValue();
			return pObject != null;
		}
		return getDouble() != 0;
	}

	public byte getByte()
	{
		return (byte)getLong();
	}

	public char getChar()
	{
		if( isObject() && pObject instanceof Character )
			return ((Character)pObject).charValue();
		return (char)getLong();
	}

	public short getShort()
	{
		return (short)getLong();
	}

	public int getInt()
	{
		return (int)getLong();
	}

	public long getLong()
	{
		if( isObject() )
			return (pObject instanceof Number) ? ((Number)pObject).longValue() : 0;
		return nValue;
	}

	public float getFloat()
	{
		return (float)getDouble();
	}

	public double getDouble()
	{
		if( isObject() )
			return (pObject instanceof Number) ? ((Number)pObject).doubleValue() : 0;
		// Integral kinds keep their exact value in nValue.
		if( nType == 7 || nType == 8 )
			return dValue;
		return nValue;
	}

	public Object getObject()
	{
		return pObject;
	}

	private boolean isObject()
	{
		return nType == 9;
	}

	private void set( int nNewType, long n )
	{
		nType = nNewType;
		nValue = n;
		dValue = n;
		pObject = null;
	}
}

package valnotia.js.ip;

import valnotia.memory.UnionAccess;

/**
 * UnionAccess over one slot of an Ip's stack. The slot is iArrayPos; the stack arrays are read
 * from the Ip on every access because expandStack replaces them. Values keep the stack's own
 * types: booleans and every number kind live in aDbls (type 1 or 8), everything else, strings
 * included, in aObjs (type 9).
 */
class IpAccessItem implements UnionAccess
{
	private static final int UA_VOID    = 0;
	private static final int UA_BOOLEAN = 1;
	private static final int UA_DOUBLE  = 8;
	private static final int UA_OBJECT  = 9;

	private final Ip		pIp;
	/**
	 * Items that receive results (GET_VALUE, call arguments and results) take apart a
	 * UnionAccess handed to setObject, as BaseClass.call does with getDefValueOf, and store the
	 * value it holds. STORE_IN items only supply a value.
	 */
	private final boolean	bResolveUnion;

	int iArrayPos;

	IpAccessItem(Ip pIp, boolean bResolveUnion)
	{
		this.pIp           = pIp;
		this.bResolveUnion = bResolveUnion;
	}

	public int getType()
	{
		return pIp.aTypes[iArrayPos];
	}

	public void setVoid()
	{
		pIp.aTypes[iArrayPos] = UA_VOID;
	}

	public void setBoolean(boolean b)
	{
		pIp.aTypes[iArrayPos] = UA_BOOLEAN;
		pIp.aDbls[iArrayPos]  = b ? 1.0 : 0.0;
	}

	public void setByte(byte n)		{ setDouble(n); }
	public void setChar(char c)		{ setDouble(c); }
	public void setShort(short n)	{ setDouble(n); }
	public void setInt(int n)		{ setDouble(n); }
	public void setLong(long n)		{ setDouble(n); }
	public void setFloat(float f)	{ setDouble(f); }

	public void setDouble(double d)
	{
		pIp.aTypes[iArrayPos] = UA_DOUBLE;
		pIp.aDbls[iArrayPos]  = d;
	}

	public void setObject(Object p)
	{
		if (bResolveUnion && p instanceof UnionAccess)
		{
			UnionAccess aVal = (UnionAccess) p;
			switch (aVal.getType())
			{
				case UA_VOID:
					setVoid();
					return;
				case UA_BOOLEAN:
					setBoolean(aVal.getBoolean());
					return;
				case 2: case 3: case 4: case 5: case 6: case 7: case UA_DOUBLE:
					setDouble(aVal.getDouble());
					return;
				default:
					p = aVal.getObject();
					break;
			}
		}
		pIp.aTypes[iArrayPos] = UA_OBJECT;
		pIp.aObjs[iArrayPos]  = p;
	}

	public boolean getBoolean()
	{
		switch (pIp.aTypes[iArrayPos])
		{
			case UA_BOOLEAN:
			case UA_DOUBLE:
				return pIp.aDbls[iArrayPos] != 0.0;
			case UA_OBJECT:
			{
				Object p = pIp.aObjs[iArrayPos];
				if (p instanceof Boolean)
					return ((Boolean) p).booleanValue();
				if (p instanceof String)
					return ((String) p).length() > 0;
				return p != null;
			}
		}
		return false;
	}

	public byte getByte()	{ return (byte) getLong(); }
	public char getChar()	{ return (char) getLong(); }
	public short getShort()	{ return (short) getLong(); }
	public int getInt()		{ return (int) getLong(); }
	public long getLong()	{ return (long) getDouble(); }
	public float getFloat()	{ return (float) getDouble(); }

	public double getDouble()
	{
		switch (pIp.aTypes[iArrayPos])
		{
			case UA_BOOLEAN:
			case UA_DOUBLE:
				return pIp.aDbls[iArrayPos];
			case UA_OBJECT:
			{
				Object p = pIp.aObjs[iArrayPos];
				if (p instanceof Number)
					return ((Number) p).doubleValue();
				break;
			}
		}
		return Double.NaN;
	}

	public Object getObject()
	{
		switch (pIp.aTypes[iArrayPos])
		{
			case UA_BOOLEAN:
				return new Boolean(pIp.aDbls[iArrayPos] != 0.0);
			case UA_DOUBLE:
				return new Double(pIp.aDbls[iArrayPos]);
			case UA_OBJECT:
				return pIp.aObjs[iArrayPos];
		}
		return null;
	}
}

/*
 * Builds readable descriptions of a UnionAccess for diagnostics. It maps the numeric type code to
 * a Java type name and formats the held value with the getter that matches the code. getInfo joins
 * the two with a space.
 */
package valnotia.memory;

public class UnionAccessInfo
{
	public static final String getInfo( UnionAccess aAny )
	{
		return getTypeInfo(aAny) + " " + getValueInfo(aAny);
	}

	public static final String getTypeInfo( UnionAccess aAny )
	{
		// Codes outside 0..10 report "unknown"; code 8, for example, yields "double".
		String aRet = "unknown";
		switch( aAny.getType() )
		{
			case     0	: aRet = "void"; break;
			case     1	: aRet = "boolean"; break;
			case     2	: aRet = "byte"; break;
			case     3	: aRet = "char"; break;
			case     4	: aRet = "short"; break;
			case     5	: aRet = "int"; break;
			case     6	: aRet = "long"; break;
			case     7	: aRet = "float"; break;
			case     8	: aRet = "double"; break;
			case     9	: aRet = "Object"; break;
			case     10	: aRet = "String"; break;
		}
		return aRet;
	}

	public static final String getValueInfo( UnionAccess aAny )
	{
		String aRet = "unknown";
		switch( aAny.getType() )
		{
			// A void value formats as empty, so getInfo gives "void " with a trailing space.
			case     0	: aRet = ""; break;
			case     1	: aRet = String.valueOf(aAny.getBoolean()); break;
			case     2	: aRet = String.valueOf(aAny.getByte()); break;
			case     3	: aRet = String.valueOf(aAny.getChar()); break;
			case     4	: aRet = String.valueOf(aAny.getShort()); break;
			case     5	: aRet = String.valueOf(aAny.getInt()); break;
			case     6	: aRet = String.valueOf(aAny.getLong()); break;
			case     7	: aRet = String.valueOf(aAny.getFloat()); break;
			case     8	: aRet = String.valueOf(aAny.getDouble()); break;
			// Codes 9 and 10 both read through getObject, and String.valueOf turns a null object
			// into "null".
			case     9	: aRet = String.valueOf(aAny.getObject()); break;
			case     10	: aRet = String.valueOf(aAny.getObject()); break;
		}
		return aRet;
	}
}

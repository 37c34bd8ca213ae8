package valnotia.js.ip;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;

import valnotia.js.base.JSException;
import valnotia.memory.UnionAccess;
import valnotia.memory.UnionAccessInfo;
import valnotia.resource.ResourceLockException;

/**
 * Conversions between script values and Java values, and script access to Java: fields, array
 * slots, methods and constructors. The built-in classes convert their arguments here.
 *
 * Type codes are those of UnionAccess: 0 void, 1 boolean, 2 byte, 3 char, 4 short, 5 int, 6 long,
 * 7 float, 8 double, 9 object, 10 String. Script objects (BaseObj) are converted through their
 * RootTaskManager (JavaCallee), which runs their toString and valueOf. Errors are IpException
 * 3006 to 3014.
 */
public class CallJava
{
	private static final int T_VOID    = 0;
	private static final int T_BOOLEAN = 1;
	private static final int T_BYTE    = 2;
	private static final int T_CHAR    = 3;
	private static final int T_SHORT   = 4;
	private static final int T_INT     = 5;
	private static final int T_LONG    = 6;
	private static final int T_FLOAT   = 7;
	private static final int T_DOUBLE  = 8;
	private static final int T_OBJECT  = 9;
	private static final int T_STRING  = 10;

	private static final String[] aTypeNames = {
		"void", "boolean", "byte", "char", "short", "int", "long", "float", "double",
		"Object", "String" };



	//
	// Konvertierungen:  - - - - - - - - - - - - - - - - - - - - - - - - - -
	//

	/**
	 * Converts aSrc into type iType and stores it in aDst; aSrc and aDst may be the same union.
	 * For type 9 a class can be given that the object must fit, e.g. a method's parameter type.
	 */
	public static void convertTo(UnionAccess aSrc, int iType, Class aClass, UnionAccess aDst)
		throws JSException
	{
		convertTo(aSrc, iType, aClass, aDst, true);
	}

	/**
	 * As above. With bThrow false a value that cannot be converted leaves aDst void instead of
	 * raising the error.
	 */
	public static void convertTo(UnionAccess aSrc, int iType, Class aClass, UnionAccess aDst,
								 boolean bThrow)
		throws JSException
	{
		try
		{
			switch (iType)
			{
				case T_VOID:
					aDst.setVoid();
					break;
				case T_BOOLEAN:
					aDst.setBoolean(toBoolean(aSrc));
					break;
				case T_BYTE:
				case T_CHAR:
				case T_SHORT:
				case T_INT:
				case T_LONG:
				case T_FLOAT:
				case T_DOUBLE:
					setNumber(aDst, iType, toNumber(aSrc, iType, aTypeNames[iType]));
					break;
				case T_OBJECT:
				{
					Object pObj = toJava(aSrc, aClass);
					aDst.setObject(pObj);
					break;
				}
				case T_STRING:
				{
					String sStr = toJavaString(aSrc);
					aDst.setObject(sStr);
					break;
				}
				default:
					throw new IpException(IpException.JSE_UNKNOWN_TYPE);
			}
		}
		catch (IpException e)
		{
			if (bThrow)
				throw e;
			aDst.setVoid();
		}
	}

	/**
	 * The number as script text: integers without a fraction (3 gives "3"), exponents below 1e-6
	 * and from 1e21 on (1e21 gives "1e+21"), "NaN", "Infinity" and "-Infinity".
	 */
	public static String convertNumber(double d)
	{
		if (Double.isNaN(d))
			return "NaN";
		if (Double.isInfinite(d))
			return d > 0 ? "Infinity" : "-Infinity";
		if (d == 0.0)
			return "0";

		String sSign = "";
		if (d < 0)
		{
			sSign = "-";
			d = -d;
		}

		// digits and the position of the decimal point, e.g. 12.5 gives "125" and 2
		BigDecimal aDec = new BigDecimal(Double.toString(d)).stripTrailingZeros();
		String sDigits = aDec.unscaledValue().toString();
		int k = sDigits.length();
		int n = k - aDec.scale();

		StringBuffer aBuf = new StringBuffer(sSign);
		if (k <= n && n <= 21)
		{
			aBuf.append(sDigits);
			for (int i = k; i < n; i++)
				aBuf.append('0');
		}
		else if (0 < n && n <= 21)
		{
			aBuf.append(sDigits.substring(0, n)).append('.').append(sDigits.substring(n));
		}
		else if (-6 < n && n <= 0)
		{
			aBuf.append("0.");
			for (int i = n; i < 0; i++)
				aBuf.append('0');
			aBuf.append(sDigits);
		}
		else
		{
			int e = n - 1;
			aBuf.append(sDigits.charAt(0));
			if (k > 1)
				aBuf.append('.').append(sDigits.substring(1));
			aBuf.append('e').append(e >= 0 ? '+' : '-').append(Math.abs(e));
		}
		return aBuf.toString();
	}

	/**
	 * Java value into script value: Boolean gives a boolean, any Number a number, Character a
	 * one-letter string, a JSObject of this runtime its script object; other objects stay as they
	 * are.
	 */
	public static void convertToJS(UnionAccess aSrc, UnionAccess aDst)
	{
		switch (aSrc.getType())
		{
			case T_VOID:
				aDst.setVoid();
				break;
			case T_BOOLEAN:
				aDst.setBoolean(aSrc.getBoolean());
				break;
			case T_CHAR:
				aDst.setObject(String.valueOf(aSrc.getChar()));
				break;
			case T_BYTE:
			case T_SHORT:
			case T_INT:
			case T_LONG:
			case T_FLOAT:
			case T_DOUBLE:
				aDst.setDouble(aSrc.getDouble());
				break;
			default:
				toUnionAccess(aSrc.getObject(), aDst);
				break;
		}
	}

	/**
	 * Script value into Java object for Java callers: void gives null, numbers and booleans their
	 * wrapper, script objects their JSObject.
	 */
	public static Object toObject(UnionAccess aSrc)
	{
		switch (aSrc.getType())
		{
			case T_VOID:    return null;
			case T_BOOLEAN: return new Boolean(aSrc.getBoolean());
			case T_BYTE:    return new Byte(aSrc.getByte());
			case T_CHAR:    return new Character(aSrc.getChar());
			case T_SHORT:   return new Short(aSrc.getShort());
			case T_INT:     return new Integer(aSrc.getInt());
			case T_LONG:    return new Long(aSrc.getLong());
			case T_FLOAT:   return new Float(aSrc.getFloat());
			case T_DOUBLE:  return new Double(aSrc.getDouble());
		}
		Object pObj = aSrc.getObject();
		if (pObj instanceof BaseObj)
			return ((BaseObj) pObj).getJSObject();
		return pObj;
	}

	/**
	 * Wraps Java objects as unions (type 9) without converting them.
	 */
	public static UnionAccess[] toUnionAccess(Object[] aObjs)
	{
		UnionAccess[] aRet = new UnionAccess[aObjs.length];
		for (int i = 0; i < aObjs.length; i++)
			aRet[i] = new valnotia.memory.AtomUnion(aObjs[i]);
		return aRet;
	}

	/**
	 * Stores a Java object into aDst as script value (see convertToJS).
	 */
	public static void toUnionAccess(Object pObj, UnionAccess aDst)
	{
		if (pObj instanceof Boolean)
			aDst.setBoolean(((Boolean) pObj).booleanValue());
		else if (pObj instanceof Number)
			aDst.setDouble(((Number) pObj).doubleValue());
		else if (pObj instanceof Character)
			aDst.setObject(String.valueOf(((Character) pObj).charValue()));
		else if (pObj instanceof JSObject)
			aDst.setObject(((JSObject) pObj).getBaseObj());
		else
			aDst.setObject(pObj);
	}



	//
	// Zugriff auf Java:  - - - - - - - - - - - - - - - - - - - - - - - - - -
	//

	/**
	 * The member sName of a Java object: a public Field, else the first public Method of that
	 * name (invoke picks the overload), else null. On a Class the static members come first,
	 * then those of java.lang.Class. Arrays have no named members here.
	 */
	public static Object getRef(Object pObj, String sName)
		throws JSException
	{
		try
		{
			if (pObj.getClass().isArray())
				return null;
			if (pObj instanceof Class)
			{
				Object pRef = findMember((Class) pObj, sName, true);
				if (pRef != null)
					return pRef;
			}
			return findMember(pObj.getClass(), sName, false);
		}
		catch (SecurityException e)
		{
			throw new IpException(IpException.JSE_SECURITY, e);
		}
	}

	public static void get(Object pObj, Field aField, UnionAccess aDst)
		throws JSException
	{
		try
		{
			toUnionAccess(aField.get(Modifier.isStatic(aField.getModifiers()) ? null : pObj), aDst);
		}
		catch (IllegalAccessException e)
		{
			throw new IpException(IpException.JSE_ILLEGAL_ACCESS, e);
		}
		catch (IllegalArgumentException e)
		{
			throw new IpException(IpException.JSE_ILLEGAL_ARGUMENT, e);
		}
	}

	public static void get(Object pArray, int iIndex, UnionAccess aDst)
		throws JSException
	{
		try
		{
			toUnionAccess(Array.get(pArray, iIndex), aDst);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new IpException(IpException.JSE_ARRAY_INDEX_OUT_OF_BOUNDS, e);
		}
		catch (IllegalArgumentException e)
		{
			throw new IpException(IpException.JSE_ILLEGAL_ARGUMENT, e);
		}
	}

	/**
	 * Stores into a Java field; the value is converted to the field's type. Anything else than a
	 * Field raises 3014.
	 */
	public static void set(Object pObj, Object pField, UnionAccess aSrc)
		throws JSException
	{
		if (!(pField instanceof Field))
		{
			String sName = (pField instanceof Member) ? ((Member) pField).getName()
													  : String.valueOf(pField);
			throw new IpException(IpException.JSE_NO_JAVA_FIELD,
				IpException.getMessageForID(IpException.JSE_NO_JAVA_FIELD) + sName);
		}
		Field aField = (Field) pField;
		try
		{
			Object pValue = toJava(aSrc, aField.getType());
			aField.set(Modifier.isStatic(aField.getModifiers()) ? null : pObj, pValue);
		}
		catch (IllegalAccessException e)
		{
			throw new IpException(IpException.JSE_ILLEGAL_ACCESS, e);
		}
		catch (IllegalArgumentException e)
		{
			throw new IpException(IpException.JSE_ILLEGAL_ARGUMENT, e);
		}
	}

	public static void set(Object pArray, int iIndex, UnionAccess aSrc)
		throws JSException
	{
		try
		{
			Object pValue = toJava(aSrc, pArray.getClass().getComponentType());
			Array.set(pArray, iIndex, pValue);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new IpException(IpException.JSE_ARRAY_INDEX_OUT_OF_BOUNDS, e);
		}
		catch (IllegalArgumentException e)
		{
			throw new IpException(IpException.JSE_ILLEGAL_ARGUMENT, e);
		}
	}

	/**
	 * Calls a Java method (pFunction a Method from getRef) on pThis, or the constructor of a Class.
	 * Among the public methods of that name, or the constructors, with iLen parameters the one
	 * whose parameter types fit the arguments best is taken. The result goes to aRet, void for a
	 * void method.
	 */
	public static void invoke(Object pThis, Object pFunction,
							  UnionAccess[] aArgs, int iBase, int iLen, UnionAccess aRet)
		throws JSException
	{
		try
		{
			if (pFunction instanceof Class)
			{
				Constructor[] aCtors = ((Class) pFunction).getConstructors();
				Class[][] aParams = new Class[aCtors.length][];
				for (int i = 0; i < aCtors.length; i++)
					aParams[i] = aCtors[i].getParameterTypes();
				int iBest = selectBest(aParams, aArgs, iBase, iLen);
				if (iBest < 0)
					throw new IpException(IpException.JSE_ILLEGAL_ARGUMENT);

				Object[] aJavaArgs = toJavaArgs(aParams[iBest], aArgs, iBase);
				toUnionAccess(aCtors[iBest].newInstance(aJavaArgs), aRet);
				return;
			}

			if (!(pFunction instanceof Method))
				throw new IpException(IpException.JSE_NO_FUNCTION, String.valueOf(pFunction), "");

			Method aMethod = (Method) pFunction;
			boolean bStatic = Modifier.isStatic(aMethod.getModifiers());
			Class aDecl = aMethod.getDeclaringClass();
			Class aLookup;
			if (bStatic)
				aLookup = (pThis instanceof Class && aDecl.isAssignableFrom((Class) pThis))
						  ? (Class) pThis : aDecl;
			else
			{
				if (!aDecl.isInstance(pThis))
					throw new IpException(IpException.JSE_ILLEGAL_ARGUMENT);
				aLookup = pThis.getClass();
			}

			// overloads of the same name and kind
			Method[] aAll = aLookup.getMethods();
			Method[] aCand = new Method[aAll.length];
			Class[][] aParams = new Class[aAll.length][];
			int nCand = 0;
			for (int i = 0; i < aAll.length; i++)
			{
				if (aAll[i].getName().equals(aMethod.getName()) &&
					Modifier.isStatic(aAll[i].getModifiers()) == bStatic)
				{
					aCand[nCand] = aAll[i];
					aParams[nCand] = aAll[i].getParameterTypes();
					nCand++;
				}
			}
			Class[][] aFound = new Class[nCand][];
			System.arraycopy(aParams, 0, aFound, 0, nCand);
			int iBest = selectBest(aFound, aArgs, iBase, iLen);
			if (iBest < 0)
				throw new IpException(IpException.JSE_ILLEGAL_ARGUMENT);

			Method aCall = getPublicMethod(aCand[iBest]);
			Object[] aJavaArgs = toJavaArgs(aFound[iBest], aArgs, iBase);
			Object pResult = aCall.invoke(bStatic ? null : pThis, aJavaArgs);
			if (aCall.getReturnType() == Void.TYPE)
				aRet.setVoid();
			else
				toUnionAccess(pResult, aRet);
		}
		catch (InvocationTargetException e)
		{
			throw new IpException(IpException.JSE_INVOCATION_TARGET, e.getTargetException());
		}
		catch (InstantiationException e)
		{
			throw new IpException(IpException.JSE_INSTANTIATION, e);
		}
		catch (IllegalAccessException e)
		{
			throw new IpException(IpException.JSE_ILLEGAL_ACCESS, e);
		}
		catch (IllegalArgumentException e)
		{
			throw new IpException(IpException.JSE_ILLEGAL_ARGUMENT, e);
		}
		catch (SecurityException e)
		{
			throw new IpException(IpException.JSE_SECURITY, e);
		}
	}



	//
	// Hilfsfunktionen:  - - - - - - - - - - - - - - - - - - - - - - - - - -
	//

	/**
	 * The Java object for a parameter or field of class aClass (null: any); primitive classes
	 * give their wrapper.
	 */
	private static Object toJava(UnionAccess aSrc, Class aClass)
		throws JSException
	{
		int iCode = (aClass == null) ? T_OBJECT : getTypeCode(aClass);
		switch (iCode)
		{
			case T_BOOLEAN:
				return new Boolean(toBoolean(aSrc));
			case T_CHAR:
			{
				if (isSingleChar(aSrc))
					return new Character(((String) aSrc.getObject()).charAt(0));
				return new Character((char) (long) toNumber(aSrc, iCode, aClass.getName()));
			}
			case T_BYTE:
				return new Byte((byte) (long) toNumber(aSrc, iCode, aClass.getName()));
			case T_SHORT:
				return new Short((short) (long) toNumber(aSrc, iCode, aClass.getName()));
			case T_INT:
				return new Integer((int) toNumber(aSrc, iCode, aClass.getName()));
			case T_LONG:
				return new Long((long) toNumber(aSrc, iCode, aClass.getName()));
			case T_FLOAT:
				return new Float((float) toNumber(aSrc, iCode, aClass.getName()));
			case T_DOUBLE:
				return new Double(toNumber(aSrc, iCode, aClass.getName()));
			case T_STRING:
				return toJavaString(aSrc);
		}

		// objects
		Object pObj;
		switch (aSrc.getType())
		{
			case T_VOID:
				pObj = null;
				break;
			case T_BOOLEAN:
			case T_BYTE:
			case T_CHAR:
			case T_SHORT:
			case T_INT:
			case T_LONG:
			case T_FLOAT:
			case T_DOUBLE:
				pObj = toObject(aSrc);
				break;
			case T_OBJECT:
			case T_STRING:
				pObj = aSrc.getObject();
				break;
			default:
				throw new IpException(IpException.JSE_UNKNOWN_TYPE);
		}
		if (aClass == null || pObj == null || aClass.isInstance(pObj))
			return pObj;
		if (pObj instanceof BaseObj && aClass.isAssignableFrom(JSObject.class))
			return ((BaseObj) pObj).getJSObject();
		if (pObj instanceof JSObject && aClass.isInstance(((JSObject) pObj).getBaseObj()))
			return ((JSObject) pObj).getBaseObj();
		throw new IpException(IpException.JSE_TYPE1_TO_TYPE2, describe(aSrc), aClass.getName());
	}

	/**
	 * Type code of a Java class, wrappers counted as their primitive.
	 */
	private static int getTypeCode(Class aClass)
	{
		if (aClass == Boolean.TYPE   || aClass == Boolean.class)   return T_BOOLEAN;
		if (aClass == Byte.TYPE      || aClass == Byte.class)      return T_BYTE;
		if (aClass == Character.TYPE || aClass == Character.class) return T_CHAR;
		if (aClass == Short.TYPE     || aClass == Short.class)     return T_SHORT;
		if (aClass == Integer.TYPE   || aClass == Integer.class)   return T_INT;
		if (aClass == Long.TYPE      || aClass == Long.class)      return T_LONG;
		if (aClass == Float.TYPE     || aClass == Float.class)     return T_FLOAT;
		if (aClass == Double.TYPE    || aClass == Double.class)    return T_DOUBLE;
		if (aClass == String.class)                                return T_STRING;
		return T_OBJECT;
	}

	private static boolean toBoolean(UnionAccess aSrc)
		throws JSException
	{
		switch (aSrc.getType())
		{
			case T_VOID:
				return false;
			case T_BOOLEAN:
				return aSrc.getBoolean();
			case T_BYTE:
			case T_CHAR:
			case T_SHORT:
			case T_INT:
			case T_LONG:
			case T_FLOAT:
			case T_DOUBLE:
			{
				double d = aSrc.getDouble();
				return d != 0.0 && !Double.isNaN(d);
			}
			case T_OBJECT:
			case T_STRING:
			{
				Object pObj = aSrc.getObject();
				// a script object counts by what its valueOf gives
				if (pObj instanceof BaseObj)
				{
					pObj = scriptValueOf((BaseObj) pObj);
					if (pObj instanceof JSObject)
						return true;
				}
				if (pObj == null)
					return false;
				if (pObj instanceof Boolean)
					return ((Boolean) pObj).booleanValue();
				if (pObj instanceof String)
					return ((String) pObj).length() > 0;
				if (pObj instanceof Number)
				{
					double d = ((Number) pObj).doubleValue();
					return d != 0.0 && !Double.isNaN(d);
				}
				return true;
			}
		}
		throw new IpException(IpException.JSE_UNKNOWN_TYPE);
	}

	/**
	 * The value as number for target sTarget. Strings must parse ("12" but not "12px"), script
	 * objects go through valueOf; undefined, null and other objects raise 3007.
	 */
	private static double toNumber(UnionAccess aSrc, int iTarget, String sTarget)
		throws JSException
	{
		switch (aSrc.getType())
		{
			case T_BOOLEAN:
				return aSrc.getBoolean() ? 1.0 : 0.0;
			case T_BYTE:
			case T_CHAR:
			case T_SHORT:
			case T_INT:
			case T_LONG:
			case T_FLOAT:
			case T_DOUBLE:
				return aSrc.getDouble();
			case T_OBJECT:
			case T_STRING:
			{
				Object pObj = aSrc.getObject();
				if (pObj instanceof BaseObj)
					pObj = scriptValueOf((BaseObj) pObj);
				if (pObj instanceof Number)
					return ((Number) pObj).doubleValue();
				if (pObj instanceof Boolean)
					return ((Boolean) pObj).booleanValue() ? 1.0 : 0.0;
				if (pObj instanceof Character)
					return ((Character) pObj).charValue();
				if (pObj instanceof String)
				{
					try
					{
						return Double.parseDouble(((String) pObj).trim());
					}
					catch (NumberFormatException e)
					{
					}
				}
				break;
			}
			case T_VOID:
				break;
			default:
				throw new IpException(IpException.JSE_UNKNOWN_TYPE);
		}
		throw new IpException(IpException.JSE_TYPE1_TO_TYPE2, describe(aSrc), sTarget);
	}

	private static void setNumber(UnionAccess aDst, int iType, double d)
	{
		switch (iType)
		{
			case T_BYTE:  aDst.setByte((byte) (long) d);   break;
			case T_CHAR:  aDst.setChar((char) (long) d);   break;
			case T_SHORT: aDst.setShort((short) (long) d); break;
			case T_INT:   aDst.setInt((int) d);            break;
			case T_LONG:  aDst.setLong((long) d);          break;
			case T_FLOAT: aDst.setFloat((float) d);        break;
			default:      aDst.setDouble(d);               break;
		}
	}

	private static String toJavaString(UnionAccess aSrc)
		throws JSException
	{
		switch (aSrc.getType())
		{
			case T_VOID:
				return "undefined";
			case T_BOOLEAN:
				return aSrc.getBoolean() ? "true" : "false";
			case T_CHAR:
				return String.valueOf(aSrc.getChar());
			case T_BYTE:
			case T_SHORT:
			case T_INT:
			case T_LONG:
				return String.valueOf(aSrc.getLong());
			case T_FLOAT:
			case T_DOUBLE:
				return convertNumber(aSrc.getDouble());
			case T_OBJECT:
			case T_STRING:
			{
				Object pObj = aSrc.getObject();
				if (pObj == null)
					return Ip.STRING_NULL;
				if (pObj instanceof String)
					return (String) pObj;
				if (pObj instanceof JSObject)
					pObj = ((JSObject) pObj).getBaseObj();
				if (pObj instanceof BaseObj)
				{
					BaseObj xObj = (BaseObj) pObj;
					JavaCallee aCallee = xObj.getRootMgr();
					if (aCallee == null)
						return xObj.toString();
					try
					{
						return String.valueOf(aCallee.toString(xObj));
					}
					catch (ResourceLockException e)
					{
						throw new IpException(IpException.JSE_ALL_PURPOSE, e);
					}
				}
				if (pObj instanceof Double || pObj instanceof Float)
					return convertNumber(((Number) pObj).doubleValue());
				return pObj.toString();
			}
		}
		throw new IpException(IpException.JSE_UNKNOWN_TYPE);
	}

	/**
	 * What the script valueOf of xObj gives, as Java object (a JSObject when it is an object).
	 */
	private static Object scriptValueOf(BaseObj xObj)
		throws JSException
	{
		JavaCallee aCallee = xObj.getRootMgr();
		if (aCallee == null)
			return xObj.getJSObject();
		try
		{
			return aCallee.valueOf(xObj);
		}
		catch (ResourceLockException e)
		{
			throw new IpException(IpException.JSE_ALL_PURPOSE, e);
		}
	}

	private static boolean isSingleChar(UnionAccess aSrc)
	{
		int iType = aSrc.getType();
		return (iType == T_OBJECT || iType == T_STRING) && aSrc.getObject() instanceof String &&
			   ((String) aSrc.getObject()).length() == 1;
	}

	private static String describe(UnionAccess aSrc)
	{
		if (aSrc.getType() == T_VOID)
			return "undefined";
		return UnionAccessInfo.getValueInfo(aSrc);
	}

	private static Object findMember(Class aClass, String sName, boolean bStaticOnly)
	{
		try
		{
			Field aField = aClass.getField(sName);
			if (!bStaticOnly || Modifier.isStatic(aField.getModifiers()))
				return aField;
		}
		catch (NoSuchFieldException e)
		{
		}
		Method[] aMethods = aClass.getMethods();
		for (int i = 0; i < aMethods.length; i++)
		{
			if (aMethods[i].getName().equals(sName) &&
				(!bStaticOnly || Modifier.isStatic(aMethods[i].getModifiers())))
				return aMethods[i];
		}
		return null;
	}

	/**
	 * A public method of a class that is not public (an inner class, for example) can only be
	 * called as declared by a public superclass or interface.
	 */
	private static Method getPublicMethod(Method aMethod)
	{
		if (Modifier.isPublic(aMethod.getDeclaringClass().getModifiers()))
			return aMethod;
		for (Class c = aMethod.getDeclaringClass(); c != null; c = c.getSuperclass())
		{
			Class[] aTypes = new Class[c.getInterfaces().length + 1];
			aTypes[0] = c;
			System.arraycopy(c.getInterfaces(), 0, aTypes, 1, aTypes.length - 1);
			for (int i = 0; i < aTypes.length; i++)
			{
				if (!Modifier.isPublic(aTypes[i].getModifiers()))
					continue;
				try
				{
					return aTypes[i].getMethod(aMethod.getName(), aMethod.getParameterTypes());
				}
				catch (NoSuchMethodException e)
				{
				}
			}
		}
		return aMethod;
	}

	/**
	 * Index of the parameter list with iLen entries that fits the arguments best, -1 if none fits.
	 */
	private static int selectBest(Class[][] aParams, UnionAccess[] aArgs, int iBase, int iLen)
	{
		int iBest = -1;
		int iBestScore = -1;
		for (int i = 0; i < aParams.length; i++)
		{
			if (aParams[i].length != iLen)
				continue;
			int iScore = 0;
			for (int j = 0; j < iLen && iScore >= 0; j++)
			{
				int iArgScore = getMatch(aArgs[iBase + j], aParams[i][j]);
				iScore = (iArgScore < 0) ? -1 : iScore + iArgScore;
			}
			if (iScore > iBestScore)
			{
				iBest = i;
				iBestScore = iScore;
			}
		}
		return iBest;
	}

	/**
	 * How well a script value fits a parameter type: -1 not at all, 10 exactly.
	 */
	private static int getMatch(UnionAccess aArg, Class aParam)
	{
		int iCode = getTypeCode(aParam);
		switch (aArg.getType())
		{
			case T_VOID:
				return aParam.isPrimitive() ? -1 : 1;
			case T_BOOLEAN:
				if (iCode == T_BOOLEAN)
					return 10;
				return aParam.isAssignableFrom(Boolean.class) ? 5 : (iCode == T_STRING ? 2 : -1);
			case T_BYTE:
			case T_CHAR:
			case T_SHORT:
			case T_INT:
			case T_LONG:
			case T_FLOAT:
			case T_DOUBLE:
				switch (iCode)
				{
					case T_DOUBLE: return 10;
					case T_FLOAT:  return 9;
					case T_LONG:   return 8;
					case T_INT:    return 8;
					case T_SHORT:  return 7;
					case T_BYTE:   return 6;
					case T_CHAR:   return 5;
					case T_STRING: return 2;
				}
				return aParam.isAssignableFrom(Double.class) ? 4 : -1;
		}

		Object pObj = aArg.getObject();
		if (pObj == null)
			return aParam.isPrimitive() ? -1 : 5;
		if (pObj instanceof String)
		{
			if (iCode == T_STRING)
				return 10;
			if (aParam.isInstance(pObj))
				return 8;
			if (iCode == T_CHAR)
				return ((String) pObj).length() == 1 ? 6 : -1;
			return (iCode != T_OBJECT && iCode != T_BOOLEAN) ? 1 : -1;
		}
		if (pObj instanceof BaseObj)
		{
			if (aParam.isAssignableFrom(JSObject.class))
				return aParam == Object.class ? 3 : 8;
			return iCode == T_STRING ? 1 : -1;
		}
		if (aParam.isInstance(pObj))
			return pObj.getClass() == aParam ? 10 : 9;
		if (iCode != T_OBJECT && iCode != T_STRING && getTypeCode(pObj.getClass()) != T_OBJECT)
			return 7;
		return iCode == T_STRING ? 1 : -1;
	}

	private static Object[] toJavaArgs(Class[] aParams, UnionAccess[] aArgs, int iBase)
		throws JSException
	{
		Object[] aRet = new Object[aParams.length];
		for (int i = 0; i < aParams.length; i++)
			aRet[i] = toJava(aArgs[iBase + i], aParams[i]);
		return aRet;
	}
}

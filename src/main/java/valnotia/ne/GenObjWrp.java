/*
 * Exposes a Java class to the script interpreter by reflection. createProps walks the class's
 * public methods once: get, set and is methods become object properties, and every other method
 * becomes an RTLFunction whose id encodes the method's index. The interpreter then calls back into
 * call, getValue and setValue. These look up the stored Method, convert script values to Java
 * arguments with convPar_Js2Refl, and invoke the Method on the object returned by getClassData.
 * They convert the result back with conv_Refl2Js. The arrays built in createProps are shared by
 * all three and stay index-aligned with aMethodArr; for the document class, write and writeln get
 * special ids so that several script arguments can be joined into one string.
 */
package valnotia.ne;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.IpException;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

public class GenObjWrp extends BaseClass
{
	public static final String NAME = "GenObjWrp";

  /*
   * various ranges for property ids
   */
  
	private static final int ID_OFFSET					 = 0x0100;
  /**
   * Function ids below ID_OFFSET (0x100) belong to the base class. Ids from ID_OFFSET upward are
   * the method index plus ID_OFFSET, so method 5 gets 0x105. Ids from ID_SPECIAL mark document
   * write and writeln and are translated through aSpecialToIndexTab before use.
   */
  private static final int ID_SPECIAL					 = 0x01000000;
  private static final int ID_DOC_WRITE         = ID_SPECIAL + 0;
  private static final int ID_DOC_WRITELN       = ID_SPECIAL + 1;

  /**
   * Size of aSpecialToIndexTab; each special id maps to slot id - ID_SPECIAL.
   */
  private static final int SPECIAL_COUNT        = 2;

  
  /*
   * static variables
   */

  private static final Class aVoidClass = Void.TYPE;
  /**
   * Field initializers run before the constructor body, so this is set before createProps compares
   * against it.
   */
  private Class aDocClass = document.class;


  /*
   * dynamic objects
   */

  private Method[] aMethodArr;
  /**
   * Created only when the wrapped class is document. Slot 0 holds the write method's index plus
   * ID_OFFSET and slot 1 holds writeln's, so call can turn a special id into an ordinary one.
   */
  private int[] aSpecialToIndexTab;
  /**
   * Both type arrays are filled for every method, including the ones createProps skips, so any
   * index into aMethodArr is also valid here.
   */
  private Object[][] aParTypeArr;
  private Object[]   aRetTypeArr;
  /**
   * Number of registered properties; only the first iIdCounter entries of aIdArr, aGetIdIdArr and
   * aSetIdIdArr are used, and getValue and setValue search only that prefix.
   */
  private int iIdCounter;
  private Identifier[] aIdArr;
  /**
   * Index into aMethodArr of each property's getter, or -1; aSetIdIdArr does the same for setters,
   * both parallel to aIdArr.
   */
  private int[] aGetIdIdArr;
  private int[] aSetIdIdArr;


  /*
   * dynamic variables
   */

  int iGetMethod;
  /**
   * Scratch output of getPropertyType, which writes the getter and setter indices here.
   * createProps copies them right after each call, before the next call overwrites them.
   */
  int iSetMethod;

  /*
   * constructor
   */

	public GenObjWrp(RootTaskManager xAppMgr, Class aClass)
	{
		// The name looks like "[object valnotia.ne.AbstractLink]".
		super(xAppMgr, "[object " + aClass.getName() + "]");

 		iGetMethod = -1;
 		iSetMethod = -1;
		// Properties and functions are registered before iPropCount is taken from
		// getIdentArrayCount.
		createProps(xAppMgr, aClass);
		iPropCount = getIdentArrayCount();
	}

  /*
   * create properties out of methods
   */

  private final void createProps(final RootTaskManager xAppMgr, final Class aClass)
  {
    // getMethods returns public methods, inherited ones included, in no fixed order, so whether a
    // getter comes before its setter varies; getPropertyType handles either order.
    aMethodArr = aClass.getMethods();
    if (aMethodArr == null) return;

    // One slot per method is an upper bound, since each method yields at most one property.
    aParTypeArr = new Object[aMethodArr.length][];
    aRetTypeArr = new Object[aMethodArr.length];

    aIdArr = new Identifier[aMethodArr.length];
    aGetIdIdArr = new int[aMethodArr.length];
    aSetIdIdArr = new int[aMethodArr.length];
    iIdCounter = 0;

    for (int i = 0 ; i < aMethodArr.length ; i++)
    {
      // determine parameter and return types
      aParTypeArr[i] = aMethodArr[i].getParameterTypes();
      // Types are recorded before the skips below so that entries stay aligned with aMethodArr.
      aRetTypeArr[i] = aMethodArr[i].getReturnType();
      // skip methods declared by java.lang.Object or JSbxObject
      if (aMethodArr[i].getDeclaringClass().getName().equals("java.lang.Object")) continue;
      // Only methods whose declaring class is exactly one of these two are skipped; methods
      // declared by any other superclass still become members.
      if (aMethodArr[i].getDeclaringClass().getName().equals("valnotia.ne.JSbxObject")) continue;

			String sMethName = aMethodArr[i].getName();

			// if method is not mappable to a sUnoPropertyName -> normal function
			String sUnoPropertyName = getPropertyName(sMethName);
			if (sUnoPropertyName == null)
			{
				RTLFunction aFunction = null;

				// special handling for document write && writeln
				if (aClass == aDocClass)
				{
		      // Allocated on the first function-type method of the document class.
		      if (aSpecialToIndexTab == null) aSpecialToIndexTab = new int[SPECIAL_COUNT];

					if (sMethName.equals("write"))
					{
		        // Parameter types are null for write and writeln because call converts their
		        // arguments itself.
		        aFunction = new RTLFunction(xAppMgr, ID_DOC_WRITE, this, null);
						aSpecialToIndexTab[0] = i + ID_OFFSET;
	      	}
					else if (sMethName.equals("writeln"))
					{
		        aFunction = new RTLFunction(xAppMgr, ID_DOC_WRITELN, this, null);
						aSpecialToIndexTab[1] = i + ID_OFFSET;
	      	}
				}

				// Ordinary functions get id i + ID_OFFSET, so call recovers the method by
				// subtracting ID_OFFSET; parameter codes come from convParTypes_Refl2Js.
				if (aFunction == null) aFunction = new RTLFunction(xAppMgr, i + ID_OFFSET, this, convParTypes_Refl2Js(aParTypeArr[i]));
				newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier(sMethName), aFunction );
				continue;
			}
				
			Identifier aIdent = IdentifierPool.aGlobalPool.addIdentifier(sUnoPropertyName);
			
			// A result of -1 means an earlier method index already registered this property.
			int nType = getPropertyType(sUnoPropertyName, i);
			if (nType == -1) continue;

			newRTLObjectProperty(aIdent, null, 9, nType);

	    // iGetMethod and iSetMethod hold what getPropertyType just found.
	    aIdArr[iIdCounter] = aIdent;
		  aGetIdIdArr[iIdCounter] = iGetMethod;
			aSetIdIdArr[iIdCounter] = iSetMethod;
			iIdCounter++;
    }
  }

  /*
   *	determine property type for given property
   */
	
  private final int getPropertyType(final String sPropName, final int iCurIndex)
  {
 		// Registration happens only when neither found index is below iCurIndex. For example, with
 		// gethash at index 3 and sethash at 7: at i = 3 the getter equals 3, so its String return
 		// type gives 10 and the property is stored with get 3 and set 7. At i = 7 the getter 3 is
 		// below 7, so -1 is returned and no duplicate is made.
 		iGetMethod = -1;
 		iSetMethod = -1;
      
    String sSetName = "set" + sPropName;
    String sGetName = "get" + sPropName;
    String sIsName =  "is" + sPropName;

		int i;
   
		/*
		 * search getter / setter
		 */
  
   	for (i = 0 ; i < aMethodArr.length ; i++)
 		{
    	// All methods are scanned; the first matching setter that takes a parameter and the first
    	// matching get or is method win.
    	String sMethodName = aMethodArr[i].getName();
				
			// setter methods
    	if (sMethodName.equals(sSetName) && (iSetMethod == -1) && aMethodArr[i].getParameterTypes().length > 0)
      {
        // Only the first setX taking at least one parameter counts; a zero-parameter setX is not
        // treated as a setter.
        iSetMethod = i;
      }
			
			// getter methods
			if (	(sMethodName.equals(sGetName) || sMethodName.equals(sIsName))
						&&
						(iGetMethod == -1))
			{
 				// Whichever of getX or isX comes first in aMethodArr becomes the getter.
 				iGetMethod = i;
			}
	}
			
	// compare getter and setter types (result is not used)
	if (iGetMethod != -1 && iGetMethod <= iCurIndex && iSetMethod != -1 && iSetMethod <= iCurIndex)
	{
		if (!((Class)aRetTypeArr[iGetMethod]).getName().equals(((Class)aParTypeArr[iSetMethod][0]).getName()))
		{
		}
	}

	if (iSetMethod != -1 && iSetMethod <= iCurIndex)
	{
		if (aParTypeArr[iSetMethod].length != 1)
		{
		}
	}
			
	// abort if already assigned
	if (iGetMethod != -1 && iGetMethod < iCurIndex || iSetMethod != -1 && iSetMethod < iCurIndex)
	{
		// && binds tighter than ||, so this holds when either the getter or the setter sits below
		// iCurIndex.
		return -1;
	}
	
	if (iGetMethod != -1 && iGetMethod <= iCurIndex)
	{
		// When the getter is the current method, its return type decides the property type, ahead
		// of the setter's parameter type.
		return convParType_Refl2Js(aRetTypeArr[iGetMethod]);
	}
	
	if (iSetMethod != -1 && iSetMethod <= iCurIndex)
	{
		return convParType_Refl2Js(aParTypeArr[iSetMethod][0]);
	}
	
	// Reached when neither accessor is at or before iCurIndex, for example when the current method
	// is a zero-parameter setX and the getter comes later.
	return 0;
  }  
    
	/*
	 * get property name from method name (returns null if no such property exists)
	 */
	
	private final String getPropertyName(final String sMethName)
	{
    // setTimeout is always treated as a function
    if (sMethName.equals("setTimeout")) return null;
		
    // set / get properties
		if (sMethName.indexOf("get") == 0 || sMethName.indexOf("set") == 0)
		{
			// indexOf(...) == 0 is a prefix test. The rest of the name is kept as written, so
			// getpathname gives pathname and getClassName gives ClassName.
			return sMethName.substring(3);	
		}
		
    // is properties (e.g. isPrintable)
		if (sMethName.indexOf("is") == 0)     
		{
 			return sMethName.substring(2);
		}
    
		// Names without a get, set or is prefix become functions.
		return null;
	}
	
  /*
   * convert reflection-type to js-type
   */

  private final int convParType_Refl2Js(final Object aParType)
  {
    // Every numeric primitive gives 8, the code convPar_Js2Refl passes to convertTo before reading
    // a double. char gives 3, boolean 1, String 10 and every other type 9.
    String sParTypeName = ((Class)aParType).getName();
    
    if (sParTypeName.equals("float")) return 8;
    if (sParTypeName.equals("double")) return 8;
    if (sParTypeName.equals("int")) return 8;
    if (sParTypeName.equals("long")) return 8;
    if (sParTypeName.equals("short")) return 8;
    if (sParTypeName.equals("byte")) return 8;
    if (sParTypeName.equals("char")) return 3;
    if (sParTypeName.equals("boolean")) return 1;
    if (sParTypeName.equals("java.lang.String")) return 10;
  
    return 9;
  }

  /*
   * convert reflection-types to js-types
   */
  
  private final int[] convParTypes_Refl2Js(final Object[] aParTypeArr)
  {
    // Unlike convParType_Refl2Js, this keeps each primitive distinct, using the same codes
    // convPar_Js2Refl hands to convertTo, such as int 5 and float 7.
    int[] aConvParTypeArr = new int[aParTypeArr.length];

    for (int i = 0; i < aParTypeArr.length; i++)
    {
      String sParTypeName = ((Class)aParTypeArr[i]).getName();
    
      if (sParTypeName.equals("float")) aConvParTypeArr[i] = 7;
      else if (sParTypeName.equals("double")) aConvParTypeArr[i] = 8;
      else if (sParTypeName.equals("int")) aConvParTypeArr[i] = 5;
      else if (sParTypeName.equals("long")) aConvParTypeArr[i] = 6;
      else if (sParTypeName.equals("short")) aConvParTypeArr[i] = 4;
      else if (sParTypeName.equals("byte")) aConvParTypeArr[i] = 2;
      else if (sParTypeName.equals("char")) aConvParTypeArr[i] = 3;
      else if (sParTypeName.equals("boolean")) aConvParTypeArr[i] = 1;
      else if (sParTypeName.equals("java.lang.String")) aConvParTypeArr[i] = 10;
      else aConvParTypeArr[i] = 9;
    }

    return aConvParTypeArr;
  }

  /*
   * convert js-parameters to java-parameter-types
   */
	
	private final Object[] convPar_Js2Refl(final UnionAccess aPar[], final int iOffset, final int iLen, final Object[] aPars)
		throws JSException
	{
		// aPar[iOffset .. iOffset+iLen) is paired with aPars[0 .. iLen), so aPars needs at least
		// iLen entries. With iOffset 2 and iLen 2, aPar[2] uses aPars[0] and aPar[3] uses
		// aPars[1].
		Object[] aConvPars = new Object[iLen];
		for (int i = iOffset ; i < iOffset + iLen ; i++)
		{
				String sParTypeName = ((Class)aPars[i - iOffset]).getName();
			
				if (sParTypeName.equals("boolean"))
				{
					// The same UnionAccess is passed to convertTo as both source and target, and
					// the result is then read with the matching getter and boxed.
					CallJava.convertTo(aPar[i], 1, null, aPar[i]);
					aConvPars[i - iOffset] = new Boolean(aPar[i].getBoolean());
				}
				else if (sParTypeName.equals("byte"))
				{
					CallJava.convertTo(aPar[i], 2, null, aPar[i]);
					aConvPars[i - iOffset] = new Byte(aPar[i].getByte());
				}
				else if (sParTypeName.equals("char"))
				{
					CallJava.convertTo(aPar[i], 3, null, aPar[i]);
					aConvPars[i - iOffset] = new Character(aPar[i].getChar());
				}
				else if (sParTypeName.equals("double"))
				{
					CallJava.convertTo(aPar[i], 8, null, aPar[i]);
					aConvPars[i - iOffset] = new Double(aPar[i].getDouble());
				}
				else if (sParTypeName.equals("float"))
				{
					CallJava.convertTo(aPar[i], 7, null, aPar[i]);
					aConvPars[i - iOffset] = new Float(aPar[i].getFloat());
				}
				else if (sParTypeName.equals("int"))
				{
					CallJava.convertTo(aPar[i], 5, null, aPar[i]);
					aConvPars[i - iOffset] = new Integer(aPar[i].getInt());
				}
				else if (sParTypeName.equals("long"))
				{
					CallJava.convertTo(aPar[i], 6, null, aPar[i]);
					aConvPars[i - iOffset] = new Long(aPar[i].getLong());
				}
				else if (sParTypeName.equals("short"))
				{
					CallJava.convertTo(aPar[i], 4, null, aPar[i]);
					aConvPars[i - iOffset] = new Short(aPar[i].getShort());
				}
				else
				{
					// other types are passed through unconverted
					aConvPars[i - iOffset] = aPar[i].getObject();
				}
    }
    
    return aConvPars;
	}

  /*
   * convert result-object to js-type
   */
	
	private final void conv_Refl2Js(final Object aResult, final UnionAccess aPar)
	{
		// A null result matches no branch, so aPar is left unchanged.
		if (aResult instanceof Boolean)
		{
			aPar.setBoolean( ((Boolean)aResult).booleanValue() );
		}
		else if (aResult instanceof Byte)
		{
			aPar.setByte( ((Byte)aResult).byteValue() );
		}
		else if (aResult instanceof Character)
		{
			aPar.setChar( ((Character)aResult).charValue() );
		}
		else if (aResult instanceof Double)
		{
			aPar.setDouble( ((Double)aResult).doubleValue() );
		}
		else if (aResult instanceof Float)
		{
			aPar.setFloat( ((Float)aResult).floatValue() );
		}
		else if (aResult instanceof Integer)
		{
			aPar.setInt( ((Integer)aResult).intValue() );
		}
		else if (aResult instanceof Long)
		{
			aPar.setLong( ((Long)aResult).longValue() );
		}
		else if (aResult instanceof Short)
		{
			aPar.setShort( ((Short)aResult).shortValue() );
		}
		else if (aResult instanceof applet)
		{
			// Applet results are stored as whatever getJavaApplet returns.
			aPar.setObject( ((applet)aResult).getJavaApplet());
		}
    else if (aResult instanceof JSbxObject)
    {
      // JSbxObject results are stored as their script wrapper, created on demand, so native
      // objects returned by methods reach the script wrapped.
      aPar.setObject( ((JSbxObject)aResult).getJSNativeWrapperObj() );
    }
		else if (aResult instanceof Object)
		{
			// Strings and all other objects are stored as they are.
			aPar.setObject(aResult);
		}
	}

	/*
   * return value for functions
   * return true if return value exists
   */
  
	public boolean call(final RTLFunction aFunction, final BaseObj pThis, final UnionAccess aPar[], final int iOffset, final int iLen, final UnionAccess aUa) throws JSException
  {
    // The id selects the handling: base-class function, reflected method, or document special.
    final int iFnType = aFunction.getId();

    // let base class handle base functions
    if (iFnType < ID_OFFSET) return super.call(aFunction, pThis, aPar, iOffset, iLen, aUa);
    int iRealFnType = iFnType;
    
    // special handling for document.write and document.writeln
    String[] aJoinedStrArr = null;
    // The first test is implied by the equality checks, which are the ones that select write or
    // writeln.
    if (iFnType >= ID_SPECIAL && (iFnType == ID_DOC_WRITE || iFnType == ID_DOC_WRITELN))
    {
      // Several arguments are each converted to code 10, the String code, and concatenated into
      // one argument, so write("a", "b") is invoked with "ab".
      if (iLen > 1)
      {
        // write && writeln can have arbitrary javascript parameters
        // for conversion to java both types needs to be the same
        aJoinedStrArr = new String[1];
        String aJoinedStr = "";
        for (int i = iOffset; i < iOffset+iLen; i++)
        {
          CallJava.convertTo(aPar[i], 10, null, aPar[i]);
          aJoinedStr = aJoinedStr + (String)aPar[i].getObject();
        }
        aJoinedStrArr[0] = aJoinedStr;
      }
      else
      {
        // A single argument is converted in place and then goes through convPar_Js2Refl with
        // write's own parameter types.
        CallJava.convertTo(aPar[iOffset], 10, null, aPar[iOffset]);
      }
      
      // Swaps the special id for the real method index plus ID_OFFSET.
      iRealFnType = aSpecialToIndexTab[iFnType - ID_SPECIAL];
    }
                  
    Object aResult;
    
    try
    {
      // Argument conversion runs inside this try, so a JSException from convPar_Js2Refl is caught
      // by the Throwable clause and rethrown as JSException(-4). A script argument count that
      // differs from the method's makes invoke throw IllegalArgumentException, which becomes -3.
      aResult = aMethodArr[iRealFnType - ID_OFFSET].invoke( pThis.getClassData(),
                                                            (aJoinedStrArr != null)
                                                              ? (Object[])aJoinedStrArr
                                                              : convPar_Js2Refl(aPar, iOffset, iLen, aParTypeArr[iRealFnType - ID_OFFSET])
                                                          );
      // Compared by reference with Void.TYPE; void methods write nothing to aUa and return false.
      boolean bResult = (aRetTypeArr[iRealFnType - ID_OFFSET] != aVoidClass);
      if (bResult) conv_Refl2Js(aResult, aUa);
      return bResult;
    }
    catch (InvocationTargetException aInvTargEx)
    {
      // The error codes are: -1 when the invoked method itself threw, -2 for access failure, -3
      // for rejected arguments, and -4 for anything else.
      System.out.println("EXCEPTION: " + aInvTargEx);
      throw new JSException(-1);
    }
    catch (IllegalAccessException aIllAccEx)
    {
      System.out.println("EXCEPTION: " + aIllAccEx);
      throw new JSException(-2);
    }
    catch (IllegalArgumentException aIllArgEx)
    {
      System.out.println("EXCEPTION: " + aIllArgEx);
      throw new JSException(-3);
    }
    catch (Throwable ex)
    {
      System.out.println("EXCEPTION: " + ex);
      throw new JSException(-4);
    }
  }
  
  /*
   * get current value of property (may throw exception if not supported)
   */
  
  public void getValue(BaseObj obj, Identifier aIdent, UnionAccess retVal) throws JSException
	{
    // Identifiers are compared by reference, relying on the pool returning the same Identifier
    // object that createProps stored. An unknown identifier, or a property without a getter,
    // leaves retVal untouched and throws nothing.
    for (int i = 0; i < iIdCounter; i++)
  	{
      if (aIdent == aIdArr[i])
			{
        if (aGetIdIdArr[i] != -1)
        {
          try
          {
			      Object aReceiver = obj.getClassData();
			      // A null argument array is accepted by invoke for a zero-parameter method.
			      Object aResult = aMethodArr[aGetIdIdArr[i]].invoke(aReceiver, null);
			      conv_Refl2Js(aResult, retVal);
						break;
          }
          catch (InvocationTargetException aInvTargEx)
          {
            System.out.println("EXCEPTION: " + aInvTargEx);
            throw new JSException(-1);
          }
          catch (IllegalAccessException aIllAccEx)
          {
            System.out.println("EXCEPTION: " + aIllAccEx);
            throw new JSException(-2);
          }
          catch (IllegalArgumentException aIllArgEx)
    	    {
      	  	System.out.println("EXCEPTION: " + aIllArgEx);
            throw new JSException(-3);
    	    }
      	  catch (Throwable ex)
  	       {
    	  		System.out.println("EXCEPTION: " + ex);
      			ex.printStackTrace(System.out);
    	  		throw new JSException(-4);
  	      }
        }
				// Stops at the first matching identifier whether or not a getter exists.
				break;
			}
    }
  }

  /*
   * set property to value (may throw exception if not supported)
   */
  
  public void setValue(BaseObj obj, Identifier aIdent, UnionAccess aUa) throws JSException
  {
    for (int i = 0; i < iIdCounter; i++)
  	{
      if (aIdent == aIdArr[i])
      {
        if (aSetIdIdArr[i] != -1)
        {
          try
          {
			      // The setter receives exactly one argument, converted according to its first
			      // declared parameter type.
			      UnionAccess[] aPar = new UnionAccess[1];
      			aPar[0] = aUa;
            aMethodArr[aSetIdIdArr[i]].invoke( obj.getClassData(),
                                               convPar_Js2Refl(aPar, 0, 1, aParTypeArr[aSetIdIdArr[i]])
                                             );
            return;
          }
          catch (InvocationTargetException aInvTargEx)
          {
      			throw new JSException(-1);
          }
          catch (IllegalAccessException aIllAccEx)
          {
      			throw new JSException(-2);
          }
          catch (IllegalArgumentException aIllArgEx)
   		    {
     	  		throw new JSException(-3);
     			}
     		  catch (Throwable ex)
  				{
    				System.out.println("EXCEPTION: " + ex);
    				throw new JSException(-4);
  				}
        }
				else
				{
      		// A property with only a getter is rejected as read-only; an identifier that is not
      		// found at all returns silently.
      		throw new IpException(IpException.JSE_READ_ONLY_PROP, aIdent.getString(), "");
				}
      }
    }
  }
}

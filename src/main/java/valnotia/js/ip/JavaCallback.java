/*
 * Builds at runtime a class file for a subclass of JavaJSWrapper that implements a given
 * interface, named "JSGen" plus the interface name. Each generated interface method packs its
 * arguments into an Object array, boxing primitives, and calls one of JavaJSWrapper's invoke
 * methods with the method name, then returns the result, casting it when the return type is
 * neither primitive nor Object. The constructor fills the shared constant pool with fixed entries,
 * write emits the class, and getJavaJSWrapperClass loads a class already visible to Class.forName
 * or generates one and defines it through a loader created once.
 */
package valnotia.js.ip;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;

import valnotia.applet.AppletPanel;
import valnotia.security.ClassLoaderExtension;
import valnotia.security.SjClassLoader;

public class JavaCallback{
	private static final short ACC_PUBLIC = (short)0x0001;
	private static final short ACC_PRIVATE = (short)0x0002;
	private static final short ACC_SUPER = (short)0x0020;
	/**
	 * Header of the JVM class-file format: magic number and class-file version 45.3.
	 */
	private static final int iMagic = 0xcafebabe;
	private static final short sMinorVersion = 3;
	private static final short sMajorVersion = 45;
	private static final short sAccessFlags = 
		ACC_PUBLIC | ACC_SUPER;
	private static ClassLoaderExtension pLoader;
	/**
	 * Object is compared against return types, since Object returns need neither a class-name
	 * argument nor a cast.
	 */
	private static final Class aObjClass = (new Object()).getClass();
	
	private Class aInterface;
	private ConstantPool aPool;
	private short sCodeUtf8;
	private short sThisUtf8;
	private short sThisClass;
	private short sSuperClass;
	private short sInterface;
	private short sSuperCtorMeth;
	
	public JavaCallback( Class aInterface ){
		this.aInterface = aInterface;
		aPool = new ConstantPool();
		sCodeUtf8 = aPool.getUtf8( "Code" );
		// For interface a.b.L the class becomes JSGena/b/L, matching the dotted "JSGena.b.L"
		// looked up in getJavaJSWrapperClass.
		String sName = this.aInterface.getName().replace('.','/');
		sName = new StringBuffer("JSGen").append(sName).toString();
		sThisUtf8 = aPool.getUtf8( sName );
		sThisClass = aPool.getClass( sName );
		sSuperClass = aPool.getClass("valnotia/js/ip/JavaJSWrapper");
		sInterface = aPool.getClass( 
			this.aInterface.getName().replace('.','/') );
		// Reference to JavaJSWrapper's no-argument constructor, called by the generated
		// constructor.
		short sRef = aPool.getNameAndType( "<init>", "()V" );
		sSuperCtorMeth = aPool.getMethodRef( sSuperClass, sRef );
	}
	public static synchronized ClassLoaderExtension getLoader(){
		if ( pLoader == null ){
			URL aURL = SjClassLoader.getURL();
			pLoader = AppletPanel.getClassLoaderFactory().createClassLoader(aURL);
		}

		return pLoader;
	}
	/**
	 * Any IOException while writing is swallowed, and the possibly partial bytes are still handed
	 * to the loader.
	 */
	public static Class getJavaJSWrapperClass( Class aClass ){
		String sName = aClass.getName();
		String sGeneratedClass = new StringBuffer("JSGen").append(sName).toString();
		Class aWrapperClass;
		try
		{
			aWrapperClass = Class.forName( sGeneratedClass );
		}
		catch( ClassNotFoundException aCNFExc )
		{
			ClassLoaderExtension aLoader = getLoader();
			ByteArrayOutputStream pStream = new ByteArrayOutputStream();
			DataOutputStream aDOS = new DataOutputStream( pStream );
			JavaCallback pCallB = new JavaCallback( aClass );
			try
			{
				pCallB.write( aDOS );
			}
			catch( IOException aIOExc )
			{
			}
			aWrapperClass = aLoader.loadClass( sGeneratedClass, pStream.toByteArray());
		}
		return aWrapperClass;
	}
	
	/**
	 * Method entries are written into a buffer first because writing them adds constant-pool
	 * entries; the pool is emitted only afterwards, followed by the buffered body.
	 */
	public void write( DataOutput aOut )
		throws IOException					   
	{
		aOut.writeInt( iMagic );
		aOut.writeShort( sMinorVersion );
		aOut.writeShort( sMajorVersion );

		ByteArrayOutputStream aBAOS = new ByteArrayOutputStream();
		DataOutputStream aOut2 = new DataOutputStream( aBAOS );
		aOut2.writeShort( sAccessFlags );
		aOut2.writeShort( sThisClass );
		aOut2.writeShort( sSuperClass );
		// One implemented interface, zero fields, and the constructor plus one method per
		// interface method.
		aOut2.writeShort( 1 );
		aOut2.writeShort( sInterface );
		aOut2.writeShort( 0 );
		Method[] aAllMethods = aInterface.getMethods();
		aOut2.writeShort( 1 + aAllMethods.length );
		aOut2.writeShort( ACC_PUBLIC );
		aOut2.writeShort( aPool.getUtf8( "<init>" ) );
		aOut2.writeShort( aPool.getUtf8( "()V" ) );
		aOut2.writeShort( 1 );
		aOut2.writeShort( sCodeUtf8 );
		// Code attribute length 17: max_stack 2, max_locals 2, code length 4, five code bytes,
		// empty exception table count 2 and attribute count 2.
		aOut2.writeInt( 17 );
		aOut2.writeShort( 1 );
		aOut2.writeShort( 1 );
		aOut2.writeInt( 5 );
		// Constructor body: aload_0, invokespecial of the superclass constructor with a two-byte
		// pool index, return.
		aOut2.writeByte( 0x2A );
		aOut2.writeByte( 0xB7 );
		aOut2.writeByte( (byte)(sSuperCtorMeth >> 8) );
		aOut2.writeByte( (byte)sSuperCtorMeth );
		aOut2.writeByte( 0xb1 );
		aOut2.writeShort( 0 );
		aOut2.writeShort( 0 );
		
		for( int i = 0; i < aAllMethods.length; i++ )
			writeMethod( aOut2, aAllMethods[i].getName(),
				aAllMethods[i].getParameterTypes(),
				aAllMethods[i].getReturnType());

		aPool.write( aOut );

		aOut.write( aBAOS.toByteArray() );
		// Zero class-level attributes.
		aOut.writeShort( 0 );
	}
	/**
	 * astore_0 to astore_3 for slots below 4, otherwise astore with a one-byte slot.
	 */
	private void astore( DataOutput aOut, short sIndex )
		throws IOException
	{
		if( sIndex < 4 )
			aOut.writeByte( 0x4b + sIndex);
		else if( sIndex < 256 )
		{
			aOut.writeByte( 0x3a );
			aOut.writeByte( (byte) sIndex );
		}
	}
	/**
	 * iLoadIn is the slot-0 opcode of a load family (iload_0, lload_0, fload_0, dload_0 or
	 * aload_0); for slots of 4 or more the family's wide form is derived, e.g. 0x2a gives 0x15+4,
	 * the aload opcode.
	 */
	private void load( DataOutput aOut, int iLoadIn, short sIndex )
		throws IOException
	{
		if( sIndex < 4 )
			aOut.writeByte( (byte)(iLoadIn + sIndex) );
		else if( sIndex < 256 )
		{
			aOut.writeByte( (byte)(0x15 + ((iLoadIn-0x1a)/4)) );
			aOut.writeByte( (byte)sIndex );
		}
	}
	/**
	 * Uses ldc with one index byte when the string entry is below 256, else ldc_w with two bytes,
	 * high byte first.
	 */
	private void ldc( DataOutput aOut, String sWord )
		throws IOException
	{
		short sUtf8Word = aPool.getString( sWord );
		if( sUtf8Word < 256 )
		{
			aOut.writeByte( 0x12 );
		}
		else
		{
			aOut.writeByte( 0x13 );
			aOut.writeByte( (byte)(sUtf8Word >> 8) );
		}		
		aOut.writeByte( (byte)sUtf8Word );
	}
	/**
	 * Builds a type descriptor; array class names are already in descriptor form, so String[]
	 * becomes "[Ljava/lang/String;" after the dot replacement.
	 */
	private String getSig( Class aClass ){
		String sRet = "";
		if( aClass.isPrimitive() )
		{
			if( aClass == boolean.class )
				sRet += "Z";
			else if( aClass == byte.class )
				sRet += "B";
			else if( aClass == short.class )
				sRet += "S";
			else if( aClass == char.class )
				sRet += "C";
			else if( aClass == int.class )
				sRet += "I";
			else if( aClass == long.class )
				sRet += "J";
			else if( aClass == float.class )
				sRet += "F";
			else if( aClass == double.class )
				sRet += "D";
			else
				sRet += "V";
		}
		else if( aClass.isArray() )
			sRet += aClass.getName().replace('.','/');
		else
		{
			sRet += 'L' + aClass.getName().replace('.','/') + ';';
		}
		return sRet;
	}
	private void writeMethod( DataOutput aOut, String sName, 
		Class[] aParamType,
		Class aRetType )
		throws IOException
	{		
		ByteArrayOutputStream pStream = new ByteArrayOutputStream();
		DataOutputStream aOut2 = new DataOutputStream( pStream );
		
		aOut.writeShort( ACC_PUBLIC );
		aOut.writeShort( aPool.getUtf8( sName ) );
		short sOpOffs = 0;
		final short sParamCountOffs = 2;
		short sParamCount = 0;
		// sOpOffs raises max_stack above the 3 slots of this, name and array: 1 for the extra
		// class-name argument, 2 while boxing a one-slot primitive (array, index, new, dup, value)
		// and 3 for a two-slot long or double.
		if( aRetType.isPrimitive() || aRetType == aObjClass)
			sOpOffs = 0;
		else
			sOpOffs = 1;
		short sParamSlots = 0;
		String sSignature = "(";
		
		for( int i = 0; i < aParamType.length; i++ )
		{
			sParamSlots++;
			if( aParamType[i].isPrimitive() )
			{
				if( aParamType[i] == double.class || 
					aParamType[i] == long.class )
				{
					sParamSlots++;
					sOpOffs = 3;
				}
				else
				{
					if( sOpOffs < 2 )
						sOpOffs = 2;
				}
			}
			sSignature += getSig( aParamType[i] );
		}
		sSignature += ')'+getSig( aRetType );

		aOut.writeShort( aPool.getUtf8( sSignature ) );
		aOut.writeShort( 1 );
		aOut.writeShort( sCodeUtf8 );
		writeMethod_Impl( aOut2, sName, aParamType, aRetType, sParamSlots );
		
		final int iCodeArrayLen = pStream.size();
		// Attribute length is max_stack, max_locals and code length (8 bytes) plus code plus
		// exception-table and attribute counts (4 bytes).
		aOut.writeInt( 8 + iCodeArrayLen + 4 );
		aOut.writeShort( 3 + sOpOffs );
		// Locals are this, the parameter slots and the Object array, i.e. parameter slots plus 2.
		aOut.writeShort( (short)(sParamCount + sParamSlots + sParamCountOffs));
		aOut.writeInt( iCodeArrayLen );
		aOut.write( pStream.toByteArray() );
		
		aOut.writeShort( 0 );
		aOut.writeShort( 0 );
	}
	/**
	 * Example for void f(int x, String s): iconst_2, anewarray Object, astore_3; then aload_3,
	 * iconst_0, new Integer, dup, iload_1, invokespecial, aastore; aload_3, iconst_1, aload_2,
	 * aastore; finally aload_0, ldc "f", aload_3, invokevirtual invokeV, return.
	 */
	private void writeMethod_Impl( DataOutput aOut, 
		String sName,
		Class[] aParamType, 
		Class aRetType,
		short sParamSlots )
		throws IOException
	{
		
		if( aParamType.length < 6 )
			aOut.writeByte( (byte)(0x03 + aParamType.length ) );
		else if( aParamType.length < 128 )
		{
			aOut.writeByte( 0x10 );
			aOut.writeByte( (byte)aParamType.length );
		}
		aOut.writeByte( 0xbd );
		aOut.writeShort( aPool.getClass( "java/lang/Object" ) );
		// The argument array lives in the first slot after this and the parameters.
		short sVarSlot = (short)(1 + sParamSlots);
		astore( aOut, sVarSlot );
		
		
		// Parameters start at slot 1 because slot 0 holds this.
		short sLocCur = 1;

		for( short i = 0; i < aParamType.length; i++ )
		{
			load( aOut, 0x2a, sVarSlot );
			if( i < 6 )
					aOut.writeByte( (byte)(0x03 + i ) );
			else if( i < 128 )
			{
				aOut.writeByte( 0x10 );
				aOut.writeByte( (byte)i );
			}
			
			if( aParamType[i].isPrimitive() )
			{
				String sNewName = "java/lang/";
				String sNewSig = "(";
				short sLoadBase = 0x1a;
				short sLocOp = 0;
				if( aParamType[i] == boolean.class )
				{
				sNewName += "Boolean";
				sNewSig += "Z";
				}
				else if( aParamType[i] == byte.class )
				{
				sNewName += "Byte";
				sNewSig += "B";
				}
				else if( aParamType[i] == short.class )
				{
				sNewName += "Short";
				sNewSig += "S";
				}
				else if( aParamType[i] == char.class )
				{
				sNewName += "Character";
				sNewSig += "C";
				}
				else if( aParamType[i] == int.class )
				{
				sNewName += "Integer";
				sNewSig += "I";
				}
				else if( aParamType[i] == long.class )
				{
				sNewName += "Long";
				sNewSig += "J";
				// long and double occupy two slots, so sLocOp moves sLocCur past the second one.
				sLoadBase = 0x1e;
				sLocOp = 1;
				}
				else if( aParamType[i] == float.class )
				{
				sNewName += "Float";
				sNewSig += "F";
				sLoadBase = 0x22;
				}
				else
				{
				sNewName += "Double";
				sNewSig += "D";
				sLoadBase = 0x26;
				sLocOp = 1;
				}
			
				sNewSig += ")V";
				short sNewClass = aPool.getClass( sNewName );
			
				aOut.writeByte( (byte)0xbb );
				aOut.writeShort( sNewClass );
				aOut.writeByte( 0x59 );
			
				load( aOut, sLoadBase, sLocCur++ );
			
				aOut.writeByte( (byte)0xb7 );
				short sInitRef = aPool.getNameAndType( "<init>", sNewSig );
				short sInitMeth = aPool.getMethodRef( sNewClass, sInitRef );
				aOut.writeShort( sInitMeth );
				sLocCur += sLocOp;
			}
			else
			{
				load( aOut, 0x2a, sLocCur++ );
			}
			aOut.writeByte( 0x53 );
		}
		String sInvokeSig = "";
		aOut.writeByte( 0x2a );
		
		// Only non-primitive, non-Object returns pass the return class name as an extra first
		// string argument.
		if( aRetType.isPrimitive() || aRetType == aObjClass)
		{
			sInvokeSig = "(Ljava/lang/String;[Ljava/lang/Object;)";
		}
		else
		{ 
			sInvokeSig = "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)";
			ldc( aOut, aRetType.getName() );
		}
		ldc( aOut, sName );
		load( aOut, 0x2a, sVarSlot );
			
		String sInvokeName = "invoke";
		String sFirstChar = getSig( aRetType );
		// The invoke method's name ends in the return descriptor's first character for primitives
		// (invokeI, invokeV…) and 'L' for references, which all return Object.
		sInvokeName += aRetType.isPrimitive() ? sFirstChar.charAt(0) : 'L';
		if( aRetType.isPrimitive() )
			sInvokeSig = (new StringBuffer( sInvokeSig )).append( sFirstChar ).toString();
		else
			sInvokeSig = (new StringBuffer( sInvokeSig ))
				.append(getSig(aObjClass)).toString();

		short sNRef = aPool.getNameAndType( sInvokeName, sInvokeSig );
		short sEnclClass = aPool.getClass( "valnotia/js/ip/JavaJSWrapper" );
		short sMethRef = aPool.getMethodRef( sEnclClass, sNRef );
		aOut.writeByte( (byte)0xb6 );
		aOut.writeShort( sMethRef );
		// Picks lreturn, freturn, dreturn, return for void, or ireturn for the remaining
		// primitives.
		if( aRetType.isPrimitive() )
		{
			if( aRetType == long.class )
				aOut.writeByte( 0xad );
			else
				if( aRetType == float.class )
					aOut.writeByte( 0xae );
				else
					if( aRetType == double.class )
						aOut.writeByte( 0xaf );
					else
						if( aRetType == void.class )
							aOut.writeByte( 0xb1 );
						else
							aOut.writeByte( 0xac );
		}
		else if( aRetType != aObjClass )
		{
			// checkcast to the declared return type before areturn.
			aOut.writeByte( (byte)0xc0 );
			String sSig = aRetType.getName().replace('.','/');
			short sNewClass = aPool.getClass( sSig );
			aOut.writeShort( sNewClass );
			aOut.writeByte( (byte)0xb0 );
		}
		else
			aOut.writeByte( (byte)0xb0 );
		
	}
}

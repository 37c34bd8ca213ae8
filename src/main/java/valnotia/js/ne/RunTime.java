/*
 * Sets up the global scope of the script runtime. It constructs one object per built-in class,
 * then publishes each constructor as an RTLFunction property of the window object. Math becomes a
 * plain object property, and a root Packages object gets three child packages. Some constructors
 * are also handed elsewhere: String and Number register as object factories with the root task
 * manager and receive their own constructor. StringClass receives the Array class and constructor,
 * and the Function constructor goes to the root task manager. ImageClass keeps a reference back to
 * this RunTime for createImage.
 */
package valnotia.js.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;

public class
	RunTime							
{
	MathClass				aMathClass;

	DateClass				aDateClass;

	StringClass				aStringClass;

	NumberClass				aNumberClass;

	BooleanClass			aBooleanClass;

	ArrayClass				aArrayClass;

	ObjectClass				aObjectClass;

	FunctionClass			aFunctionClass;

	ImageClass				aImageClass;

	BuildInFunctions		aBuildInFunctions;

	/**
	 * pWindow and pRootMgr are used throughout without checks. The class objects are created first
	 * because every constructor registration below refers to them.
	 */
	public RunTime(
					BaseObj						pWindow,
					RootTaskManager				pRootMgr
				)
	{
		//	Wird zum Uebergeben der Property-Werte benutzt
		AtomUnion	aUnion = new AtomUnion();

		//	Alle Eigenen Klasses
		aMathClass = new MathClass( pRootMgr );
		aDateClass = new DateClass( pRootMgr );
		aArrayClass = new ArrayClass( pRootMgr );
		aNumberClass = new NumberClass( pRootMgr );
		aBooleanClass = new BooleanClass( pRootMgr );
		aObjectClass = new ObjectClass( pRootMgr );
		aFunctionClass = new FunctionClass( pRootMgr );
		// ImageClass receives this RunTime before this constructor has finished; in the code shown
		// it only calls createImage on it, from its call method.
		aImageClass = new ImageClass( pRootMgr, this );
		aStringClass = new StringClass( pRootMgr );

		//	Buildin Functions
		aBuildInFunctions = new BuildInFunctions( pRootMgr, pWindow );
		// eval is registered directly on the window, using the identifier and function held by Ip
		// rather than a class object.
		pWindow.newRTLFunctionProperty( valnotia.js.ip.Ip.aEvalId, valnotia.js.ip.Ip.getEvalFunction() );

		//	Alle im Globale Scope publizierten globalen Eintrage
		RTLFunction		aFunctionCtor;

		//	------------------------------------------------------------------
		//	---	Date ---
		//	Default Ctor
		Identifier			pDateIdent
									= IdentifierPool.aGlobalPool.addIdentifier(
																	"Date"
																);

		// Each constructor follows the same three steps: create an RTLFunction bound to the class
		// and its ctor ID, publish it on the window under the class name, then call prepareAsCtor
		// with the same class.
		aFunctionCtor = new RTLFunction(
											pRootMgr,
											DateClass.ID_DATE_CTOR,
											aDateClass
										);

		pWindow.newRTLFunctionProperty( pDateIdent, aFunctionCtor );

		aFunctionCtor.prepareAsCtor( aDateClass );

		//	------------------------------------------------------------------
		//	---	String ---
		int[] argTypes = { 10 };
		Identifier			pStringIdent
									= IdentifierPool.aGlobalPool.addIdentifier(
																	"String"
																);
		// Only the String constructor is given an argument type list, with type code 10 for its
		// single argument.
		aFunctionCtor = new RTLFunction(
											pRootMgr,
											StringClass.ID_STRING_CTOR,
											aStringClass,
											argTypes
										);

		pWindow.newRTLFunctionProperty( pStringIdent, aFunctionCtor );

		//	Ctor Callback einbinden
		aFunctionCtor.prepareAsCtor( aStringClass );

		//	StringClass als Fabrik fuer String-Objekte anmelden
		pRootMgr.setStringObjFactory( aStringClass );
		aStringClass.setStringCtor( aFunctionCtor );

		//	------------------------------------------------------------------
		//	---	Number ---
		Identifier			pNumberIdent
									= IdentifierPool.aGlobalPool.addIdentifier(
																	"Number"
																);

		aFunctionCtor = new RTLFunction(
											pRootMgr,
											NumberClass.ID_NUMBER_CTOR,
											aNumberClass
										);

		pWindow.newRTLFunctionProperty( pNumberIdent, aFunctionCtor );

		//	Ctor Callback einbinden
		aFunctionCtor.prepareAsCtor( aNumberClass );

		//	NumberClass als Fabrik fuer Number-Objekte anmelden
		pRootMgr.setNumberObjFactory( aNumberClass );
		// setNumberCtor must follow the creation of this RTLFunction; objects passed to
		// makeToNumberObj before this call get a null constructor.
		aNumberClass.setNumberCtor( aFunctionCtor );

		//	------------------------------------------------------------------
		//	---	Boolean ---
		Identifier			pBooleanIdent
									= IdentifierPool.aGlobalPool.addIdentifier(
																	"Boolean"
																);

		aFunctionCtor = new RTLFunction(
											pRootMgr,
											BooleanClass.ID_BOOLEAN_CTOR,
											aBooleanClass
										);

		pWindow.newRTLFunctionProperty( pBooleanIdent, aFunctionCtor );

		//	Ctor Callback einbinden
		aFunctionCtor.prepareAsCtor( aBooleanClass );

		//	------------------------------------------------------------------
		//	---	Array ---
		Identifier			pArrayIdent
									= IdentifierPool.aGlobalPool.addIdentifier(
																	"Array"
																);

		// This Array RTLFunction is handed to StringClass right after prepareAsCtor with
		// ArrayClass, together with the ArrayClass instance.
		aFunctionCtor = new RTLFunction(
											pRootMgr,
											ArrayClass.ID_ARRAY_CTOR,
											aArrayClass
										);

		pWindow.newRTLFunctionProperty( pArrayIdent, aFunctionCtor );

		//	Ctor Callback einbinden
		aFunctionCtor.prepareAsCtor( aArrayClass );
		//	StringClass erhaelt die ArrayClass und deren Ctor
		aStringClass.setArrayData( aArrayClass, aFunctionCtor );

		//	------------------------------------------------------------------
		//	---	Objekt ---
		Identifier			pObjectIdent
									= IdentifierPool.aGlobalPool.addIdentifier(
																	"Object"
																);

		aFunctionCtor = new RTLFunction(
											pRootMgr,
											ObjectClass.ID_OBJECT_CTOR,
											aObjectClass
										);

		pWindow.newRTLFunctionProperty( pObjectIdent, aFunctionCtor );

		//	Ctor Callback einbinden
		aFunctionCtor.prepareAsCtor( aObjectClass );

		//	------------------------------------------------------------------
		//	---	Function ---
		Identifier			pFunctionIdent
									= IdentifierPool.aGlobalPool.addIdentifier(
																	"Function"
																);

		aFunctionCtor = new RTLFunction(
											pRootMgr,
											FunctionClass.ID_FUNCTION_CTOR,
											aFunctionClass
										);

		pWindow.newRTLFunctionProperty( pFunctionIdent, aFunctionCtor );

		//	Ctor Callback einbinden
		aFunctionCtor.prepareAsCtor( aFunctionClass );

		//	Zusaetzlich wird der Ctor an den RootTaskManager gegeben.
		//	Er wird fuer die Erzeugung eines neuen SourceFunction-Objekts
		//	verwendet
		pRootMgr.setSourceFunctionCtor( aFunctionCtor );

		//	------------------------------------------------------------------
		//	---	Image ---
		Identifier			pImageIdent
									= IdentifierPool.aGlobalPool.addIdentifier(
																"Image"
															);

		aFunctionCtor = new RTLFunction(
											pRootMgr,
											ImageClass.ID_IMAGE_CTOR,
											aImageClass
										);

		pWindow.newRTLFunctionProperty( pImageIdent, aFunctionCtor );

		//	Ctor Callback einbinden
		aFunctionCtor.prepareAsCtor( aImageClass );

	//------------------------------------------------------------------
	//---	Simple Create Access ( anonyme Instanzen ) ---

		//	Math
		Identifier		pTmpIdent;

		// Math is not published as a constructor: the MathClass instance itself becomes the value
		// of the global Math property, with codes 8, 9 instead of the 8, 0 used for the packages.
		pTmpIdent = IdentifierPool.aGlobalPool.addIdentifier( "Math" );
		aUnion.setObject( aMathClass );
		pWindow.newRTLObjectProperty(
							pTmpIdent, aUnion,
							8, 9
						);

		//	------------------------------------------------------------------
		//	---	Package Root ---
		Identifier	pPackageIdent
						= IdentifierPool.aGlobalPool.addIdentifier(
															"Packages"
														);

		 // This Package object is the Packages global and also the parent passed to each child
		 // package below.
		 valnotia.js.ip.Package
		 		aRootPkg = new valnotia.js.ip.Package( pRootMgr );
		aUnion.setObject( aRootPkg );
		pWindow.newRTLObjectProperty(
							pPackageIdent, aUnion,
							8, 0
						);

		//	------------------------------------------------------------------
		//	---	Package sun ---
		aUnion.setObject( new valnotia.js.ip.Package( aRootPkg, "sun" ) );
		Identifier	pSunIdent
						= IdentifierPool.aGlobalPool.addIdentifier( "sun" );
		// Both registrations of a child package read aUnion while it still holds that package; the
		// setObject for the next package comes only after both.
		aRootPkg.newProperty( pSunIdent, aUnion );
		//	Die sun.package Namen werden bereits am Beginn auch
		//	global erzeugt.
		pWindow.newRTLObjectProperty(
							pSunIdent, aUnion,
							8, 0
						);

		//	------------------------------------------------------------------
		//	---	Package java ---
		aUnion.setObject( new valnotia.js.ip.Package( aRootPkg, "java" ) );
		Identifier	pJavaIdent
						= IdentifierPool.aGlobalPool.addIdentifier( "java" );
		aRootPkg.newProperty( pJavaIdent, aUnion );

		//	Die java.package Namen werden bereits am Beginn auch
		//	global erzeugt.
		pWindow.newRTLObjectProperty(
							pJavaIdent, aUnion,
							8, 0
						);

		//	------------------------------------------------------------------
		//	---	Package netscape ---
		aUnion.setObject( new valnotia.js.ip.Package( aRootPkg, "netscape" ) );
		Identifier	pNetscapeIdent
						= IdentifierPool.aGlobalPool.addIdentifier( "netscape" );
		aRootPkg.newProperty( pNetscapeIdent, aUnion );
		//	Die netscape.package Namen werden bereits am Beginn auch
		//	global erzeugt.
		pWindow.newRTLObjectProperty(
							pNetscapeIdent, aUnion,
							8, 0
						);
	}

	public BaseObj
		createImage( int w, int h )
	{
		// Returns null for every size, so constructing an Image through ImageClass yields null.
		return( null );
	}
}

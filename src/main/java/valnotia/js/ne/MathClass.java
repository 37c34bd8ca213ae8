/*
 * Builds the Math object of the script runtime. The constructor registers one RTLFunction per math
 * operation, each tagged with a private ID, plus a set of numeric constants, all as properties of
 * this object. When a script calls one of these functions, call switches on the function's ID,
 * maps it onto the matching java.lang.Math method and writes the result as a double into the
 * return value. IDs it does not handle are passed on to BaseClass.call.
 */
package valnotia.js.ne;

import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

///	Erzeugt den Prototyp Math mit eigenen Methode und Properties
public class
	MathClass
	extends				BaseClass
{
	/**
	 * Function IDs are checked only in call; being case labels of one switch, each must differ
	 * from the others, including ID_MATH_CTOR.
	 */
	private static final int ID_ABS =		257;
	private static final int ID_ACOS =		258;
	private static final int ID_ASIN =		259;
	private static final int ID_ATAN =		260;
	private static final int ID_CEIL =		261;
	private static final int ID_COS =		262;
	private static final int ID_EXP =		263;
	private static final int ID_FLOOR =		264;
	private static final int ID_LOG =		265;
	private static final int ID_MAX =		266;
	private static final int ID_MIN =		267;
	private static final int ID_POW =		268;
	private static final int ID_RANDOM =	269;
	private static final int ID_ROUND =		270;
	private static final int ID_SIN =		271;
	private static final int ID_SQRT =		272;
	private static final int ID_TAN =		273;
	private static final int ID_ATAN2 =		274;
	public static final int ID_MATH_CTOR = 288;

	public MathClass( RootTaskManager pRootMgr )
	{
		super( pRootMgr, "Math" );		// Erwarte kein NULL

		// Argument type lists for single-argument and two-argument functions, using type code 8
		// for every position. random is built without a list because it reads no arguments.
		int[]	argTypes
					= { 8 };

		int[]	argTypes2
					= { 8, 8 };

		RTLFunction		aFunction;

		// Each registration pairs a new RTLFunction, holding this class and an ID, with a name
		// from the global identifier pool. The ID given here must match the case in call that
		// computes that name's result.
		aFunction = new RTLFunction( pRootMgr, ID_ABS, this,argTypes );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "abs" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_ACOS, this,argTypes );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "acos" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_ASIN, this,argTypes );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "asin" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_ATAN, this,argTypes );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "atan" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_CEIL, this,argTypes );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "ceil" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_COS, this,argTypes );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "cos" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_EXP, this,argTypes );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "exp" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_FLOOR, this,argTypes );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "floor" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_LOG, this,argTypes );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "log" ),
							aFunction
						);

		// max, min, pow and atan2 get the two-entry type list, matching the cases in call that
		// read a second argument.
		aFunction = new RTLFunction( pRootMgr, ID_MAX, this,argTypes2 );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "max" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_MIN, this,argTypes2 );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "min" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_POW, this,argTypes2 );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "pow" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_RANDOM, this );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "random" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_ROUND, this,argTypes );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "round" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_SIN, this,argTypes );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "sin" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_SQRT, this,argTypes );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "sqrt" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_TAN, this,argTypes );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "tan" ),
							aFunction
						);

		aFunction = new RTLFunction( pRootMgr, ID_ATAN2, this,argTypes2 );
		newRTLFunctionProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "atan2" ),
							aFunction
						);

		// Constants are wrapped in AtomUnion and registered as object properties with the codes 8,
		// 8, the same pair used for every constant below.
		AtomUnion aUnion = new AtomUnion( Math.E );
		newRTLObjectProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "E" ),
							aUnion,
							8, 8
						);

		// These literals are stored exactly as written under LN2, LN10, LOG2E, LOG10E, SQRT1_2 and
		// SQRT2; only E and PI are taken from java.lang.Math.
		aUnion = new AtomUnion( 0.6931471805599453 );
		newRTLObjectProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "LN2" ),
							aUnion,
							8, 8
						);

		aUnion = new AtomUnion( 2.302585092994046 );
		newRTLObjectProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "LN10" ),
							aUnion,
							8, 8
						);

		aUnion = new AtomUnion( 1.4426950408889634 );
		newRTLObjectProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "LOG2E" ),
							aUnion,
							8, 8
						);

		aUnion = new AtomUnion( 0.4342944819032518 );
		newRTLObjectProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "LOG10E" ),
							aUnion,
							8, 8
						);

		aUnion = new AtomUnion( Math.PI );
		newRTLObjectProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "PI" ),
							aUnion,
							8, 8
						);

		aUnion = new AtomUnion( 0.7071067811865476 );
		newRTLObjectProperty(
							IdentifierPool.aGlobalPool.addIdentifier(
																	"SQRT1_2"
																),
							aUnion,
							8, 8
						);

		aUnion = new AtomUnion( 1.4142135623730951 );
		newRTLObjectProperty(
							IdentifierPool.aGlobalPool.addIdentifier(
																	"SQRT2"
																),
							aUnion,
							8, 8
						);
	}

	public boolean
		call(
					RTLFunction					aFunction,
					BaseObj						pThis,			// the this parameter
					UnionAccess[]				arg,
					int							index,
					int							count,
					UnionAccess					returnValue
				)
		throws	JSException
	{
		// res stays 0.0 for the constructor case, so creating Math yields 0.0. The first argument
		// is read only when count is positive; otherwise a stays 0.0, so abs with no arguments
		// returns 0.0.
		double	res = 0.0;
		double	a = 0.0;
		if( count > 0 )
			a = arg[index].getDouble();

		switch( aFunction.getId() )
		{
			case ID_ABS: res = Math.abs( a ); break;
			case ID_ACOS: res = Math.acos( a ); break;
			case ID_ASIN: res = Math.asin( a ); break;
			case ID_ATAN: res = Math.atan( a ); break;
			case ID_CEIL: res = Math.ceil( a ); break;
			case ID_COS: res = Math.cos( a ); break;
			case ID_EXP: res = Math.exp( a ); break;
			case ID_FLOOR: res = Math.floor( a ); break;
			case ID_LOG: res = Math.log( a ); break;
			// The two-argument cases read arg[index+1] without checking count, so callers must
			// pass at least two arguments for these IDs.
			case ID_MAX: res = Math.max( a, arg[index+1].getDouble() ); break;
			case ID_MIN: res = Math.min( a, arg[index+1].getDouble() ); break;
			case ID_POW: res = Math.pow( a, arg[index+1].getDouble() ); break;
			case ID_RANDOM: res = Math.random(); break;
			// Math.round returns a long that is widened back to double; it rounds halves upward,
			// so 2.5 gives 3.0 and -2.5 gives -2.0.
			case ID_ROUND: res = Math.round( a ); break;
			case ID_SIN: res = Math.sin( a ); break;
			case ID_SQRT: res = Math.sqrt( a ); break;
			case ID_TAN: res = Math.tan( a ); break;
			case ID_ATAN2: res = Math.atan2(
										a, arg[index+1].getDouble()
									);
						break;

			// creation
			case MathClass.ID_MATH_CTOR:
						break;
			// Unhandled IDs return the superclass result directly and skip setDouble, leaving
			// returnValue as the superclass left it.
			default :
				return( super.call(
										aFunction, pThis, arg,
										index, count, returnValue
									) );
		}
		// Every case handled here, including random and the constructor, ends here and returns
		// true.
		returnValue.setDouble( res );

		return( true );
	}
}

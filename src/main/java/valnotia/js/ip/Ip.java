/*
 * Interprets compiled script bytecode. runCodeBlock wraps a CodeBlock in a temporary
 * SourceFunction, and impCallSourceFunction fetches and dispatches its opcodes over one value
 * stack built from three parallel arrays (type tags, doubles, objects) topped by iExpTop. Property
 * access takes two steps through shared reference fields: a locating opcode (FIND, ELEM, INDEX,
 * PARAM, LOCAL) sets pActualRefObject, pRef and the flags, and the next GET_VALUE, STORE_IN or
 * increment consumes them. impCallFunction routes calls to script functions, runtime-library
 * functions, eval or Java methods. Host up-calls, nested runs and conversions that call script
 * toString/valueOf reuse the same stack above iExpTop and reset the top afterwards.
 */
package valnotia.js.ip;

import java.lang.reflect.Field;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.memory.UnionAccess;


/**
 * One instance carries a single stack and a single set of reference fields, so nested entries such
 * as eval, up-calls and script conversions work above the current iExpTop and put back the top and
 * root manager they change.
 */
public class Ip extends Object
{
	//
	// PCODE-Konstanten und tabellarische Zuordnung:  - - - - - - - - - -
	//

	public static final byte P_BREAK_POINT     = (byte) 0;
	/**
	 * Prefix for a 16-bit operand. The layout is LONG_INDEX, opcode, high byte, low byte, so the
	 * interpreter reads the operand two and three bytes ahead, and the following opcode's handler
	 * skips them. Example: 01 38 01 2C is a JMP to 0x012C = 300.
	 */
	public static final byte P_LONG_INDEX      = (byte) 1;
	public static final byte P_GET_VALUE       = (byte) 2;
	public static final byte P_PUSH_REG        = (byte) 3;
	public static final byte P_DUP_TOP         = (byte) 4;
	public static final byte P_NEW             = (byte) 5;
	public static final byte P_INDEX           = (byte) 6;
	public static final byte P_FOR_IN          = (byte) 7;
	public static final byte P_POP_WITH        = (byte) 8;
	public static final byte P_PUSH_WITH       = (byte) 9;
	public static final byte P_RETURN          = (byte) 10;
	public static final byte P_RETURN_EMPTY    = (byte) 11;
	public static final byte P_STORE_IN        = (byte) 12;
	public static final byte P_POP             = (byte) 13;
	public static final byte P_PUSH_TRUE       = (byte) 14;
	public static final byte P_PUSH_FALSE      = (byte) 15;
	public static final byte P_PUSH_NULL       = (byte) 16;
	public static final byte P_PUSH_EMPTY      = (byte) 17;
	public static final byte P_NOP             = (byte) 18;
	public static final byte P_UNARY_PLUS      = (byte) 19;
	public static final byte P_UNARY_MINUS     = (byte) 20;
	public static final byte P_BIT_NOT         = (byte) 21;
	public static final byte P_LOG_NOT         = (byte) 22;
	public static final byte P_POST_INC        = (byte) 23;
	public static final byte P_PRE_INC         = (byte) 24;
	public static final byte P_POST_DEC        = (byte) 25;
	public static final byte P_PRE_DEC         = (byte) 26;
	public static final byte P_TYPEOF          = (byte) 27;
	public static final byte P_DELETE          = (byte) 28;
	public static final byte P_GE              = (byte) 29;
	public static final byte P_LE              = (byte) 30;
	public static final byte P_GT              = (byte) 31;
	public static final byte P_LT              = (byte) 32;
	public static final byte P_EQ              = (byte) 33;
	public static final byte P_NE              = (byte) 34;
	public static final byte P_LOG_AND         = (byte) 35;
	public static final byte P_LOG_OR          = (byte) 36;
	public static final byte P_MOD             = (byte) 37;
	public static final byte P_DIV             = (byte) 38;
	public static final byte P_PLUS            = (byte) 39;
	public static final byte P_MUL             = (byte) 40;
	public static final byte P_MINUS           = (byte) 41;
	public static final byte P_RSHIFT_Z        = (byte) 42;
	public static final byte P_RSHIFT          = (byte) 43;
	public static final byte P_LSHIFT          = (byte) 44;
	public static final byte P_BIT_AND         = (byte) 45;
	public static final byte P_BIT_OR          = (byte) 46;
	public static final byte P_BIT_XOR         = (byte) 47;
	public static final byte P_MISSING_CODE    = (byte) 48;
	public static final byte P_OBJECT_CODE     = (byte) 49;
	public static final byte P_NEW_CALL        = (byte) 50;
	public static final byte P_CALL            = (byte) 51;
	public static final byte P_CREATE_LOCAL    = (byte) 52;
	public static final byte P_CREATE_GLOBAL   = (byte) 53;
	public static final byte P_ELEM            = (byte) 54;
	public static final byte P_FIND            = (byte) 55;
	public static final byte P_JMP             = (byte) 56;
	public static final byte P_JMP_IF_FALSE    = (byte) 57;
	public static final byte P_JMP_IF_TRUE     = (byte) 58;
	public static final byte P_PARAM           = (byte) 59;
	public static final byte P_PARAM_W         = (byte) 60;
	public static final byte P_LOCAL           = (byte) 61;
	public static final byte P_LOCAL_W         = (byte) 62;
	public static final byte P_PUSH_INT        = (byte) 63;
	public static final byte P_PUSH_INT_DIRECT = (byte) 64;
	public static final byte P_PUSH_DOUBLE     = (byte) 65;
	public static final byte P_PUSH_STRING     = (byte) 66;
	public static final byte P_SOURCE_CODE     = (byte) 67;

	/**
	 * Opcodes at or above this value carry an operand: in the table every entry from MISSING_CODE
	 * on has a non-zero parameter type, and every entry before it has none.
	 */
	static final byte FIRST_PARAM_CODE        = P_MISSING_CODE;

	/**
	 * Debug switch shared by all instances: when set, each P_POP prints the entry it removes.
	 * dbgEval turns it off while it runs and restores it afterwards.
	 */
	public static boolean bPopPrint = false;

	/**
	 * Indexed by opcode value, so its order must match the constants above. The type column tells
	 * how the operand is read for listings: 'I' is an Identifier and 'O' or 'S' an object from
	 * pObjects, 'd' an index into pDoubles, and 'i' either an index into pInts or, for some
	 * opcodes, the value itself. The last column is the net stack change; for example INDEX pops
	 * object and index (-2) and leaves its result in the reference fields, not on the stack.
	 */
	static PCodeInfo[] aPCodeInfoTab = {
		// PCode-Name          Param-Typ   Stack-Inc/Dec
		new PCodeInfo("BREAK_POINT",     (char)0,     0),
		new PCodeInfo("LONG_INDEX",      (char)0,     0),
		new PCodeInfo("GET_VALUE",       (char)0,     1),
		new PCodeInfo("PUSH_REG",        (char)0,     1),
		new PCodeInfo("DUP_TOP",         (char)0,     1),
		new PCodeInfo("NEW",             (char)0,     1),
		new PCodeInfo("INDEX",           (char)0,    -2),
		new PCodeInfo("FOR_IN",          (char)0,     2),
		new PCodeInfo("POP_WITH",        (char)0,     0),
		new PCodeInfo("PUSH_WITH",       (char)0,    -1),
		new PCodeInfo("RETURN",          (char)0,    -1),
		new PCodeInfo("RETURN_EMPTY",    (char)0,     0),
		new PCodeInfo("STORE_IN",        (char)0,    -1),
		new PCodeInfo("POP",             (char)0,    -1),
		new PCodeInfo("PUSH_TRUE",       (char)0,     1),
		new PCodeInfo("PUSH_FALSE",      (char)0,     1),
		new PCodeInfo("PUSH_NULL",       (char)0,     1),
		new PCodeInfo("PUSH_EMPTY",      (char)0,     1),
		new PCodeInfo("NOP",             (char)0,     0),
		new PCodeInfo("UNARY_PLUS",      (char)0,     0),
		new PCodeInfo("UNARY_MINUS",     (char)0,     0),
		new PCodeInfo("BIT_NOT",         (char)0,     0),
		new PCodeInfo("LOG_NOT",         (char)0,     0),
		new PCodeInfo("POST_INC",        (char)0,     0),
		new PCodeInfo("PRE_INC",         (char)0,     0),
		new PCodeInfo("POST_DEC",        (char)0,     0),
		new PCodeInfo("PRE_DEC",         (char)0,     0),
		new PCodeInfo("TYPEOF",          (char)0,     0),
		new PCodeInfo("DELETE",          (char)0,     0),
		new PCodeInfo("GE",              (char)0,    -1),
		new PCodeInfo("LE",              (char)0,    -1),
		new PCodeInfo("GT",              (char)0,    -1),
		new PCodeInfo("LT",              (char)0,    -1),
		new PCodeInfo("EQ",              (char)0,    -1),
		new PCodeInfo("NE",              (char)0,    -1),
		new PCodeInfo("LOG_AND",         (char)0,    -1),
		new PCodeInfo("LOG_OR",          (char)0,    -1),
		new PCodeInfo("MOD",             (char)0,    -1),
		new PCodeInfo("DIV",             (char)0,    -1),
		new PCodeInfo("PLUS",            (char)0,    -1),
		new PCodeInfo("MUL",             (char)0,    -1),
		new PCodeInfo("MINUS",           (char)0,    -1),
		new PCodeInfo("RSHIFT_Z",        (char)0,    -1),
		new PCodeInfo("RSHIFT",          (char)0,    -1),
		new PCodeInfo("LSHIFT",          (char)0,    -1),
		new PCodeInfo("BIT_AND",         (char)0,    -1),
		new PCodeInfo("BIT_OR",          (char)0,    -1),
		new PCodeInfo("BIT_XOR",         (char)0,    -1),
		new PCodeInfo("MISSING_CODE",    'O',         0),
		new PCodeInfo("OBJECT_CODE",     'O',         0),
		new PCodeInfo("NEW_CALL",        'i',        -1),
		new PCodeInfo("CALL",            'i',        -1),
		new PCodeInfo("CREATE_LOCAL",    'I',         0),
		new PCodeInfo("CREATE_GLOBAL",   'I',         0),
		new PCodeInfo("ELEM",            'I',        -1),
		new PCodeInfo("FIND",            'I',         0),
		new PCodeInfo("JMP",             'i',         0),
		new PCodeInfo("JMP_IF_FALSE",    'i',        -1),
		new PCodeInfo("JMP_IF_TRUE",     'i',        -1),
		new PCodeInfo("PARAM",           'i',         0),
		new PCodeInfo("PARAM_W",         'i',         0),
		new PCodeInfo("LOCAL",           'i',         0),
		new PCodeInfo("LOCAL_W",         'i',         0),
		new PCodeInfo("PUSH_INT",        'i',         1),
		new PCodeInfo("PUSH_INT_DIRECT", 'i',         1),
		new PCodeInfo("PUSH_DOUBLE",     'd',         1),
		new PCodeInfo("PUSH_STRING",     'S',         1),
		new PCodeInfo("SOURCE_CODE",     'S',         0),
	};

	/**
	 * Maps an opcode to its table name. A value outside the table, including a negative byte,
	 * raises ArrayIndexOutOfBoundsException.
	 */
	static String getPCodeString(int iPCode)
	{
		return aPCodeInfoTab[iPCode].pStr;
	}

	// Formats the PCode at position iPC_p (with its argument) for a listing
	String getExtPCodeString(CodeBlock aCodeBlock_p, int iPC_p)
	{
		// Builds one listing line: the hex opcode, the operand byte or bytes in hex (blanks when
		// there is none, so the columns stay aligned), the opcode name, then the decoded operand
		// value and its kind. iPC_p is only a local cursor; the caller's position does not move.
		byte[]  aPCodes = aCodeBlock_p.pCodes;
		byte    iCode   = aPCodes[iPC_p];
		int     iArg    = 0;
		boolean bWide   = false;

		// With a wide prefix the real opcode is the next byte, and its operand spans two bytes
		// instead of one.
		if (iCode == P_LONG_INDEX)
		{
			iPC_p++;
			bWide = true;
			iCode = aPCodes[iPC_p];
		}

		char cParamType = getPCodeParamType(iCode);
		String pLine = CodeBlock.getIntAsHex(iCode, 2) + " ";
		if (cParamType == '\0')
		{
			pLine = pLine + "     ";
		}
		else
		{
			iPC_p++;
			// Masking with 0xFF reads the signed byte as 0..255 before it is shown or used as an
			// index.
			int iHigh = aPCodes[iPC_p++] & 0xFF;
			pLine = pLine + CodeBlock.getIntAsHex(iHigh, 2) + " ";
			if (bWide)
			{
				int iLow = aPCodes[iPC_p++] & 0xFF;
				pLine = pLine + CodeBlock.getIntAsHex(iLow, 2);
				// Example: high byte 0x01 and low byte 0x2C give 256 + 44 = 300.
				iArg = (iHigh << 8) + iLow;
			}
			else
			{
				pLine = pLine + "  ";
				iArg = iHigh;
			}
		}
		pLine = pLine + " " + getPCodeString(iCode);

		String pValue = "";
		String pType  = "";
		switch (cParamType)
		{
			case 'I':
			{
				// Pool entries may be null; the listing then prints null instead of failing.
				Identifier pIdent = (Identifier) aCodeBlock_p.pObjects[iArg];
				if (pIdent != null)
					pValue = "\"" + pIdent.getString() + "\"";
				else
					pValue = "null";
				pType = "(Identifier)";
				break;
			}
			case 'O':
				pValue = String.valueOf(aCodeBlock_p.pObjects[iArg]);
				pType = "(Object)";
				break;
			case 'S':
				pValue = "\"" + (String) aCodeBlock_p.pObjects[iArg] + "\"";
				pType = "(String)";
				break;
			case 'd':
				pValue = String.valueOf(aCodeBlock_p.pDoubles[iArg]);
				pType = "(double)";
				break;
			case 'i':
			{
				// jump targets are not shown
				if (iCode == P_JMP || iCode == P_JMP_IF_FALSE || iCode == P_JMP_IF_TRUE)
					break;

				// these PCodes carry the value itself instead of an index into pInts
				boolean bDirect = iCode == P_NEW_CALL || iCode == P_CALL ||
								  iCode == P_PARAM || iCode == P_PARAM_W ||
								  iCode == P_LOCAL || iCode == P_LOCAL_W ||
								  iCode == P_PUSH_INT_DIRECT;
				// Narrow direct operands are cast back to byte, so they list sign-extended; for
				// example 0xFB shows as -5. Wide direct operands and pool indexes stay unsigned.
				int iValue = bDirect ? (bWide ? iArg : (byte) iArg) : aCodeBlock_p.pInts[iArg];
				pValue = " " + iValue;
				pType = "(int)";
				break;
			}
		}

		return pLine + pValue + " " + pType;
	}

	/**
	 * Returns '\0' for opcodes without an operand, which getExtPCodeString uses to decide whether
	 * operand bytes follow.
	 */
	static char getPCodeParamType(byte iPCode)
	{
		return aPCodeInfoTab[iPCode].cParamType;
	}

	/**
	 * Reads the net stack change of one opcode from the table; the values range from -2 to +2.
	 */
	static int getPCodeStackInc(byte iPCode)
	{
		return aPCodeInfoTab[iPCode].iStackInc;
	}


	//
	// spezielle Identifier:  - - - - - - - - - - - - - - - - - - - - - - -
	//

	public static final String IDENT_THIS      = "this";
	public static final String IDENT_ARGUMENTS = "arguments";
	public static final String IDENT_LENGTH    = "length";

	public  static final String   IDENT_EVAL      = "eval";
	public  static final String   IDENT_TOSTRING  = "toString";
	public  static final String   IDENT_VALUEOF   = "valueOf";
	public  static final String   IDENT_DOCUMENT  = "document";
	public  static final String   IDENT_FRAME     = "frame";
	public  static final String   IDENT_LOCATION  = "location";
	public  static final String   IDENT_HREF      = "href";
	public  static final String   IDENT_PROTOTYPE	= "prototype";

	public  static final String   STRING_NULL     = "null";

	/**
	 * Interned once in the global pool when the class loads. P_ELEM compares identifiers by
	 * reference, so its arguments.length and fn.arguments shortcuts match only these exact
	 * objects.
	 */
	public static final Identifier aLengthId       = IdentifierPool.aGlobalPool.addIdentifier(IDENT_LENGTH);
	public static final Identifier aArgumentsId    = IdentifierPool.aGlobalPool.addIdentifier(IDENT_ARGUMENTS);
	public static final Identifier aEvalId         = IdentifierPool.aGlobalPool.addIdentifier(IDENT_EVAL);
	public static final Identifier aToStringId     = IdentifierPool.aGlobalPool.addIdentifier(IDENT_TOSTRING);
	public static final Identifier aValueOfId      = IdentifierPool.aGlobalPool.addIdentifier(IDENT_VALUEOF);
	public static final Identifier aDocumentId     = IdentifierPool.aGlobalPool.addIdentifier(IDENT_DOCUMENT);
	public static final Identifier aFrameId        = IdentifierPool.aGlobalPool.addIdentifier(IDENT_FRAME);
	public static final Identifier aLocationId     = IdentifierPool.aGlobalPool.addIdentifier(IDENT_LOCATION);
	public static final Identifier aHrefId         = IdentifierPool.aGlobalPool.addIdentifier(IDENT_HREF);
	public static       Identifier aPrototypeId    = IdentifierPool.aGlobalPool.addIdentifier(IDENT_PROTOTYPE);

	/**
	 * Marker object for eval. impCallFunction recognizes it by identity before its RTLFunction
	 * branch, so eval text is compiled through CompilerAccess and never runs through a call
	 * object.
	 */
	private static RTLFunction pEvalFunction = new RTLFunction(null, 0, null);

	public static RTLFunction getEvalFunction() { return pEvalFunction; }



	//
	// spezielle Parameter: - - - - - - - - - - - - - - - - - - - - - - - -
	//

	public  static final int PARAM_THIS                = 0;
	/**
	 * Frame layout relative to a call's bases. At iParamBase come this (slot 0), the called
	 * function (slot 1), then the actual and formal parameters. At iLocalBase come the argument
	 * count (length), the arguments marker, then the declared locals. PARAM and LOCAL operands are
	 * offsets from these bases.
	 */
	public  static final int PARAM_FUNCTION            = 1;
	public  static final int FIRST_FREE_PARAM          = 2;
	public  static final int LOCAL_LENGTH              = 0;
	public  static final int LOCAL_ARGUMENTS           = 1;
	public  static final int FIRST_FREE_LOCAL          = 2;
	/**
	 * Marker placed in each frame's arguments slot. P_INDEX and P_ELEM compare against it by
	 * identity to turn arguments[n] and arguments.length into direct stack-slot references instead
	 * of a property lookup.
	 */
	private static final Object aArgumentsDummy        = new Object();



	//
	// Typen der Stack-Einträge:  - - - - - - - - - - - - - - - - - - - - -
	//

	private static final int UA_VOID       = 0;
	/**
	 * Type tags for stack entries; callMethod compares UnionAccess type codes against them
	 * directly and also uses the literal codes 2 to 7 for narrower Java types. A boolean is stored
	 * in aDbls as 1.0 or 0.0, and a string is an object entry holding a String. UA_STRING appears
	 * only as a requested parameter type of runtime-library functions.
	 */
	private static final int UA_BOOLEAN    = 1;
	private static final int UA_DOUBLE     = 8;
	private static final int UA_OBJECT     = 9;
	private static final int UA_STRING     = 10;



	//
	// Members der Klasse: - - - - - - - - - - - - - - - - - - - - - - - -
	//

	int[]     aTypes;   	// aktueller Stack
	/**
	 * Each stack slot is the triple at one index of aTypes, aDbls and aObjs. Only the array named
	 * by the tag is meaningful; the others keep stale values, which stackEntryToString shows.
	 * expandStack replaces all three arrays, so a local copy of one of them goes stale once
	 * another call grows the stack.
	 */
	double[]  aDbls;
	Object[]  aObjs;

	/**
	 * Current length of all three stack arrays.
	 */
	private int iStackSize;
	private static final int STACK_SIZE_STEP = 100;
	/**
	 * Index of the first free slot: a push writes at iExpTop and then increments. The slot at
	 * iExpTop also serves as a register: increments and decrements leave their result there
	 * without moving the top, and P_PUSH_REG takes it onto the stack.
	 */
	private int iExpTop;
	/**
	 * Nesting depth of script calls. In non-event code P_RETURN rejects a value at depth 1 or
	 * below, and the debugger's step modes compare against this depth.
	 */
	private int iCallLevel;
	private IdentifierPool pIdentPool;
	private CompilerAccess pCompilerAccess;
	private BaseObj     pRootObj;
	/**
	 * Root manager of the task whose code is running. It is swapped for cross-task calls and
	 * up-calls, and pRootObj is refreshed from it each time.
	 */
	RootTaskManager xRootMgr;

	//
	//  Referenzfelder  - - - -
	//
	Object    pActualRefObject;

	/**
	 * Reference state shared between a locating opcode and the opcode that reads or writes through
	 * it. pRef and pActualRefObject serve script objects; bLocalRef with iLocalRef names a direct
	 * stack slot; bLifeConnectRef with pLifeConnectField or iRefIndex names a plain Java object.
	 * bUnresolvedRef marks a name or index that was not found, and iRefIndex -1 means access by
	 * name.
	 */
	IpRef         pRef;
	boolean       bLocalRef;
	int           iLocalRef;
	boolean       bLifeConnectRef;
	Object        pLifeConnectField;
	boolean       bUnresolvedRef;
	int           iRefIndex;
	Identifier    pRefIdentifier;
	/**
	 * Set when pRefIdentifier was added to the pool only for this access; the consumer releases it
	 * and clears the flag.
	 */
	boolean       bTempRefIdentifier;


	//
	// Access-Items:  - - - - - -
	//

	private IpRunItem[] pRunItems;
	private int         iRunItemCount = -1;
	private static final int RUN_ITEMS_STEP = 10;

	/**
	 * Pooled accessors that address a stack slot through iArrayPos. Each use takes the entry at
	 * the current count and raises the count, so a nested use (for example a script toString
	 * called during a conversion) gets a different entry. Entries are created lazily and kept for
	 * reuse.
	 */
	private IpAccessItem[] pStoreInItems;
	private int            iStoreInItemCount;
	private static final int STORE_IN_ITEMS_STEP = 10;

	private IpAccessItem[] pGetValueItems;
	private int            iGetValueItemCount;
	private static final int GET_VALUE_ITEMS_STEP = 10;

	/**
	 * Argument windows for runtime-library and Java calls. iParamItemCount marks the first free
	 * entry, and each call reserves its window above it.
	 */
	private IpAccessItem[] pParamItems;
	private int            iParamItemCount;
	/**
	 * Frame records reused across calls; the first iCallItemCount entries form the live call stack
	 * that the debugger reads.
	 */
	private CallItem[] pCallItems;
	private int		   iCallItemCount;



	//
	// Debug:  - - - - - - -
	//

	private int iDbgMode = 0;

	/**
	 * Frame of the opcode last seen by the debugger block; getExprStackBase reads its base.
	 */
	CallItem pDbgCallItem;

	/**
	 * Call level recorded by setDbgMode and compared in the debugger block to decide where a step
	 * ends; it is set to -1 after a step-out break.
	 */
	private int       iDbgCallLevel = -1;

	/**
	 * True only while the current opcode starts a statement, the only points where dbgEval runs.
	 */
	private boolean bDbgEvalAllowed = false;
	/**
	 * Checked before every opcode on every instance. While it is false the debugger block is
	 * skipped, and a P_BREAK_POINT that reaches the switch raises JSE_ILLEGAL_BREAKPOINT.
	 */
	static  boolean bEscape;

	private static Debugger pDebugger = null;

	public  static Debugger getDebugger()                 { return pDebugger; }
	/**
	 * Installing a debugger raises bEscape, so on every interpreter the next opcode enters the
	 * debugger block. With a null debugger, doBreakCallback returns at once.
	 */
	public  static void setDebugger(Debugger pDebugger_p)
	{
		pDebugger = pDebugger_p;
		bEscape = true;
	}



	//
	// Konstruktoren:  - - - - - - - - - - - - - - - - - - - - - - - - - -
	//

	public Ip(IdentifierPool pIdentPool_p)
	{
		// Starts with a stack of STACK_SIZE_STEP slots and with the first store and get accessors
		// already created.
		pIdentPool      = pIdentPool_p;
		pRef            = new IpRef();
		iStackSize      = STACK_SIZE_STEP;
		aTypes          = new int[iStackSize];
		aDbls           = new double[iStackSize];
		aObjs           = new Object[iStackSize];

		pRunItems            = new IpRunItem[RUN_ITEMS_STEP];
		pStoreInItems        = new IpAccessItem[STORE_IN_ITEMS_STEP];
		pStoreInItems[0]     = new IpAccessItem(this, false);
		iStoreInItemCount    = 0;
		pGetValueItems       = new IpAccessItem[GET_VALUE_ITEMS_STEP];
		pGetValueItems[0]    = new IpAccessItem(this, true);
		iGetValueItemCount   = 0;
	}



	//
	// Methoden:  - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	//

	private void initRun()
	{
		// Clears the reference state before a run executes; when the run is nested, runCodeBlock
		// has already saved the previous values into a run item.
		iCallLevel          = 0;

		pActualRefObject    = null;
		bLocalRef           = false;
		iLocalRef           = 0;
		bLifeConnectRef     = false;
		pLifeConnectField   = null;
		bUnresolvedRef      = false;
		pRefIdentifier      = null;
		bTempRefIdentifier  = false;
		iRefIndex           = -1;
	}

	/**
	 * Any non-zero mode turns on the per-opcode debugger check; mode 0 turns it off for all
	 * instances, since bEscape is static.
	 */
	final void setDbgMode(int iDbgMode_p)
	{
		iDbgMode = iDbgMode_p;
		bEscape = false;
		if (iDbgMode != 0)
			bEscape = true;

		// The current level anchors the step. Step-over breaks at statement starts while the level
		// is at or below it; step-out breaks only once the level is strictly lower. Example: set
		// at level 3, step-out breaks at the first statement reached at level 2.
		iDbgCallLevel = iCallLevel;

		// on the top call level mode 8 is turned into mode 4
		if ((iDbgMode & Debugger.DBG_STEP_OUT) != 0 && iCallLevel == 1)
		{
			iDbgMode -= Debugger.DBG_STEP_OUT;
			iDbgMode |= Debugger.DBG_STEP_OVER;
		}
	}

	public final void setCompilerAccess(CompilerAccess pCompilerAccess_p)
	{
		pCompilerAccess = pCompilerAccess_p;
	}

	/**
	 * Grows all three arrays by whole steps until they hold iNeeded_p slots, keeping the existing
	 * entries.
	 */
	private final void expandStack(int iNeeded_p)
	{
		if (iNeeded_p <= iStackSize)
			return;

		// Example: size 100 and a need of 250 give 200, still short, then 300.
		int iNewSize = iStackSize + STACK_SIZE_STEP;
		while (iNewSize < iNeeded_p)
			iNewSize += STACK_SIZE_STEP;

		int[] aTemp1 = new int[iNewSize];
		System.arraycopy(aTypes, 0, aTemp1, 0, iStackSize);
		aTypes = aTemp1;

		double[] aTemp2 = new double[iNewSize];
		System.arraycopy(aDbls, 0, aTemp2, 0, iStackSize);
		aDbls = aTemp2;

		Object[] aTemp3 = new Object[iNewSize];
		System.arraycopy(aObjs, 0, aTemp3, 0, iStackSize);
		aObjs = aTemp3;

		iStackSize = iNewSize;
	}

	/**
	 * Adds GET_VALUE_ITEMS_STEP null entries; each caller creates the entry it takes if it is
	 * still null.
	 */
	private final void expandGetValueItems()
	{
		int iActSize = pGetValueItems.length;
		IpAccessItem[] pNew = new IpAccessItem[iActSize + GET_VALUE_ITEMS_STEP];
		System.arraycopy(pGetValueItems, 0, pNew, 0, iActSize);
		pGetValueItems = pNew;
	}



	/**
	 * Runs event code. It first looks up document on the root object and frame on the this/scope
	 * object, each with impElem plus impGetValue, which push the value at iExpTop; the value is
	 * popped again at once. Only BaseObj results are kept, and they become extra name scopes for
	 * P_FIND. The block then runs with a string result.
	 */
	public final String runCodeBlockEvent(BaseObj xThisOrScopeObj, CodeBlock aCodeBlock)
		throws JSException
	{
		RootTaskManager xRootMgr = xThisOrScopeObj.getRootMgr();
		BaseObj xDocument = null;
		BaseObj xFrame    = null;

		impElem(xRootMgr.getRootObj(), aDocumentId, iExpTop);
		impGetValue();
		Object pObj = aObjs[--iExpTop];
		if (aTypes[iExpTop] == UA_OBJECT && pObj != null && pObj instanceof BaseObj)
			xDocument = (BaseObj) pObj;

		impElem(xThisOrScopeObj, aFrameId, iExpTop);
		impGetValue();
		pObj = aObjs[--iExpTop];
		if (aTypes[iExpTop] == UA_OBJECT && pObj != null && pObj instanceof BaseObj)
			xFrame = (BaseObj) pObj;

		// The this/scope object serves as this and as the first scope P_FIND searches after
		// with-objects and the frame's own locals.
		return runCodeBlock(xRootMgr, aCodeBlock, xThisOrScopeObj,
			true, xThisOrScopeObj, xDocument, xFrame);
	}

	/**
	 * Runs a code block as top-level non-event code and discards its value; a return with a value
	 * at that top level is therefore rejected.
	 */
	public final String runCodeBlock(RootTaskManager xRootMgr, CodeBlock aCodeBlock)
		throws JSException
	{
		runCodeBlock(xRootMgr, aCodeBlock, null, false,
			null, null, null);
		return null;
	}

/**
 * Reserves this and function slots at iExpTop, runs the block as the body of a temporary function
 * with no parameters, and finds the result in the reserved this slot, where P_RETURN copies it.
 * The reference state of a nested run is saved, and the root manager is restored in the finally
 * block, so an exception leaves the outer state in place.
 */
private final String runCodeBlock(RootTaskManager xRootMgr_p, CodeBlock aCodeBlock_p,
	                              Object pThis_p, boolean bRetIsString_p,
	                              BaseObj xScopeObj_p, BaseObj xAuxDoc_p, BaseObj xAuxFrame_p)
	throws JSException
{
	RootTaskManager xSaveRootMgr = xRootMgr;
	xRootMgr = xRootMgr_p;
	pRootObj = xRootMgr.getRootObj();

	IpRunItem pNewItem    = null;
	String    pResultStr  = null;

	try
	{
		// Only a nested run (count already 0 or more) saves the caller's reference state. Example:
		// the outer run moves the count from -1 to 0 without saving; an eval run inside it saves
		// into slot 0 and moves the count to 1.
		if (iRunItemCount >= 0)
		{
			if (iRunItemCount >= pRunItems.length)
			{
				int iOldSize = pRunItems.length;
				IpRunItem[] pNew = new IpRunItem[iOldSize + RUN_ITEMS_STEP];
				System.arraycopy(pRunItems, 0, pNew, 0, iOldSize);
				pRunItems = pNew;
			}

			if (pRunItems[iRunItemCount] == null)
				pRunItems[iRunItemCount] = new IpRunItem();
			pNewItem = pRunItems[iRunItemCount];

			pNewItem.iCallLevel         = iCallLevel;
			pNewItem.pActualRefObject   = pActualRefObject;
			pNewItem.pRef               = pRef;
			pNewItem.bLocalRef          = bLocalRef;
			pNewItem.iLocalRef          = iLocalRef;
			pNewItem.bLifeConnectRef    = bLifeConnectRef;
			pNewItem.pLifeConnectField  = pLifeConnectField;
			pNewItem.bUnresolvedRef     = bUnresolvedRef;
			pNewItem.iRefIndex          = iRefIndex;
			pNewItem.pRefIdentifier     = pRefIdentifier;
			pNewItem.bTempRefIdentifier = bTempRefIdentifier;
		}

		iRunItemCount++;

		// Funktion anlegen
		SourceFunction aTmpFunction = new SourceFunction("(main)", null, 0, 0);
		aTmpFunction.setCodeBlock(aCodeBlock_p);

		// Two slots hold this and the function; the callee's parameter base then lands on the
		// original iExpTop, which is where its result will be written.
		iExpTop += FIRST_FREE_PARAM;

		// Task initialisieren
		initRun();

		// this-Parameter initialisieren
		aObjs[iExpTop - FIRST_FREE_PARAM + PARAM_THIS] = (pThis_p != null) ? pThis_p : pRootObj;
		aTypes[iExpTop - FIRST_FREE_PARAM + PARAM_THIS] = UA_OBJECT;

		// function-Parameter initialisieren
		aObjs[iExpTop - FIRST_FREE_PARAM + PARAM_FUNCTION] = aTmpFunction;
		aTypes[iExpTop - FIRST_FREE_PARAM + PARAM_FUNCTION] = UA_OBJECT;

		// Codeblock ausführen
		impCallSourceFunction(aTmpFunction, 0, bRetIsString_p,
			null, xScopeObj_p, xAuxDoc_p, xAuxFrame_p);

		// impCallSourceFunction has already reset iExpTop to its value after the reservation, so
		// removing the two slots returns to the caller's top, whose slot now holds the result.
		iExpTop -= FIRST_FREE_PARAM;

		// Rückgabewert bereitstellen
		if (bRetIsString_p)
		{
			// An object result may run a script toString here, on the same stack above iExpTop.
			convertToString(iExpTop, -1);
			pResultStr = (String) aObjs[iExpTop];
		}

			// no longer on stack
		aObjs[iExpTop] = null;

		return pResultStr;
	}
	finally
	{
		// no longer on runItem stack
		iRunItemCount--;

		// Restores the caller's reference state only when this run was nested; the outermost run
		// has no saved item.
		if (iRunItemCount >= 0)
		{
			iCallLevel         = pNewItem.iCallLevel;
			pActualRefObject   = pNewItem.pActualRefObject;
			pRef               = pNewItem.pRef;
			bLocalRef          = pNewItem.bLocalRef;
			iLocalRef          = pNewItem.iLocalRef;
			bLifeConnectRef    = pNewItem.bLifeConnectRef;
			pLifeConnectField  = pNewItem.pLifeConnectField;
			bUnresolvedRef     = pNewItem.bUnresolvedRef;
			iRefIndex          = pNewItem.iRefIndex;
			pRefIdentifier     = pNewItem.pRefIdentifier;
			bTempRefIdentifier = pNewItem.bTempRefIdentifier;
		}

		// Restored even when the run throws, so the caller's own root manager stays in effect.
		xRootMgr = xSaveRootMgr;
		if (xRootMgr != null)
			pRootObj = xRootMgr.getRootObj();
	}
}



/****************************************************************************
 *
 *
 *         U P - C A L L S
 *
 *
 ****************************************************************************/


// Up-Call auf JavaScript-Funktionen
public final void callMethod(Object pThis_p, Object pFunction_p,
	               UnionAccess[] aArgs_p, int iOffs_p, int iNum_p,
	               UnionAccess aRet_p)
	throws JSException, IllegalArgumentException
{
	// Up-call entry. It pushes this, the function and each host argument as stack slots, calls
	// impCallFunction with the this slot as result position, and copies the value left there into
	// aRet_p. Strings come back as objects; void, and any tag other than boolean, double or
	// object, come back as void.
	if (pThis_p == null || pFunction_p == null)
		throw new IllegalArgumentException("Ip.callMethod(): No this object 1");

	int iOldTop = iExpTop;
	if (aArgs_p == null)
		iNum_p = 0;

	// Extend stack if needed
	int iRequired = iExpTop + FIRST_FREE_PARAM + iNum_p + 1;
	// Room for this, the function, the arguments and one extra slot. Example: iExpTop 10 with 3
	// arguments needs 16 slots.
	if (iRequired > iStackSize)
		expandStack(iRequired);

	// Push this
	aObjs[iExpTop] = pThis_p;
	aTypes[iExpTop] = UA_OBJECT;
	++iExpTop;
	// Push function
	aObjs[iExpTop] = pFunction_p;
	aTypes[iExpTop] = UA_OBJECT;
	++iExpTop;
	// Push args
	if (iGetValueItemCount >= pGetValueItems.length)
		expandGetValueItems();
	if (pGetValueItems[iGetValueItemCount] == null)
		pGetValueItems[iGetValueItemCount] = new IpAccessItem(this, true);
	// One accessor serves every argument by moving its iArrayPos. It is reserved during the loop
	// and released before the call, so the callee may take the same entry again.
	IpAccessItem aParam = pGetValueItems[iGetValueItemCount];
	try
	{
		++iGetValueItemCount;
		if (iNum_p > 0)
			for (int i = 0; i < iNum_p; ++i)
			{
				aParam.iArrayPos = iExpTop++;
				UnionAccess aArg = aArgs_p[iOffs_p + i];
				// Each host value is written into its slot through the accessor's setters. An
				// unmatched type code leaves the slot's old contents in place, but the slot is
				// still counted as an argument.
				switch (aArg.getType())
				{
					case UA_VOID:
						aParam.setVoid();
						break;
					case UA_BOOLEAN:
						aParam.setBoolean(aArg.getBoolean());
						break;
					case 2:		// byte
						aParam.setByte(aArg.getByte());
						break;
					case 3:		// char
						aParam.setChar(aArg.getChar());
						break;
					case 4:		// short
						aParam.setShort(aArg.getShort());
						break;
					case 5:		// int
						aParam.setInt(aArg.getInt());
						break;
					case 6:		// long
						aParam.setLong(aArg.getLong());
						break;
					case 7:		// float
						aParam.setFloat(aArg.getFloat());
						break;
					case UA_DOUBLE:
						aParam.setDouble(aArg.getDouble());
						break;
					case UA_OBJECT:
						aParam.setObject(aArg.getObject());
						break;
				}
			}
	}
	finally
	{
		--iGetValueItemCount;
	}

	// Call function
	++iCallLevel;
	try
	{
		// The raised call level lets a script function reached this way return a value, because
		// P_RETURN rejects values at level 1 or below in non-event code. Example: entered at level
		// 0, the callee runs at level 2.
		impCallFunction(pFunction_p, iOldTop, iNum_p, false, null, null);
	}
	finally
	{
		// Whatever the callee leaves, the top returns to the this slot, which now holds the
		// result.
		iExpTop = iOldTop;
		--iCallLevel;
	}

	// Retrieve return value
	switch (aTypes[iExpTop])
	{
		case UA_BOOLEAN:
			aRet_p.setBoolean(aDbls[iExpTop] != 0.0);
			break;
		case UA_DOUBLE:
			aRet_p.setDouble(aDbls[iExpTop]);
			break;
		case UA_OBJECT:
			aRet_p.setObject(aObjs[iExpTop]);
			break;
		default:
			aRet_p.setVoid();
			break;
	}
}

public final void callMethod(RootTaskManager xRootMgr_p, Object pThis_p,
							 String pMethodName_p,
							 UnionAccess[] aArgs_p, int iOffs_p, int iNum_p,
							 UnionAccess aRet_p)
	throws JSException, IllegalArgumentException
{
	// Interns the name in this interpreter's pool for the lookup and releases it afterwards, even
	// when the call throws.
	if (xRootMgr_p == null || pThis_p == null || pMethodName_p == null)
		throw new IllegalArgumentException("Ip.callMethod(): No this object 2");

	Identifier pIdentifier = pIdentPool.addIdentifier(pMethodName_p);
	try
	{
		callMethod(xRootMgr_p, pThis_p, pIdentifier,
				   aArgs_p, iOffs_p, iNum_p, aRet_p);
	}
	finally
	{
		pIdentPool.releaseIdentifier(pIdentifier);
	}
}


private final void callMethod(RootTaskManager xRootMgr_p, Object pThis_p,
							  Identifier pIdentifier_p,
							  UnionAccess[] aArgs_p, int iOffs_p, int iNum_p,
							  UnionAccess aRet_p)
	throws JSException, IllegalArgumentException
{
	if (xRootMgr_p == null || pThis_p == null || pIdentifier_p == null)
		throw new IllegalArgumentException("Ip.callMethod(): No this object 3");

	RootTaskManager xOldRootMgr = xRootMgr;
	try
	{
		// Looks the property up on this in the target task, then passes the object found to the
		// direct callMethod. A missing property or a non-object value raises JSE_NO_FUNCTION.
		xRootMgr = xRootMgr_p;
		pRootObj = xRootMgr.getRootObj();

		impElem(pThis_p, pIdentifier_p, iExpTop);
		impGetValue();
		Object pFunctionObj = aObjs[--iExpTop];
		if (aTypes[iExpTop] != UA_OBJECT || pFunctionObj == null)
			throw new JSException(IpException.JSE_NO_FUNCTION);

		callMethod(pThis_p, pFunctionObj, aArgs_p, iOffs_p, iNum_p, aRet_p);
	}
	finally
	{
		xRootMgr = xOldRootMgr;
		if (xRootMgr != null)
			pRootObj = xRootMgr.getRootObj();
	}
}


	/**
	 * Runs the object's script toString, if it has one, and writes its value into aRet_p. Returns
	 * false when the property is absent or is not an object. The root manager switches to the
	 * object's task for the call and is restored afterwards.
	 */
	public final boolean callJScriptToString(BaseObj xObj_p, UnionAccess aRet_p)
	throws JSException, IllegalArgumentException
{
	if (xObj_p == null || aRet_p  == null)
		throw new IllegalArgumentException("this or Return-Object null");

	RootTaskManager xOldRootMgr = xRootMgr;
	try
	{
		xRootMgr    = xObj_p.getRootMgr();
		pRootObj    = xRootMgr.getRootObj();

		// This increment and callMethod's own each raise the level, so a callee entered from level
		// 0 runs at level 3 and may return a value.
		++iCallLevel;
		return impCallConvertMethod(xObj_p, aToStringId, aRet_p);
	}
	finally
	{
		--iCallLevel;
		xRootMgr = xOldRootMgr;
		if (xRootMgr != null)
			pRootObj = xRootMgr.getRootObj();
	}
}

/**
 * Same as callJScriptToString, but runs the script valueOf.
 */
public final boolean callJScriptValueOf(BaseObj xObj_p, UnionAccess aRet_p)
	throws JSException, IllegalArgumentException
{
	if (xObj_p == null || aRet_p  == null)
		throw new IllegalArgumentException("this or Return-Object null");

	RootTaskManager xOldRootMgr = xRootMgr;
	try
	{
		xRootMgr    = xObj_p.getRootMgr();
		pRootObj    = xRootMgr.getRootObj();

		++iCallLevel;
		return impCallConvertMethod(xObj_p, aValueOfId, aRet_p);
	}
	finally
	{
		--iCallLevel;
		xRootMgr = xOldRootMgr;
		if (xRootMgr != null)
			pRootObj = xRootMgr.getRootObj();
	}
}





/****************************************************************************
 *
 *
 *         Zugriff auf Member und Slots
 *
 *
 ****************************************************************************/


	static void getMember(BaseObj xObj_p, String pMember_p, UnionAccess aAccess_p)
		throws JSException
	{
		// Reads a named property with a fresh IpRef and the global pool, so none of the
		// interpreter's reference state is touched. A property the object cannot resolve reads as
		// void.
		Identifier pIdent = IdentifierPool.aGlobalPool.addIdentifier(pMember_p);
		try
		{
			IpRef pRef = new IpRef();
			if (!xObj_p.getRef(pRef, pIdent))
				aAccess_p.setVoid();
			else
			{
				xObj_p.getValue(pRef, aAccess_p);
			}
		}
		finally
		{
			IdentifierPool.aGlobalPool.releaseIdentifier(pIdent);
		}
	}


	static void setMember(BaseObj xObj_p, String pMember_p, UnionAccess aAccess_p)
		throws JSException
	{
		// Writes an existing property through its reference, or creates it with newProperty when
		// the object cannot resolve the name.
		Identifier pIdent = IdentifierPool.aGlobalPool.addIdentifier(pMember_p);
		try
		{
			IpRef pRef = new IpRef();
			if (!xObj_p.getRef(pRef, pIdent))
				xObj_p.newProperty(pIdent, aAccess_p);
			else
				xObj_p.setValue(pRef, aAccess_p);
		}
		finally
		{
			IdentifierPool.aGlobalPool.releaseIdentifier(pIdent);
		}
	}


	static void removeMember(BaseObj xObj_p, String pMember_p)
	{}


	static void getSlot(BaseObj xObj_p, int iIndex, UnionAccess aAccess_p)
		throws JSException
	{
		// Index-based counterpart of getMember: an unresolved index reads as void.
		IpRef pRef = new IpRef();
		if (!xObj_p.getRef(pRef, iIndex))
			aAccess_p.setVoid();
		else
		{
			xObj_p.getValue(pRef, aAccess_p);
		}
	}


	static void setSlot(BaseObj xObj_p, int iIndex, UnionAccess aAccess_p)
		throws JSException
	{
		// An unresolved index creates the slot with newProperty; otherwise the value is written
		// through the reference.
		IpRef pRef = new IpRef();
		if (!xObj_p.getRef(pRef, iIndex))
			xObj_p.newProperty(iIndex, aAccess_p);
		else
			xObj_p.setValue(pRef, aAccess_p);
	}



/****************************************************************************
 *
 *
 *         Konvertierungen
 *
 *
 ****************************************************************************/

	//
	// impCallConvertMethod()
	//
	//   Calls the convert-method, i.e. toString(), valueOf, ... . Returns
	//   true if the method was called, false if it wasn't found.
	//
	private final boolean impCallConvertMethod(Object pThis_p, Identifier pMethod_p,
											   UnionAccess aRet_p)
		throws JSException
	{
		// impElem only sets the reference; impGetValue pushes the property value, which is popped
		// again at once. aRet_p is often an accessor positioned on a stack slot, so the method's
		// result overwrites that slot directly.
		impElem(pThis_p, pMethod_p, iExpTop);						// function
		impGetValue();
		Object pObj = aObjs[--iExpTop];
		if (aTypes[iExpTop] == UA_OBJECT && pObj != null)
		{
			callMethod(pThis_p, pObj, null, 0, 0, aRet_p);
			return true;
		}

		return false;
	}



	//
	// convertToString()
	//
	//   converts the first argument (iArray1Pos_p) and, if iArray2Pos_p != -1,
	//   the second argument into strings
	//
	private final void convertToString(int iArray1Pos_p, int iArray2Pos_p)
		throws JSException
	{
		// Each operand is replaced in place by a string object entry. Booleans become true or
		// false, numbers go through CallJava.convertNumber, void becomes undefined, null becomes
		// null, and strings stay as they are; any other tag ends as an empty string.
		String pStr1 = "";
		String pStr2 = "";

		// 1. basic types:
		if (aTypes[iArray1Pos_p] == UA_BOOLEAN)
		{
			if (aDbls[iArray1Pos_p] != 0.0)
				pStr1 = "true";
			else
				pStr1 = "false";
		}
		else if (aTypes[iArray1Pos_p] == UA_DOUBLE)
		{
			pStr1 = CallJava.convertNumber(aDbls[iArray1Pos_p]);
		}
		else if (aTypes[iArray1Pos_p] == UA_VOID)
		{
			pStr1 = "undefined";
		}
		// 2. other types
		else if (aTypes[iArray1Pos_p] == UA_OBJECT)
		{
			// pThis is captured before any call because the converted result overwrites this slot;
			// the final fallback still uses the original object.
			Object pThis = aObjs[iArray1Pos_p];
			if (pThis == null)
				pStr1 = STRING_NULL;
			else if (pThis instanceof String)
				pStr1 = (String) pThis;
			else
			{
				if (iGetValueItemCount >= pGetValueItems.length)	// expand temp. stack
					expandGetValueItems();
				if (pGetValueItems[iGetValueItemCount] == null)		// create temp. item
					pGetValueItems[iGetValueItemCount] = new IpAccessItem(this, true);
				// The accessor points at the operand's own slot, so a script toString or valueOf
				// writes its result straight into it.
				IpAccessItem pThisItem = pGetValueItems[iGetValueItemCount];
				pThisItem.iArrayPos = iArray1Pos_p;
				int iOldExpTop = iExpTop;
				try
				{
					++iGetValueItemCount;

					// The order is script toString first, then valueOf only when it yields a
					// string, and otherwise the Java toString of the object.
					if (impCallConvertMethod(pThis, aToStringId, pThisItem))
					{
						pStr1 = (String) aObjs[iArray1Pos_p];
					}
					else if (impCallConvertMethod(pThis, aValueOfId, pThisItem) &&
							 aTypes[iArray1Pos_p] == UA_OBJECT && aObjs[iArray1Pos_p] instanceof String)
					{
						pStr1 = (String) aObjs[iArray1Pos_p];
					}
					else
					{
						pStr1 = pThis.toString();
					}
				}
				finally
				{
					// Puts the top back even when a script method throws, since the nested call
					// works above it.
					iExpTop = iOldExpTop;
					--iGetValueItemCount;
				}
			}
		}

		aTypes[iArray1Pos_p] = UA_OBJECT;
		aObjs[iArray1Pos_p]  = pStr1;

		//
		// 3. convert second argument
		//
		if (iArray2Pos_p != -1)
		{
			// The second operand is converted by the same rules as the first.
			if (aTypes[iArray2Pos_p] == UA_BOOLEAN)
			{
				if (aDbls[iArray2Pos_p] != 0.0)
					pStr2 = "true";
				else
					pStr2 = "false";
			}
			else if (aTypes[iArray2Pos_p] == UA_DOUBLE)
			{
				pStr2 = CallJava.convertNumber(aDbls[iArray2Pos_p]);
			}
			else if (aTypes[iArray2Pos_p] == UA_VOID)
			{
				pStr2 = "undefined";
			}
			else if (aTypes[iArray2Pos_p] == UA_OBJECT)
			{
				Object pThis = aObjs[iArray2Pos_p];
				if (pThis == null)
					pStr2 = STRING_NULL;
				else if (pThis instanceof String)
					pStr2 = (String) pThis;
				else
				{
					if (iGetValueItemCount >= pGetValueItems.length)	// expand temp. stack
						expandGetValueItems();
					if (pGetValueItems[iGetValueItemCount] == null)		// create temp. item
						pGetValueItems[iGetValueItemCount] = new IpAccessItem(this, true);
					IpAccessItem pThisItem = pGetValueItems[iGetValueItemCount];
					pThisItem.iArrayPos = iArray2Pos_p;
					int iOldExpTop = iExpTop;
					try
					{
						++iGetValueItemCount;

						if (impCallConvertMethod(pThis, aToStringId, pThisItem))
						{
							pStr2 = (String) aObjs[iArray2Pos_p];
						}
						else if (impCallConvertMethod(pThis, aValueOfId, pThisItem) &&
								 aTypes[iArray2Pos_p] == UA_OBJECT && aObjs[iArray2Pos_p] instanceof String)
						{
							pStr2 = (String) aObjs[iArray2Pos_p];
						}
						else
						{
							pStr2 = pThis.toString();
						}
					}
					finally
					{
						iExpTop = iOldExpTop;
						--iGetValueItemCount;
					}
				}
			}

			aTypes[iArray2Pos_p] = UA_OBJECT;
			aObjs[iArray2Pos_p]  = pStr2;
		}
	}


	//
	// convertToBoolean()
	//
	private final void convertToBoolean(int iArrayPos_p)
		throws JSException
	{
		// 1. special objects
		if (aTypes[iArrayPos_p] == UA_OBJECT && aObjs[iArrayPos_p] == null)
		{
			// The truth value ends up in aDbls with a boolean tag. Null and the empty string give
			// 0.0, and any other string gives 1.0.
			aDbls[iArrayPos_p] = 0.0;
		}
		else if (aTypes[iArrayPos_p] == UA_OBJECT && aObjs[iArrayPos_p] instanceof String)
		{
			String pStr = (String) aObjs[iArrayPos_p];
			aDbls[iArrayPos_p] = (pStr.length() > 0) ? 1.0 : 0.0;
		}
		// 2. other objects
		else if (aTypes[iArrayPos_p] == UA_OBJECT)
		{
			if (iGetValueItemCount >= pGetValueItems.length)	// expand temp. stack
				expandGetValueItems();
			if (pGetValueItems[iGetValueItemCount] == null)		// create temp. item
				pGetValueItems[iGetValueItemCount] = new IpAccessItem(this, true);
			IpAccessItem pThisItem = pGetValueItems[iGetValueItemCount];
			pThisItem.iArrayPos = iArrayPos_p;
			int iOldExpTop = iExpTop;
			try
			{
				++iGetValueItemCount;
				// Other objects ask their script valueOf. An object result counts by being
				// non-null; a number or boolean result keeps its double as the truth value. An
				// object without valueOf counts as true.
				if (impCallConvertMethod(aObjs[iArrayPos_p], aValueOfId, pThisItem))
				{
					if (aTypes[iArrayPos_p] == UA_OBJECT)
						aDbls[iArrayPos_p] = (aObjs[iArrayPos_p] != null) ? 1.0 : 0.0;
				}
				else
				{
					aDbls[iArrayPos_p] = 1.0;
				}
			}
			finally
			{
				iExpTop = iOldExpTop;
				--iGetValueItemCount;
			}
		}
		// 3. basic types
		else if (aTypes[iArrayPos_p] == UA_DOUBLE)
		{
			// NaN and 0 count as false, and any other number becomes 1.0.
			if (Double.isNaN(aDbls[iArrayPos_p]))
				aDbls[iArrayPos_p] = 0.0;
			else
				aDbls[iArrayPos_p] = (aDbls[iArrayPos_p] != 0.0) ? 1.0 : 0.0;
		}
		else if (aTypes[iArrayPos_p] == UA_VOID)
		{
			aDbls[iArrayPos_p] = 0.0;
		}

		// Tags not handled above keep their double as the truth value.
		aTypes[iArrayPos_p] = UA_BOOLEAN;
	}

	//
	// convertToDouble()
	//
	//   converts the first argument (iArray1Pos_p) and, if iArray2Pos_p != -1,
	//   the second argument into doubles
	//
	private final void convertToDouble(int iArray1Pos_p, int iArray2Pos_p)
		throws JSException
	{
		// 1. strings
		if (aTypes[iArray1Pos_p] == UA_OBJECT && aObjs[iArray1Pos_p] instanceof String)
		{
			try
			{
				// Strings parse by Java's Double rules: surrounding whitespace, exponents, NaN and
				// Infinity are accepted, while an empty or malformed string raises
				// JSE_NOT_A_NUMBER. Example: "12.5" becomes 12.5.
				Double pDbl = new Double((String) aObjs[iArray1Pos_p]);
				aDbls[iArray1Pos_p]  = pDbl.doubleValue();
				aTypes[iArray1Pos_p] = UA_DOUBLE;
			}
			catch (NumberFormatException pNEx)
			{
				throw new IpException(IpException.JSE_NOT_A_NUMBER, (String) aObjs[iArray1Pos_p], "");
			}
		}

		// Strings are handled for both operands before objects, so a String object never reaches
		// valueOf.
		if (iArray2Pos_p != -1)
		{
			if (aTypes[iArray2Pos_p] == UA_OBJECT && aObjs[iArray2Pos_p] instanceof String)
			{
				try
				{
					Double pDbl = new Double((String) aObjs[iArray2Pos_p]);
					aDbls[iArray2Pos_p]  = pDbl.doubleValue();
					aTypes[iArray2Pos_p] = UA_DOUBLE;
				}
				catch (NumberFormatException pNEx)
				{
					throw new IpException(IpException.JSE_NOT_A_NUMBER, (String) aObjs[iArray2Pos_p], "");
				}
			}

		}


		//
		// 2. convert primitive arguments
		//
		if (aTypes[iArray1Pos_p] == UA_BOOLEAN)
			aTypes[iArray1Pos_p] = UA_DOUBLE;

		// Booleans already hold 1.0 or 0.0 in aDbls, so for either operand only the tag changes.
		if (iArray2Pos_p != -1)
		{
			if (aTypes[iArray2Pos_p] == UA_BOOLEAN)
				aTypes[iArray2Pos_p] = UA_DOUBLE;
		}

		//
		// 3. convert objects
		//
		if (aTypes[iArray1Pos_p] == UA_OBJECT)
		{
			// Remaining objects go through script valueOf. A number result replaces the slot. An
			// object result keeps the object tag but sets aDbls to 1.0 for non-null or 0.0 for
			// null, and arithmetic then reads that double.
			if (iGetValueItemCount >= pGetValueItems.length)	// expand temp. stack
				expandGetValueItems();
			if (pGetValueItems[iGetValueItemCount] == null)		// create temp. item
				pGetValueItems[iGetValueItemCount] = new IpAccessItem(this, true);
			IpAccessItem pThisItem = pGetValueItems[iGetValueItemCount];
			pThisItem.iArrayPos = iArray1Pos_p;
			int iOldExpTop = iExpTop;
			try
			{
				++iGetValueItemCount;

				if (impCallConvertMethod(aObjs[iArray1Pos_p], aValueOfId, pThisItem))
				{
					if (aTypes[iArray1Pos_p] == UA_OBJECT)
						aDbls[iArray1Pos_p] = (aObjs[iArray1Pos_p] != null) ? 1.0 : 0.0;
				}
				else
				{
					// An object without valueOf cannot become a number.
					throw new IpException(IpException.JSE_NOT_A_NUMBER,
						stackEntryToString(iArray1Pos_p), "");
				}
			}
			finally
			{
				iExpTop = iOldExpTop;
				--iGetValueItemCount;
			}
		}

		if (iArray2Pos_p != -1 && aTypes[iArray2Pos_p] == UA_OBJECT)
		{
			if (iGetValueItemCount >= pGetValueItems.length)	// expand temp. stack
				expandGetValueItems();
			if (pGetValueItems[iGetValueItemCount] == null)		// create temp. item
				pGetValueItems[iGetValueItemCount] = new IpAccessItem(this, true);
			IpAccessItem pThisItem = pGetValueItems[iGetValueItemCount];
			pThisItem.iArrayPos = iArray2Pos_p;
			int iOldExpTop = iExpTop;
			try
			{
				++iGetValueItemCount;

				if (impCallConvertMethod(aObjs[iArray2Pos_p], aValueOfId, pThisItem))
				{
					if (aTypes[iArray2Pos_p] == UA_OBJECT)
						aDbls[iArray2Pos_p] = (aObjs[iArray2Pos_p] != null) ? 1.0 : 0.0;
				}
				else
				{
					throw new IpException(IpException.JSE_NOT_A_NUMBER,
						stackEntryToString(iArray2Pos_p), "");
				}
			}
			finally
			{
				iExpTop = iOldExpTop;
				--iGetValueItemCount;
			}
		}


		//
		// 4. error for void arguments
		//
		if (aTypes[iArray1Pos_p] == UA_VOID)
		{
			// The void checks come last, after all other conversions, so a void operand ends in
			// JSE_NOT_A_NUMBER.
			throw new IpException(IpException.JSE_NOT_A_NUMBER,
				stackEntryToString(iArray1Pos_p), "");
		}

		if (iArray2Pos_p != -1 &&  aTypes[iArray2Pos_p] == UA_VOID)
		{
			throw new IpException(IpException.JSE_NOT_A_NUMBER,
				stackEntryToString(iArray2Pos_p), "");
		}
	}






/****************************************************************************
 *
 *
 *         D e b u g
 *
 *
 ****************************************************************************/

	private final synchronized void doBreakCallback(int iDbgMode_p,
										CallItem aCallItem_p, int iPC_p,
										Throwable pException_p)
	throws JSException
	{
		// Reports a stop to the debugger, then blocks this thread in wait() on this interpreter
		// while the debugger's break flag stays set. The method is synchronized because wait needs
		// this object's monitor; resuming needs a notify on the same object. An interrupt ends the
		// wait silently, and execution continues.
		if (pDebugger == null)
			return;

		pDebugger.breakCallback(iDbgMode_p, this, aCallItem_p, iPC_p, pException_p);

		try
		{
			// wait until the debugger allows execution to resume
			while (pDebugger.bIpBreak)
			{
				// With the ignore-break mode set, the thread does not wait even while a break is
				// pending.
				if ((iDbgMode & Debugger.DBG_IGNORE_BREAK) != 0)
					return;

				// After each wake-up the debugger may ask this thread to run a callback, and the
				// loop then checks the break flag again.
				wait();
				if (pDebugger.bDoIpCallback)
					pDebugger.IpCallback();
			}
		}
		catch (InterruptedException pIEx)
		{}
	}





/****************************************************************************
 *
 *
 *         P - C O D E - A U S F Ü H R U N G
 *
 *
 ****************************************************************************/


	private final boolean impCallSourceFunction(SourceFunction aFunctionObj_p,
											    int iParams_p,
											    boolean bEvent_p,
											    CallItem pEvalCallItem_p,
											    BaseObj xScopeObj_p, BaseObj xAuxDoc_p, BaseObj xAuxFrame_p)
		throws JSException
	{
		// Runs one script frame until a return, an error or a debugger finish. A normal call
		// builds a fresh frame over the arguments the caller pushed; an eval call reuses the
		// calling frame with the eval's code block. Returns true only when a value was returned,
		// which impCallFunction uses to decide whether new keeps its created object. The result
		// goes into the frame's this slot.
		CallItem aCallItem = null;
		boolean  bRet      = false;
		int      iPC       = 0;

		try
		{
			++iCallLevel;

			//
			// CallItem aus dem Pool holen
			//
			if (pCallItems == null)
				pCallItems = new CallItem[10];

			// Call records come from a pool that grows by ten; an entry stays allocated for reuse
			// after its call ends.
			if (iCallItemCount >= pCallItems.length)
			{
				int iOldSize = pCallItems.length;
				CallItem[] pNew = new CallItem[iOldSize + 10];
				System.arraycopy(pCallItems, 0, pNew, 0, iOldSize);
				pCallItems = pNew;
			}

			if (pCallItems[iCallItemCount] == null)
				pCallItems[iCallItemCount] = new CallItem();

			// The record is taken and the count raised before the frame is filled, so the
			// debugger's view of the call stack includes this call.
			aCallItem = pCallItems[iCallItemCount++];

			if (pEvalCallItem_p == null)             // normaler Aufruf
			{
				// Parameter ermitteln
				int iParamCount   = aFunctionObj_p.getParamCount();
				int iLocalVarCount= aFunctionObj_p.getLocalVarCount();

				aCallItem.aFunction       = aFunctionObj_p;
				aCallItem.iRealParamCount = iParams_p;
				aCallItem.aCodeBlock      = aFunctionObj_p.getCodeBlock();
				aCallItem.pWithStack      = null;
				aCallItem.iWithCount      = 0;
				aCallItem.pLocalVarObj    = null;

				// Frame example: iExpTop 20 with one actual argument, three formal parameters and
				// two locals. iParamBase = 20 - 1 - 2 = 17 (this 17, function 18, argument 19).
				// The formals exceed the actuals, so iLocalBase = 17 + 3 + 2 = 22, and slots 20
				// and 21 are the unfilled formals. iExpStackBase = 22 + 2 + 2 = 26 (length 22,
				// arguments 23, locals 24 and 25).
				aCallItem.iOldExpTop    = iExpTop;
				aCallItem.iParamBase    = iExpTop - iParams_p - FIRST_FREE_PARAM;
				// With more actuals than formals, the locals start after all the actuals, so the
				// extra arguments stay reachable through arguments[n].
				if (iParamCount <= iParams_p)
					aCallItem.iLocalBase    = aCallItem.iParamBase + iParams_p + FIRST_FREE_PARAM;
				else
					aCallItem.iLocalBase    = aCallItem.iParamBase + iParamCount + FIRST_FREE_PARAM;
				aCallItem.iExpStackBase = aCallItem.iLocalBase + iLocalVarCount + FIRST_FREE_LOCAL;
				iExpTop                  = aCallItem.iExpStackBase;
				// Two slots beyond the code block's maximum stack depth cover the register slot at
				// the top. The stack grows here once per call, and the push opcodes do not check
				// bounds.
				aCallItem.iNeededStackSize = aCallItem.iExpStackBase + aCallItem.aCodeBlock.iMaxStackIndex + 2;

				if (aCallItem.iNeededStackSize > iStackSize)
					expandStack(aCallItem.iNeededStackSize);

				// special param LENGTH
				aTypes[aCallItem.iLocalBase] = UA_DOUBLE;
				// length holds the number of arguments actually passed, not the declared count.
				aDbls[aCallItem.iLocalBase]  = iParams_p;
				// special param ARGUMENTS
				aTypes[aCallItem.iLocalBase+LOCAL_ARGUMENTS] = UA_OBJECT;
				aObjs[aCallItem.iLocalBase+LOCAL_ARGUMENTS]  = aArgumentsDummy;
				// formal params without actual value are undefined
				int iStart = iParams_p + aCallItem.iParamBase + FIRST_FREE_PARAM;
				// Formal parameters without a passed value read as undefined; only their tags are
				// reset.
				int iEnd   = iParamCount  + aCallItem.iParamBase + FIRST_FREE_PARAM;
				for (int i = iStart; i < iEnd; i++)
					aTypes[ i ] = UA_VOID;

				// The this value is kept for the debugger's eval.
				aCallItem.pDbgThis = aObjs[aCallItem.iParamBase];
				aCallItem.bDbgIsEval = false;
			}
			else                                        // Call von Eval()-Funktion
			{
				// Eval code shares the caller's frame, with-stack and local-variable object, so it
				// reads and writes the caller's parameters and locals. iOldExpTop is left unset,
				// and the finally block does not reset iExpTop for eval.
				aCallItem.aFunction       = pEvalCallItem_p.aFunction;
				aCallItem.iRealParamCount = pEvalCallItem_p.iRealParamCount;

				aCallItem.aCodeBlock      = pEvalCallItem_p.pEvalCodeBlock;

				aCallItem.pWithStack      = pEvalCallItem_p.pWithStack;
				aCallItem.iWithCount      = pEvalCallItem_p.iWithCount;
				aCallItem.pLocalVarObj    = pEvalCallItem_p.pLocalVarObj;

				// Reuse the full Stack
				aCallItem.iParamBase      = pEvalCallItem_p.iParamBase;
				aCallItem.iLocalBase      = pEvalCallItem_p.iLocalBase;
				aCallItem.iExpStackBase   = pEvalCallItem_p.iExpStackBase;

				aCallItem.pDbgThis        = pEvalCallItem_p.pEvalThis;
				aCallItem.bDbgIsEval      = true;
			}

			// Code arrays and bases are cached in locals for the loop; the stack arrays are not,
			// since calls made by opcodes can replace them.
			CodeBlock  aCodeBlock   = aCallItem.aCodeBlock;
			int        iParamBase   = aCallItem.iParamBase;
			int        iLocalBase   = aCallItem.iLocalBase;
			byte[]     aPCodes      = aCodeBlock.pCodes;
			int []     aInts        = aCodeBlock.pInts;
			double[]   aDoubles     = aCodeBlock.pDoubles;
			Object[]   aObjects     = aCodeBlock.pObjects;
			int        iArg1        = 0;
			boolean    bWideArg     = false;		// set by P_LONG_INDEX
			int        iWideIndex   = 0;
			boolean    bNewCall     = false;
			Object     pWithThis    = null;		// with-object found by P_FIND
			int        iErrorCode   = IpException.JSE_NONE;		// 3000: no error
			String     pErrorObj    = "";

			// Each handler ends with continue. Leaving the loop means a return, a debugger finish,
			// or an error code that is thrown after the loop.
			loop:
			while(true)
			{
				// PCode holen
				byte iCode = aPCodes[ iPC++ ];

				//
				//    D E B U G G E R
				//
				if (bEscape)
				{
					// Debugger check: records the position, decides from the mode flags whether to
					// stop here, and calls doBreakCallback once with all the reasons combined in
					// iFlags.
					boolean bBreak = false;
					int     iFlags = 0;
					int     iCodePC = iPC-1;

					aCallItem.iDbgPC = iCodePC;
					pDbgCallItem = aCallItem;

					// Evaluation from the debugger is allowed only at statement starts.
					boolean bStmtStart = aCodeBlock.isStmtStart(iCodePC);
					bDbgEvalAllowed = bStmtStart;

					if (iCode == P_BREAK_POINT)
					{
						// A breakpoint byte replaces the real opcode in the code; the real code is
						// fetched so that it executes after the stop.
						bBreak = true;
						iFlags |= Debugger.DBG_BREAK_POINT;
						iCode = aCodeBlock.getBreakPointRealCode(iCodePC);
					}
					if ((iDbgMode & Debugger.DBG_STEP_INTO) != 0 && aCodeBlock.isStmtStart(iCodePC))
					{
						bBreak = true;
						iFlags |= Debugger.DBG_STEP_INTO;
					}
					// Example: with step-over set at level 2, a call into level 3 runs through
					// without stopping, and the next statement start back at level 2 or lower
					// stops.
					if ((iDbgMode & Debugger.DBG_STEP_OVER) != 0 && iDbgCallLevel >= iCallLevel && bStmtStart)
					{
						bBreak = true;
						iFlags |= Debugger.DBG_STEP_OVER;
					}
					// Step-out stops once, then disables itself by clearing the recorded level.
					if ((iDbgMode & Debugger.DBG_STEP_OUT) != 0 && iDbgCallLevel > iCallLevel && bStmtStart)
					{
						bBreak = true;
						iFlags |= Debugger.DBG_STEP_OUT;
						iDbgCallLevel = -1;
					}
					if ((iDbgMode & Debugger.DBG_PCODE_STEP_INTO) != 0)
					{
						bBreak = true;
						iFlags |= Debugger.DBG_PCODE_STEP_INTO;
					}
					if ((iDbgMode & Debugger.DBG_PCODE_STEP_OVER) != 0 && iDbgCallLevel == iCallLevel)
					{
						bBreak = true;
						iFlags |= Debugger.DBG_PCODE_STEP_OVER;
					}
					// An asynchronous break request from the debugger stops at the next opcode
					// regardless of statement boundaries.
					if (pDebugger != null && pDebugger.bIpBreak && (iDbgMode & Debugger.DBG_IGNORE_BREAK) == 0)
					{
						bBreak = true;
						iFlags |= Debugger.DBG_BREAK_NOW;
					}

					if (bBreak)
						doBreakCallback(iFlags, aCallItem, iCodePC, null);

					// A finish request leaves the loop without an error and without a return
					// value.
					if ((iDbgMode & Debugger.DBG_FINISH_NOW) != 0)
						break;
				}


				// PCode ausführen
				switch(iCode)
				{
					// The debugger check substitutes the real code for a breakpoint, so this case
					// is reached while that check is off.
					case P_BREAK_POINT:
						throw new IpException(IpException.JSE_ILLEGAL_BREAKPOINT);

					case P_LONG_INDEX:
						// Wide-Argument des folgenden PCodes holen und markieren
						iWideIndex = ((aPCodes[ iPC+1 ] & 0xFF) << 8) + (aPCodes[ iPC+2 ] & 0xFF);
						bWideArg = true;
						continue;

					case P_GET_VALUE:
					{
						// Direct stack-slot reference: the slot's entry is copied to the top; a
						// void slot copies only its tag.
						if (bLocalRef)
						{
							bLocalRef = false;
							int iType = aTypes[iLocalRef];
							aTypes[iExpTop] = iType;
							switch (iType)
							{
								case UA_BOOLEAN:
								case UA_DOUBLE:
									aDbls[iExpTop] = aDbls[iLocalRef];
									break;
								case UA_OBJECT:
									aObjs[iExpTop] = aObjs[iLocalRef];
									break;
							}
							++iExpTop;
							continue;
						}
						// Otherwise the value comes from the reference fields, and clearing
						// pActualRefObject ends that reference.
						impGetValue();
						pActualRefObject = null;
						continue;
					}

					case P_PUSH_REG:
						// Exposes the register slot at iExpTop as the new top without writing it.
						// It holds what an increment or decrement left there, or the value last
						// popped.
						++iExpTop;
						continue;

					case P_DUP_TOP:
					{
						// Copies the tag and the matching payload; a void entry copies only its
						// tag.
						int iType = aTypes[iExpTop-1];
						aTypes[iExpTop] = iType;
						switch (iType)
						{
							case UA_BOOLEAN:
							case UA_DOUBLE:
								aDbls[iExpTop] = aDbls[iExpTop-1];
								break;
							case UA_OBJECT:
								aObjs[iExpTop] = aObjs[iExpTop-1];
								break;
						}
						++iExpTop;
						continue;
					}

					case P_NEW:
						// Pushes a null this for a following call. For a constructor call,
						// impCallFunction may replace it with the created object.
						aTypes[iExpTop] = UA_OBJECT;
						aObjs[iExpTop++] = null;
						continue;

					case P_INDEX:
					{
						// Index holen
						int     iIndexPos = --iExpTop;
						// Index rules: an integral number indexes by position; a fractional number
						// indexes by its string, so 1.5 becomes "1.5"; a string that starts with a
						// digit or '-' and parses as an int indexes by position, as with "12"; any
						// other string or object indexes by name. A boolean, void or null index
						// raises JSE_NO_OBJECT.
						boolean bByName   = false;
						String  pIndexStr = null;
						if (aTypes[iIndexPos] == UA_DOUBLE)
						{
							double dIndex = aDbls[iIndexPos];
							iArg1 = (int) dIndex;
							// The int cast truncates and saturates, so a value such as 1e20
							// differs from its cast and is used by name.
							if (iArg1 != dIndex)
							{
								bByName = true;
								pIndexStr = String.valueOf(dIndex);
							}
						}
						else
						{
							Object pIndexObj;
							if (aTypes[iIndexPos] != UA_OBJECT || (pIndexObj = aObjs[iIndexPos]) == null)
							{
								iErrorCode = IpException.JSE_NO_OBJECT;
								pErrorObj = stackEntryToString(iIndexPos);
								break loop;
							}
							pIndexStr = pIndexObj.toString();
							bByName = true;
							if (pIndexStr.length() > 0)
							{
								char cFirst = pIndexStr.charAt(0);
								if ((cFirst >= '0' && cFirst <= '9') || cFirst == '-')
								{
									try
									{
										iArg1 = Integer.parseInt(pIndexStr);
										bByName = false;
									}
									catch (NumberFormatException pFEx)
									{
									}
								}
							}
						}

						// Objekt holen
						int iObjPos = --iExpTop;
						// The index came off first; the object lies below it, so both leave the
						// stack and the result lives only in the reference fields.
						if (aTypes[iObjPos] != UA_OBJECT)
						{
							iErrorCode = IpException.JSE_NO_OBJECT;
							pErrorObj = stackEntryToString(iObjPos);
							break loop;
						}
						Object pObj = aObjs[iObjPos];
						if (pObj == null)
						{
							iErrorCode = IpException.JSE_NO_OBJECT;
							pErrorObj = stackEntryToString(iObjPos);
							break loop;
						}

						if (bByName)
						{
							// On the arguments marker, only length maps to a slot: the argument
							// count in the frame's length local.
							if (pObj == aArgumentsDummy)
							{
								// direkter Zugriff auf "length"
								if (pIndexStr.equals(IDENT_LENGTH))
								{
									bLocalRef = true;
									iLocalRef = iLocalBase + LOCAL_LENGTH;
								}
								continue;
							}
							// fn.arguments on the running function maps to the frame's arguments
							// slot, which holds the marker.
							if (pObj == aFunctionObj_p && pIndexStr.equals(IDENT_ARGUMENTS))
							{
								bLocalRef = true;
								iLocalRef = iLocalBase + LOCAL_ARGUMENTS;
								continue;
							}

							// Named access interns the string temporarily; whichever opcode
							// consumes the reference releases it.
							pRefIdentifier = pIdentPool.addIdentifier(pIndexStr);
							bTempRefIdentifier = true;
							pActualRefObject = pObj;
							if (pObj instanceof BaseObj)
							{
								if (!((BaseObj) pObj).getRef(pRef, pRefIdentifier))
								{
									bUnresolvedRef = true;
									iRefIndex = -1;
								}
								continue;
							}
							// Objects that are not BaseObj are reached through Java reflection:
							// CallJava.getRef resolves the name, and a null result marks the
							// reference unresolved.
							bLifeConnectRef = true;
							iRefIndex       = -1;
							pLifeConnectField = CallJava.getRef(pObj, pRefIdentifier.getString());
							if (pLifeConnectField == null)
								bUnresolvedRef = true;
							continue;
						}

						// arguments[n] below the actual count refers straight to that argument's
						// slot. Example: with iParamBase 17 and two arguments passed, arguments[1]
						// is slot 17 + 2 + 1 = 20.
						if (pObj == aArgumentsDummy)
						{
							// direkter Zugriff auf aktuelle Parameter
							if (iArg1 < iParams_p)
							{
								bLocalRef = true;
								iLocalRef = iParamBase + FIRST_FREE_PARAM + iArg1;
								continue;
							}
							// Indexes beyond the actual count stay unresolved and read as
							// undefined.
							pActualRefObject = aArgumentsDummy;
							bUnresolvedRef = true;
							iRefIndex = iArg1;
							continue;
						}

						pActualRefObject = pObj;
						if (pObj instanceof BaseObj)
						{
							if (!((BaseObj) pObj).getRef(pRef, iArg1))
							{
								bUnresolvedRef = true;
								iRefIndex = iArg1;
							}
							continue;
						}
						bLifeConnectRef = true;
						iRefIndex = iArg1;
						continue;
					}

					case P_FOR_IN:
					{
						// Argumente zusammenstellen
						int iReg1 = iExpTop-1;
						// FOR_IN expects the object second from the top and a position counter at
						// the top; each step asks getPropInHistory for the property at that
						// position.
						iArg1 = (int) aDbls[iReg1];
						int iReg2 = iExpTop-2;
						if (aTypes[iReg2] != UA_OBJECT)
						{
							iErrorCode = IpException.JSE_NO_OBJECT;
							pErrorObj = stackEntryToString(iReg2);
							break loop;
						}
						Object pThis = aObjs[iReg2];
						if (pThis == null)
						{
							iErrorCode = IpException.JSE_NO_OBJECT;
							pErrorObj = stackEntryToString(iReg2);
							break loop;
						}

						// Operation durchführen
						String pProp = null;
						// Objects that are not BaseObj have no property list here; a message is
						// printed and the loop ends.
						if (pThis instanceof BaseObj)
							pProp = ((BaseObj) pThis).getPropInHistory(iArg1);
						else
							System.out.println("FOR_IN: Kein BaseObj");

						// Ergebnis im Stack ablegen
						if (pProp != null)
						{
							// When a property is found, the name and true are pushed and the
							// counter advances in place, so the next FOR_IN continues with the
							// following property. Otherwise only false is pushed, which ends the
							// loop.
							aTypes[iExpTop] = UA_OBJECT;
							aObjs[iExpTop]  = pProp;
							aDbls[iReg1] += 1.0;
							aDbls[iExpTop+1] = 1.0;
							aTypes[iExpTop+1] = UA_BOOLEAN;
							iExpTop += 2;
							continue;
						}
						aDbls[iExpTop] = 0.0;
						aTypes[iExpTop] = UA_BOOLEAN;
						++iExpTop;
						continue;
					}

					//
					// "with" - Anweisungen:  - - - - - - - - -
					//

					case P_POP_WITH:
						// Leaves the with-object in the array; only the count shrinks.
						--aCallItem.iWithCount;
						continue;

					case P_PUSH_WITH:
					{
						int iObjPos = --iExpTop;
						if (aTypes[iObjPos] != UA_OBJECT)
						{
							iErrorCode = IpException.JSE_NO_OBJECT;
							pErrorObj = stackEntryToString(iObjPos);
							break loop;
						}
						Object pObj = aObjs[iObjPos];
						if (pObj == null)
						{
							iErrorCode = IpException.JSE_NO_OBJECT;
							pErrorObj = stackEntryToString(iObjPos);
							break loop;
						}

						// Each frame keeps its own with-stack, created with five slots and grown
						// by five.
						if (aCallItem.pWithStack == null)
						{
							aCallItem.pWithStack = new Object[5];
						}
						else if (aCallItem.iWithCount >= aCallItem.pWithStack.length)
						{
							int iLimit = aCallItem.pWithStack.length;
							Object[] pNew = new Object[iLimit + 5];
							System.arraycopy(aCallItem.pWithStack, 0,
											 pNew, 0, iLimit);
							aCallItem.pWithStack = pNew;
						}
						aCallItem.pWithStack[aCallItem.iWithCount++] = pObj;
						continue;
					}

					//
					//   R e s u l t i o n :
					//      - mit oder ohne Rückgabeparameter
					//
					case P_RETURN:
					case P_RETURN_EMPTY:
					{
						// bRet tells impCallFunction whether a value was returned.
						bRet = false;
						int iStackValuePos = 0;

						if (iCode == P_RETURN)
						{
							// return with result
							--iExpTop;
							iStackValuePos = iExpTop;
							bRet = true;

							boolean bIllegal = false;
							// Where a value may be returned: event code allows it except inside
							// eval code, and non-event code allows it only above the top level,
							// that is, inside called functions.
							if (bEvent_p)
							{
								if (pEvalCallItem_p != null)
									bIllegal = true;
							}
							else if (iCallLevel <= 1)
							{
								bIllegal = true;
							}
							if (bIllegal)
							{
								iErrorCode = IpException.JSE_RETURN_NOT_ALLOWED_HERE;
								break loop;
							}
						}
						else if (bEvent_p)
						{
							// End of eval code: the value last popped (P_POP leaves it in place)
							// becomes the result by raising the top over it, and the caller's this
							// goes back into the frame's this slot, which eval had borrowed.
							if (pEvalCallItem_p != null)
							{
								// end of eval code: restore the this object of the caller
								++iExpTop;
								aObjs[iParamBase]  = pEvalCallItem_p.pEvalThis;
								aTypes[iParamBase] = UA_OBJECT;
								pEvalCallItem_p.pEvalThis = null;
								break loop;
							}
							// End of event code without return: the slot at iExpTop, holding the
							// value last popped, becomes the result.
							iStackValuePos = iExpTop;
							bRet = true;
						}
						else
						{
							// Plain function end: the result is undefined.
							aTypes[iParamBase] = UA_VOID;
						}

						if (bRet)
						{
							// The result goes into this frame's this slot, where the caller finds
							// it after impCallFunction lowers the top.
							int iType = aTypes[iStackValuePos];
							aTypes[iParamBase] = iType;
							switch (iType)
							{
								case UA_BOOLEAN:
								case UA_DOUBLE:
									aDbls[iParamBase] = aDbls[iStackValuePos];
									break;
								case UA_OBJECT:
									aObjs[iParamBase] = aObjs[iStackValuePos];
									break;
							}
						}

						// Stack-Bilanz prüfen
						if (iExpTop != aCallItem.iExpStackBase)
						{
							// A non-zero balance means the opcodes left values on, or took values
							// from, the frame's expression stack; it is only printed, and
							// execution continues.
							System.out.println("*********************************");
							System.out.println("*** ERROR in P_RETURN(_EMPTY):");
							System.out.println("*** Expression-Stack-Bilanz = " + (iExpTop - aCallItem.iExpStackBase));
							System.out.println("*********************************");
						}

						// Clears the frame's locals and expression stack, dropping object
						// references so they can be collected and marking the slots void.
						for (int i = iLocalBase; i < aCallItem.iNeededStackSize; i++)
						{
							aObjs[i] = null;
							aTypes[i] = UA_VOID;
						}
						break loop;
					}

					case P_STORE_IN:
					{
						// Direct slot store: pops the value and copies its tag and payload into
						// the referenced slot.
						if (bLocalRef)
						{
							bLocalRef = false;

							--iExpTop;

							// pro Typ
							int iType = aTypes[iExpTop];
							aTypes[iLocalRef] = iType;
							switch (iType)
							{
								case UA_BOOLEAN:
								case UA_DOUBLE:
									aDbls[iLocalRef] = aDbls[iExpTop];
									break;
								case UA_OBJECT:
									aObjs[iLocalRef] = aObjs[iExpTop];
									break;
							}
							continue;
						}

						// Item-Puffer anlegen, wenn nötig
						if(iStoreInItemCount >= pStoreInItems.length)
						{
							// Grows the store accessor pool by ten when every entry is in use by
							// nested stores.
							int iLimit = pStoreInItems.length;
							IpAccessItem[] pNew = new IpAccessItem[iLimit + STORE_IN_ITEMS_STEP];
							System.arraycopy(pStoreInItems, 0, pNew, 0, iLimit);
							pStoreInItems = pNew;
						}
						if (pStoreInItems[iStoreInItemCount] == null)
							pStoreInItems[iStoreInItemCount] = new IpAccessItem(this, false);
						IpAccessItem pArgItem = pStoreInItems[iStoreInItemCount];

						try
						{
							++iStoreInItemCount;
							--iExpTop;
							// The value is consumed and nothing is pushed back, but it stays in
							// its slot, so the accessor reads it from there.
							pArgItem.iArrayPos = iExpTop;
							// An unresolved name on a script object becomes a new property; a Java
							// object with an unknown field name raises JSE_NO_JAVA_FIELD.
							if (bUnresolvedRef)
							{
								if (bLifeConnectRef)
								{
									if (iRefIndex == -1)
									{
										iErrorCode = IpException.JSE_NO_JAVA_FIELD;
										break loop;
									}
									bLifeConnectRef   = false;
									pLifeConnectField = null;
								}
								else if (iRefIndex == -1)
								{
									((BaseObj) pActualRefObject).newProperty(pRefIdentifier, pArgItem);
									// The temporary identifier from P_INDEX is released once the
									// property has been created.
									if (bTempRefIdentifier)
									{
										pIdentPool.releaseIdentifier(pRefIdentifier);
										bTempRefIdentifier = false;
									}
								}
								else if (pActualRefObject instanceof BaseObj)
								{
									((BaseObj) pActualRefObject).newProperty(iRefIndex, pArgItem);
								}
								// Ref-Flag wieder löschen
								bUnresolvedRef = false;
							}
							else if (bLifeConnectRef)
							{
								// Java targets are written by name through the reflected field, or
								// by index only when the object is an array.
								if (iRefIndex == -1)
									CallJava.set(pActualRefObject, pLifeConnectField, pArgItem);
								else if (pActualRefObject.getClass().isArray())
									CallJava.set(pActualRefObject, iRefIndex, pArgItem);

								bLifeConnectRef   = false;
								pLifeConnectField = null;
							}
							else										// Ref gültig
							{
								((BaseObj) pActualRefObject).setValue(pRef, pArgItem);
							}
						}
						finally
						{
							--iStoreInItemCount;
						}
						pActualRefObject = null;
						continue;
					}

					case P_POP:
						// Only the top index moves. The entry stays in its slot, where P_PUSH_REG,
						// event-level P_RETURN_EMPTY and the end of eval code read it.
						--iExpTop;
						if (bPopPrint)	// Debug
						{
							System.out.print("POP-Print: ");
							dumpStackEntry(iExpTop);
						}
						continue;

					case P_PUSH_TRUE:
						// Booleans are the doubles 1.0 and 0.0 under a boolean tag.
						aTypes[iExpTop] = UA_BOOLEAN;
						aDbls[iExpTop++] = 1.0;
						continue;

					case P_PUSH_FALSE:
						aTypes[iExpTop] = UA_BOOLEAN;
						aDbls[iExpTop++] = 0.0;
						continue;

					case P_PUSH_NULL:
						aTypes[iExpTop] = UA_OBJECT;
						aObjs[iExpTop++] = null;
						continue;

					case P_PUSH_EMPTY:
						aTypes[iExpTop++] = UA_VOID;
						continue;

					//
					//  uniare Operationen:  - - - - - -
					//

					case P_UNARY_PLUS:
					case P_UNARY_MINUS:
					case P_BIT_NOT:
					{
						// Unary plus only converts the operand to a number.
						int iReg1 = iExpTop-1;
						if (aTypes[iReg1] != UA_DOUBLE)
							convertToDouble(iReg1, -1);

						switch (iCode)
						{
							case P_UNARY_MINUS:
								aDbls[iReg1] = -aDbls[iReg1];
								break;
							case P_BIT_NOT:
								// The int cast truncates toward zero before complementing.
								// Example: 2.7 gives ~2 = -3.
								aDbls[iReg1] = ~((int) aDbls[iReg1]);
								break;
						}
						continue;
					}

					case P_LOG_NOT:
					{
						int iReg1 = iExpTop-1;
						// The truth value comes from convertToBoolean and is negated in place.
						if (aTypes[iReg1] != UA_BOOLEAN)
							convertToBoolean(iReg1);
						aDbls[iReg1] = (aDbls[iReg1] == 0.0) ? 1.0 : 0.0;
						continue;
					}

					//
					// Operationen mit eigener Speicherfunktion:
					//
					case P_POST_INC:
					case P_PRE_INC:
					case P_POST_DEC:
					case P_PRE_DEC:
					{
						// An undefined name cannot be incremented.
						if (bUnresolvedRef)
						{
							iErrorCode = IpException.JSE_NOT_DEFINED;
							break loop;
						}

						// lokale Variablen direkt
						if (bLocalRef)
						{
							// Local path: the variable itself is converted to a number in place,
							// so a local holding "5" becomes 5 and is then updated. The old or new
							// value goes to the register slot at iExpTop without moving the top.
							bLocalRef = false;

							if (aTypes[iLocalRef] != UA_DOUBLE)
							{
								convertToDouble(iLocalRef, -1);
							}
							aTypes[iExpTop] = UA_DOUBLE;

							switch (iCode)
							{
								case P_POST_INC:
									// Example: with x = 5, POST_INC leaves 5 in the register and
									// makes x 6; PRE_INC leaves 6.
									aDbls[iExpTop] = aDbls[iLocalRef]++;
									break;
								case P_PRE_INC:
									aDbls[iExpTop] = ++aDbls[iLocalRef];
									break;
								case P_POST_DEC:
									aDbls[iExpTop] = aDbls[iLocalRef]--;
									break;
								case P_PRE_DEC:
									aDbls[iExpTop] = --aDbls[iLocalRef];
									break;
							}
							continue;
						}

						//
						// normal way
						//
						BaseObj xObj = null;
						boolean bLifeConnect = false;

						if (iGetValueItemCount >= pGetValueItems.length)
							expandGetValueItems();
						if (pGetValueItems[iGetValueItemCount] == null)
							pGetValueItems[iGetValueItemCount] = new IpAccessItem(this, true);
						IpAccessItem pArgItem = pGetValueItems[iGetValueItemCount];

						try
						{
							++iGetValueItemCount;
							// The accessor addresses the register slot, where the current value is
							// read and from which the updated value is written back.
							pArgItem.iArrayPos = iExpTop;

							if (bLifeConnectRef)
							{
								// A Java field or array element is read with impGetValue, which
								// pushes; popping leaves the value in the register slot. It must
								// already be a number.
								impGetValue();
								--iExpTop;
								if (aTypes[iExpTop] != UA_DOUBLE)
								{
									iErrorCode = IpException.JSE_NOT_A_NUMBER;
									pErrorObj = stackEntryToString(iExpTop);
									break loop;
								}
								bLifeConnect = true;
								bLifeConnectRef = false;
							}
							else
							{
								// Script object: the value is read through the existing reference
								// into the register slot and converted there.
								xObj = (BaseObj) pActualRefObject;
								xObj.getValue(pRef, pArgItem);
								if (aTypes[iExpTop] != UA_DOUBLE)
								{
									convertToDouble(iExpTop, -1);
								}
								pActualRefObject = null;
							}

							// store the changed value; the post operations restore the old value afterwards
							switch (iCode)
							{
								// The adjusted value is stored, then for the post forms the
								// register is moved back so it holds the old value. Example: 5
								// becomes 6 and is stored, then the register shows 5.
								case P_POST_INC:
									aDbls[iExpTop] += 1.0;
									if (!bLifeConnect)
										xObj.setValue(pRef, pArgItem);
									else if (iRefIndex == -1)
										CallJava.set(pActualRefObject, pLifeConnectField, pArgItem);
									else if (pActualRefObject.getClass().isArray())
										CallJava.set(pActualRefObject, iRefIndex, pArgItem);
									aDbls[iExpTop] -= 1.0;
									break;

								case P_PRE_INC:
									aDbls[iExpTop] += 1.0;
									if (!bLifeConnect)
										xObj.setValue(pRef, pArgItem);
									else if (iRefIndex == -1)
										CallJava.set(pActualRefObject, pLifeConnectField, pArgItem);
									else if (pActualRefObject.getClass().isArray())
										CallJava.set(pActualRefObject, iRefIndex, pArgItem);
									break;

								case P_POST_DEC:
									aDbls[iExpTop] -= 1.0;
									if (!bLifeConnect)
										xObj.setValue(pRef, pArgItem);
									else if (iRefIndex == -1)
										CallJava.set(pActualRefObject, pLifeConnectField, pArgItem);
									else if (pActualRefObject.getClass().isArray())
										CallJava.set(pActualRefObject, iRefIndex, pArgItem);
									aDbls[iExpTop] += 1.0;
									break;

								case P_PRE_DEC:
									aDbls[iExpTop] -= 1.0;
									if (!bLifeConnect)
										xObj.setValue(pRef, pArgItem);
									else if (iRefIndex == -1)
										CallJava.set(pActualRefObject, pLifeConnectField, pArgItem);
									else if (pActualRefObject.getClass().isArray())
										CallJava.set(pActualRefObject, iRefIndex, pArgItem);
									break;
							}
						}
						finally
						{
							--iGetValueItemCount;
						}
						continue;
					}

					case P_TYPEOF:

						--iExpTop;
						// Replaces the operand in the same slot with its type name: number,
						// boolean, undefined, string, or object for any other object, including
						// null.
						if (aTypes[iExpTop] == UA_DOUBLE)
							aObjs[iExpTop] = new String("number");
						else if (aTypes[iExpTop] == UA_BOOLEAN)
							aObjs[iExpTop] = new String("boolean");
						else if (aTypes[iExpTop] == UA_VOID)
							aObjs[iExpTop] = new String("undefined");
						else if (aTypes[iExpTop] == UA_OBJECT &&
								 aObjs[iExpTop] instanceof String)
						{
							aObjs[iExpTop] = new String("string");
						}
						else if (aTypes[iExpTop] == UA_OBJECT)
							aObjs[iExpTop] = new String("object");
						aTypes[iExpTop] = UA_OBJECT;
						++iExpTop;
						continue;

					case P_DELETE:
						// Prints the whole stack and leaves it unchanged.
						dumpStack();
						continue;

					//
					// binäre Operationen:
					//

					case P_GE:
					case P_LE:
					case P_GT:
					case P_LT:
					{
						boolean bNumeric;
						String pStr1 = null;
						String pStr2 = null;
						int iReg2 = iExpTop-1;
						int iReg1 = iReg2-1;

						// Without a number on either side, both operands become strings and
						// compare by String.compareTo, that is, by UTF-16 code units, so "10" <
						// "9" is true. With a number on one side the other becomes a number, so
						// "10" < 9 is false.
						if (aTypes[iReg1] != UA_DOUBLE && aTypes[iReg2] != UA_DOUBLE)
						{
							convertToString(iReg1, iReg2);

							// beide sind STRING's
							pStr1 = (String) aObjs[iReg1];
							pStr2 = (String) aObjs[iReg2];
							bNumeric = false;
						}
						else
						{
							// Only one side can need conversion here, since at least one is
							// already a number.
							if (aTypes[iReg1] != UA_DOUBLE)
								convertToDouble(iReg1, -1);
							else if (aTypes[iReg2] != UA_DOUBLE)
								convertToDouble(iReg2, -1);
							bNumeric = true;
						}

						// Operation durchführen
						boolean bCompare = false;
						switch (iCode)
						{
							case P_GE:
								bCompare = bNumeric ? aDbls[iReg1] >= aDbls[iReg2] :
													  pStr1.compareTo(pStr2) >= 0;
								break;
							case P_LE:
								bCompare = bNumeric ? aDbls[iReg1] <= aDbls[iReg2] :
													  pStr1.compareTo(pStr2) <= 0;
								break;
							case P_GT:
								bCompare = bNumeric ? aDbls[iReg1] > aDbls[iReg2] :
													  pStr1.compareTo(pStr2) > 0;
								break;
							case P_LT:
								bCompare = bNumeric ? aDbls[iReg1] < aDbls[iReg2] :
													  pStr1.compareTo(pStr2) < 0;
								break;
						}

						// Ergebnis im Stack ablegen
						iExpTop -= 2;
						// Both operands are replaced by a single boolean in the lower slot.
						aTypes[iExpTop] = UA_BOOLEAN;
						aDbls[iExpTop++] = bCompare ? 1.0 : 0.0;
						continue;
					}

					case P_EQ:
					case P_NE:
					{
						boolean bCompare;
						int iReg2 = iExpTop-1;
						int iReg1 = iReg2-1;
						int iType1 = aTypes[iReg1];
						int iType2 = aTypes[iReg2];
						boolean bStr1 = iType1 == UA_OBJECT && aObjs[iReg1] instanceof String;
						boolean bStr2 = iType2 == UA_OBJECT && aObjs[iReg2] instanceof String;

						// Equality rules without a number: two objects compare by identity when
						// neither is a string or either is null; a non-string object against
						// undefined is equal only when it is null; everything else compares as
						// strings, so true == "true" holds. With a number on one side the other
						// becomes a number, so "5" == 5 holds.
						if (iType1 != UA_DOUBLE && iType2 != UA_DOUBLE)
						{
							if ((iType1 == UA_OBJECT && iType2 == UA_OBJECT) &&
								((!bStr1 && !bStr2) ||
								 aObjs[iReg1] == null || aObjs[iReg2] == null))
							{
								bCompare = (aObjs[iReg1] == aObjs[iReg2]);
							}
							else if ((iType1 == UA_OBJECT && !bStr1 && iType2 == UA_VOID) ||
									 (iType2 == UA_OBJECT && !bStr2 && iType1 == UA_VOID))
							{
								// object compared with undefined: equal if the object is null
								if (aTypes[iReg2] == UA_VOID)
									bCompare = (aObjs[iReg1] == null);
								else
									bCompare = (aObjs[iReg2] == null);
							}
							else
							{
								convertToString(iReg1, iReg2);
								bCompare = (((String) aObjs[iReg1]).compareTo((String) aObjs[iReg2]) == 0);
							}
						}
						else
						{
							if (iType1 != UA_DOUBLE)
								convertToDouble(iReg1, -1);
							else if (iType2 != UA_DOUBLE)
								convertToDouble(iReg2, -1);

							bCompare = (aDbls[iReg1] == aDbls[iReg2]);
						}

						// Ergebnis im Stack ablegen
						iExpTop -= 2;
						aTypes[iExpTop] = UA_BOOLEAN;
						// NE inverts the same comparison.
						if (iCode == P_NE)
							aDbls[iExpTop++] = bCompare ? 0.0 : 1.0;
						else
							aDbls[iExpTop++] = bCompare ? 1.0 : 0.0;
						continue;
					}

					case P_LOG_AND:
					case P_LOG_OR:
					{
						// Both operands are already evaluated; the result tests for exactly 1.0
						// after conversion.
						int iReg2 = --iExpTop;
						int iReg1 = --iExpTop;

						if (aTypes[iReg1] != UA_BOOLEAN)
							convertToBoolean(iReg1);
						if (aTypes[iReg2] != UA_BOOLEAN)
							convertToBoolean(iReg2);

						if (iCode == P_LOG_AND)
						{
							// The result reuses the lower operand's slot, whose tag is already
							// boolean after the conversion, so only the double is written.
							aDbls[iExpTop++] = (aDbls[iReg1] == 1.0 && aDbls[iReg2] == 1.0) ? 1.0 : 0.0;
						}
						else
						{
							aDbls[iExpTop++] = (aDbls[iReg1] == 1.0 || aDbls[iReg2] == 1.0) ? 1.0 : 0.0;
						}
						continue;
					}

					case P_MOD:
					{
						int iReg2 = iExpTop-1;
						int iReg1 = iReg2-1;

						// Both operands become numbers if either one is not.
						if (aTypes[iReg1] != UA_DOUBLE ||
							aTypes[iReg2] != UA_DOUBLE)
						{
							convertToDouble(iReg1, iReg2);
						}

						iExpTop -= 2;
						double dblRightVal = aDbls[iReg2];
						// Modulo works on values truncated to int: 7.5 % 2 gives 7 % 2 = 1, and a
						// divisor that truncates to 0, such as 0.5, raises JSE_DIVISION_BY_ZERO.
						if ((int) dblRightVal == 0)
						{
							iErrorCode = IpException.JSE_DIVISION_BY_ZERO;
							break loop;
						}
						// The result overwrites the lower operand's slot, which is now the top.
						aDbls[iExpTop++] = ((int) aDbls[iReg1] % (int) dblRightVal);
						continue;
					}

					case P_DIV:
					{
						int iReg2 = iExpTop-1;
						int iReg1 = iReg2-1;

						if (aTypes[iReg1] != UA_DOUBLE ||
							aTypes[iReg2] != UA_DOUBLE)
						{
							convertToDouble(iReg1, iReg2);
						}

						iExpTop -= 2;
						double dblRightVal = aDbls[iReg2];
						// Only an exact zero divisor is an error, and negative zero compares equal
						// to it, so x / 0 raises JSE_DIVISION_BY_ZERO instead of giving infinity.
						if (dblRightVal == 0.0)
						{
							iErrorCode = IpException.JSE_DIVISION_BY_ZERO;
							break loop;
						}
						aDbls[iExpTop++] = aDbls[iReg1] / dblRightVal;
						continue;
					}

					case P_PLUS:
					{
						int iReg2 = iExpTop-1;
						int iReg1 = iReg2-1;

						// with a number involved try addition first, else concatenate strings
						if (aTypes[iReg1] == UA_DOUBLE || aTypes[iReg2] == UA_DOUBLE)
						{
							try
							{
								// Example: "2" + 1 gives 3, since the string parses. A JSException
								// from the conversion falls through to concatenation.
								convertToDouble(iReg1, iReg2);
								iExpTop -= 2;
								aDbls[iExpTop++] = aDbls[iReg1] + aDbls[iReg2];
								continue;
							}
							catch (JSException jse)
							{
							}
						}

						// Without a number, or after a failed conversion, both sides become
						// strings and are joined.
						convertToString(iReg1, iReg2);

						String pStr1 = (String) aObjs[iReg1];
						String pStr2 = (String) aObjs[iReg2];

						iExpTop -= 2;
						aTypes[iExpTop] = UA_OBJECT;
						aObjs[iExpTop++] = new StringBuffer(pStr1).append(pStr2).toString();
						continue;
					}

					case P_MUL:
					case P_MINUS:
					case P_RSHIFT_Z:
					case P_RSHIFT:
					case P_LSHIFT:
					case P_BIT_AND:
					case P_BIT_OR:
					case P_BIT_XOR:
					{
						int iReg2 = iExpTop-1;
						int iReg1 = iReg2-1;
						// The int-based operators cast both operands with truncation. Shifts
						// follow Java rules, so only the low five bits of the count are used: 1 <<
						// 33 gives 2, and -1 >>> 28 gives 15.
						if (aTypes[iReg1] != UA_DOUBLE ||
							aTypes[iReg2] != UA_DOUBLE)
						{
							convertToDouble(iReg1, iReg2);
						}
						iExpTop -= 2;
						switch (iCode)
						{
							case P_MUL:
								aDbls[iExpTop] = (aDbls[iReg1] * aDbls[iReg2]);
								break;
							case P_MINUS:
								aDbls[iExpTop] = (aDbls[iReg1] - aDbls[iReg2]);
								break;
							case P_RSHIFT_Z:
								aDbls[iExpTop] = (((int) aDbls[iReg1]) >>> ((int) aDbls[iReg2]));
								break;
							case P_RSHIFT:
								aDbls[iExpTop] = (((int) aDbls[iReg1]) >> ((int) aDbls[iReg2]));
								break;
							case P_LSHIFT:
								aDbls[iExpTop] = (((int) aDbls[iReg1]) << ((int) aDbls[iReg2]));
								break;
							case P_BIT_AND:
								aDbls[iExpTop] = (((int) aDbls[iReg1]) & ((int) aDbls[iReg2]));
								break;
							case P_BIT_OR:
								aDbls[iExpTop] = (((int) aDbls[iReg1]) | ((int) aDbls[iReg2]));
								break;
							case P_BIT_XOR:
								aDbls[iExpTop] = (((int) aDbls[iReg1]) ^ ((int) aDbls[iReg2]));
								break;
						}
						++iExpTop;
						continue;
					}

					//
					// PCodes mit Parameter:  - - - - - - - -
					//

					case P_MISSING_CODE:
						// always takes the index from a preceding P_LONG_INDEX
						iArg1 = iWideIndex;
						iPC += 2;
						bWideArg = false;
						// Pushes the pool object at that index as an object entry.
						aObjs[iExpTop] = aObjects[iArg1];
						aTypes[iExpTop] = UA_OBJECT;
						++iExpTop;
						continue;

					case P_NEW_CALL:

						// Marks the call as a constructor call and shares the argument decoding
						// below.
						bNewCall = true;

						// fall through

					case P_CALL:
					{
						int iArgCount;
						if (bWideArg)
						{
							iArgCount = iWideIndex;
							iPC += 2;
							bWideArg = false;
						}
						else
						{
							iArgCount = aPCodes[ iPC++ ] & 0xFF;
						}
						// The caller pushed this, the function and the arguments, so the this slot
						// lies argc + 2 below the top. Example: top 40 with 3 arguments puts this
						// at 35 and the function at 36.
						int iThisPos = iExpTop - iArgCount - FIRST_FREE_PARAM;
						int iFuncPos = iThisPos + PARAM_FUNCTION;
						// A null function still passes this check and is rejected by
						// impCallFunction.
						if (aTypes[iFuncPos] != UA_OBJECT)
						{
							iErrorCode = IpException.JSE_NO_FUNCTION;
							pErrorObj = stackEntryToString(iFuncPos);
							break loop;
						}

						// Ziel-Funktion aufrufen
						impCallFunction(aObjs[iFuncPos], iThisPos, iArgCount,
										bNewCall, pWithThis, aCallItem);

						// The with-object found by the last FIND serves as this for only one call.
						pWithThis = null;
						bNewCall  = false;
						continue;
					}

					case P_CREATE_LOCAL:
						if (bWideArg)
						{
							iArg1 = iWideIndex;
							iPC += 2;
							bWideArg = false;
						}
						else
						{
							iArg1 = aPCodes[ iPC++ ] & 0xFF;
						}
						// Declared locals live as properties of a per-frame object created on
						// first use; an existing property keeps its value.
						pRefIdentifier = (Identifier) aObjects[iArg1];

						if (aCallItem.pLocalVarObj == null)
							aCallItem.pLocalVarObj = new BaseObj(xRootMgr);
						if (!aCallItem.pLocalVarObj.getRef(pRef, pRefIdentifier))
						{
							aCallItem.pLocalVarObj.newProperty(pRefIdentifier, null);
						}
						continue;

					case P_CREATE_GLOBAL:
						if (bWideArg)
						{
							iArg1 = iWideIndex;
							iPC += 2;
							bWideArg = false;
						}
						else
						{
							iArg1 = aPCodes[ iPC++ ] & 0xFF;
						}
						// Declared globals become properties of the root object; an existing one
						// keeps its value.
						pRefIdentifier = (Identifier) aObjects[iArg1];

						if (!pRootObj.getRef(pRef, pRefIdentifier))
						{
							pRootObj.newProperty(pRefIdentifier, null);
						}
						continue;

					case P_ELEM:
					{
						if (bWideArg)
						{
							iArg1 = iWideIndex;
							iPC += 2;
							bWideArg = false;
						}
						else
						{
							iArg1 = aPCodes[ iPC++ ] & 0xFF;
						}
						pRefIdentifier = (Identifier) aObjects[iArg1];

						// The object is popped; the reference fields carry the result to the next
						// opcode.
						int iObjPos = --iExpTop;
						Object pObj = null;
						if (aTypes[iObjPos] == UA_OBJECT)
						{
							pObj = aObjs[iObjPos];
							// Shortcuts for arguments.length and fn.arguments. Identifiers are
							// compared by reference, so these match only the interned objects held
							// in this class.
							if (pObj == aArgumentsDummy)
							{
								// direkter Zugriff auf "length"
								if (aLengthId == pRefIdentifier)
								{
									bLocalRef = true;
									iLocalRef = iLocalBase + LOCAL_LENGTH;
									continue;
								}
							}
							else if (pObj == aFunctionObj_p && pRefIdentifier == aArgumentsId)
							{
								// direkter Zugriff auf "arguments"
								bLocalRef = true;
								iLocalRef = iLocalBase + LOCAL_ARGUMENTS;
								continue;
							}
						}
						// impElem may turn a primitive in the popped slot into a wrapper object
						// before resolving the name.
						impElem(pObj, pRefIdentifier, iObjPos);
						continue;
					}

					case P_FIND:
					{
						if (bWideArg)
						{
							iArg1 = iWideIndex;
							iPC += 2;
							bWideArg = false;
						}
						else
						{
							iArg1 = aPCodes[ iPC++ ] & 0xFF;
						}
						pRefIdentifier = (Identifier) aObjects[iArg1];
						// Name lookup order: with-objects from the innermost out, the frame's
						// locals object, the event scope object, the event document, the event
						// frame, and finally the root object, where an unknown name becomes an
						// unresolved reference. Example: a name defined in both a with-object and
						// the root resolves to the with-object.
						pWithThis = null;

						// durchsuche Stack der With-Objekte
						for (int k = aCallItem.iWithCount-1; k >= 0; --k)
						{
							pActualRefObject = aCallItem.pWithStack[ k ];
							if (pActualRefObject instanceof BaseObj &&
								((BaseObj) pActualRefObject).getRef(pRef, pRefIdentifier))
							{
								// A name found in a with-object also makes that object the this of
								// a call that follows.
								pWithThis = pActualRefObject;
								continue loop;
							}
						}

						if (aCallItem.pLocalVarObj != null &&
							aCallItem.pLocalVarObj.getRef(pRef, pRefIdentifier))
						{
							pActualRefObject = aCallItem.pLocalVarObj;
							continue;
						}
						if (xScopeObj_p != null && xScopeObj_p.getRef(pRef, pRefIdentifier))
						{
							pActualRefObject = xScopeObj_p;
							continue;
						}
						if (xAuxDoc_p != null && xAuxDoc_p.getRef(pRef, pRefIdentifier))
						{
							pActualRefObject = xAuxDoc_p;
							continue;
						}
						if (xAuxFrame_p != null && xAuxFrame_p.getRef(pRef, pRefIdentifier))
						{
							pActualRefObject = xAuxFrame_p;
							continue;
						}
						pActualRefObject = pRootObj;
						if (!pRootObj.getRef(pRef, pRefIdentifier))
						{
							bUnresolvedRef = true;
							iRefIndex = -1;
						}
						continue;
					}

					//
					// Sprünge:  - - - - - -
					//

					case P_JMP:
					case P_JMP_IF_FALSE:
					case P_JMP_IF_TRUE:
					{
						// the target always comes from a preceding P_LONG_INDEX
						iArg1 = iWideIndex;
						iPC += 2;
						bWideArg = false;
						if (iCode == P_JMP)
						{
							// Jump targets are absolute code offsets. Example: a target of 300
							// continues at byte 300 of this code block.
							iPC = iArg1;
							continue;
						}

						// Conditional jumps pop their condition and test it inline: numbers and
						// booleans by being non-zero, undefined as false, objects by being
						// non-null, strings by being non-empty. No script method is called.
						--iExpTop;
						boolean bCond;
						if ((aTypes[iExpTop] == UA_DOUBLE) ||
							(aTypes[iExpTop] == UA_BOOLEAN))
						{
							bCond = (aDbls[iExpTop] != 0.0);
						}
						else if (aTypes[iExpTop] == UA_VOID)
						{
							bCond = false;
						}
						else if (aTypes[iExpTop] == UA_OBJECT &&
								 !(aObjs[iExpTop] instanceof String))
						{
							bCond = (aObjs[iExpTop] != null);
						}
						else
						{
							bCond = (((String) aObjs[iExpTop]).length() > 0);
						}

						if (iCode == P_JMP_IF_TRUE)
							bCond = !bCond;

						// JMP_IF_FALSE jumps when the condition is false; JMP_IF_TRUE inverts
						// first, so it jumps when the condition is true.
						if (!bCond)
							iPC = iArg1;
						continue;
					}

					case P_PARAM:
						bLocalRef = true;
						if (bWideArg)
						{
							iLocalRef = iWideIndex;
							iPC += 2;
							bWideArg = false;
						}
						else
						{
							// Narrow operands are read signed, so offsets range from -128 to 127.
							// Offset 0 is this, 1 the function and 2 the first parameter. Example:
							// PARAM 2 with iParamBase 17 refers to slot 19.
							iLocalRef = aPCodes[ iPC++ ];
						}
						iLocalRef += iParamBase;
						continue;

					case P_PARAM_W:
					{
						if (bWideArg)
						{
							iArg1 = iWideIndex;
							iPC += 2;
							bWideArg = false;
						}
						else
						{
							iArg1 = aPCodes[ iPC++ ];
						}

						// Identifier aus FormalParam-Info holen und cachen
						if (iArg1 >= FIRST_FREE_PARAM)
						{
							// Parameter names are looked up only for real parameters, and the
							// Identifiers are cached per function after first use.
							if (aFunctionObj_p.pParamIdents == null)
							{
								aFunctionObj_p.pParamIdents = new Identifier[aFunctionObj_p.getParamCount() + FIRST_FREE_PARAM];
								aFunctionObj_p.pIdentPool   = pIdentPool;
							}

							Identifier[] aParamIdents = aFunctionObj_p.pParamIdents;
							if (aParamIdents[iArg1] == null)
							{
								String pString = aFunctionObj_p.getLocalVarAndParamInfos().getParamVarName(iArg1);
								aParamIdents[iArg1] = pIdentPool.addIdentifier(pString);
							}

							pRefIdentifier = aParamIdents[iArg1];
						}

						// durchsuche Stack der With-Objekte
						for (int k = aCallItem.iWithCount-1; k >= 0; --k)
						{
							// A with-object that has the name takes precedence; its reference is
							// then in pRef and pActualRefObject.
							pActualRefObject = aCallItem.pWithStack[ k ];
							if (pActualRefObject instanceof BaseObj &&
								((BaseObj) pActualRefObject).getRef(pRef, pRefIdentifier))
							{
								continue loop;
							}
						}

						// If no with-object holds the name, the reference goes straight to the
						// parameter's slot.
						bLocalRef = true;		// Ref direkt !
						iLocalRef = iArg1 + iParamBase;
						continue;
					}

					case P_LOCAL:
						bLocalRef = true;
						if (bWideArg)
						{
							iLocalRef = iWideIndex;
							iPC += 2;
							bWideArg = false;
						}
						else
						{
							// Same signed narrow operand as PARAM, but relative to iLocalBase: 0
							// is length, 1 is arguments, 2 is the first declared local.
							iLocalRef = aPCodes[ iPC++ ];
						}
						iLocalRef += iLocalBase;
						continue;

					case P_LOCAL_W:
					{
						if (bWideArg)
						{
							iArg1 = iWideIndex;
							iPC += 2;
							bWideArg = false;
						}
						else
						{
							iArg1 = aPCodes[ iPC++ ];
						}

						// Identifier aus LocalVar-Info holen und cachen
						if (aFunctionObj_p.pLocalIdents == null)
						{
							// The cache has room for the two special locals, so the operand
							// indexes it without adjustment.
							aFunctionObj_p.pLocalIdents = new Identifier[aFunctionObj_p.getLocalVarCount() + FIRST_FREE_LOCAL];
							aFunctionObj_p.pIdentPool   = pIdentPool;
						}

						Identifier[] aLocalIdents = aFunctionObj_p.pLocalIdents;
						if (aLocalIdents[iArg1] == null)
						{
							String pString = aFunctionObj_p.getLocalVarAndParamInfos().getLocalVarName(iArg1);
							aLocalIdents[iArg1] = pIdentPool.addIdentifier(pString);
						}

						pRefIdentifier = aLocalIdents[iArg1];

						// durchsuche Stack der With-Objekte
						for (int k = aCallItem.iWithCount-1; k >= 0; --k)
						{
							pActualRefObject = aCallItem.pWithStack[ k ];
							if (pActualRefObject instanceof BaseObj &&
								((BaseObj) pActualRefObject).getRef(pRef, pRefIdentifier))
							{
								continue loop;
							}
						}

						bLocalRef = true;		// Ref direkt !
						iLocalRef = iArg1 + iLocalBase;
						continue;
					}

					//
					//  Konstanten laden:
					//
					case P_PUSH_INT:
						if (bWideArg)
						{
							iArg1 = iWideIndex;
							iPC += 2;
							bWideArg = false;
						}
						else
						{
							iArg1 = aPCodes[ iPC++ ] & 0xFF;
						}
						// The operand indexes the code block's int pool, and the value is pushed
						// as a double.
						aDbls[iExpTop] = aInts[iArg1];
						aTypes[iExpTop] = UA_DOUBLE;
						++iExpTop;
						continue;

					case P_PUSH_INT_DIRECT:
						// The operand byte is the value itself, read signed: 0xFB pushes -5.
						aDbls[iExpTop] = aPCodes[ iPC++ ];
						aTypes[iExpTop] = UA_DOUBLE;
						++iExpTop;
						continue;

					case P_PUSH_DOUBLE:
						if (bWideArg)
						{
							iArg1 = iWideIndex;
							iPC += 2;
							bWideArg = false;
						}
						else
						{
							iArg1 = aPCodes[ iPC++ ] & 0xFF;
						}
						// Index into the code block's double pool.
						aDbls[iExpTop] = aDoubles[iArg1];
						aTypes[iExpTop] = UA_DOUBLE;
						++iExpTop;
						continue;

					case P_PUSH_STRING:
						if (bWideArg)
						{
							iArg1 = iWideIndex;
							iPC += 2;
							bWideArg = false;
						}
						else
						{
							iArg1 = aPCodes[ iPC++ ] & 0xFF;
						}
						// String constants come from pObjects and are pushed as object entries.
						aObjs[iExpTop] = aObjects[iArg1];
						aTypes[iExpTop] = UA_OBJECT;
						++iExpTop;
						continue;

					// NOP and codes without a case here do nothing.
					default:
						continue;
				}

			}// while(true)

			// Errors found inside the loop are thrown here so that the catch blocks below report
			// them.
			if (iErrorCode != IpException.JSE_NONE)
				throw new IpException(iErrorCode, pErrorObj, "");

			return bRet;
		}
		catch (JSException pTJSEx)
		{
			// An exception leaving the frame is first reported to the debugger, which may pause
			// this thread, and is then rethrown.
			doBreakCallback(Debugger.DBG_ERROR, aCallItem, iPC, pTJSEx);
			throw pTJSEx;
		}
		catch (RuntimeException pREx)
		{
			doBreakCallback(Debugger.DBG_ERROR, aCallItem, iPC, pREx);
			throw pREx;
		}
		finally
		{
			// Runs on every exit: the level and call record are released, and for a normal call
			// the top returns to the caller's value; impCallFunction lowers it further.
			--iCallLevel;
			--iCallItemCount;

			if (pEvalCallItem_p == null)
				iExpTop = aCallItem.iOldExpTop;
		}
	}



/****************************************************************************
 *
 *
 *         U N T E R M E T H O D E N
 *
 *
 ****************************************************************************/

	private final void impGetValue()
		throws JSException
	{
		// Pushes at iExpTop the value the reference fields name. An unresolved reference pushes
		// undefined, unless pRef.pProtRefObj is set, in which case the value is read through
		// getValue like a resolved one.
		if (bUnresolvedRef && pRef.pProtRefObj == null)
		{
			// unresolved reference yields undefined
			aTypes[iExpTop++] = UA_VOID;
			bUnresolvedRef     = false;
			bLifeConnectRef    = false;
			pLifeConnectField  = null;

			// A temporary identifier from P_INDEX is released here when the read ends unresolved.
			if (bTempRefIdentifier)
			{
				pIdentPool.releaseIdentifier(pRefIdentifier);
				bTempRefIdentifier = false;
			}

			return;
		}


		// Item-Puffer anlegen, wenn nötig
		if (iGetValueItemCount >= pGetValueItems.length)
			expandGetValueItems();
		if (pGetValueItems[iGetValueItemCount] == null)
			pGetValueItems[iGetValueItemCount] = new IpAccessItem(this, true);

		IpAccessItem pArgItem = pGetValueItems[iGetValueItemCount];

		// Stack-Pos setzen
		try
		{
			++iGetValueItemCount;
			// The accessor writes the fetched value straight into the slot at the top.
			pArgItem.iArrayPos = iExpTop;

			if (bLifeConnectRef)
			{
				bLifeConnectRef = false;

				// iRefIndex -1 means by name. An index is read only from Java arrays; any other
				// object gives undefined.
				if (iRefIndex == -1)			// Normales Objekt
				{
					// By name, a reflected Field is read from the object; any other non-null
					// result of CallJava.getRef is pushed as the object itself.
					if (pLifeConnectField instanceof Field)
						CallJava.get(pActualRefObject, (Field) pLifeConnectField, pArgItem);
					else
					{
						aObjs[iExpTop] = pLifeConnectField;
						aTypes[iExpTop] = UA_OBJECT;
					}
				}
				else
				{
					// Feldzugriffe nur auf Objekte vom Typ ARRAY
					if (pActualRefObject.getClass().isArray())
						CallJava.get(pActualRefObject, iRefIndex, pArgItem);
					else
						aTypes[iExpTop] = UA_VOID;
				}
			}
			else
			{
				((BaseObj) pActualRefObject).getValue(pRef, pArgItem);
				// The resolved reference is consumed: pProtRefObj and the unresolved flag are
				// cleared for the next access.
				pRef.pProtRefObj = null;
				bUnresolvedRef = false;
			}
			++iExpTop;
		}
		finally
		{
			--iGetValueItemCount;
		}
	}




	private final void impElem(Object pActualRefObject_p, Identifier pRefIdentifier_p,
		           			   int iArrayPos_p)
		throws JSException
	{
		// Sets the reference fields for property pRefIdentifier_p of an object. A null target with
		// a primitive in slot iArrayPos_p is first turned into an object there: a boolean into the
		// string true or false, a number into a Number object from the task's factory, and void
		// into JSE_NO_OBJECT.
		int iArgType = aTypes[iArrayPos_p];
		if (pActualRefObject_p == null && iArgType != UA_OBJECT)
		{
			switch (iArgType)
			{
				case UA_BOOLEAN:

					// The boolean becomes a string so that the String branch below wraps it.
					pActualRefObject_p = aDbls[iArrayPos_p] != 0.0 ? "true" : "false";
					aObjs[iArrayPos_p] = pActualRefObject_p;
					aTypes[iArrayPos_p] = UA_OBJECT;
					break;

				case UA_DOUBLE:
				{
					// Without a number factory the target stays null, and JSE_NO_OBJECT with
					// "null" follows.
					BaseObj xTempObj = new BaseObj(xRootMgr);
					NumberObjFactory xNumberObjFactory = xRootMgr.getNumberObjFactory();
					if (xNumberObjFactory != null)
					{
						xNumberObjFactory.makeToNumberObj(xTempObj, aDbls[iArrayPos_p]);
						pActualRefObject_p = xTempObj;
						aObjs[iArrayPos_p] = xTempObj;
						aTypes[iArrayPos_p] = UA_OBJECT;
					}
					break;
				}

				default:
					throw new IpException(IpException.JSE_NO_OBJECT, "void", "");
			}
		}

		if (pActualRefObject_p == null)
		{
			throw new IpException(IpException.JSE_NO_OBJECT, "null", "");
		}
		else if (pActualRefObject_p instanceof BaseObj)
		{
			this.pActualRefObject = pActualRefObject_p;

			// Script objects: a name the object cannot resolve leaves an unresolved by-name
			// reference, so a read yields undefined and a store creates the property.
			if (!((BaseObj) pActualRefObject_p).getRef(pRef, pRefIdentifier_p))
			{
				bUnresolvedRef = true;
				iRefIndex      = -1;
			}
		}
		else if (pActualRefObject_p instanceof String)
		{
			// Strings are wrapped in a new String object from the factory, which also replaces the
			// slot entry.
			BaseObj xTempObj = new BaseObj(xRootMgr);
			StringObjFactory xStringObjFactory = xRootMgr.getStringObjFactory();
			if (xStringObjFactory != null)
			{
				xStringObjFactory.makeToStringObj(xTempObj, (String) pActualRefObject_p);
				this.pActualRefObject = xTempObj;
				aObjs[iArrayPos_p] = xTempObj;

				if (!xTempObj.getRef(pRef, pRefIdentifier_p))
				{
					bUnresolvedRef = true;
					iRefIndex      = -1;
				}
			}
		}
		else
		{
			// Any other Java object is reached by reflection through CallJava.
			this.pActualRefObject = pActualRefObject_p;

			bLifeConnectRef   = true;
			iRefIndex         = -1;
			pLifeConnectField = CallJava.getRef(pActualRefObject_p, pRefIdentifier_p.getString());

			if (pLifeConnectField == null)
			{
				bUnresolvedRef = true;
			}
		}
	}




	private final void impCallFunction(Object pFunction_p,
				   					   int iTypeObjPos_p, int iRealArgCount_p,
	                                   boolean bNewCall_p,
	                                   Object pResultObj_p,
	                                   CallItem aCallItem_p)
		throws JSException
	{
		// Calls the function whose this slot is iTypeObjPos_p, with the arguments right above the
		// function slot, and leaves the result in the this slot with the top just above it. Script
		// functions run in impCallSourceFunction, runtime-library functions through their call
		// object, eval through the compiler, and anything else through CallJava.invoke.
		if (pFunction_p == null)
			throw new IpException(IpException.JSE_NO_FUNCTION, "null", "");

		boolean         bCreateObj  = bNewCall_p;
		SourceFunction  aSourceFunc = null;
		RTLFunction     aRTLFunc    = null;
		int             iArgCount   = iRealArgCount_p;
		int   []        iTypeArray  = null;

		if (pFunction_p instanceof SourceFunction)
		{
			aSourceFunc = (SourceFunction) pFunction_p;
		}
		else if (pFunction_p == pEvalFunction)
		{
			// Eval is checked before RTLFunction because the eval marker is itself one; eval never
			// creates an object.
			bNewCall_p = false;
			bCreateObj = false;
		}
		else if (pFunction_p instanceof RTLFunction)
		{
			aRTLFunc = (RTLFunction) pFunction_p;

			// Argumenttypen ermitteln, falls vorgegeben
			iTypeArray = aRTLFunc.getParamTypes();
			if (iTypeArray != null)
			{
				// Declared parameter types fix the argument count passed on, whatever number was
				// pushed.
				iArgCount = iTypeArray.length;
			}
		}
		else if (bNewCall_p)
		{
			// unbekannter Typ: kein neues Objekt
			bCreateObj = false;
		}

		int    iTypedArgPos = iTypeObjPos_p;
		Object pThis        = null;

		if (bCreateObj)
		{
			// neues Objekt als this anlegen
			BaseObj xNewObj = new BaseObj(xRootMgr);
			// new replaces the this slot with a fresh object whose constructor and class come from
			// the function.
			aObjs[iTypedArgPos]  = xNewObj;
			aTypes[iTypedArgPos] = UA_OBJECT;
			if (aSourceFunc != null)
			{
				xNewObj.setCtor(aSourceFunc);
				xNewObj.setClass(xRootMgr.getBaseClass());
			}
			else if (aRTLFunc != null)
			{
				xNewObj.setCtor(aRTLFunc);
				xNewObj.setClass(aRTLFunc.getRepresentedClass());
			}
		}

		if (aTypes[iTypedArgPos] == UA_OBJECT)
			pThis = aObjs[iTypedArgPos];

		// A plain call whose this slot holds null gets the with-object from a preceding FIND, or
		// else the root object. Example: f() inside with (o), where o has f, runs with this = o.
		if (pThis == null && !bNewCall_p && pFunction_p != pEvalFunction)
		{
			if (pResultObj_p != null)
				pThis = pResultObj_p;
			else
				pThis = pRootObj;

			aObjs[iTypedArgPos] = pThis;
		}

		boolean bReady;

		//
		// aufrufen und Ablegen des vom Aufgerufenen zurückgegebenen Wertes
		//
		if (aSourceFunc == null)
		{
			if (pFunction_p == pEvalFunction)
			{
				if (pCompilerAccess != null)
				{
					if (aTypes[iTypedArgPos] == UA_OBJECT)
					{
						pThis = aObjs[iTypedArgPos];
					}

					// Eval inside a nested call with no this takes the caller frame's function
					// slot as this; at top level it takes the root object.
					if (pThis == null)
					{
						int iFuncPos = aCallItem_p.iParamBase + PARAM_FUNCTION;
						if (iCallLevel > 1)
							pThis = aObjs[iFuncPos];
						else
							pThis = pRootObj;

						aObjs[iTypedArgPos] = pThis;
					}

					String pString = "";
					// Only the first argument is compiled, after conversion to a string; eval with
					// no argument compiles an empty string.
					if (iRealArgCount_p > 0)
					{
						int iArg2Pos = iTypeObjPos_p + FIRST_FREE_PARAM;
						convertToString(iArg2Pos, -1);
						pString = (String) aObjs[iArg2Pos];
					}

					// bei geschachteltem Eval-Aufruf im Kontext der aufrufenden Funktion kompilieren
					Module aModule = pCompilerAccess.genModuleForEval(pString,
						(iCallLevel > 1) ? aCallItem_p.aFunction : null);

					// The compiled module is handed to the task's root manager before its code
					// runs.
					xRootMgr.insertFunctions(aModule, pIdentPool);

					// Inside a script frame the eval code runs in that frame: the frame's this is
					// swapped for eval's this (RETURN_EMPTY puts it back), and the expression
					// stack starts at the eval call's this slot, where the result remains.
					if (aCallItem_p != null)
					{
						aCallItem_p.pEvalCodeBlock  = aModule.getMainCodeBlock();
						aCallItem_p.pEvalThis       = aObjs[aCallItem_p.iParamBase];
						aObjs[aCallItem_p.iParamBase] = pThis;
						iExpTop                        = iTypedArgPos;

						impCallSourceFunction(aCallItem_p.aFunction,
											  aCallItem_p.iRealParamCount,
											  true, aCallItem_p,
											  null, null, null);
						return;
					}

					// Without a frame, as in a host up-call, the code runs as a nested run whose
					// result is converted to a string.
					iExpTop = iTypedArgPos;
					String pResult = runCodeBlock(xRootMgr,
												  aModule.getMainCodeBlock(),
												  pThis, true,
												  null, null, null);
					aObjs[iExpTop] = pResult;
					aTypes[iExpTop] = UA_OBJECT;
					return;
				}
				else
				{
					// es ist kein Compiler eingestellt
					throw new IpException(IpException.JSE_NO_COMPILER);
				}
			}

			//
			// Call einer RTL- oder Java-Funktion:
			//

			// Erzeuge ein Item-Feld, wenn nötig
			int iItemCount = 1 + iArgCount;

			// Argument window: one accessor per argument plus one for the result.
			if (pParamItems == null)
				pParamItems = new IpAccessItem[50];

			int iMaxSize = pParamItems.length;
			if (iParamItemCount + iItemCount >= iMaxSize)
			{
				// Grows in whole steps of 50 so the window fits. Example: length 50 with 45 in use
				// and a window of 6 gives 51, so the new length is 50 + 50 * ((51 - 50 + 1) / 50 +
				// 1) = 100.
				int iNewSize = iMaxSize + 50 * ((iParamItemCount + iItemCount - iMaxSize + 1) / 50 + 1);
				IpAccessItem[] pNewItems = new IpAccessItem[iNewSize];
				System.arraycopy(pParamItems, 0, pNewItems, 0, iMaxSize);
				pParamItems = pNewItems;
			}

			// Initialisiere Param-Entries
			int iArgBase = iTypeObjPos_p + FIRST_FREE_PARAM;
			// The accessors point at the argument slots, which start two above the this slot.
			for (int i = 0; i < iItemCount; i++)
			{
				int iPos = i + iParamItemCount;
				if (pParamItems[ iPos ] == null)
				{
					pParamItems[ iPos ] = new IpAccessItem(this, true);
				}
				pParamItems[ iPos ].iArrayPos = iArgBase + i;
			}

			// Ergebnis-Ablageplatz
			IpAccessItem pTypedRetItem        = pParamItems[ iParamItemCount + iArgCount ];
			// The result accessor points at the this slot, so the callee's result replaces this.
			pTypedRetItem.iArrayPos            = iTypedArgPos;

			int          iRealParamItemCount = iParamItemCount;
			// Raising the count reserves the window while the callee runs, so nested calls use
			// entries above it; the count is lowered again afterwards.
			iParamItemCount                 += iItemCount;

			if (aRTLFunc != null)
			{
				// Argumente in die vorgegebenen Typen konvertieren
				if (iTypeArray != null)
				{
					// Arguments are converted in place to the declared kinds; other declared kinds
					// leave the argument unchanged.
					for (int i = 0; i < iArgCount; i++)
					{
						int iTypedArgPos1 = iArgBase + i;
						int iActType = aTypes[iTypedArgPos1];
						switch (iTypeArray[i])
						{
							case UA_BOOLEAN:

								if (iActType != UA_BOOLEAN)
								{
									convertToBoolean(iTypedArgPos1);
								}
								break;

							case UA_DOUBLE:

								if (iActType != UA_DOUBLE)
								{
									convertToDouble(iTypedArgPos1, -1);
								}
								break;

							case UA_STRING:

								if (iActType != UA_OBJECT ||
									!(aObjs[iTypedArgPos1] instanceof String))
								{
									convertToString(iTypedArgPos1, -1);
								}
								break;
						}
					}
				}
				// bReady from the call object reports whether the function produced a value.
				bReady = aRTLFunc.aCallObj.call(aRTLFunc,
												(BaseObj) pThis,
												pParamItems, iRealParamItemCount,
												iArgCount, pTypedRetItem);
			}
			else
			{
				// Java-Methode mit unveränderten Argumenten aufrufen
				CallJava.invoke(pThis, pFunction_p,
								pParamItems, iRealParamItemCount,
								iArgCount, pTypedRetItem);
				// A Java call always counts as having returned a value.
				bReady = true;
			}
			iParamItemCount = iRealParamItemCount;
		}
		else
		{
			//
			// Call einer Source-Funktion:
			//
			RootTaskManager xFuncRootMgr = aSourceFunc.getRootMgr();
			boolean bSwitchedTask = false;
			RootTaskManager xRootMgr_Old = xRootMgr;
			// A script function of another task runs with that task's root manager and root
			// object, unless it is a function object; the previous manager is restored after the
			// call.
			if (xRootMgr != xFuncRootMgr && !aSourceFunc.isFcnObject())
			{
				bSwitchedTask = true;
				xRootMgr      = xFuncRootMgr;
				pRootObj      = xRootMgr.getRootObj();
			}

			bReady = impCallSourceFunction(aSourceFunc, iRealArgCount_p, false, null, null, null, null);

			if (bSwitchedTask)
			{
				// Switch back
				xRootMgr = xRootMgr_Old;
				if (xRootMgr != null)
					pRootObj = xRootMgr.getRootObj();
			}
		}

		// ohne Rückgabewert bleibt das neu angelegte Objekt das Ergebnis
		if (bCreateObj && !bReady)
		{
			// new keeps the created object as the result when the constructor returned nothing.
			// Example: new F(), where F ends without a return, yields the fresh object.
			aTypes[iTypedArgPos] = UA_OBJECT;
			aObjs[iTypedArgPos]  = pThis;
		}

		// Drops the arguments and the function slot, leaving the result in the this slot just
		// below the new top. Example: this at 30 with 2 arguments: top 34 becomes 34 - (2 + 2 - 1)
		// = 31.
		iExpTop -= iRealArgCount_p + FIRST_FREE_PARAM - 1;
	}




/****************************************************************************
 *
 *
 *         D e b u g g e r
 *
 *
 ****************************************************************************/

	CallItem[] getCallStack()
	{
		// Returns the whole pool array; only the first getCallStackSize() entries belong to live
		// calls.
		return pCallItems;
	}

	int getCallStackSize()
	{
		return iCallItemCount;
	}

	int getExprStackBase()
	{
		// Base of the expression stack in the frame last seen by the debugger block.
		return pDbgCallItem.iExpStackBase;
	}

	int getExprStackTop()
	{
		return iExpTop;
	}

	void getStackValue(int iIndex_p, UnionAccess aRet_p)
	{
		// Same tag-to-UnionAccess mapping as the up-call results.
		switch (aTypes[iIndex_p])
		{
			case UA_BOOLEAN:
				aRet_p.setBoolean(aDbls[iIndex_p] != 0.0);
				break;
			case UA_DOUBLE:
				aRet_p.setDouble(aDbls[iIndex_p]);
				break;
			case UA_OBJECT:
				aRet_p.setObject(aObjs[iIndex_p]);
				break;
			default:
				aRet_p.setVoid();
				break;
		}
	}

	String objectToString(Object pObj_p)
	{
		return pObj_p.toString();
	}

	boolean isEvalAllowed()
	{
		return bDbgEvalAllowed;
	}

	public BaseObj getRootObj()
	{
		return pRootObj;
	}

	boolean dbgEval(String pArg_p, CallItem aCallItem_p, UnionAccess aRet_p)
		throws JSException
	{
		// Evaluates a debugger expression as eval in the given frame, but only when stopped at a
		// statement start; otherwise it returns false. It pushes that frame's this, the eval
		// marker and the text, calls impCallFunction, and copies the value left in the this slot
		// to aRet_p.
		if (!bDbgEvalAllowed)
			return false;

		boolean bSavePopPrint = bPopPrint;
		bPopPrint = false;
		try
		{
			// The debugger check is off during the evaluation, so its opcodes cannot stop again.
			bEscape = false;

			// Stack-Zuordnung vornehmen
			int iFuncTypeObjPos = iExpTop;

			aObjs[iExpTop]       = aCallItem_p.pDbgThis;
			aTypes[iExpTop]      = UA_OBJECT;
			++iExpTop;

			aObjs[iExpTop]       = pEvalFunction;
			aTypes[iExpTop]      = UA_OBJECT;
			++iExpTop;

			aObjs[iExpTop]       = pArg_p;
			aTypes[iExpTop]      = UA_OBJECT;
			++iExpTop;

			// Call durchführen
			impCallFunction(pEvalFunction, iFuncTypeObjPos, 1, false, null, aCallItem_p);
			// The top is reset to the this slot so that the value is read from there.
			iExpTop = iFuncTypeObjPos;

			// Rückgabewert übergeben
			if (aRet_p != null)
			{
				switch (aTypes[iExpTop])
				{
					case UA_BOOLEAN:
						aRet_p.setBoolean(aDbls[iExpTop] != 0.0);
						break;
					case UA_DOUBLE:
						aRet_p.setDouble(aDbls[iExpTop]);
						break;
					case UA_OBJECT:
						aRet_p.setObject(aObjs[iExpTop]);
						break;
					default:
						aRet_p.setVoid();
						break;
				}
			}
		}
		finally
		{
			bEscape = false;
			bPopPrint = bSavePopPrint;
		}

		return true;
	}




	private String stackEntryToString(int iArrayPos_p)
	{
		String pType = "";

		// Diagnostic text showing, besides the tagged value, the stale contents of the other
		// arrays for the slot.
		switch (aTypes[iArrayPos_p])
		{
			case UA_BOOLEAN:
				pType = "BOOLEAN = " + (aDbls[iArrayPos_p] != 0.0 ? "true" : "false") +
					"  (DOUBLE = " + aDbls[iArrayPos_p] +", OBJECT = " +
					aObjs[iArrayPos_p] + ")";
				break;
			case UA_DOUBLE:
				pType = "DOUBLE = " + aDbls[iArrayPos_p] + "  (BOOLEAN = " +
						(aDbls[iArrayPos_p] != 0.0 ? "true" : "false") +
						", OBJECT = " + aObjs[iArrayPos_p] + ")";
				break;
			case UA_OBJECT:
				pType = "OBJECT = " + aObjs[iArrayPos_p] + "  (DOUBLE = " + aDbls[iArrayPos_p] +
					", BOOLEAN = " + (aDbls[iArrayPos_p] != 0.0 ? "true" : "false") + ")";
				break;
			case UA_VOID:
				pType = "VOID";
				break;
			case -999:
				pType = "CLEARED";
				break;
		}

		return pType;
	}



	private void dumpStack()
	{
		dumpStack(-1, -1);
	}

	private void dumpStack(int iParamBase_p, int iLocalBase_p)
	{
		System.out.println("\nSTACK:");
		// Prints every slot up to and including iExpTop, the register slot, which is marked REG.
		// PB and LB mark the bases when given; the no-argument form passes -1, so neither appears.
		for (int i = 0; i <= iExpTop; i++)
		{
			if (i == iExpTop)
				System.out.print("REG =\t");
			else if (i == iParamBase_p)
				System.out.print("PB =\t");
			else if (i == iLocalBase_p)
				System.out.print("LB =\t");
			else
				System.out.print("\t");
			System.out.print(i + ". ");
			dumpStackEntry(i);
		}
		System.out.println("");
	}

	private void dumpStackEntry(int iArrayPos_p)
	{
		String pType = stackEntryToString(iArrayPos_p);
		System.out.println(pType);
	}
}

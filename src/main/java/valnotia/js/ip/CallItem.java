package valnotia.js.ip;

/**
 * One call frame of Ip. Ip keeps these in a pool indexed by call depth and refills an entry on
 * every call; the Debugger and JSThread read them to show call stacks and variables.
 */
class CallItem
{
	SourceFunction	aFunction;			// the running function
	CodeBlock		aCodeBlock;			// the code running in this frame
	CodeBlock		pEvalCodeBlock;		// code compiled by an eval() inside this frame
	Object[]		pWithStack;			// objects of the open "with" statements
	int				iWithCount;
	BaseObj			pLocalVarObj;		// holds variables created by CREATE_LOCAL
	Object			pDbgThis;			// this of the frame, as the debugger shows it
	Object			pEvalThis;			// this of the caller while an eval runs in the frame
	boolean			bDbgIsEval;			// frame is the code of an eval()
	int				iRealParamCount;	// number of actual arguments

	int				iOldExpTop;			// expression top before the call
	int				iParamBase;			// stack slot of this; the function and args follow
	int				iLocalBase;			// stack slot of LENGTH; ARGUMENTS and locals follow
	int				iExpStackBase;		// first slot of the expression stack
	int				iNeededStackSize;	// stack size the frame needs

	int				iDbgPC;				// PC of the code the debugger stopped at
}

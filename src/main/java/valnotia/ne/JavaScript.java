package valnotia.ne;

import valnotia.js.base.GlobalResManager;
import valnotia.js.comp.CodeGenerator;
import valnotia.js.ide.Ide;
import valnotia.js.ide.JSCallbackHandler;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CtorAccess;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ip.TaskDoneHandler;
import valnotia.js.ne.RunTime;
import valnotia.memory.Vector;
import valnotia.resource.Task;

/**
 * Native C++ class . Represents one JavaScript environment.
 * Contains root task manager and root object (which both must be
 * rebuild in case of ChangeAndClrRootObject.
 * 
 */


public class JavaScript implements JSCallbackHandler
       ,TaskDoneHandler
{
	/**
	 * Native handle of the connected C++ object. ClearNativeHandle sets it to 0, which marks it as
	 * no longer valid.
	 */
	private long pCppJSbxObject;
	
	private BaseObj pRootObj;
	private NativeRunTime pRunTime;
	
	private CodeGenerator aCG;
	private RootTaskManager aRootMgr;
	
	/**
	 * Handle set through setSjJavaScriptObject and returned as-is by GetNativeHandleInt. It stays
	 * 0 until the setter is called.
	 */
	private int ipSjJavaScriptObject;


	/**
	 * Shared by all instances. It is created at most once, by the first constructor that runs
	 * while an IDE is needed.
	 */
	static Ide aIde;

	/**
	 * The callback IDs registered by this environment's tasks.
	 */
	private Vector aCallbackVector;
  //Thread auf dem zuletzt ein Callback ausgefuehrt wurde
  private Thread pLastThread; 

	private static int iJSCount;
	
	public RunTime getRuntime() { return pRunTime; }

	// Die Mimik zum Erzeugen eigener JavaScript Objecte verwaltet diese Infos

	private Object[] aClassRepresentingObjectTab = new Object[10];
	/**
	 * Parallel tables. Entry i of all three belongs to class index i. Only the first iClassCount
	 * entries are in use.
	 */
	private BaseClass[] aJSClassTab = new BaseClass[10];
	private CtorAccess[] aCtorTab = new CtorAccess[10];
	private int iClassCount;
	
	/**
	 * This object is a temporary access class to the C++ interface
	 * of the old C++ JavaScript interpreter
	 */
	public JavaScript( long pCppJSbxObject ) {
		this.pCppJSbxObject = pCppJSbxObject;
		aCG = new CodeGenerator();
		aRootMgr = new RootTaskManager( GlobalResManager.getGlobalResource(), aCG );
		aRootMgr.setJavaScript(this);
		aCallbackVector = new Vector(3);
		
    // Debug code generation is switched on for every instance while the IDE is needed. The Ide
    // object itself is built only once.
    if( Ide.isIdeNeeded() ) {
			aCG.setDbgFlag( true );
			if( aIde == null )
				aIde = new Ide( aRootMgr, false, false );
		}
		
	}
	/**
	* Setter for iSJJavaScriptObject value 
	*/
	public final void setSjJavaScriptObject( int ipSjJavaScriptObject ) {
		this.ipSjJavaScriptObject = ipSjJavaScriptObject;
	}
	
	/**
	* Getter for RootTaskManager
	*/
	public final RootTaskManager getRootTaskManager() {
		return aRootMgr;
	}
	
	/**
	* Invalidates the pCppJSbxObject (do this befor the connected CPP-Object is deleted)
	*/
	public void ClearNativeHandle() {
		pCppJSbxObject = 0;
	}
	
	/**
	* Fuehrt das Ermitteln des zugehoerigen JavaScript Object's vom CPP Interface
	* an dieser Stelle durch.
	*/
	public final int GetNativeHandleInt() {
		return ipSjJavaScriptObject;
	}
	
	/**
	* Getter for the JavaScript object attached to the RootTaskManager
	* of the Thread asking for it (Callback problem)
	* @return the JavasScript object attached to the RootTaskManager of this Thread
	*/
	public static JavaScript GetMyJavaScript() {
		// Returns null when the calling thread has no root task manager, for example a thread that
		// no task started.
		RootTaskManager tm = RootTaskManager.getRootTaskManagerForThread();
		if( tm != null )
			return (JavaScript)tm.getJavaScript();
		else
			return null;
	}
	
	public void SetRoot( Object pRoot )
	{
		// Only JSbxObject roots are taken. Any other value, including null, leaves the root and
		// runtime unchanged.
		if( pRootObj != pRoot && pRoot instanceof JSbxObject )
		{
			pRootObj = ((JSbxObject)pRoot).getJSNativeWrapperObj();
			aRootMgr.setRootObj( pRootObj );
			

			
			// Hier muss sp"ter dann noch ein aktueller Thread rein
			pRunTime = new NativeRunTime
				( this, pRootObj, aRootMgr );

		}
	}
	
	public JSbxObject GetRoot()
	{
		// Throws NullPointerException if no root was ever accepted. The wrapper's class data is
		// the JSbxObject passed to SetRoot.
		return (JSbxObject) pRootObj.getClassData();
	}
	/**
	* This Method will clear the current runtime structures (like Cache)
	* set a new root (if given)
	*/
	
	public void ChangeAndClrRoot( Object pNewRoot )
	{
		 // Runtime structures are cleared before the new root is installed, so no cached state
		 // from the old root survives into the new one.
		 aRootMgr.Clr();
		 if( pNewRoot instanceof BaseObj)  {
		 	((BaseObj)pNewRoot).ClrAllDynVars();
		 }
		 SetRoot( pNewRoot );
	}
	
	/** Returns the description of the last error; always "<unknown>".
	*/
	
	public String GetLastErrorString() { return "<unknown>"; }
	
	/**
	 * Terminates the first task and its dependent tasks, or only the dependent
	 * tasks when called on the thread that ran the last task init callback
	 * and native recursive methods are not to be stopped.
	 */
	public void StopAllPendingAndNoneRecursiveScripts( boolean bStopNativeRecuriveMethods ) {
		
		Task pTask; //Der erste Task
		pTask = aRootMgr.getFirstTask();
		if( pTask != null ) {
			// Only the thread that ran the last task init callback, and only when native recursive
			// methods are kept, spares the first task itself.
			if( bStopNativeRecuriveMethods || pLastThread != Thread.currentThread() )
				aRootMgr.getResource().getTaskManager().terminateTaskAndDepTasks( pTask );
			else
				aRootMgr.getResource().getTaskManager().terminateDependendTasks( pTask );
		}
	}
	
	/**
	 * Nothing to do on the Java side.
	 */
	public void DoStopJavaScriptEnvironment() {
	}
	
	/**
   * Will stop the Task with the given CallbackID; returns true if such
   * a task was registered.
   */
	public boolean StopThreadWithCallbackID( int nCallbackID ) {
		// Returns false and stops nothing when the ID was never registered or was already removed
		// by a done callback.
		Task aResetTask = getTaskForCallbackID( nCallbackID );
		if( aResetTask != null ) {
			aRootMgr.getResource().getTaskManager().terminateTaskAndDepTasks( aResetTask );
		}
		return ( aResetTask != null );
	}

	public int CreateAndRunModuleAsync
			( String pSourceId
			, String pLicMsg
			, int nCallbackID
			, boolean bBreakpointMode
			){
	// Always returns 0. The result arrives later through taskDoneCallback with the same
	// nCallbackID, because this object is passed as the handler.
	aRootMgr.startCompileAndRunTask( pSourceId, 0, this, nCallbackID );
			return 0;
	}
	
	public int DoExecuteAsync
			( String pSourceId
			, Object pArgs
			, int nCallbackID
			, boolean bBreakpointMode
			){
	// Runs exactly like CreateAndRunModuleAsync; the arguments do not reach the task.
	aRootMgr.startCompileAndRunTask( pSourceId, 0, this, nCallbackID );
			return 0;
	}
	
	/** 
	* Implementation of 'TaskDoneHandler'
	*/
	public void taskDoneCallback( int nCallBackType, Object pResult, int nCallbackID, Throwable pErrorObj) {
		// -1 marks a task started without a callback ID. taskRegister does not record such tasks
		// either.
		if( nCallbackID == -1 ) 
			return; // no callback ID was assigned
		switch( nCallBackType ) {
			case RUN_DONE: // result
			    // A result that is not a String, including null, is reported as an empty string.
			    String pStringResult = "";
      			if( pResult != null && pResult instanceof String )
      			    pStringResult = (String) pResult;
				// The ID is removed before the native callback, so StopThreadWithCallbackID no
				// longer finds the task once the callback runs.
				removeCallbackID( nCallbackID );
				DoCallback( 0, pStringResult, nCallbackID );
				break;
			case ERROR: // error cases
			case COMPILE_ERROR:
			case RUN_ERROR:
				removeCallbackID( nCallbackID );
				// Mode -1 signals an error. A null error object yields the text "error: null".
				// Callback types other than 2 to 5 are ignored, and their ID stays registered.
				DoCallback( -1, "error: "+pErrorObj, nCallbackID );
				break;
		}
	}
	
	/**
	 * Called with TaskInit Callback do note which thread did this call ( for StopAllPendingAndNoneRecursiveScripts() )
	 */
	public void taskInitCallback() {
	    pLastThread = Thread.currentThread();
	}
	
	public void taskRegister( int nCallbackID, Task pTask ) {
		if( nCallbackID != -1 )
			addCallbackID( nCallbackID, pTask );
	}
		
	/**
	 * Duplicate IDs are allowed; lookup and removal only see the first matching entry.
	 */
	final void addCallbackID( int nCallbackID, Task pTask ) {
		aCallbackVector.addElement( new CallbackInfo( nCallbackID, pTask ));
	}
	/**
	 * Linear scan in insertion order; returns null when no entry carries the ID.
	 */
	private final Task getTaskForCallbackID( int nCallbackID) {
		Task pTask = null;
		int count = aCallbackVector.size();
		CallbackInfo pCallbackInfo;
		int i = 0;
		while( i < count ) {
			pCallbackInfo = (CallbackInfo)aCallbackVector.elementAt( i );
			if( pCallbackInfo.nCallbackID == nCallbackID ) {
				pTask = pCallbackInfo.aTask;
				break;
			}
			i++;
		}
		return pTask;
	}

	/**
	 * Removes only the first entry with this ID; an unknown ID is ignored.
	 */
	private final void removeCallbackID( int nCallbackID ) {
		int count = aCallbackVector.size();
		CallbackInfo pCallbackInfo;
		int i = 0;
		while( i < count ) {
			pCallbackInfo = (CallbackInfo)aCallbackVector.elementAt( i );	
			if( pCallbackInfo.nCallbackID == nCallbackID ) {
				aCallbackVector.removeElement( pCallbackInfo );
				break;
			}
			i++;
		}
	}

	/**
	* Searches for an JavaScript class for a Java Class in the internal tables.
	* Only used by the Mechanism creating new JavaScript objects based on
	* Java Classes
	*/
	public int searchClass( Object pClassRepresentingObject ) {
		for( int i = 0; i < iClassCount; i++ )
		{
			// Compares by reference, so an equal but distinct object is not found.
			if( pClassRepresentingObject == aClassRepresentingObjectTab[i] )
				return i;
		}
		return -1;
	}
	
	/**
	* Assign's an Internal Class to an object using the specified ClassIndex
	* Only used by the Mechanism creating new JavaScript objects based on
	* Java Classes
	*/
	public void assignClass( BaseObj pObj, int nClassIndex ) {
		// No range check. The index must come from addClass or searchClass, otherwise
		// ArrayIndexOutOfBoundsException.
		pObj.setClass( aJSClassTab[nClassIndex] );
		pObj.setCtor( aCtorTab[nClassIndex] );
	}
	
	/**
	* Add's an internal Class based on a Java-Class and returns the 
	* ClassIndex for reference usage
	* Only used by the Mechanism creating new JavaScript objects based on
	* Java Classes
	*/
	public int addClass( Object pClassRepresentingObject, BaseClass pBaseClass ) {
		// The tables grow once the count reaches their length. The tenth add (index 9) grows them
		// from 10 to 20 slots before index 9 is written.
		int nClassIndex = iClassCount++;
		if( iClassCount >= aClassRepresentingObjectTab.length )
			expandClassTabArrays();

		aClassRepresentingObjectTab[nClassIndex] = pClassRepresentingObject;
		aJSClassTab[nClassIndex] = pBaseClass;
		
		// Every class gets its own constructor function, always with id 0.
		RTLFunction pCtor = new RTLFunction( aRootMgr, 0, pBaseClass );
		pCtor.prepareAsCtor( pBaseClass );
		aCtorTab[nClassIndex] = pCtor;
		return nClassIndex;
	}
	
	/**
	* If there is no room for a new internal representation of an Java Class
	* this are expanded
	*/
	private final void expandClassTabArrays() {
		int nOrgCount = aClassRepresentingObjectTab.length;
		// Grows by a fixed 10 slots. All three tables keep the same length so one index stays
		// valid in each.
		int nNewCount = nOrgCount+10;
		Object[] aNewClassRepresentingObjectTab = new Object[nNewCount];
		System.arraycopy( aClassRepresentingObjectTab, 0, aNewClassRepresentingObjectTab, 0, nOrgCount );
		aClassRepresentingObjectTab = aNewClassRepresentingObjectTab;

		BaseClass[] aNewJSClassTab = new BaseClass[nNewCount];
		System.arraycopy( aJSClassTab, 0, aNewJSClassTab, 0, nOrgCount );
		aJSClassTab = aNewJSClassTab;

		CtorAccess[] aNewCtorTab = new CtorAccess[nNewCount];
		System.arraycopy( aCtorTab, 0, aNewCtorTab, 0, nOrgCount );
		aCtorTab = aNewCtorTab;
	}

	/**
	 * Mode 0 reports success and -1 an error, as used by taskDoneCallback.
	 */
	public native void DoCallback( int nMode, String sErrorArg, int nCallbackID );
	public native image CreateImage(int width, int height);

	/**
	 * Takes a single String, not String[], so the JVM does not use it as a program entry point. It
	 * only loads the named native library.
	 */
	public static void main( String sLibName )
	{
		System.loadLibrary( sLibName );
	}
	
	}

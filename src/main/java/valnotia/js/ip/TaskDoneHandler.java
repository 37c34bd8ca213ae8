package valnotia.js.ip;

import valnotia.resource.Task;

public interface TaskDoneHandler
{
    /**
     * Should always be the first Method to be called by RootTasks.
     * However, this is not guaranteed. 
     */
    public abstract void taskInitCallback();
    
    /**
     * nTaskCode carries one of the codes below. nID is the callback id given when the task was created.
     */
    public abstract void taskDoneCallback( int nTaskCode, Object pRetObj,  int nID, Throwable pErrObj );
    
    public abstract void taskRegister( int nID, Task pTaskP );
    
    /**
     * RootTasks sends 1 or 2 on success, and 3, 4 or 5 when an error was stored.
     */
    public static final int COMPILE_DONE = 1;
    public static final int RUN_DONE = 2;
    public static final int ERROR = 3;
    public static final int COMPILE_ERROR = 4;
    public static final int RUN_ERROR = 5;
}

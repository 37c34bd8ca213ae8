package valnotia.js.ip;

/**
 * Entry of RootTaskManager's list of running compile-and-run tasks: the manager and the thread
 * that runs its script.
 */
class RTM_Thread_Item
{
	RootTaskManager	aRTM;
	Thread			aThread;

	RTM_Thread_Item(RootTaskManager aRTM, Thread aThread)
	{
		this.aRTM    = aRTM;
		this.aThread = aThread;
	}
}

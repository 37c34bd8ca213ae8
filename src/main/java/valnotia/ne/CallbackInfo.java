package valnotia.ne;

import valnotia.resource.Task;

/**
 * One entry of JavaScript's callback list: the task started under a callback id.
 */
class CallbackInfo
{
	int nCallbackID;
	Task aTask;

	CallbackInfo(int nCallbackID, Task aTask)
	{
		this.nCallbackID = nCallbackID;
		this.aTask = aTask;
	}
}

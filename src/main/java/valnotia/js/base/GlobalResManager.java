package valnotia.js.base;

import valnotia.resource.Resource;
import valnotia.resource.TaskManager;

/**
 * Holds the process-wide Resource all script runs lock, and its task manager.
 */
public final class GlobalResManager
{
	private static final TaskManager aGlobalTaskManager = new TaskManager();
	private static final Resource aGlobalResource = new Resource( "global", aGlobalTaskManager );

	public static Resource getGlobalResource()
	{
		return aGlobalResource;
	}

	public static TaskManager getGlobalTaskManager()
	{
		return aGlobalTaskManager;
	}
}

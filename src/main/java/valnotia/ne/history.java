package valnotia.ne;

/**
 * Wrapper for accessing the history of a window.
 */
public class history extends JSbxObject
{
	public history(long pNative)
	{
		super(pNative);
	}
}

package valnotia.ne;

/**
 * Wrapper for Java JavaScript-Access: the plugin a mimeType is enabled for.
 */
public class pluginsMember extends JSbxObject
{
	public pluginsMember(long pNative)
	{
		super(pNative);
	}
}

package valnotia.ne;

/**
 * Location of a document or window. Assigning location from a script sets its href, which
 * BaseObj.setValue finds through the AbstractLink accessors.
 */
public class location extends AbstractLink
{
	public location(long pNative)
	{
		super(pNative);
	}
}

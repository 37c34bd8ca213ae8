package valnotia.ne;

/**
 * Java peer of an event-handler function held by the host; the _Fct accessors of frame, image,
 * select and window pass it in both directions.
 */
public class function extends JSbxObject
{
	public function(long pNative)
	{
		super(pNative);
	}
}

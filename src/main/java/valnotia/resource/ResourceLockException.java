package valnotia.resource;

/**
 * Thrown when a resource cannot be locked: the task asking for it was terminated while it
 * waited, or the waiting thread was interrupted.
 */
public class ResourceLockException extends Exception
{
    public ResourceLockException( String sMessage )
    {
        super( sMessage );
    }
}

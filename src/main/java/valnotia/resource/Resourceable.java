package valnotia.resource;

/**
 * Something that works on a Resource and tells which.
 */
public interface Resourceable
{
    public Resource getResource();
}

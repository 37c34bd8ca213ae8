package valnotia.memory;

/**
 * The growable list the engine uses everywhere: java.util.Vector's API under the memory package's
 * own name, so code can hold both kinds side by side.
 */
public class Vector extends java.util.Vector
{
	public Vector()
	{
		super();
	}

	public Vector( int nInitialCapacity )
	{
		super( nInitialCapacity );
	}

	public Vector( int nInitialCapacity, int nCapacityIncrement )
	{
		super( nInitialCapacity, nCapacityIncrement );
	}
}

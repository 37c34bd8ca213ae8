package valnotia.memory;

import java.util.LinkedList;

/**
 * First in, first out queue between threads: append never blocks, get waits for an element.
 */
public class BlockingQueue
{
	private final LinkedList aElements = new LinkedList();

	/***
	***	append - adds an element at the end and wakes a waiting reader.
	***/
	public synchronized void append( Object pElement )
	{
		aElements.addLast( pElement );
		notifyAll();
	}

	/***
	***	get - removes and returns the first element, waiting until there is one.
	***/
	public synchronized Object get()
		throws InterruptedException
	{
		while( aElements.isEmpty() )
			wait();
		return aElements.removeFirst();
	}
}

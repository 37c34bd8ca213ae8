package valnotia.vcltoolkit;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Vector;

/**************************************************************************
                 Implementierung der Klasse XImage.
************************************************************************ */
abstract class XImage extends	Image
{
	private Vector		watchers	= new Vector();

	/**
	 * -1 means the size is not yet known, as Image.getWidth and getHeight expect.
	 */
	protected int		width	= -1;		// Breite des Bildes	
	protected int		height = -1;		// Hoehe des Bildes

	/*********************************************************************
		Methode addWatcher.
	--------------------------------------------------------------------
		Funktion:
		Aufnehmen eines Observers.
	-------------------------------------------------------------------- */  
	public synchronized void addWatcher( ImageObserver observer )
	{
		// Null is ignored so imageUpdate is never called on null. An observer already listed is
		// not added again.
		if( observer != null && !watchers.contains( observer ) )
			watchers.addElement( observer );
	}
	/*********************************************************************
		Methode isWatcher.
	--------------------------------------------------------------------
		Funktion:
		Abfrage eines Observers.
	-------------------------------------------------------------------- */  
	public boolean isWatcher( ImageObserver observer )
	{
		return watchers.contains( observer );
	}
	/*********************************************************************
		Methode removeWatcher.
	--------------------------------------------------------------------
		Funktion:
		Entfernen eines Observers.
	-------------------------------------------------------------------- */  
	public synchronized void removeWatcher( ImageObserver observer )
	{
		watchers.removeElement( observer );
	}
	/*********************************************************************
		Methode notifyWatchers.
	--------------------------------------------------------------------
		Funktion:
		Alle Observer werden ueber den aktuellen Status des XImage
		informiert.
	-------------------------------------------------------------------- */  
	public synchronized void notifyWatchers()
	{
		// Watchers are copied to an array first, because removing one inside the loop would shift
		// the Vector and skip the next observer.
		int i;

		// Array der Watchers erzeugen
		ImageObserver[] observers = new ImageObserver[ watchers.size() ];

		// Watchers in Array kopieren
		for( i = 0; i < watchers.size(); i++ )
			observers[i] = (ImageObserver) watchers.elementAt( i );

		// Alle Watchers informieren
		for( i = 0; i < observers.length; i++ )
		{
			// A false result from imageUpdate means the observer wants no further updates, so it
			// is dropped; the whole image area is always reported.
			if( observers[i].imageUpdate(	this, check( width, height, null ),
																0, 0, width, height ) == false )
				removeWatcher( observers[i] );
		}
	}
	/*********************************************************************
		Abstrakte Methoden.
	-------------------------------------------------------------------- */
	public abstract boolean	prepare( int width, int height, ImageObserver observer );
	public abstract int     check( int width, int height, ImageObserver observer );
	public abstract boolean	drawOn( VCLGraphics graphics, Color bgColor,
														ImageObserver observer,
														int dx1, int dy1, int dx2, int dy2,
														int sx1, int sy1, int sx2, int sy2 );

	/*********************************************************************
		Ueberladungen von Image.
	-------------------------------------------------------------------- */
	public int getWidth( ImageObserver observer )
	{
		// The caller is registered to learn the size later, since width may still be -1.
		addWatcher( observer );

		return width;
	}
	public int getHeight( ImageObserver observer )
	{
		addWatcher( observer );

		return height;
	}
	public Object getProperty( String name, ImageObserver observer )
	{
		addWatcher( observer );

		// No properties are supported.
		return Image.UndefinedProperty;
	}
}

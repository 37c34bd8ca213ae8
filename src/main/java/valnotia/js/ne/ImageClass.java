/*
 * Implements the Image constructor by delegating object creation to the RunTime passed in at
 * construction, whose createImage result becomes the return value.
 */
package valnotia.js.ne;

import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

public class
	ImageClass
	extends				BaseClass
{
	public static final int	ID_IMAGE_CTOR
								= 288;

	RunTime				aRunTime;

	public ImageClass(
					RootTaskManager				pRootMgr,
					RunTime						aRunTime1
				)
	{
		super( pRootMgr, "Image" );		// Erwarte kein NULL
		aRunTime = aRunTime1;
	}

	public boolean
		call(
					RTLFunction					aFunction,
					BaseObj						pThis,			// the this parameter
					UnionAccess[]				arg,
					int							index,
					int							count,
					UnionAccess					returnValue
				)
		throws	JSException
	{
		BaseObj			aObj = null;
		// Only zero or two arguments lead to createImage, with zero asking for a 0 by 0 image; any
		// other count returns null. Sizes are truncated to int, so 3.9 becomes 3.
		if( count == 0 )
			aObj = aRunTime.createImage( 0, 0 );
		else
			if( count == 2 )
			{
				double		dWidth, dHeight;
				dWidth = arg[index].getDouble();
				dHeight = arg[index + 1].getDouble();
				aObj = aRunTime.createImage( (int)dWidth, (int)dHeight );
			}

		returnValue.setObject( aObj );

		return( true );
	}
}

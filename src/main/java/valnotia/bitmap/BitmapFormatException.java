/*
 * IOException subtype thrown for a wrong file tag or header values that fail the decoder's size
 * checks, so it is caught with other read failures.
 */
package valnotia.bitmap;

import java.io.IOException;

//================================================================================================
//	THE CLASS	BitmapFormatException
//================================================================================================

public class BitmapFormatException extends IOException
{
	public BitmapFormatException( String string )
	{
		super( string );
	}
}

//================================================================================================//

/*
 * Wraps a native listener handle made from a target and a command string. A zero handle makes
 * construction throw NullPointerException, and finalization frees any non-zero handle.
 */
package valnotia.vcltoolkit;

class AdjustmentListener
{
    int id;
    static native int create( Object target,
			      String action_command );
    static native void free( int id );
    
    AdjustmentListener( Object target, String command ){
	// id is the handle of the native listener
	id = create( target, command );
	if( id == 0 )
	    throw new NullPointerException( "AdjustmentListener()" );
    }

    public void finalize(){
	if( id != 0 )
	    free( id );
    }
}

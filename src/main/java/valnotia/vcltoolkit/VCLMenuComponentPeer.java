package valnotia.vcltoolkit;

import java.awt.MenuComponent;
import java.awt.peer.MenuComponentPeer;
import java.util.Hashtable;

/**
 * Each peer takes the next index and is registered under it until dispose. The index is a short
 * because the native menu calls take short item ids.
 */
public class VCLMenuComponentPeer implements MenuComponentPeer
{
    VCLMenuComponentPeer(MenuComponent target)
    {
        this.target = target;
        this.idx = idx_count ++ ;
        // Registered by index so that menu callbacks can find the peer
        hashtable.put( new Integer( idx ) , this ) ;
    }


    public void dispose()
    {
          hashtable.remove( new Integer( idx ) ) ;
    }
    //
    // Holds all VCLMenuComponentPeers
    //
    static Hashtable hashtable = new Hashtable() ;
    /**
     * Starts at 1 and only grows, so indices are never reused.
     */
    static short idx_count = 1 ;
    MenuComponent target;
    short idx ;
}

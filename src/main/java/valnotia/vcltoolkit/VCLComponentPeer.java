/*
 * Connects an AWT Component to a native widget addressed by an integer handle. Setters forward
 * their values through VCLComponentNative, and native callbacks named cb_* become AWT events
 * posted on the toolkit's system event queue. The constructor runs init, which creates the native
 * interface and applies the default colors. When there is a target, init also creates the six
 * native listeners, attaches them and copies the target's state. Subclasses extend the
 * createInterface, createListener, addListener, removeListener, deleteListener and freeInterface
 * hooks. Repaint requests build up into one dirty rectangle under the object's lock, and
 * ScreenUpdater flushes it by calling updateClient.
 */
package valnotia.vcltoolkit;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.PaintEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.peer.ComponentPeer;
import java.util.Hashtable;

import sun.awt.ScreenUpdater;
import sun.awt.UpdateClient;

/**
 * Implements UpdateClient so that ScreenUpdater can call updateClient back after repaint has
 * recorded an area.
 */
class VCLComponentPeer implements ComponentPeer, ComponentType, WinArgs, UpdateClient {

    /**
     * Bit flags handed to setPosSize to mark which of x, y, width and height differ from the
     * current native bounds; the combined masks below OR them together, so POSSIZE_POSSIZE is
     * 0x000F.
     */
    static final short POSSIZE_X = 0x0001;
    static final short POSSIZE_Y = 0x0002;
    static final short POSSIZE_WIDTH = 0x0004;
    static final short POSSIZE_HEIGHT = 0x0008;
    static final short POSSIZE_POS = (POSSIZE_X | POSSIZE_Y);
    static final short POSSIZE_SIZE = (POSSIZE_WIDTH | POSSIZE_HEIGHT);
    static final short POSSIZE_POSSIZE = (POSSIZE_POS | POSSIZE_SIZE);

    /**
     * Initial colors applied in init, and the fallbacks when setForeground or setBackground
     * receive null.
     */
    static final Color DEF_FG_COLOR = Color.black;
    static final Color DEF_BG_COLOR = Color.white;

    /**
     * Static table that VCLContainerPeer reads to map a native id, boxed as an Integer, back to
     * its AWT Component; an id that is not in it yields null.
     */
    static Hashtable componentTable = new Hashtable();
    /**
     * Native component handle; init rejects 0, and the native calls below pass it as their first
     * argument.
     */
    protected int id;
    /**
     * Handles of the native listener objects made in createListener; 0 means not created, and the
     * add, remove and free methods skip such entries.
     */
    int paintListenerId;
    int componentListenerId;
    int mouseListenerId;
    int mouseMotionListenerId;
    int keyListenerId;
    int focusListenerId;

    Component target;
    Font font;
    Color background = DEF_BG_COLOR;
    Color foreground = DEF_FG_COLOR;
    VCLToolkit toolkit;
    /**
     * Dirty rectangle kept as corner coordinates; updateX1 == updateX2 marks it empty, so the next
     * addRepaintArea starts a new rectangle instead of growing the old one.
     */
    int updateX1;
    int updateX2;
    int updateY1;
    int updateY2;
    /**
     * disposed makes dispose run its work once; listenersAdded stops removeListener from detaching
     * listeners that addListener never attached.
     */
    boolean disposed = false;
    boolean listenersAdded = false;

    /**
     * Order matters here: the native interface must exist before colors are set, and listeners
     * must be created before addListener attaches them. A zero id throws NullPointerException
     * before any field is assigned. With a null target, no listeners are made and setProperties is
     * skipped, because it dereferences target.
     */
    protected void init( int id, Component target )
    {
        if( id == 0 )
            throw new NullPointerException( "VCLComponentPeer.init()" );

        this.target = target;
        this.id = id;
        createInterface();
        setBackground( background );
        setForeground( foreground );

        if( target != null )
        {
            createListener();
            addListener();
            setProperties();
        }

        // Focus is requested for every peer, including peers that have no target.
        requestFocus();
    }

    /**
     * Hook for subclasses to build extra native interfaces from id; it runs before any listener is
     * attached, so handles made here are ready for addListener.
     */
    protected void createInterface()
    {
    }

    protected void setProperties()
    {
        // setBounds reads the native bounds first, so only the fields that differ from the target
        // are flagged.
        Rectangle rect = target.getBounds();
        setBounds( rect.x, rect.y, rect.width, rect.height );
        setVisible( target.isVisible() );
        setFont( target.getFont() );
        setBackground( target.getBackground() );
        setForeground( target.getForeground() );
        setEnabled( target.isEnabled() );
        setCursor( target.getCursor() );
    }

    /**
     * Creates each native listener, passing this peer and the names of the cb_* methods the native
     * side calls back; if any handle comes back as 0, the method throws NullPointerException.
     */
    protected void createListener()
    {
        paintListenerId = VCLPaintListenerNative.create( this, "cb_repaint" );
        keyListenerId = VCLKeyListenerNative.create( this, "cb_keyTyped" );
        componentListenerId = VCLComponentListenerNative.create( this, "cb_componentResized", "cb_componentMoved", "cb_componentShown", "cb_componentHidden" );
        mouseListenerId = VCLMouseListenerNative.create( this, "cb_mousePressed", "cb_mouseReleased", "cb_mouseEntered", "cb_mouseExited" );
        mouseMotionListenerId = VCLMouseMotionListenerNative.create( this, "cb_mouseDragged", "cb_mouseMoved" );
        focusListenerId = VCLFocusListenerNative.create( this, "cb_focusGained", "cb_focusLost" );

        if( paintListenerId == 0
            || keyListenerId == 0
            || componentListenerId == 0
            || mouseListenerId == 0
            || mouseMotionListenerId == 0
            || focusListenerId == 0 )
        {
            throw new NullPointerException( "VCLComponentPeer.createListener()" );
        }
    }

    /**
     * Attaches each non-zero listener handle to the native component, then records that this
     * happened so removeListener knows there is something to detach.
     */
    protected void addListener()
    {
        if( id != 0 )
        {
            if( paintListenerId != 0 )
                VCLComponentNative.addPaintListener( id, paintListenerId );
            if( keyListenerId != 0 )
                VCLComponentNative.addKeyListener( id, keyListenerId );
            if( componentListenerId != 0 )
                VCLComponentNative.addComponentListener( id, componentListenerId );
            if( mouseListenerId != 0 )
                VCLComponentNative.addMouseListener( id, mouseListenerId );
            if( mouseMotionListenerId != 0 )
                VCLComponentNative.addMouseMotionListener( id, mouseMotionListenerId );
            if( focusListenerId != 0 )
                VCLComponentNative.addFocusListener( id, focusListenerId );
        }
        listenersAdded = true;
    }

    /**
     * Detaches only if addListener ran, then clears the flag so a repeated call does nothing; it
     * must run before deleteListener frees the handles.
     */
    protected void removeListener()
    {
        if( id != 0 && listenersAdded )
        {
            if( mouseMotionListenerId != 0 )
                VCLComponentNative.removeMouseMotionListener( id, mouseMotionListenerId );
            if( mouseListenerId != 0 )
                VCLComponentNative.removeMouseListener( id, mouseListenerId );
            if( componentListenerId != 0 )
                VCLComponentNative.removeComponentListener( id, componentListenerId );
            if( keyListenerId != 0 )
                VCLComponentNative.removeKeyListener( id, keyListenerId );
            if( focusListenerId != 0 )
                VCLComponentNative.removeFocusListener( id, focusListenerId );
            if( paintListenerId != 0 )
                VCLComponentNative.removePaintListener( id, paintListenerId );
        }
        listenersAdded = false;
    }

    /**
     * Frees the native listener objects; dispose calls it after removeListener, so no freed handle
     * is still attached.
     */
    protected void deleteListener()
    {
        if( mouseMotionListenerId != 0 )
            VCLMouseMotionListenerNative.free( mouseMotionListenerId );
        if( mouseListenerId != 0 )
            VCLMouseListenerNative.free( mouseListenerId );
        if( componentListenerId != 0 )
            VCLComponentListenerNative.free( componentListenerId );
        if( keyListenerId != 0 )
            VCLKeyListenerNative.free( keyListenerId );
        if( focusListenerId != 0 )
            VCLFocusListenerNative.free( focusListenerId );
        if( paintListenerId != 0 )
            VCLPaintListenerNative.free( paintListenerId );
    }

    public String toString()
    {
        return "VCLComponentPeer{id:" + id + " paintListenerId: " + paintListenerId + " componentListenerId: " + componentListenerId + ")";
    }

    public int getID()
    {
        return id;
    }

    /**
     * The toolkit is stored before init, so getToolkit returns it instead of building a new one
     * from the native handle.
     */
    public VCLComponentPeer(int id, Component target, VCLToolkit toolkit )
    {
        this.toolkit = toolkit;
        init( id, target );
    }

    /**
     * dispose releases the interface through freeInterface, and the native handle itself is then
     * freed separately through free(id).
     */
    public void finalize()
    {
        dispose();
        if( id != 0 )
            VCLComponentNative.free( id );
    }

    public Insets getInsets()
    {
        return VCLComponentNative.getInsets( id );
    }

    // only flag the parts of the bounds that actually changed
    public void setBounds( int x, int y, int width, int height )
    {
        // Example: current bounds (10,10,100,50) and new bounds (10,20,100,80) give POSSIZE_Y |
        // POSSIZE_HEIGHT = 0x000A. The first test may assign instead of OR because whatIsNew is
        // still 0.
        short whatIsNew = 0;
		Rectangle currentSize = this.getBounds();
        if ( currentSize.x != x )
            whatIsNew = POSSIZE_X;
        if ( currentSize.y != y )
            whatIsNew |= POSSIZE_Y;
        if ( currentSize.width != width )
            whatIsNew |= POSSIZE_WIDTH;
        if ( currentSize.height != height )
            whatIsNew |= POSSIZE_HEIGHT;
        VCLComponentNative.setPosSize(id,x,y,width,height,whatIsNew);
        // Native invalidate is called after every bounds call, even when no flag is set.
        VCLComponentNative.invalidate( id );
    }

    public Rectangle getBounds()
    {
        return VCLComponentNative.getPosSize( id );
    }

    public void setVisible( boolean visible )
    {
        VCLComponentNative.setVisible( id, visible );
    }

    public void setEnabled( boolean enable )
    {
        VCLComponentNative.setEnable( id, enable );
    }

    /**
     * Drops events when the peer has no target; otherwise queues them on the toolkit's system
     * event queue instead of dispatching them directly.
     */
    void postEvent( AWTEvent e )
    {
        if( target != null )
            ((VCLToolkit)getToolkit()).getSystemEventQueueImpl().postEvent( e );
    }



    /**
     * The native id argument is not read. The target is the event source, the current time is the
     * event time, and popupTrigger is false.
     */
    public void cb_mousePressed( int id, int modifiers, int x, int y, int clickCount )
    {
        postEvent( new MouseEvent( target, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), modifiers, x, y, clickCount, false ) );
    }

    /**
     * One native release produces both MOUSE_RELEASED and MOUSE_CLICKED, in that order, with the
     * same coordinates and click count.
     */
    public void cb_mouseReleased( int id, int modifiers, int x, int y, int clickCount )
    {
        postEvent( new MouseEvent( target, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), modifiers, x, y, clickCount, false ) );
        postEvent( new MouseEvent( target, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers, x, y, clickCount, false ) );
    }

    public void cb_mouseEntered( int id, int modifiers, int x, int y, int clickCount )
    {
        postEvent( new MouseEvent( target, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), modifiers, x, y, clickCount, false ) );
    }

    public void cb_mouseExited( int id, int modifiers, int x, int y, int clickCount )
    {
        postEvent( new MouseEvent( target, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), modifiers, x, y, clickCount, false ) );
    }

    public void cb_mouseDragged( int id, int modifiers, int x, int y, int clickCount )
    {
        postEvent( new MouseEvent( target, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), modifiers, x, y, clickCount, false ) );
    }

    public void cb_mouseMoved( int id, int modifiers, int x, int y, int clickCount )
    {
        postEvent( new MouseEvent( target, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), modifiers, x, y, clickCount, false ) );
    }

    /**
     * The native temporary flag is not carried into the FocusEvent.
     */
    public void cb_focusGained( boolean temporary )
    {
        postEvent( new FocusEvent( target, FocusEvent.FOCUS_GAINED ) );
    }

    public void cb_focusLost( boolean temporary )
    {
        postEvent( new FocusEvent( target, FocusEvent.FOCUS_LOST ) );
    }

    public Point getLocationOnScreen()
    {
        return VCLComponentNative.getLocationOnScreen( id );
    }

    /**
     * Each native key callback posts one KEY_PRESSED event. The native modifiers and key code are
     * first mapped through KeyConvert, and the key char is passed on unchanged.
     */
    public void cb_keyTyped( int modifiers, short keyCode, char keyChar, short keyGroupAndModifier )
    {
        modifiers = KeyConvert.svToJavaModifiers( modifiers );
        int javaKeyCode = KeyConvert.svToJavaKeyCode( keyCode );
        postEvent( new KeyEvent( target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, javaKeyCode, keyChar ) );
    }

    /**
     * A BoundsEvent carrying this peer is queued ahead of COMPONENT_RESIZED, so the queue handles
     * it first; cb_componentMoved does the same.
     */
    public void cb_componentResized()
    {
        postEvent( new BoundsEvent( target, this ) );
        postEvent( new ComponentEvent( target, ComponentEvent.COMPONENT_RESIZED ) );
    }

    public void cb_componentMoved()
    {
        postEvent( new BoundsEvent( target, this ) );
        postEvent( new ComponentEvent( target, ComponentEvent.COMPONENT_MOVED ) );
    }

    public void cb_componentShown()
    {
        postEvent( new ComponentEvent( target, ComponentEvent.COMPONENT_SHOWN ) );
    }

    public void cb_componentHidden()
    {
        postEvent( new ComponentEvent( target, ComponentEvent.COMPONENT_HIDDEN ) );
    }

    public void cb_repaint( int x, int y, int width, int height )
    {
        // Native paint requests become PAINT events for exactly the area reported.
        postEvent( new PaintEvent( target, PaintEvent.PAINT, new Rectangle( x, y, width, height ) ) );
    }

    /**
     * Presets the target's foreground color and font on the graphics before the target paints
     * itself.
     */
    public void paint( Graphics g )
    {
        if( target != null )
        {
            g.setColor( target.getForeground() );
            g.setFont( target.getFont() );
            target.paint( g );
        }
    }

    /**
     * Grows the dirty rectangle to the union of itself and the new area. Example: from empty,
     * (5,5,10,10) gives x1=5, y1=5, x2=15, y2=15; adding (0,8,4,20) then gives x1=0 and y2=28,
     * with x2 and y1 unchanged. A zero-width first area leaves x1 == x2, so the rectangle still
     * counts as empty. The method is synchronized with updateClient, so a flush never reads a
     * half-updated rectangle.
     */
    private synchronized void addRepaintArea( int x, int y, int width, int height )
    {
        if( updateX1 == updateX2 )
        {
            updateX1 = x;
            updateY1 = y;
            updateX2 = x + width;
            updateY2 = y + height;
        }
        else
        {
            if( x < updateX1 )
                updateX1 = x;
            if( y < updateY1 )
                updateY1 = y;
            if( x + width > updateX2 )
                updateX2 = x + width;
            if( y + height > updateY2 )
                updateY2 = y + height;
        }
    }

    /**
     * Records the area, then asks ScreenUpdater to call updateClient later; every area recorded
     * before that call is covered by the single union rectangle.
     */
    public void repaint( long timestamp, int x, int y, int width, int height )
    {
        addRepaintArea( x, y, width, height );
        ScreenUpdater.updater.notify( this, timestamp );
    }

    /**
     * Posts one UPDATE event whose width and height are x2 - x1 + 1 and y2 - y1 + 1; for the
     * example above that gives (0,5,16,24).
     */
    public synchronized void updateClient( Object x )
    {
        postEvent( new PaintEvent( target, PaintEvent.UPDATE, new Rectangle( updateX1, updateY1, updateX2 - updateX1 + 1, updateY2 - updateY1 + 1 ) ) );
        // Marks the rectangle empty, so the next addRepaintArea starts over.
        updateX1 = updateX2;    // reset rect.width and height
    }

    /**
     * Draws a one-pixel border at the target's size before the target prints; a 100x40 target gets
     * drawRect(0,0,99,39).
     */
    public void print( Graphics g )
    {
        if( target != null )
        {
            Dimension d = target.getSize();
            g.setColor( target.getForeground() );
            g.setFont( target.getFont() );
            g.drawRect( 0, 0, d.width - 1, d.height - 1 );
            target.print( g );
        }
    }

    public void reshape( int x, int y, int width, int height )
    {
        setBounds( x, y, width, height );
    }

    public void handleEvent( AWTEvent e )
    {
    }

    /**
     * Without a target, the native minimum size is used; with a target, its current size is
     * returned. getPreferredSize returns the same value.
     */
    public Dimension getMinimumSize()
    {
        if( target == null )
            return VCLComponentNative.getMinimumSize( id );
        else
            return target.getSize();
    }

    public Dimension getPreferredSize()
    {
        return getMinimumSize();
    }

    public boolean isFocusTraversable()
    {
        return false;
    }

    public ColorModel getColorModel()
    {
        return ColorModel.getRGBdefault();
    }

    /**
     * When no toolkit was supplied at construction, wraps the native toolkit handle of this
     * component in a new VCLToolkit; later calls reuse it.
     */
    public Toolkit getToolkit()
    {
        if( toolkit == null )
            toolkit = new VCLToolkit( VCLComponentNative.getVclToolkit( id ) );
        return toolkit;
    }

    /**
     * Creates a native device for the component and wraps it in a VCLGraphics with the peer's
     * stored background, foreground and font. The device handle is then freed. A zero handle
     * throws NullPointerException.
     */
    public Graphics getGraphics()
    {
        int nDevId = VCLComponentNative.createDevice( id );
        if( nDevId == 0 )
            throw new NullPointerException( "VCLComponent.getGraphics(devId)" );
        VCLGraphics g = new VCLGraphics( nDevId, false, background );
        g.setColor( foreground );
        g.setFont( font );
        VCLDevice.free( nDevId );
        return g;
    }

    /**
     * Builds a new graphics just to measure, so each call creates and frees a native device.
     */
    public FontMetrics getFontMetrics( Font font )
    {
        Graphics g = getGraphics();
        g.setFont( font );
        return g.getFontMetrics();
    }

    /**
     * Releases the native interface; VCLContainerPeer overrides this to free its container handle
     * first.
     */
    protected void freeInterface()
    {
        if( id != 0 )
            VCLComponentNative.dispose( id );
    }

    /**
     * Peers with a target have their listeners detached before the listeners are freed. The
     * interface is then released and disposed is set, so later calls, including the one from
     * finalize, do nothing.
     */
    public void dispose()
    {
        if( !disposed )
        {
            if( target != null )
            {
                removeListener();
                deleteListener();
            }
            freeInterface();
            disposed = true;
        }
    }

    public void setForeground( Color c )
    {
        // A null color falls back to black; the stored color is also the one getGraphics applies.
        foreground = c == null ? DEF_FG_COLOR : c;
        VCLComponentNative.setForeground( id, foreground.getRGB() ^ VCLGraphics.TRANS ); // convert to svColor
    }

    public void setBackground( Color c )
    {
        // A null color falls back to white; the stored color is also the background getGraphics
        // passes to VCLGraphics.
        background = c == null ? DEF_BG_COLOR : c;
        VCLComponentNative.setBackground( id, background.getRGB() ^ VCLGraphics.TRANS ); // convert to svColor
    }

    public void setFont( Font f )
    {
        // The field is set even for null, but a font is sent to the native side only when it is
        // non-null. Before that, its peer is cast to VCLFontPeer and given the Font's size.
        font = f;
        if( f != null )
        {
            VCLFontPeer fp = (VCLFontPeer)f.getPeer();
            fp.setSize( f.getSize() );

            VCLComponentNative.setFont( id, fp.id );
        }
    }

    public void requestFocus()
    {
        VCLComponentNative.setFocus( id );
    }

    public void setCursor( java.awt.Cursor c )
    {
        // A toolkit Cursor gives its native type directly; any other java.awt.Cursor has its AWT
        // type mapped through Cursor.getSVType. A null cursor reaches c.getType() and throws
        // NullPointerException.
        if( c instanceof Cursor ) // it might not be our Cursor class ....
            VCLComponentNative.setCursor( id, ((Cursor)c).getType() );
        else
            VCLComponentNative.setCursor( id, Cursor.getSVType( c.getType() ) );
    }


    public Image createImage( ImageProducer producer )
    {
        return getToolkit().createImage( producer );
    }

    public Image createImage( int width, int height )
    {
        // Offscreen images are VCLImage objects bound to this peer's toolkit.
        return new VCLImage( (VCLToolkit)getToolkit(), width, height );
    }

    public boolean prepareImage( Image img, int width, int height, ImageObserver o )
    {
        // The image is cast to XImage, so any other Image type throws ClassCastException;
        // checkImage does the same.
        return ((XImage)img).prepare( width, height, o );
    }

    public int checkImage( Image img, int width, int height, ImageObserver o )
    {
        return ((XImage)img).check( width, height, o );
    }

    // -------------------------------------------------------------------------
    // deprecated
    // -------------------------------------------------------------------------

    public Dimension minimumSize()
    {
        return getMinimumSize();
    }

    public Dimension preferredSize()
    {
        return getPreferredSize();
    }

    public void hide()
    {
        setVisible( false );
    }

    public void show()
    {
        setVisible( true );
    }

    public void enable()
    {
        setEnabled( true );
    }

    public void disable()
    {
        setEnabled( false );
    }

    public void invalidate()
    {
        VCLComponentNative.invalidate( id );
    }
}

/*
 * Represents SV pointer types as AWT cursors. Each instance keeps its SV type in m_type while its
 * AWT type stays DEFAULT_CURSOR. getPredefinedCursor hands out one cached instance per type, and
 * getSVType converts AWT cursor types to SV ones.
 */
package valnotia.vcltoolkit;

/**
 * A VCL specific cursor management.
 * On the other hand it helps to save object creation inside
 * getPredefinedCursor
 */

public class Cursor extends java.awt.Cursor
{
    /**
     * The SV pointer type; after the constructor returns it always lies between 0 and CURSOR_COUNT
     * - 1.
     */
    int m_type;

    static final int SV_CURSOR_OFFSET = 0;


    /**
     * Each type is one more than the one before, from PTR_ARROW = 0 up to PTR_CHART = 65.
     * PTR_PIVOT_COL adds 2, so 66 has no name, and the chain ends at PTR_CHAIN_NOTALLOWED = 71,
     * which makes CURSOR_COUNT 72. Inserting a name in the middle shifts every value after it.
     */
    public static final int
       PTR_ARROW = 0,
       PTR_NULL = PTR_ARROW  +1,
       PTR_WAIT = PTR_NULL   +1, 
       PTR_TEXT = PTR_WAIT   +1,
       PTR_HELP = PTR_TEXT   +1,
       PTR_CROSS = PTR_HELP  +1, 
       PTR_MOVE = PTR_CROSS  +1,
       PTR_NSIZE = PTR_MOVE  +1,
       PTR_SSIZE = PTR_NSIZE +1,
       PTR_WSIZE = PTR_SSIZE +1,
       PTR_ESIZE = PTR_WSIZE +1, 
       PTR_NWSIZE = PTR_ESIZE+1, 
       PTR_NESIZE = PTR_NWSIZE +1, 
       PTR_SWSIZE = PTR_NESIZE +1,
       PTR_SESIZE = PTR_SWSIZE +1, 
       PTR_WINDOW_NSIZE =PTR_SESIZE +1, 
       PTR_WINDOW_SSIZE =PTR_WINDOW_NSIZE +1 , 
       PTR_WINDOW_WSIZE =PTR_WINDOW_SSIZE +1 , 
       PTR_WINDOW_ESIZE =PTR_WINDOW_WSIZE +1 , 
       PTR_WINDOW_NWSIZE=PTR_WINDOW_ESIZE +1 , 
       PTR_WINDOW_NESIZE=PTR_WINDOW_NWSIZE+1 , 
       PTR_WINDOW_SWSIZE=PTR_WINDOW_NESIZE+1 , 
       PTR_WINDOW_SESIZE=PTR_WINDOW_SWSIZE+1 , 
       PTR_HSPLIT = PTR_WINDOW_SESIZE +1,
       PTR_VSPLIT = PTR_HSPLIT+1 , 
       PTR_HSIZEBAR = PTR_VSPLIT+1 , 
       PTR_VSIZEBAR = PTR_HSIZEBAR+1 , 
       PTR_HAND = PTR_VSIZEBAR +1,
       PTR_REFHAND = PTR_HAND +1, 
       PTR_PEN = PTR_REFHAND +1,
       PTR_MAGNIFY = PTR_PEN +1,
       PTR_FILL = PTR_MAGNIFY +1, 
       PTR_ROTATE = PTR_FILL +1,
       PTR_HSHEAR = PTR_ROTATE +1, 
       PTR_VSHEAR = PTR_HSHEAR +1, 
       PTR_MIRROR = PTR_VSHEAR +1,
       PTR_CROOK = PTR_MIRROR +1, 
       PTR_CROP = PTR_CROOK +1,
       PTR_MOVEPOINT = PTR_CROP +1, 
       PTR_MOVEBEZIERWEIGHT = PTR_MOVEPOINT +1,
       PTR_MOVEDATA = PTR_MOVEBEZIERWEIGHT +1, 
       PTR_COPYDATA = PTR_MOVEDATA +1, 
       PTR_LINKDATA = PTR_COPYDATA +1 , 
       PTR_MOVEDATALINK  = PTR_LINKDATA +1 , 
       PTR_COPYDATALINK  = PTR_MOVEDATALINK  +1, 
       PTR_MOVEFILE  = PTR_COPYDATALINK  +1, 
       PTR_COPYFILE  = PTR_MOVEFILE  +1, 
       PTR_LINKFILE  = PTR_COPYFILE  +1,
       PTR_MOVEFILELINK  = PTR_LINKFILE  +1, 
       PTR_COPYFILELINK  = PTR_MOVEFILELINK  +1,
       PTR_MOVEFILES  = PTR_COPYFILELINK  +1,
       PTR_COPYFILES =  PTR_MOVEFILES +1,
       PTR_NOTALLOWED = PTR_COPYFILES + 1,
       PTR_DRAW_LINE = PTR_NOTALLOWED + 1, 
       PTR_DRAW_RECT = PTR_DRAW_LINE + 1, 
       PTR_DRAW_POLYGON = PTR_DRAW_RECT + 1, 
       PTR_DRAW_BEZIER = PTR_DRAW_POLYGON + 1, 
       PTR_DRAW_ARC = PTR_DRAW_BEZIER + 1,
       PTR_DRAW_PIE = PTR_DRAW_ARC + 1, 
       PTR_DRAW_CIRCLECUT = PTR_DRAW_PIE + 1,
       PTR_DRAW_ELLIPSE = PTR_DRAW_CIRCLECUT + 1,
       PTR_DRAW_FREEHAND = PTR_DRAW_ELLIPSE + 1,
       PTR_DRAW_CONNECT = PTR_DRAW_FREEHAND + 1,
       PTR_DRAW_TEXT = PTR_DRAW_CONNECT + 1,
       PTR_DRAW_CAPTION = PTR_DRAW_TEXT + 1,
       PTR_CHART = PTR_DRAW_CAPTION + 1,
       PTR_PIVOT_COL = PTR_CHART + 2, 
       PTR_PIVOT_ROW = PTR_PIVOT_COL + 1, 
       PTR_PIVOT_FIELD = PTR_PIVOT_ROW + 1,
       PTR_CHAIN = PTR_PIVOT_FIELD +1, 
       PTR_CHAIN_NOTALLOWED =  PTR_CHAIN + 1,
       CURSOR_COUNT = PTR_CHAIN_NOTALLOWED +1
	   ;

    
    /**
     * The superclass is always built with DEFAULT_CURSOR. The SV type must lie in 0..71, so 66 is
     * accepted even though no constant names it, while -1 or 72 throws IllegalArgumentException.
     */
    public Cursor( int m_type )
    {
        super(Cursor.DEFAULT_CURSOR);
        if (0 <= m_type && m_type <CURSOR_COUNT)
            this.m_type = m_type;
        else
            throw new IllegalArgumentException("illegal cursor type");
    }
    
    public static java.awt.Cursor getDefaultCursor () 
    {
        // Returns the same cached arrow instance on every call.
        return getPredefinedCursor(PTR_ARROW);
    }
    
    /**
     * Hides the AWT static of the same name and takes an SV type, not an AWT one. The first
     * request for a type builds the cursor and stores it in predefined, and later requests return
     * that same object.
     */
    public static java.awt.Cursor getPredefinedCursor(int nCursorType)
    {
        if (nCursorType < 0 || nCursorType >= CURSOR_COUNT )
            throw new IllegalArgumentException("illegal cursor type");
        if (predefined[nCursorType] == null)
            predefined[nCursorType] = new Cursor(nCursorType);
        return predefined[nCursorType];
    }

    /**
     * Overrides the AWT getter to return the SV type, so callers get PTR_ values here rather than
     * AWT cursor constants.
     */
    public int getType(){ return m_type; }
    
    /**
     * maps AWT cursor types to SV cursor types
     */
    static int getSVType( int mType ){
	// The case labels are AWT constants inherited from java.awt.Cursor. Edge-resize types map to
	// the plain PTR_*SIZE values, not the PTR_WINDOW_* ones. For example, WAIT_CURSOR yields
	// PTR_WAIT = 2, and any unlisted type falls back to PTR_ARROW.
	switch( mType ){
	case Cursor.CROSSHAIR_CURSOR: return PTR_CROSS;
	case Cursor.DEFAULT_CURSOR: return PTR_ARROW;
	case Cursor.E_RESIZE_CURSOR: return PTR_ESIZE;
	case Cursor.HAND_CURSOR: return PTR_HAND;
	case Cursor.MOVE_CURSOR: return PTR_MOVE;
	case Cursor.N_RESIZE_CURSOR: return PTR_NSIZE;
	case Cursor.NE_RESIZE_CURSOR: return PTR_NESIZE;
	case Cursor.NW_RESIZE_CURSOR: return PTR_NWSIZE;
	case Cursor.S_RESIZE_CURSOR: return PTR_SSIZE;
	case Cursor.SE_RESIZE_CURSOR: return PTR_SESIZE;
	case Cursor.SW_RESIZE_CURSOR: return PTR_SWSIZE;
	case Cursor.TEXT_CURSOR: return PTR_TEXT;
	case Cursor.W_RESIZE_CURSOR: return PTR_WSIZE;
	case Cursor.WAIT_CURSOR: return PTR_WAIT;
	default:
	    return PTR_ARROW;
	}
    }
    
    /**
     * One slot per SV type, each null until getPredefinedCursor fills it.
     */
    protected static Cursor[] predefined = new Cursor[CURSOR_COUNT];
}

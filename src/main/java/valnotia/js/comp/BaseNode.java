package valnotia.js.comp;

/**************************************************************************
BaseNode

A BaseNode represents a node in the analyzed JavaScript source text.
**************************************************************************/

public class BaseNode {
    /** the start position of the source part represented by the JS object */
    protected int iStartPos;

    /** the end position of the source part represented by the JS object */
    protected int iEndPos;

    /****************************************************************
    Creates a new node for the given source range.
    ****************************************************************/
    public BaseNode( int iStartPos, int iEndPos ) {
        // Both positions are stored unchecked. Nothing here requires iStartPos <= iEndPos or a
        // non-negative value. Subclasses read the fields directly or through the final getters,
        // which cannot be overridden.
        this.iStartPos = iStartPos;
        this.iEndPos   = iEndPos;
    }

    /****************************************************************
    Returns the start position of the source part represented by the JS object.
    ****************************************************************/
    public final int getSrcStartPos() {
        return iStartPos;
    }

    /****************************************************************
    Returns the end position of the source part represented by the JS object.
    ****************************************************************/
    public final int getSrcEndPos() {
        return iEndPos;
    }

}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */

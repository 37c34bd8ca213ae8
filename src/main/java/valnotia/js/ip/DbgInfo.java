package valnotia.js.ip;

/**************************************************************************
DbgInfo

Debug information for one position of a code block: a statement start
with its statement node, or a breakpoint with the code byte it replaced.
**************************************************************************/

class DbgInfo {
    /** the position in the code block */
    int iStartPos;

    /** the statement starting here (a node of the compiler) */
    Object pStmtInfo;

    /** the code byte replaced by a breakpoint */
    int iStmtValue;

    DbgInfo( int iStartPos, Object pStmtInfo, int iStmtValue ) {
        this.iStartPos  = iStartPos;
        this.pStmtInfo  = pStmtInfo;
        this.iStmtValue = iStmtValue;
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */

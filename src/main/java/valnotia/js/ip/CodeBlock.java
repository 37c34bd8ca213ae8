/*
 * Assembles a byte-coded program for the interpreter. Each gen method appends an opcode to a
 * growable byte array, then either writes a small parameter directly after it or puts a larger
 * value into an int, double or object pool and writes the pool index instead, with a long-index
 * prefix byte when the value or index does not fit one signed byte. The generators also track a
 * running and a maximum stack depth from Ip.getPCodeStackInc. Jumps are written in long form and
 * return their position, so a forward target can be patched in later with setJmpTarget. Statement
 * starts and breakpoints are kept as DbgInfo lists for a debugger, and dump renders the block as a
 * labelled listing.
 */
package valnotia.js.ip;

import java.awt.Point;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.memory.Vector;

public
class
CodeBlock
{
    /**
     * Pool that identifiers are registered in; genIdentParamCode takes a reference there on each
     * call and hands back the extra one when the identifier already has a slot in the object pool.
     */
    IdentifierPool  aIdentPool;

    // die CodeBlöcke
    byte[]          pCodes;
    /**
     * Constant pools addressed by the index written after an opcode: pInts holds ints that do not
     * fit one signed byte, pDoubles every pushed double, pObjects strings, identifiers, PCode
     * objects and other objects. Each pool grows separately and is filled only up to its own write
     * position.
     */
    int[]           pInts;
    double[]        pDoubles;
    Object[]        pObjects;

    /**
     * Highest value iStackIndex has reached at the points where generators compare it;
     * genIdentParamCode, genJmpCode and the P_CALL case of genIntParamCode change the depth
     * without updating this maximum.
     */
    int             iMaxStackIndex;
    /**
     * Running stack depth, the sum of the stack changes of all codes generated so far, less the
     * parameter value of each P_CALL.
     */
    int             iStackIndex;

    public
    int
    getMaxStackIndex()
    {
        return iMaxStackIndex;
    }

    public
    int
    getStackIndex()
    {
        return iStackIndex;
    }

    /**
     * Number of bytes added to pCodes on each growth; the constructor requires at least 5, so one
     * growth always leaves room for the four bytes of a long-form code.
     */
    private
    int
    iCodeInc;

    /**
     * Number of entries added to a pool on each growth; at least 1, and since a pool position
     * never passes its pool length, one growth always makes room for the next entry.
     */
    private
    int
    iPoolInc;

    // Schreibpositionen in den Code- und Pool-Arrays
    private
    int
    iCodePos;

    /**
     * Next free entries in pInts, pDoubles and pObjects; each is also the index the next pooled
     * value gets, which is why it is written into the code before the value is stored.
     */
    private
    int
    iIntPos;

    private
    int
    iDoublePos;

    private
    int
    iObjectPos;

    /**
     * While false, genSourcePCode emits nothing, so source text only reaches the code after
     * enableSourcePCode(true).
     */
    private
    boolean
    bSourcePCode        = false;

    /**
     * DbgInfo entries giving the code position where each statement starts, in the order
     * setStmtStartInfo was called; created on first use, so null means no statement was recorded.
     */
    private
    Vector
    pStmtStartArr;

    /**
     * DbgInfo entries for set breakpoints, each keeping the code byte that P_BREAK_POINT replaced;
     * created by the first setBreakPoint call.
     */
    private
    Vector
    pBreakPointArr;

    private
    String
    sSourceCode;

    public
    final
    String
    getSourceCode()
    {
        return sSourceCode;
    }

    /**
     * Grows pCodes by iCodeInc bytes and copies the old contents; an array obtained earlier from
     * getPCodeArray is then the old one.
     */
    private
    final
    void
    expandCodeArray()
    {
        int iOldLen = pCodes.length;
        byte[] pNewArr = new byte[ iOldLen + iCodeInc ];
        System.arraycopy( pCodes, 0, pNewArr, 0, iOldLen );
        pCodes = pNewArr;
    }

    private
    final
    void
    expandIntArray()
    {
        int iOldLen = pInts.length;
        int[] pNewArr = new int[ iOldLen + iPoolInc ];
        System.arraycopy( pInts, 0, pNewArr, 0, iOldLen );
        pInts = pNewArr;
    }

    private
    final
    void
    expandDoubleArray()
    {
        int iOldLen = pDoubles.length;
        double[] pNewArr = new double[ iOldLen + iPoolInc ];
        System.arraycopy( pDoubles, 0, pNewArr, 0, iOldLen );
        pDoubles = pNewArr;
    }

    private
    final
    void
    expandObjectArray()
    {
        int iOldLen = pObjects.length;
        Object[] pNewArr = new Object[ iOldLen + iPoolInc ];
        System.arraycopy( pObjects, 0, pNewArr, 0, iOldLen );
        pObjects = pNewArr;
    }



    /**
     * Writes iCode with the index the object is about to get, then appends the object at that
     * index; the object pool is not searched for an equal entry here.
     */
    private
    final
    void
    genObjectArrayPCode(
        Object  paObj,
        byte    iCode )
    {
        genIndexCode( iCode, iObjectPos );

        if( iObjectPos >= pObjects.length )
            expandObjectArray();
        pObjects[ iObjectPos++ ] = paObj;
    }

    /**
     * Writes an opcode with an index parameter. Indexes below 0x80 become the code byte plus one
     * index byte, which keeps the byte non-negative; larger ones become P_LONG_INDEX, code byte,
     * high byte, low byte. For example, index 500 gives P_LONG_INDEX, code, 0x01, 0xF4. The room
     * check covers the four-byte form.
     */
    private
    final
    void
    genIndexCode(
        byte    iCode,
        int     iIndex )
    {
        // passt es/der Code in einen Code?
        if( iCodePos + 3 >= pCodes.length )
            expandCodeArray();

        // Long-Praefix
        if( iIndex >= 0x80 )
            pCodes[ iCodePos++ ] = Ip.P_LONG_INDEX;
        pCodes[ iCodePos++ ] = iCode;

        if( iIndex >= 0x80 )
            genLongIndex( iIndex );
        else
            pCodes[ iCodePos++ ] = (byte)iIndex;
    }

    /**
     * Writes the low 16 bits of iIndex at iCodePos, high byte first, and advances iCodePos by two;
     * callers must already have made room for both bytes.
     */
    private
    final
    void
    genLongIndex( int iIndex )
    {
        // iCodePos wird schon gesetzt ...
        byte    iHiByte = (byte)((iIndex >> 8) & 0xff);
        byte    iLoByte = (byte)(iIndex & 0xff);
        pCodes[ iCodePos++ ] = iHiByte;
        pCodes[ iCodePos++ ] = iLoByte;
    }

    public
    CodeBlock(
        IdentifierPool  paIdentPool,
        String          psSourceCode )
    {
        // Default sizes: 200 code bytes growing by 50, and pools of 10 entries growing by 10.
        this( paIdentPool, 200, 50, 10, 10, psSourceCode );
    }


    public
    CodeBlock(
        IdentifierPool  paIdentPool,
        int             piInitialCodeSize,
        int             piCodeInc,
        int             piInitialPoolSize,
        int             piPoolInc,
        String          psSourceCode )
            throws IllegalArgumentException
    {
        // Rejects a null pool, negative initial sizes, a code growth below 5 and a pool growth
        // below 1. A zero initial size is allowed because every write first grows a full array.
        if( paIdentPool == null ||
            piInitialCodeSize < 0 ||
            piCodeInc < 5 ||
            piInitialPoolSize < 0 ||
            piPoolInc < 1 )
        {
            throw new IllegalArgumentException();
        }

        aIdentPool = paIdentPool;
        sSourceCode = psSourceCode;
        iMaxStackIndex = 0;
        iStackIndex = 0;

        // initialize the CodeBlock
        pCodes = new byte[ piInitialCodeSize ];
        iCodeInc = piCodeInc;
        iCodePos = 0;
        pInts = new int[ piInitialPoolSize ];
        pDoubles = new double[ piInitialPoolSize ];
        pObjects = new Object[ piInitialPoolSize ];
        iPoolInc = piPoolInc;
    }

    /**
     * Returns the internal code array itself. It may be longer than getWritePos, and at breakpoint
     * positions it holds P_BREAK_POINT instead of the real code.
     */
    byte[]
    getPCodeArray()
    {
        return pCodes;
    }

    public
    final
    int
    getWritePos()
    {
        return iCodePos;
    }

    /**
     * Appends a single-byte code and applies its stack change from Ip.getPCodeStackInc to both the
     * running and the maximum depth.
     */
    public
    final
    void
    genNoParamCode(byte iCode)
    {
        iStackIndex += Ip.getPCodeStackInc(iCode);
        if(iMaxStackIndex < iStackIndex)
            iMaxStackIndex = iStackIndex;
        if( iCodePos >= pCodes.length )
            expandCodeArray();
        pCodes[ iCodePos++ ] = iCode;
    }


    /**
     * Appends a code with an int parameter. Values from -127 to 127 are stored directly as one
     * signed byte after the code. Others, including -128, go to pInts, and the code is written in
     * long form with the pool index, so the meaning of the parameter bytes depends on whether the
     * prefix is present.
     */
    public
    final
    void
    genIntParamCode(byte iCode, int piValue)
    {
        iStackIndex += Ip.getPCodeStackInc(iCode);
        // For P_CALL the depth also drops by piValue, and in that case the maximum is not updated.
        if(iCode == Ip.P_CALL)
            iStackIndex -= piValue;
        else if(iMaxStackIndex < iStackIndex)
            iMaxStackIndex = iStackIndex;

        // passt es/der Code in einen Code?
        if( iCodePos + 3 >= pCodes.length )
            expandCodeArray();

        if(piValue < 128 && piValue > -128)
        {
            pCodes[iCodePos++] = iCode;
            pCodes[iCodePos++] = (byte)piValue;
        }
        else
        {
            // This long form always uses two index bytes, even when iIntPos is below 0x80, unlike
            // genIndexCode.
            pCodes[iCodePos++] = Ip.P_LONG_INDEX;
            pCodes[iCodePos++] = iCode;
            genLongIndex(iIntPos);
            if(iIntPos >= pInts.length)
                expandIntArray();
            pInts[iIntPos++] = piValue;
        }
    }


    /**
     * Appends a code whose parameter is an Identifier in the object pool, reusing an existing slot
     * when the same Identifier instance is already stored. A null string stores a null entry,
     * which dump shows as null.
     */
    public
    final
    void
    genIdentParamCode(
        byte    iCode,
        String  psString )
    {
        iStackIndex += Ip.getPCodeStackInc(iCode);
        // passt es/der Code in einen Code?
        if( iCodePos + 3 >= pCodes.length )
            expandCodeArray();

        Identifier  aIdent = null;

        if( psString != null )
        {
            // addIdentifier returns the pooled Identifier with its reference count raised; only a
            // count above 1 means an earlier user may hold it, possibly this block, so only then
            // is pObjects searched.
            aIdent = aIdentPool.addIdentifier( psString );
            // _koennte_ schon enthalten sein!
            if( aIdent.getRefCount() > 1 )
            {
                for( int iIndex = 0; iIndex < iObjectPos; iIndex++ )
                {
                    // Entries are compared by reference.
                    if( pObjects[ iIndex ] == aIdent )
                    {
                        // Reuse the existing slot and give back the reference just taken, so the
                        // block keeps one reference per stored slot however often the identifier
                        // is used.
                        genIndexCode( iCode, iIndex );
                        // jetzt den Ident wieder freigeben
                        aIdentPool.releaseIdentifier( aIdent );
                        return;
                    }
                }
            }
        }

        // Not found, or null: the identifier keeps the reference from addIdentifier and gets a new
        // slot.
        genObjectArrayPCode( aIdent, iCode );
    }

    /**
     * Emits P_OBJECT_CODE with the PCode stored in the object pool; no stack change is recorded.
     */
    public
    final
    void
    genObjectPCode(PCode aCode)
    {
        genObjectArrayPCode( aCode, Ip.P_OBJECT_CODE );
    }

    /**
     * Emits P_SOURCE_CODE carrying the text only while enabled through enableSourcePCode;
     * otherwise the call does nothing.
     */
    public
    final
    void
    genSourcePCode( String psSource )
    {
         if( bSourcePCode )
            genObjectArrayPCode( psSource, Ip.P_SOURCE_CODE );
    }
    public
    final
    void
    enableSourcePCode( boolean pbEnable )
    {
        bSourcePCode = pbEnable;
    }

    /**
     * Appends a jump in long form and returns the position of its P_LONG_INDEX byte, which is the
     * handle setJmpTarget needs. A forward jump can be emitted with any target and patched once
     * the target is known; a backward jump passes a getWritePos value taken earlier. Targets are
     * absolute code positions, stored in 16 bits.
     */
    public
    final
    int
    genJmpCode(
        byte    iCode,
        int     piTarget )
    {
        iStackIndex += Ip.getPCodeStackInc(iCode);
        // passt es/der Code in einen Code?
        if( iCodePos + 3 >= pCodes.length )
            expandCodeArray();

        int iRetVal = iCodePos;
        pCodes[ iCodePos++ ] = Ip.P_LONG_INDEX;
        pCodes[ iCodePos++ ] = iCode;

        // kann eigentlich immer nur ein Long sein!!!
        setJmpTarget( iRetVal, piTarget );

        // setJmpTarget wrote the two target bytes without moving iCodePos, so step over them here.
        iCodePos += 2;
        return iRetVal;
    }

    /**
     * Overwrites the two target bytes of the jump whose prefix sits at iWhere, namely iWhere + 2
     * and iWhere + 3, by pointing iCodePos there for genLongIndex and then restoring it. iWhere
     * must be a value returned by genJmpCode.
     */
    public
    final
    void
    setJmpTarget(
        int iWhere,
        int iTarget )
    {
        int iSavePos = iCodePos;
        iCodePos = iWhere + 2;

        genLongIndex( iTarget );

        iCodePos = iSavePos;
    }

    /**
     * Pushes an int. Values from -127 to 127 become P_PUSH_INT_DIRECT plus one signed byte; for
     * example, 5 gives P_PUSH_INT_DIRECT, 0x05. Larger values such as 1000 are stored in pInts,
     * and P_PUSH_INT is written with their index. The stack change of P_PUSH_INT is used for both
     * forms.
     */
    public
    final
    void
    genPushInt(int piValue)
    {
        iStackIndex += Ip.getPCodeStackInc(Ip.P_PUSH_INT);
        if(iMaxStackIndex < iStackIndex)
            iMaxStackIndex = iStackIndex;
        // passt es/der Code in einen Code?
        if( iCodePos + 3 >= pCodes.length )
            expandCodeArray();

        if(piValue < 128 && piValue > -128)
        {
            // kurze Form, Wert direkt im Code
            pCodes[iCodePos++] = Ip.P_PUSH_INT_DIRECT;
            pCodes[iCodePos++] = (byte)piValue;
        }
        else
        {
            genIndexCode(Ip.P_PUSH_INT, iIntPos);
            if(iIntPos >= pInts.length)
                expandIntArray();
            pInts[iIntPos++] = piValue;
        }
    }

    /**
     * Every double goes into pDoubles with no check for an equal earlier value; genIndexCode does
     * the room check for the code bytes.
     */
    public
    final
    void
    genPushDouble(double pdValue)
    {
        iStackIndex += Ip.getPCodeStackInc(Ip.P_PUSH_DOUBLE);
        if(iMaxStackIndex < iStackIndex)
            iMaxStackIndex = iStackIndex;
        genIndexCode(Ip.P_PUSH_DOUBLE, iDoublePos);
        if(iDoublePos >= pDoubles.length)
            expandDoubleArray();
        pDoubles[iDoublePos++] = pdValue;
    }

    /**
     * Strings go into the object pool without reuse, unlike identifiers.
     */
    public
    final
    void
    genPushString(String psValue)
    {
        iStackIndex += Ip.getPCodeStackInc(Ip.P_PUSH_STRING);
        if(iMaxStackIndex < iStackIndex)
            iMaxStackIndex = iStackIndex;
        genObjectArrayPCode(psValue, Ip.P_PUSH_STRING);
    }

    /**
     * Both values use the stack change of P_PUSH_TRUE; the code byte alone carries the value.
     */
    public
    final
    void
    genPushBool(boolean pbValue)
    {
        iStackIndex += Ip.getPCodeStackInc(Ip.P_PUSH_TRUE);
        if(iMaxStackIndex < iStackIndex)
            iMaxStackIndex = iStackIndex;
        if( iCodePos >= pCodes.length )
            expandCodeArray();
        pCodes[ iCodePos++ ] = pbValue ?
                                    Ip.P_PUSH_TRUE :
                                    Ip.P_PUSH_FALSE;
    }

    public
    final
    void
    genPushNull()
    {
        iStackIndex += Ip.getPCodeStackInc(Ip.P_PUSH_NULL);
        if(iMaxStackIndex < iStackIndex)
            iMaxStackIndex = iStackIndex;
        if( iCodePos >= pCodes.length )
            expandCodeArray();
        pCodes[ iCodePos++ ] = Ip.P_PUSH_NULL;
    }

    public
    final
    void
    genPushEmpty()
    {
        iStackIndex += Ip.getPCodeStackInc(Ip.P_PUSH_EMPTY);
        if(iMaxStackIndex < iStackIndex)
            iMaxStackIndex = iStackIndex;
        if( iCodePos >= pCodes.length )
            expandCodeArray();
        pCodes[ iCodePos++ ] = Ip.P_PUSH_EMPTY;
    }

    /**
     * Emits P_MISSING_CODE in long form whatever the object index is, and stores paObj in the
     * object pool; the stack depth is not touched.
     */
    public
    final
    void
    genMissingCode(Object paObj)
    {
        // passt es/der Code in einen Code?
        if( iCodePos + 3 >= pCodes.length )
            expandCodeArray();

        pCodes[ iCodePos++ ] = Ip.P_LONG_INDEX;
        pCodes[ iCodePos++ ] = Ip.P_MISSING_CODE;
        genLongIndex( iObjectPos );
        if( iObjectPos >= pObjects.length )
            expandObjectArray();
        pObjects[ iObjectPos++ ] = paObj;
    }

    /**
     * Records the current write position as a statement start, so it has to be called before the
     * statement's first code is generated; the third DbgInfo value is 0 for statement entries.
     */
    public
    final
    void
    setStmtStartInfo(Object paStmtInfo)
    {
        if( pStmtStartArr == null )
            pStmtStartArr = new Vector( 20 );

        pStmtStartArr.addElement( new DbgInfo( getWritePos(), paStmtInfo, 0 ) );
    }

    /**
     * Returns the info of the statement covering iPos as chosen by getInfoForPos, or null when no
     * statement was ever recorded.
     */
    public
    final
    Object
    getStmtInfo(int iPos)
    {
        DbgInfo aDbgInfo = getInfoForPos( iPos );
        if( aDbgInfo != null )
            return aDbgInfo.pStmtInfo;
        else
            return null;
    }

    /**
     * True only when a statement was recorded as starting exactly at iPos.
     */
    public
    final
    boolean
    isStmtStart(int iPos)
    {
        if( getInfoForExactPos( iPos ) != null )
            return true;
        else
            return false;
    }

    /**
     * Linear search for an entry whose start equals iPos.
     */
    private
    final
    DbgInfo
    getInfoForExactPos(int iPos)
    {
        if( pStmtStartArr != null )
        {
            for( int iIndex = 0, iCount = pStmtStartArr.size(); iIndex < iCount; iIndex++ )
            {
                DbgInfo    aInfo = (DbgInfo)pStmtStartArr.elementAt( iIndex );
                if( aInfo.iStartPos == iPos )
                    return aInfo;
            }
        }

        return null;
    }

    /**
     * Returns the entry starting exactly at iPos, otherwise the one with the greatest start below
     * iPos. With starts 0, 10 and 25, iPos 17 gives the entry at 10. When no start qualifies, as
     * for iPos 5 here, the first recorded entry is returned because iNearestIndex stays 0. A start
     * of 0 can only be chosen that way, since the comparison needs a start above iNearest.
     */
    private
    final
    DbgInfo
    getInfoForPos(int iPos)
    {
        if( pStmtStartArr != null )
        {
            int iNearest        = 0;
            int iNearestIndex   = 0;

            for( int iIndex = 0, iCount = pStmtStartArr.size(); iIndex < iCount; iIndex++ )
            {
                DbgInfo    aInfo = (DbgInfo)pStmtStartArr.elementAt( iIndex );
                if( aInfo.iStartPos == iPos )
                    return aInfo;
                else if( aInfo.iStartPos < iPos &&
                        aInfo.iStartPos > iNearest )
                {
                    iNearest = aInfo.iStartPos;
                    iNearestIndex = iIndex;
                }
            }

            return (DbgInfo)pStmtStartArr.elementAt( iNearestIndex );
        }

        return null;
    }

    /**
     * Linear search of the breakpoint list by code position; returns null if no breakpoint is set
     * there.
     */
    private
    final
    DbgInfo
    getBreakPoint( int iPos )
    {
        if( pBreakPointArr != null )
        {
            for( int iIndex = 0, iCount = pBreakPointArr.size(); iIndex < iCount; iIndex++ )
            {
                DbgInfo    aInfo = (DbgInfo)pBreakPointArr.elementAt( iIndex );
                if( aInfo.iStartPos == iPos )
                    return aInfo;
            }
        }

        return null;
    }

    /**
     * Sets a breakpoint at a code position, which should be the first byte of an instruction: the
     * original byte is saved in a DbgInfo and replaced by P_BREAK_POINT. Positions beyond the
     * array and positions already holding P_BREAK_POINT are ignored, so setting the same
     * breakpoint twice keeps the original byte instead of saving P_BREAK_POINT.
     */
    public
    final
    void
    setBreakPoint( int iPos )
    {
        if( pBreakPointArr == null )
            pBreakPointArr = new Vector( 5 );

        // schon vorhanden?
        if( iPos < pCodes.length && pCodes[ iPos ] != Ip.P_BREAK_POINT )
        {
            pBreakPointArr.addElement( new DbgInfo( iPos, null, pCodes[ iPos ] ) );
            pCodes[ iPos ] = Ip.P_BREAK_POINT;
        }
    }

    /**
     * Puts the saved byte back and forgets the breakpoint; positions without a breakpoint are left
     * alone.
     */
    public
    final
    void
    clearBreakPoint( int iPos )
    {
        if( pBreakPointArr != null )
        {
            DbgInfo aInfo = getBreakPoint( iPos );
            if( aInfo != null )
            {
                pCodes[ iPos ] = (byte)aInfo.iStmtValue;
                pBreakPointArr.removeElement( aInfo );
            }
        }
    }

    public
    final
    void
    clearAllBreakPoints()
    {
        if( pBreakPointArr != null )
        {
            // Runs from the end because clearBreakPoint removes the entry from this same list;
            // running forward would skip the element after each removal.
            for( int iIndex = pBreakPointArr.size() - 1; iIndex >= 0; iIndex-- )
            {
                clearBreakPoint( ((DbgInfo)pBreakPointArr.elementAt( iIndex )).iStartPos );
            }
        }
    }

    public
    final
    boolean
    isBreakPoint( int iPos )
    {
        if( getBreakPoint( iPos ) == null )
            return false;
        else
            return true;
    }

    /**
     * Returns the code byte hidden by a breakpoint, or -1 when iPos has none.
     */
    public
    final
    byte
    getBreakPointRealCode( int iPos )
    {
        if( pBreakPointArr != null )
        {
            DbgInfo aInfo = getBreakPoint( iPos );
            if( aInfo != null )
                return (byte)aInfo.iStmtValue;
        }

        return -1;
    }

    public
    final
    String
    dump()
    {
        return dump(-1);
    }

    public
    final
    String
    dump( int iMarkPos )
    {
        return dump(iMarkPos, null);
    }

    /**
     * Produces a text listing with one line per instruction. A first pass collects the distinct
     * targets of long-form jumps as labels and sorts them, so the letters follow code order; a
     * second pass formats each instruction. If iMarkPos is an instruction start, that line gets a
     * '>', and when aMarkPos is given, aMarkPos[0] receives the line's start and end character
     * offsets in the result.
     */
    public
    final
    String
    dump( int iMarkPos, Point[] aMarkPos )
    {
        final   String  sBlanks =
                            new String( "                                       " );

        // erstmal alle Sprungziele auflisten, Labels vergeben
        int[]   aLabels = new int[100];
        int iLabelCount = 0;
        int iPos = 0;
        {
            while( iPos < iCodePos )
            {
                // Breakpoint-Behandlung
                byte    iDumpCode = pCodes[ iPos++ ];
                // The breakpoint byte is swapped for the saved code, so instruction lengths are
                // measured on the real program.
                if( iDumpCode == Ip.P_BREAK_POINT )
                    iDumpCode = getBreakPointRealCode( iPos - 1 );

                // Long form: code byte, then a two-byte index or target, high byte first; this
                // pass records the value only for the three jump codes.
                if( iDumpCode == Ip.P_LONG_INDEX )
                {
                    iDumpCode = pCodes[ iPos++ ];
                    int iIndex = (pCodes[ iPos++ ] & 0xff) << 8;
                    iIndex += pCodes[ iPos++ ] & 0xff;

                    switch( iDumpCode )
                    {
                        case Ip.P_JMP:                  // Sprungbefehle, absolute Ziele
                        case Ip.P_JMP_IF_FALSE:
                        case Ip.P_JMP_IF_TRUE:
                            boolean bKnown = false;

                            for( int iKnownLabel = 0; iKnownLabel < iLabelCount; iKnownLabel++ )
                            {
                                if( aLabels[ iKnownLabel ] == iIndex )
                                {
                                    bKnown = true;
                                    break;
                                }
                            }

                            if( !bKnown )
                            {
                                // The label table grows by 100 entries when it is full.
                                if( iLabelCount >= aLabels.length )
                                {
                                    // Array vergroessern
                                    int iCurrLen = aLabels.length;
                                    int[] pNewArr = new int[ iCurrLen + 100 ];
                                    System.arraycopy( aLabels, 0, pNewArr, 0, aLabels.length );
                                    aLabels = pNewArr;
                                }
                                aLabels[ iLabelCount++ ] = iIndex;
                            }
                            break;
                    }
                }
                else if( iDumpCode >= Ip.FIRST_PARAM_CODE )
                    iPos++;
            }
        }

        // labels sortieren
        {
            // Bubble sort into ascending order, repeated until a pass makes no swap.
            boolean bChanged;
            do
            {
                bChanged = false;
                for( int i = 1; i < iLabelCount; i++ )
                {
                    if( aLabels[ i - 1 ] > aLabels[ i ] )
                    {
                        int iTmp = aLabels[ i ];
                        aLabels[ i ] = aLabels[ i - 1 ];
                        aLabels[ i - 1 ] = iTmp;
                        bChanged = true;
                    }
                }
            } while( bChanged == true );
        }

        final
        int
            iMaxStringLen = 50;

        // Starts with room for 50 characters per code byte plus one; the buffer is doubled below
        // whenever a line would not fit.
        char[]  pDump        = new char[ iMaxStringLen * iCodePos + 1 ],
                pActLine;

        int     iActLineIndex,
                iActLineLen,
                iCharCount      = 0;
        iPos            = 0;

        while( iPos < iCodePos )
        {
            int iStartIndex = iPos;
            // Each line starts with the position in four hex digits, then 'B' for a breakpoint and
            // '>' for the marked position, or blanks in their place.
            String  sTmpString = getIntAsHex( iPos, 4 );

            // Marker for Breakpoints.
            if( isBreakPoint( iPos ) )
                sTmpString += "B";
            else
                sTmpString += " ";

            boolean bMarked = iMarkPos == iPos ? true : false;
            if( bMarked )
                sTmpString += ">";
            else
                sTmpString += " ";

            byte    iDumpCode = pCodes[ iPos++ ];
            // Breakpoint-Behandlung
            if( iDumpCode == Ip.P_BREAK_POINT )
                iDumpCode = getBreakPointRealCode( iPos - 1 );

            boolean bLong = false;
            // For a long-form instruction the prefix byte is shown before the code byte, and the
            // parameter is two bytes instead of one.
            if( iDumpCode == Ip.P_LONG_INDEX )
            {
                bLong = true;
                sTmpString += getIntAsHex( iDumpCode & 0xff, 2 ) + " ";
                iDumpCode = pCodes[ iPos++ ];
            }
            else
                sTmpString += "   ";            // 3 Blanks

            sTmpString += getIntAsHex( iDumpCode & 0xff, 2 ) + " ";

            // Parameter behandeln
            char    cPCodeParamType = Ip.getPCodeParamType( iDumpCode );
            // A param type of '\0' means the code has no parameter bytes; otherwise the type
            // character selects the pool or meaning used below.
            int     iIndex          = 0;
            if( cPCodeParamType == '\0' )
                sTmpString += sBlanks.substring( 0, 5);      // wie Index-Ausgabe
            else
            {
                // Parameter bytes are read unsigned; in long form the first is the high byte, so
                // bytes 0x01 and 0xF4 give index 500.
                iIndex = pCodes[ iPos++ ] & 0xff;
                sTmpString += getIntAsHex( iIndex, 2 ) + " ";
                if( bLong )
                {
                    int     iLowByte    = pCodes[ iPos++ ] & 0xff;
                    sTmpString += getIntAsHex( iLowByte, 2 );
                    iIndex <<= 8;
                    iIndex += iLowByte;
                }
                else
                    sTmpString += sBlanks.substring( 0, 2);  // 2 Blanks
            }

            // A label letter is shown when some jump targets this instruction's start position.
            String  sLabelValue = sBlanks.substring( 0, 6);  // 6 Blanks
            for( int iLabel = 0; iLabel < iLabelCount; iLabel++ )
            {
                if( aLabels[ iLabel ] == iStartIndex )
                {
                    sLabelValue =
                    sBlanks.substring( 0, 3) + getLabelString( iLabel ) + ": ";
                    break;
                }
            }

            sTmpString += sLabelValue;
            sTmpString += Ip.getPCodeString( iDumpCode );
            // Pads the line to column 41 before the parameter value.
            sTmpString += sBlanks.substring( 0, 41 - sTmpString.length() );

            boolean bAlreadyAdded = false;
            String  sParamValue = "";
            String  sTypeId = "";

            switch( cPCodeParamType )
            {
                case 'd':
                    sParamValue = String.valueOf(pDoubles[iIndex]);
                    sTypeId     = "(double)";
                    break;

                case 'i':
                {
                    // für einige Codes wirklich nur der Wert statt dem Index
                    boolean bValueIsParam = false;
                    // For these codes the parameter byte is the value itself, not a pool index;
                    // the short form is cast back to byte to restore its sign, so 0xFB shows as
                    // -5.
                    switch(iDumpCode)
                    {
                        // Immediate values
                        case Ip.P_CALL:
                        case Ip.P_PARAM:
                        case Ip.P_PARAM_W:
                        case Ip.P_LOCAL:
                        case Ip.P_LOCAL_W:
                        case Ip.P_PUSH_INT_DIRECT:
                            bValueIsParam = true;
                            break;

                        // Sprungbefehle
                        case Ip.P_JMP_IF_FALSE:
                        case Ip.P_JMP_IF_TRUE:
                        case Ip.P_JMP:
                        {
                            // Jumps show their label letter and the absolute target in hex instead
                            // of a value and type.
                            for( int iSearch = 0; iSearch < iLabelCount; iSearch++ )
                                if( aLabels[ iSearch ] == iIndex )
                                {
                                    sTmpString += getLabelString( iSearch );
                                    break;
                                }
                            sTmpString += " = " + getIntAsHex( iIndex, 4 );

                            bAlreadyAdded = true;
                            break;
                        }
                    }
                    if(bAlreadyAdded == false)
                    {
                        sParamValue = String.valueOf(bValueIsParam ? (bLong ? iIndex : (byte)iIndex) : pInts[iIndex]);
                        sTypeId     = "(int)";
                        break;
                    }
                    break;
                }

                case 'S':
                {
                    sParamValue     = "\"" + (String)pObjects[iIndex] + "\"";
                    sTypeId = "(String)";
                    break;
                }

                case 'I':
                {
                    // A null entry comes from genIdentParamCode called with a null string.
                    Identifier pIdent = (Identifier)pObjects[iIndex];
                    sParamValue = pIdent != null ? "\"" + pIdent.getString() + "\"" : "null";
                    sTypeId     = "(Identifier)";
                    break;
                }

                case 'O':
                    sParamValue = String.valueOf(pObjects[iIndex]);
                    sTypeId     = "(Object)";
                    break;
            }

            // The value is padded to column 55 and followed by the type tag.
            if( !bAlreadyAdded )
            {
                sTmpString += sParamValue + " ";
                if( sTmpString.length() < 55 )
                    sTmpString += sBlanks.substring( 0, 55 - sTmpString.length());
                sTmpString += sTypeId;
            }

            sTmpString += "\n";
            iActLineLen = sTmpString.length();
            pActLine = sTmpString.toCharArray();

            // iPrevCharCount is where this line starts in pDump and iCharCount where it ends;
            // these are the offsets reported for the marked line.
            int iPrevCharCount = iCharCount;
            iCharCount += iActLineLen;

            if( bMarked && aMarkPos != null )
            {
                aMarkPos[ 0 ] = new Point( iPrevCharCount, iCharCount );
            }

            // Doubles the buffer until the line fits, copying only the characters already written.
            if( iCharCount > pDump.length )
            {
                // aktualisieren
                int iNewLen = pDump.length;
                while( iCharCount > iNewLen )
                    iNewLen *= 2;

                char[] pNewDump = new char[ iNewLen ];
                System.arraycopy( pDump, 0, pNewDump, 0, iPrevCharCount );
                pDump = pNewDump;
            }

            iActLineIndex   = 0;
            System.arraycopy( pActLine, iActLineIndex, pDump, iPrevCharCount, iActLineLen );
        }

        String  sDump   = "";
        // Only the filled part becomes the result; a block with no code gives an empty string.
        if( iCharCount > 0 )
            sDump = new String( pDump, 0, iCharCount );

        return  sDump;
    }

    /**
     * Formats iValue in lowercase hex, left-padded with zeros to iLen digits; 0x1a with iLen 4
     * gives 001a. Longer results are not cut, and negative values give the eight-digit two's
     * complement form.
     */
    static
    final
    String
    getIntAsHex( int iValue, int iLen )
    {
        String  sValue      = Integer.toHexString( iValue );
        int     iActLen     = sValue.length();

        if( iLen > iActLen )
        {
            final
            String  sPrefix     = "0000000";

            sValue = sPrefix.substring( 0, iLen - iActLen ) + sValue;
        }
        return sValue;
    }

    /**
     * Maps a label index to one letter from A to Z; indexes wrap every 26, so labels 0 and 26 both
     * show as A.
     */
    private
    final
    static
    String
    getLabelString(int iIndex)
    {
        char[]  pBuffer = new char[1];
        pBuffer[0] = (char)('A' + iIndex % 26);
        return new String(pBuffer);
    }
}

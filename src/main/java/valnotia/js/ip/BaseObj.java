/*
 * Holds the properties of one script object in two stores: named slots in parallel arrays of
 * identifier, type tag, number and object, and numeric index slots in a second set of parallel
 * arrays. Callers resolve a name or position to an IpRef with getRef, then read or write through
 * getValue and setValue, which switch on the type tag (1 boolean kept as 1.0 or 0.0, 8 number, 9
 * object, anything else void). Per-slot flag bits can send named access through the RTLCall
 * access, hide names, or let a prototype slot win the lookup. Created properties are appended to a
 * history of kind and slot, which getPropInHistory turns back into names in creation order. Stored
 * identifiers hold references in the global IdentifierPool, given back by ClrAllDynVars and
 * finalize.
 */
package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

public class BaseObj
{
	private netscape.javascript.JSObject pJSObject;

	private Object pClassData;				// userbuffer for ctor function
	/**
	 * Source of the prototype object that getRef searches when a name is not settled by this
	 * object's own slots.
	 */
	private CtorAccess pCtorAccess;
	private int iClassPropCount;			// how many starter properties from pClass
	private BaseClass pClass;				// class of the object
	private RTLCall pRTLAccess;				// access vtbl on rtl functions
	private RootTaskManager aRootMgr;		// managed object associated with it

	/**
	 * Scratch reference reused by the property creators, the array index accessors and setValue;
	 * each call overwrites it, so it must not be held across calls.
	 */
	private IpRef aHelpRef = new IpRef();
	/**
	 * Conversion target for setValue when a slot demands a needed type; created on first use and
	 * then reused.
	 */
	AtomUnion pConvertAtomUnion;

	protected boolean bQueryProperty;		// -> SHLR_PROPERTY_QUERYPROPERTY
	/**
	 * When set, getRef accepts any index and getValue reads indexed values through
	 * getCppIndexValue instead of the local index arrays.
	 */
	protected boolean bJSbxArrayObject;		// object is a JSbxOArray

	static final byte HISTORY_DELETED = 0;
	/**
	 * HISTORY_INDEX and HISTORY_IDENTIFIER also mark the kind of an IpRef: an index position or a
	 * named slot.
	 */
	static final byte HISTORY_INDEX = 1;
	static final byte HISTORY_IDENTIFIER = 2;

	/**
	 * History in creation order: pHistoryState holds each entry's kind and pHistoryIndex its slot
	 * or position; iHistoryCount is the used length.
	 */
	private byte [] pHistoryState;
	private int [] pHistoryIndex;
	private int iHistoryCount;
	private int iHistoryDeleteCount;

	/**
	 * Parallel named slot arrays sharing one position; only the first iIdentArrayCount entries are
	 * live.
	 */
	private Identifier [] pIdentArray;
	private int [] pIdentTypes;
	private double [] pIdentDbls;
	private Object [] pIdentObjs;
	/**
	 * Flag bits seen here: 1 routes access through pRTLAccess, 8 hides the name, 0x10 lets getRef
	 * keep looking past the slot. May be null or shorter than the identifier arrays, so every
	 * reader checks the length first.
	 */
	private int [] pFlags;
	/**
	 * Type each slot demands on write, 0 for none; same null and length rules as pFlags.
	 */
	private int [] pNeededType;
	private int iIdentArrayCount;
	/**
	 * Number of slots copied in by initProperties; ClrAllDynVars keeps these and drops the rest.
	 */
	private int iBasePropCount;

	/**
	 * Highest index position created so far, -1 when there is none, so getPosIndexSize gives 0 for
	 * an object without index slots.
	 */
	private int iIndexArrayMax = -1;
	private int [] pIndexTypes;
	private double [] pIndexDbls;
	private Object [] pIndexObjs;

	private static final byte INDEX_ARRAY_STEP = 100;
	private static final byte IDENT_ARRAY_STEP = 100;




	public BaseObj(RootTaskManager aMgr)
	{
		aRootMgr = aMgr;
	}

	/**
	 * Gives back the pool reference of every live named slot when the collector reclaims the
	 * object.
	 */
	protected void finalize()
	{
		for(int i = 0; i < iIdentArrayCount; i++)
			IdentifierPool.aGlobalPool.releaseIdentifier(pIdentArray[i]);
	}

	public final void setCtor(CtorAccess pCtor)
	{
		pCtorAccess = pCtor;
	}

	/**
	 * Replaces all named slots with copies of the class's first getPropCount slots, so it must run
	 * before properties are added or they are lost.
	 */
	public final void setClass(BaseClass pSCR)
	{
		pClass = pSCR;

		iClassPropCount = pClass.getPropCount();
		initProperties(pClass, 0, iClassPropCount);
	}

	/**
	 * Created on the first call and cached, so each object hands out one wrapper.
	 */
	public netscape.javascript.JSObject getJSObject()
	{
		if(pJSObject == null)
			pJSObject = new JSObject(this);

		return pJSObject;
	}

	public final void setClassData(Object aData)
	{
		pClassData = aData;
	}

	protected final int getIdentArrayCount()
	{
		return iIdentArrayCount;
	}

	/**
	 * Slots from newRTLFunctionProperty carry flags 24, which include 8, so they never give a name
	 * here.
	 */
	protected final String getPropertyName(int nIndex)
	{
		// flag 8 marks hidden properties
		if(nIndex >= iIdentArrayCount ||
			(pFlags != null && pFlags.length > nIndex && (pFlags[nIndex] & 8) != 0))
			return null;

		return pIdentArray[nIndex].getString();
	}

	public final Object getClassData()
	{
		return pClassData;
	}

	public final void setRTLAccess(RTLCall aAcc)
	{
		pRTLAccess = aAcc;
	}

	public final RootTaskManager getRootMgr()
	{
		return aRootMgr;
	}

	public final void setRootMgr(RootTaskManager aMgr)
	{
		aRootMgr = aMgr;
	}

	protected final IdentifierPool getIdentifierPool()
	{
		return IdentifierPool.aGlobalPool;
	}

	/**
	 * Identifiers are compared by reference, so a name only matches the same Identifier object. A
	 * match without flag 0x10 ends the search with true; a match with 0x10 is recorded, the scan
	 * goes on, queryProperty is skipped, and a same-named prototype slot then replaces the
	 * reference with the result false.
	 */
	public final boolean getRef(IpRef aRef, Identifier iName)
	{
		int i;
		boolean bRet = false;

		// find property
		if(pIdentArray != null)
		{
			for(i = 0; i < iIdentArrayCount; ++i)
			{
				if(pIdentArray[i] == iName)
				{
					aRef.setRefData(i, HISTORY_IDENTIFIER);

					if(pFlags == null || pFlags.length <= i || (pFlags[i] & 0x10) == 0)
						return true;

					bRet = true;
				}
			}
		}

		// queryproperty
		if(bQueryProperty && !bRet &&
			(i = queryProperty(iName)) != -1)
		{
			aRef.setRefData(i, HISTORY_IDENTIFIER);
			return true;
		}

		// else lookup up in prototype
		BaseObj pProto;
		// A prototype hit fills aRef with the prototype slot and returns false; getValue can still
		// read through such a reference.
		if(pCtorAccess != null && (pProto = pCtorAccess.getPrototypeObj()) != null)
		{
			Identifier [] pAr = pProto.pIdentArray;
			for(i = 0; i < pProto.iIdentArrayCount; ++i)
				if(pAr[i] == iName)
				{
					aRef.setPrototypeData(i, pProto);
					return false;
				}
		}

		return bRet;
	}

	/**
	 * Appends a named slot without checking for the same name already present. Returns the new
	 * position, which only becomes live after the value is stored.
	 */
	public final int newProperty(Identifier iName, UnionAccess aValue)
	{
		// ! ahnliche funktion funktioniert bei c-runtime
		// update of variables and values
		if(pHistoryState == null || iHistoryCount >= pHistoryState.length)
			resizeHistory();

		// The history entry points at the slot about to be filled, before the count moves.
		pHistoryState[iHistoryCount] = HISTORY_IDENTIFIER;
		pHistoryIndex[iHistoryCount] = iIdentArrayCount;
		++iHistoryCount;

		if(pIdentArray == null || iIdentArrayCount >= pIdentArray.length)
			resizeIdentArray();

		pIdentArray[iIdentArrayCount] = iName;
		IdentifierPool.aGlobalPool.addRef(iName);

		aHelpRef.setRefData(iIdentArrayCount, HISTORY_IDENTIFIER);
		try
		{
			setValue(aHelpRef, aValue);
		}
		catch(JSException e)
		{
			// does not really throw
		}

		return iIdentArrayCount++;
	}

	public final boolean getRef(IpRef aRef, int nPos)
	{
		// this does probably not like string coercions, does something strange on invalid indices
		if(nPos > iIndexArrayMax && !bJSbxArrayObject)
			return false;

		aRef.setRefData(nPos, HISTORY_INDEX);
		return true;
	}

	/**
	 * Raises iIndexArrayMax, grows the index arrays when nPos is past their length, and appends a
	 * history entry even for a position that already existed.
	 */
	public final boolean newProperty(int nPos, UnionAccess aValue)
	{
		// ! wird derzeit nur auf Arrays angewendet
		if(nPos > iIndexArrayMax)
			iIndexArrayMax = nPos;

		// Example: empty arrays and nPos 5 allocate exactly 6 slots; a later nPos 6 asks for 7,
		// which resizeIndexArray rounds up to 100.
		if(pIndexTypes == null || nPos >= pIndexTypes.length)
			resizeIndexArray(iIndexArrayMax + 1);

		if(pHistoryState == null || iHistoryCount >= pHistoryState.length)
			resizeHistory();

		pHistoryState[iHistoryCount] = HISTORY_INDEX;
		pHistoryIndex[iHistoryCount] = nPos;
		++iHistoryCount;

		aHelpRef.setRefData(nPos, HISTORY_INDEX);
		try
		{
			setValue(aHelpRef, aValue);
		}
		catch(JSException e)
		{
			// does not really throw
		}

		return true;
	}

	/**
	 * Prototype references read the prototype's stored slot directly, ignoring its flags.
	 */
	public final void getValue(IpRef aRef, UnionAccess pResult) throws JSException
	{
		// value types: 1 = boolean, 8 = number, 9 = object, anything else is void

		if(aRef.pProtRefObj != null)
		{
			// this references another objects property!
			BaseObj pBase = aRef.pProtRefObj;
			int nRelPos = aRef.iProtRefIndex;

			switch(pBase.pIdentTypes[nRelPos])
			{
			case 1:
				pResult.setBoolean(pBase.pIdentDbls[nRelPos] != 0.0);
				break;

			case 8:
				pResult.setDouble(pBase.pIdentDbls[nRelPos]);
				break;

			case 9:
				pResult.setObject(pBase.pIdentObjs[nRelPos]);
				break;

			default:
				pResult.setVoid();
			}

			return;
		}

		int nPos = aRef.iRefIndex;
		if(aRef.iRefUserData == HISTORY_INDEX)
		{
			if(bJSbxArrayObject)
			{
				getCppIndexValue(nPos, pResult);
			}
			else
			{
				// index array (todo: comv)
				switch(pIndexTypes[nPos])
				{
				case 1:
					pResult.setBoolean(pIndexDbls[nPos] != 0.0);
					break;

				case 8:
					pResult.setDouble(pIndexDbls[nPos]);
					break;

				case 9:
					pResult.setObject(pIndexObjs[nPos]);
					break;
				default:
					pResult.setVoid();
				}
			}
		}
		else
		{
			// dynamic variable
			Identifier iName;
			int nFlags;

			// Only bit 1 decides; slots with other bits, such as the 24 of runtime functions, fall
			// through to the stored value.
			if(pFlags != null && pFlags.length > nPos &&
				(nFlags = pFlags[nPos]) != 0 &&
				(nFlags & 1) != 0)
			{
				// need special set/get access
				iName = pIdentArray[nPos];	// + get rid of symbol

				// The runtime access resolves the value by name, so the slot's stored tag and
				// values are not read.
				pRTLAccess.getValue(this, iName, pResult);

				if((nFlags & 3) != 0)
				{
					nFlags &= ~3;
					// ! reset members etc
					return;
				}

				return;
			}

			// ! call shlr_ident_apply and pnIdentMembers
			// usual type
			switch(pIdentTypes[nPos])
			{
			case 1:
				pResult.setBoolean(pIdentDbls[nPos] != 0.0);
				break;

			case 8:
				pResult.setDouble(pIdentDbls[nPos]);
				break;

			case 9:
				pResult.setObject(pIdentObjs[nPos]);
				break;

			default:
				pResult.setVoid();
			}
		}
	}

	/**
	 * Null stores tag 0, so the slot reads back as void while its old number and object stay in
	 * the arrays. A tag other than 1, 8 or 9 is stored with no value and also reads back as void.
	 */
	public final void setValue(IpRef aRef, UnionAccess aValue) throws JSException
	{
		UnionAccess pValue = aValue;
		int nPos = aRef.iRefIndex;

		if(aRef.iRefUserData == HISTORY_INDEX)
		{
			// index array (todo: comv)
			if(aValue == null)
			{
				pIndexTypes[nPos] = 0;
				return;
			}

			switch(pIndexTypes[nPos] = aValue.getType())
			{
			case 1:
				pIndexDbls[nPos] = aValue.getBoolean()? 1.0 : 0.0;
				return;

			case 8:
				pIndexDbls[nPos] = aValue.getDouble();
				return;

			case 9:
				pIndexObjs[nPos] = aValue.getObject();
				return;
			}
		}
		else
		{
			int nFlags;
			if(pFlags != null && pFlags.length > nPos &&
				(nFlags = pFlags[nPos]) != 0)
			{
				// Once written through the runtime access the slot loses 0x10, so later getRef
				// calls stop at it instead of also searching the prototype.
				if((nFlags & 1) != 0)
					pFlags[nPos] &= ~0x10;

				if((nFlags & 1) != 0)
				{
					Identifier iName = pIdentArray[nPos];

					boolean bSetNormal = false;
					// if nID works like jsbx array, but which is not code inside class of same name
					// it cannot be the same name, else endless loop would happen
					// so we could set location!

					int nNeedType;
					if(pNeededType != null && pNeededType.length > nPos &&
						(nNeedType = pNeededType[nPos]) != 0)
					{
						// Example: needed type 8 and a boolean (tag 1) differ, so the value is
						// converted and pConvertAtomUnion goes to pRTLAccess instead. Needed type
						// 9 is never converted; it only matters for the slot named Ip.aLocationId.
						if(nNeedType != 9)
						{
							if(nNeedType != aValue.getType())
							{
								if(pConvertAtomUnion == null)
								    pConvertAtomUnion = new AtomUnion();

								CallJava.convertTo(aValue, nNeedType, null, pConvertAtomUnion, false);
								pValue = pConvertAtomUnion;
							}
						}
						else if(Ip.aLocationId == iName)
							bSetNormal = true;
					}

					// For that slot the current value, which must be a BaseObj for the cast, gets
					// the new value in its Ip.aHrefId property; pRTLAccess is not called.
					if(bSetNormal)
					{
						AtomUnion aTemp = new AtomUnion();
						getValue(aRef, aTemp);

						BaseObj pObj = (BaseObj)aTemp.getObject();
						if(pObj.getRef(aHelpRef, Ip.aHrefId))
							pObj.setValue(aHelpRef, aValue);
					}
					else
						pRTLAccess.setValue(this, iName, pValue);

					if((nFlags & 3) != 0)
					{
						nFlags &= ~3;
						// reset members !
						return;
					}

					return;
				}
			}

			// ! call shlr_ident_apply and pnIdentMembers with Vars
			if(aValue == null)
			{
				pIdentTypes[nPos] = 0;
				return;
			}

			switch(pIdentTypes[nPos] = aValue.getType())
			{
			case 1:
				pIdentDbls[nPos] = aValue.getBoolean()? 1.0 : 0.0;
				return;

			case 8:
				pIdentDbls[nPos] = aValue.getDouble();
				return;

			case 9:
				pIdentObjs[nPos] = aValue.getObject();
				return;
			}
		}
	}

	/**
	 * Example: after newProperty with a name, then newProperty(7, v), entry 0 gives the identifier
	 * string and entry 1 gives "7"; positions at or past iHistoryCount give null.
	 */
	public final String getPropInHistory(int nPos)
	{
		String sName = null;
		if(nPos < iHistoryCount)
		{
			if(pHistoryState[nPos] == HISTORY_INDEX)
				sName = String.valueOf(pHistoryIndex[nPos]);
			else
				sName = pIdentArray[pHistoryIndex[nPos]].getString();
		}

		return sName;
	}

	/**
	 * Stores aRTL directly as an object, bypassing setValue. Flags 24 hide the name and let a
	 * same-named prototype slot take precedence in getRef.
	 */
	public int newRTLFunctionProperty(Identifier iName, RTLFunction aRTL)
	{
		int nFlags = 24;

		if(pIdentArray == null || iIdentArrayCount >= pIdentArray.length)
			resizeIdentArray();

		if(pHistoryState == null || iHistoryCount >= pHistoryState.length)
			resizeHistory();

		pHistoryState[iHistoryCount] = HISTORY_IDENTIFIER;
		pHistoryIndex[iHistoryCount] = iIdentArrayCount;
		++iHistoryCount;

		pIdentArray[iIdentArrayCount] = iName;
		IdentifierPool.aGlobalPool.addRef(iName);

		pIdentObjs[iIdentArrayCount] = aRTL;
		pIdentTypes[iIdentArrayCount] = 9;

		// The flag array is created or grown to the current count plus 10 only here, apart from
		// the identifier arrays.
		if(nFlags != 0)
		{
			if(pFlags == null)
				pFlags = new int[iIdentArrayCount + 10];
			else
			{
				int nAlt;
				if((nAlt = pFlags.length) <= iIdentArrayCount)
				{
					int [] pNew = new int[iIdentArrayCount + 10];
					System.arraycopy(pFlags, 0, pNew, 0, nAlt);
					pFlags = pNew;
				}
			}

			pFlags[iIdentArrayCount] = nFlags;
		}

		return iIdentArrayCount++;
	}

	// just generate for now, set value later on, usually no deletion
	public int newRTLObjectProperty(Identifier iName, UnionAccess pVal,
								int nFlags, int nNeededType)
	{
		// Only slots without flag 8 get a history entry, so hidden object properties never show in
		// getPropInHistory.
		if((nFlags & 8) == 0)
		{
			nFlags &= ~8;

			// local properties cannot be deleted
			if(pHistoryState == null || iHistoryCount >= pHistoryState.length)
				resizeHistory();

			pHistoryState[iHistoryCount] = HISTORY_IDENTIFIER;
			pHistoryIndex[iHistoryCount] = iIdentArrayCount;
			++iHistoryCount;
		}

		if(pIdentArray == null || iIdentArrayCount >= pIdentArray.length)
			resizeIdentArray();

		pIdentArray[iIdentArrayCount] = iName;
		IdentifierPool.aGlobalPool.addRef(iName);

		// The value is stored before this slot's flags and needed type are written, so the flags
		// passed in do not apply to this first write.
		if(pVal != null)
		{
			aHelpRef.setRefData(iIdentArrayCount, HISTORY_IDENTIFIER);
			try
			{
				setValue(aHelpRef, pVal);
			}
			catch(JSException e)
			{
				// does not really throw
			}
		}

		if(nFlags != 0)
		{
			if(pFlags == null)
				pFlags = new int[iIdentArrayCount + 10];
			else
			{
				int nAlt;
				if((nAlt = pFlags.length) <= iIdentArrayCount)
				{
					int [] pNew = new int[iIdentArrayCount + 10];
					System.arraycopy(pFlags, 0, pNew, 0, nAlt);
					pFlags = pNew;
				}
			}

			pFlags[iIdentArrayCount] = nFlags;
		}

		if(nNeededType != 0)
		{
			if(pNeededType == null)
				pNeededType = new int[iIdentArrayCount + 10];
			else
			{
				int nAlt;
				if((nAlt = pNeededType.length) <= iIdentArrayCount)
				{
					int [] pNew = new int[iIdentArrayCount + 10];
					System.arraycopy(pNeededType, 0, pNew, 0, nAlt);
					pNeededType = pNew;
				}
			}

			pNeededType[iIdentArrayCount] = nNeededType;
		}

		return iIdentArrayCount++;
	}

	// * valueOf
	public Object valueOf()
	{
	    // Not final, so subclasses can supply a primitive value.
	    return null;
	}

	/**
	 * Replaces the named slot arrays with exact-size copies of nLen source slots from iOffset, so
	 * the next new property grows them by 100. Flags and needed types are copied from iOffset to
	 * the source arrays' end. The history is left unchanged.
	 */
	public void initProperties(BaseObj pSrc, int iOffset, int nLen)
	{
		int i;

		pIdentArray = new Identifier[nLen];
		System.arraycopy(pSrc.pIdentArray, iOffset, pIdentArray, 0, nLen);
		for(i = 0; i < nLen; i++)
		{
			Identifier iName = pIdentArray[i];
			// Slots may be null; only non-null ones take a pool reference.
			if(iName != null)
				IdentifierPool.aGlobalPool.addRef(iName);
		}

		pIdentTypes = new int[nLen];
		System.arraycopy(pSrc.pIdentTypes, iOffset, pIdentTypes, 0, nLen);

		pIdentDbls = new double[nLen];
		System.arraycopy(pSrc.pIdentDbls, iOffset, pIdentDbls, 0, nLen);

		pIdentObjs = new Object[nLen];
		System.arraycopy(pSrc.pIdentObjs, iOffset, pIdentObjs, 0, nLen);

		if(pSrc.pFlags != null)
		{
			i = pSrc.pFlags.length - iOffset;
			pFlags = new int[i];
			System.arraycopy(pSrc.pFlags, iOffset, pFlags, 0, i);
		}

		if(pSrc.pNeededType != null)
		{
			i = pSrc.pNeededType.length - iOffset;
			pNeededType = new int[i];
			System.arraycopy(pSrc.pNeededType, iOffset, pNeededType, 0, i);
		}

		iIdentArrayCount = nLen;
		iBasePropCount = iIdentArrayCount;

		pRTLAccess = pSrc.pRTLAccess;
	}

	/**
	 * Subclass hook: returns a slot position for a name not stored locally, or -1 for none.
	 */
	protected int queryProperty(Identifier iName)
	{
		return -1;
	}

	/**
	 * Used by getValue for jsbx arrays; here pResult is left unchanged.
	 */
	protected void getCppIndexValue(int nIndex,	UnionAccess pResult)
	{
	}


	/**
	 * Grows the four named slot arrays together; pFlags and pNeededType are grown where flags are
	 * written.
	 */
	private void resizeIdentArray()
	{
        if(pIdentArray == null)
        {
			pIdentArray = new Identifier[IDENT_ARRAY_STEP];
			pIdentTypes = new int[IDENT_ARRAY_STEP];
			pIdentDbls = new double[IDENT_ARRAY_STEP];
			pIdentObjs = new Object[IDENT_ARRAY_STEP];
        }
        else
        {
			int nCurLen = pIdentArray.length;
			int nCount = nCurLen + IDENT_ARRAY_STEP;

			Identifier [] pNewIdentArray = new Identifier[nCurLen + IDENT_ARRAY_STEP];
			System.arraycopy(pIdentArray, 0, pNewIdentArray, 0, nCurLen);
			pIdentArray = pNewIdentArray;

			int [] pNewTypes = new int[nCount];
			System.arraycopy(pIdentTypes, 0, pNewTypes, 0, nCurLen);
			pIdentTypes = pNewTypes;

			double [] pNewDbls = new double[nCount];
			System.arraycopy(pIdentDbls, 0, pNewDbls, 0, nCurLen);
			pIdentDbls = pNewDbls;

			Object [] pNewObjs = new Object[nCount];
			System.arraycopy(pIdentObjs, 0, pNewObjs, 0, nCurLen);
			pIdentObjs = pNewObjs;
        }
	}

	/**
	 * A null store is allocated at exactly nNewLen. Otherwise a nNewLen below the length changes
	 * nothing, and else the length becomes the next multiple of 100 above nNewLen: 150 gives 200,
	 * 100 gives 200.
	 */
	private void resizeIndexArray(int nNewLen)
	{
        if(pIndexTypes == null)
        {
			pIndexTypes = new int[nNewLen];
			pIndexDbls = new double[nNewLen];
			pIndexObjs = new Object[nNewLen];
        }
        else
        {
            if(nNewLen < pIndexTypes.length)
                return;

			int nCurLen = pIndexTypes.length;
			int nCount = INDEX_ARRAY_STEP * (1 + nNewLen / INDEX_ARRAY_STEP);

			int [] pNewTypes = new int[nCount];
			System.arraycopy(pIndexTypes, 0, pNewTypes, 0, nCurLen);
			pIndexTypes = pNewTypes;

			double [] pNewDbls = new double[nCount];
			System.arraycopy(pIndexDbls, 0, pNewDbls, 0, nCurLen);
			pIndexDbls = pNewDbls;

			Object [] pNewObjs = new Object[nCount];
			System.arraycopy(pIndexObjs, 0, pNewObjs, 0, nCurLen);
			pIndexObjs = pNewObjs;
        }
	}

	private void resizeHistory()
	{
        if(pHistoryState == null)
        {
			pHistoryState = new byte[IDENT_ARRAY_STEP];
			pHistoryIndex = new int[IDENT_ARRAY_STEP];
        }
        else
        {
			int nCurLen = pHistoryState.length;

			byte [] pNewState = new byte[nCurLen + IDENT_ARRAY_STEP];
			System.arraycopy(pHistoryState, 0, pNewState, 0, nCurLen);
			pHistoryState = pNewState;

			int [] pNewIndex = new int[nCurLen + IDENT_ARRAY_STEP];
			System.arraycopy(pHistoryIndex, 0, pNewIndex, 0, nCurLen);
			pHistoryIndex = pNewIndex;
        }
	}

	public int getPosIndexSize()
	{
		return iIndexArrayMax+1;
	}

	/**
	 * A position rejected by getRef leaves pRet unchanged.
	 */
	public void getArrayIndexValue(int nIndex, UnionAccess pRet)
		throws JSException
	{
		if(getRef(aHelpRef, nIndex))
			getValue(aHelpRef, pRet);
	}

	/**
	 * Unlike newProperty(int), this neither raises iIndexArrayMax nor records history.
	 */
	public void setArrayIndexValue(int nIndex, UnionAccess pUA)
		throws JSException
	{
		if(getRef(aHelpRef, nIndex))
			setValue(aHelpRef, pUA);
	}

	/**
	 * Swaps position j with iIndexArrayMax - j over the first half. Example: max 4 gives i 2,
	 * swapping 0 with 4 and 1 with 3 while 2 stays; max -1 swaps nothing.
	 */
	public void reverseIndexArray()
	{
		int i = (iIndexArrayMax + 1) / 2;
		for(int j = 0; j < i; ++j)
		{
			int nTyp = pIndexTypes[j];
			double nVal = pIndexDbls[j];
			Object aObj = pIndexObjs[j];

			pIndexTypes[j] = pIndexTypes[iIndexArrayMax - j];
			pIndexDbls[j] = pIndexDbls[iIndexArrayMax - j];
			pIndexObjs[j] = pIndexObjs[iIndexArrayMax - j];

			pIndexTypes[iIndexArrayMax - j] = nTyp;
			pIndexDbls[iIndexArrayMax - j] = nVal;
			pIndexObjs[iIndexArrayMax - j] = aObj;
		}
	}

	/**
	 * Drops every identifier slot added after the base properties and releases its pool reference.
	 * Index slots only lose their object values, and their types are left as they were. The
	 * history keeps only the entries of the base properties.
	 */
	public void ClrAllDynVars()
	{
		int i = iBasePropCount;
		int iPropCount = iIdentArrayCount;

		// Types and numbers of dropped slots stay in the arrays.
		for(; i < iPropCount; ++i)
		{
			IdentifierPool.aGlobalPool.releaseIdentifier(pIdentArray[i]);
			pIdentArray[i] = null;
			pIdentObjs[i] = null;
			if(pFlags != null && i < pFlags.length)
				pFlags[i] = 0;
			if(pNeededType != null && i < pNeededType.length)
				pNeededType[i] = 0;
		}

		iIdentArrayCount = iBasePropCount;
		// This loop only runs when iIndexArrayMax is at least 0, which means newProperty(int)
		// already allocated pIndexObjs.
		for(i = 0; i <= iIndexArrayMax; ++i)
			pIndexObjs[i] = null;

		iIndexArrayMax = -1;

		// Compacts in place, keeping base-slot entries in order. Example: base 2 with entries
		// named 0, index 5, named 3 keeps only named 0.
		int nKept = 0;
		for(i = 0; i < iHistoryCount; ++i)
			if(pHistoryState[i] == HISTORY_IDENTIFIER && pHistoryIndex[i] < iBasePropCount)
			{
				pHistoryState[nKept] = HISTORY_IDENTIFIER;
				pHistoryIndex[nKept++] = pHistoryIndex[i];
			}
		iHistoryCount = nKept;
	}
}

/*
 * Implements the Option class. Its script-visible properties defaultSelected, selected, index,
 * text and value are answered from an OptionData object stored as class data. The constructor
 * registers each name without a value. getValue intercepts reads of those identifiers by reference
 * comparison and passes any other identifier to BaseClass.getValue.
 */
package valnotia.js.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

public class
	OptionClass
	extends				BaseClass
{
	private static final int ID_DEFAULTSELECTED =	257;
	private static final int ID_INDEX =				258;
	private static final int ID_SELECTED =			259;
	private static final int ID_TEXT =				261;
	private static final int ID_VALUE =				262;
	public static final int ID_OPTION_CTOR
								= 288;

	public OptionClass(
					RootTaskManager				pRootMgr,
					RunTime						aRunTime
				)
	{
		super( pRootMgr, "Option" );
		// aDefaultSelectedId is already set here because field initializers run right after super
		// returns and before the rest of the constructor body. The other identifiers are assigned
		// just before their own registration.
		newRTLObjectProperty(
							aDefaultSelectedId, null,
							9, 8
						);

		aSelectedId = IdentifierPool.aGlobalPool.addIdentifier( "selected" );
		newRTLObjectProperty(
							aSelectedId, null,
							9, 8
						);

		aIndexId = IdentifierPool.aGlobalPool.addIdentifier( "index" );
		newRTLObjectProperty(
							aIndexId, null,
							9, 8
						);

		aTextId = IdentifierPool.aGlobalPool.addIdentifier( "text" );
		newRTLObjectProperty(
							aTextId, null,
							9, 9
						);

		aValueId = IdentifierPool.aGlobalPool.addIdentifier( "value" );
		newRTLObjectProperty(
							aValueId, null,
							9, 9
						);

		iPropCount = getIdentArrayCount();
	}

	private Identifier			aDefaultSelectedId
									= IdentifierPool.aGlobalPool.addIdentifier(
																"defaultSelected"
															);
	private Identifier			aSelectedId;
	private Identifier			aIndexId;
	private Identifier			aTextId;
	private Identifier			aValueId;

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
		// Casts class data to OptionData, so objects with other class data throw here. Every
		// function ID falls into the empty default, which returns true without writing
		// returnValue.
		OptionData		pData = (OptionData)pThis.getClassData();

		switch( aFunction.getId() )
		{
			default:
break;
		}
		return( true );
	}


	public void getValue(
									BaseObj			pHead,
									Identifier		pIdent,
									UnionAccess		rResult
								)
		throws JSException
	{
		// Class data must be an OptionData for the recognised identifiers. index always reads as
		// 1.0 whatever the object; text and value return the stored strings, which may be null.
		OptionData		pData = (OptionData)pHead.getClassData();
		if( pIdent == aDefaultSelectedId )
		{
			rResult.setBoolean( pData.bDefaultSelected );
			return;
		}
		else
		if( pIdent == aSelectedId )
		{
			rResult.setBoolean( pData.bSelected );
			return;
		}
		else
		if( pIdent == aIndexId )
		{
			rResult.setDouble( 1.0 );
			return;
		}
		else
		if( pIdent == aTextId )
		{
			rResult.setObject( pData.aOptionText );
			return;
		}
		else
		if( pIdent == aValueId )
		{
			rResult.setObject( pData.aOptionValue );
			return;
		}

		super.getValue( pHead, pIdent, rResult );
	}

}

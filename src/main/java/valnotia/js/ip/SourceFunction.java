/*
 * Represents a script function compiled from source, holding its name, source text and parameter
 * and local counts. Its code block is compiled on first use from the compiler info stored by
 * setCompileInfos. It acts as a constructor tied to its root manager's base class, serves only a
 * lazily created prototype property on reads, ignores writes, and hands its identifiers back to
 * their pool when finalized.
 */
package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.memory.UnionAccess;

////////////////////////////////////////////////////////////////////////////
////                                                                     ///
////                        public class SourceFunction                  ///
////                                                                     ///
////////////////////////////////////////////////////////////////////////////

public
class SourceFunction extends BaseObj implements CtorAccess, RTLCall
{
    private String aFcnName;
    private String aFcnSource;
    private CodeBlock aCodeBlock;
    private BaseObj pPrototype;             // handle of the related prototype object
    /**
     * Set only by setAsFcnObject and never cleared.
     */
    private boolean bFunctionObject = false;
    private CompilerAccess aCompiler;
    private Object aInternalFcnObj;
    private FunctionInfo aLocalVarAndParamInfoObj;
    private int iParamCount;
    private int iLocalVarCount;

    /**
     * These package-visible fields are what releaseIdentifiers hands back; with no pool nothing is
     * released.
     */
    IdentifierPool pIdentPool;
    Identifier[] pLocalIdents;
    Identifier[] pParamIdents;

    void
    releaseIdentifiers()
    {
        if (pIdentPool != null)
        {
            /***    release local identifiers
            ***/
            if (pLocalIdents != null)
            {
                // Null entries are skipped, so partly filled arrays are handled.
                int l = pLocalIdents.length;
                for (int i=0; i<l; i++)
                {
                    if (pLocalIdents[i] != null)
                    {
                        pIdentPool.releaseIdentifier (pLocalIdents[i]);
                    }
                }
            }

            /***    release parameter identifiers
            ***/
            if (pParamIdents != null)
            {
                int l = pParamIdents.length;
                for (int i=0; i<l; i++)
                {
                    if (pParamIdents[i] != null)
                    {
                        pIdentPool.releaseIdentifier (pParamIdents[i]);
                    }
                }
            }
        }
    }
    public CodeBlock
    getCodeBlock()
        throws JSException
    {
        // Compiles only while no code block is set, and drops the compiler reference afterwards,
        // so setCompileInfos must run before the first call and its internal object is used at
        // most once.
        if (aCodeBlock == null)
        {
            aCompiler.compileFcn (this, aInternalFcnObj);
            aCompiler = null;
        }
        return aCodeBlock;
    }
    public final void
    setCompileInfos (CompilerAccess aCompiler, Object aInternalFcnObj)
    {
        this.aCompiler = aCompiler;
        this.aInternalFcnObj = aInternalFcnObj;
    }
    public final void
    setLocalVarAndParamInfos (FunctionInfo aLocalVarAndParamInfoObj)
    {
        this.aLocalVarAndParamInfoObj = aLocalVarAndParamInfoObj;
    }
    public final FunctionInfo
    getLocalVarAndParamInfos ()
    {
        return this.aLocalVarAndParamInfoObj;
    }
    public void
    setCodeBlock (CodeBlock pBlock)
    {
        aCodeBlock = pBlock;
    }
    public int
    getLocalVarCount()
        {return iLocalVarCount;}
    public void
    setLocalVarCount (int nCount)
    {
        iLocalVarCount = nCount;
    }
    public int
    getParamCount()
        {return iParamCount;}
    public final String
    getName()
        {return aFcnName;}
    public final String
    getSource()
        {return aFcnSource;}

    /***
    ***    SourceFunction - constructor, initialize member.
    ***/

    public
    SourceFunction( String aName, String aCode,
                    int iParams, int iVars )
    {
        // No root manager is given here; insertFunctions or genAnonymousFunction set it later, and
        // getRepresentedClass and prototype creation depend on it.
        super(null);
        aFcnName = aName;
        aFcnSource = aCode;
        iParamCount = iParams;
        iLocalVarCount = iVars;
    }

    /***
    ***    finalize - release identifiers
    ***/
    protected void
    finalize()
    {
        releaseIdentifiers();
    }

    /*****************************************************************************
    ***    public CtorAccess methods
    *****************************************************************************/

    public Ctor getRepresentedCtor() { return null; }

    /**
     * Every source function can serve as a constructor; it reports no separate Ctor object and
     * uses its root manager's base class.
     */
    public boolean isCtor() { return true; }

    public BaseClass getRepresentedClass()
        { return getRootMgr().getBaseClass(); }

    /*****************************************************************************
    ***    public RTLCall methods
    *****************************************************************************/

    public BaseObj getPrototypeObj() { return pPrototype; }
    public boolean call( RTLFunction pFct,  BaseObj pObj,  UnionAccess[] pArgs,
                    int iBase,  int nLen,  UnionAccess pRet )
        throws JSException
    {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // GetValue Methode
    //
    ///////////////////////////////////////////////////////////////////////////////

    // getValue - only the 'prototype' property is served; it is created on first access.
    public void getValue( BaseObj pObj, Identifier pIdent, UnionAccess pVal)
        throws JSException
    {
        // Identifiers are compared by reference, so only the interned prototype identifier
        // matches; for any other name pVal is left as the caller passed it.
        if (pIdent == Ip.aPrototypeId)
        {
            if (pPrototype == null)
            {
                // Created on the first read, bound to the same root manager, and reused on every
                // later read.
                pPrototype = new BaseObj (getRootMgr());
            }
            pVal.setObject (pPrototype);
        }
    }
    ///////////////////////////////////////////////////////////////////////////////
    //
    // SetValue
    //
    ///////////////////////////////////////////////////////////////////////////////


    // setValue - set the value of the requested property.
    public void
    setValue( BaseObj pObj, Identifier pIdent, UnionAccess pVal )
        throws JSException
    {
        //  do nothing
    }

    public final void
    setAsFcnObject()
        {bFunctionObject = true;}
    public final boolean
    isFcnObject()
        {return bFunctionObject;}
}

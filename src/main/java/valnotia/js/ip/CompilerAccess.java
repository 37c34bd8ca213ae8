package valnotia.js.ip;

import valnotia.js.base.ParserException;

/**************************************************************************
CompilerAccess

The compiler as the interpreter and the root task manager see it.
**************************************************************************/

public interface CompilerAccess {
    /****************************************************************
    Compiles a script into a module.
    ****************************************************************/
    Module genModule( String sSourceSnippet ) throws ParserException;

    /****************************************************************
    Compiles the source of eval(). pEvalFcn is the function eval is
    called from, null on the top level.
    ****************************************************************/
    Module genModuleForEval( String sSourceSnippet, SourceFunction pEvalFcn )
        throws ParserException;

    /****************************************************************
    Compiles the source of one function declaration and returns the
    function.
    ****************************************************************/
    SourceFunction genAnonymousFunction( String sSourceSnippet ) throws ParserException;

    /****************************************************************
    Generates the code of a function; pObj is the compiler's own
    object given with SourceFunction.setCompileInfos.
    ****************************************************************/
    void compileFcn( SourceFunction pSrcFcn, Object pObj ) throws ParserException;
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */

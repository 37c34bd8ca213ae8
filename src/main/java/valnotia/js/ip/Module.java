/*
 * Groups a compiled script: its source text, the main code block and a vector of SourceFunction
 * entries each with its own code block. dump prints every block with its write position and stack
 * indexes, and dumpCodeBlocks concatenates block dumps into one string.
 */
package valnotia.js.ip;

import java.io.PrintStream;

import valnotia.js.base.JSException;
import valnotia.memory.Vector;

public class Module
{
	String sSrcCode;
	CodeBlock pMainCode;
	Vector pSrcFcnVector;
	public Module(String sSrcCode,CodeBlock pMainCode, Vector pSrcFcnVector)
	{
		this.sSrcCode=sSrcCode;
		this.pMainCode=pMainCode;
		this.pSrcFcnVector=pSrcFcnVector;
	}
	public final Vector getSourceFunctionVector()
	{ 
		return pSrcFcnVector;
	}
	public final CodeBlock getMainCodeBlock() 
	{
		return pMainCode;
	}
	/**
	 * A JSException from any block stops the listing and its stack trace goes to System.out.
	 */
	public final void dump(PrintStream pPS)
	{
		try
		{
			pPS.println("MODULE CODE-BLOCK ANALYSE:");
			pPS.println("  CodeBlock pos="+pMainCode.getWritePos());
			pPS.println("  StackIndex: act="+pMainCode.getStackIndex()+
						" max="+pMainCode.getMaxStackIndex());
			pPS.println(pMainCode.dump());
			if(pSrcFcnVector!=null)
			{
				int nSize=pSrcFcnVector.size();
				for(int i=0;i<nSize;i++)
				{
					SourceFunction pSrcFcn=(SourceFunction)(pSrcFcnVector.elementAt(i));
					CodeBlock pCdBlk=pSrcFcn.getCodeBlock();
					pPS.println("FUNCTION "+pSrcFcn.getName()+
								" CODE-BLOCK ANALYSE:");
					pPS.println("  CodeBlock pos="+pCdBlk.getWritePos());
					pPS.println("  StackIndex: act="+pCdBlk.getStackIndex()+
								" max="+pCdBlk.getMaxStackIndex());

					pPS.println(pCdBlk.dump());
				}
			}
		}
		catch ( JSException aEJS )
		{
			aEJS.printStackTrace( System.out );
		}	
	}
	/**
	 * Stops after the first block whose stack index is not 0, returning the dumps gathered so far
	 * including that block.
	 */
	public final String dumpCodeBlocks() 
	{
		String sBlocks="";
		try
		{
			sBlocks=pMainCode.dump();
			if(pMainCode.getStackIndex()!=0)
			{
				return sBlocks;
			}
			if(pSrcFcnVector!=null)
			{
				int nSize=pSrcFcnVector.size();
				for(int i=0;i<nSize;i++)
				{
					SourceFunction pSrcFcn=(SourceFunction)(pSrcFcnVector.elementAt(i));
					sBlocks+=";                      "+
							"*** FUNCTION "+pSrcFcn.getName()+
							" ***                                                 \n";

					CodeBlock pCdBlk=pSrcFcn.getCodeBlock();
					sBlocks+=pCdBlk.dump();
					if(pCdBlk.getStackIndex()!=0)
					{
						return sBlocks;
					}
				}
			}
		}
		catch ( JSException aEJS )
		{
			aEJS.printStackTrace( System.out );
		}
		return sBlocks;
	}

}

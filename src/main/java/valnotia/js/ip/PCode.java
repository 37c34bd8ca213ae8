/*
 * Gives each instance a number from a static counter starting at 5 and an array holding 0 to 9,
 * and lets script code re-enter the interpreter through recallJScript using static fields.
 */
package valnotia.js.ip;

import valnotia.js.base.JSException;

public class PCode
{
	public static int nInstanceCount=5;
	public String aStrCount="1";
	public int nCount;
	public int iArrayCount=10;
	public int aArray[];

	public static int iRecallCount;
	public static Ip pRecallIp;
	public static CodeBlock pRecallCodeBlock;
	public static RootTaskManager pRecallRootTM;
	
	public PCode()
	{
		nCount=nInstanceCount++;
		aArray=new int[iArrayCount];
		for(int i=0;i<iArrayCount;i++)
		{
			aArray[i]=i;
		}
	} 
	/**
	 * pRecallIp, pRecallRootTM and pRecallCodeBlock must be set before the first call; if the
	 * rerun block calls back here, nesting stops once the count reaches 5.
	 */
	public void recallJScript() throws JSException
	{
		iRecallCount++;
		System.out.println("Hier ist recallJScript(), iRecallCount"+iRecallCount);

		if(iRecallCount<5)
		{
			pRecallIp.runCodeBlock(pRecallRootTM,pRecallCodeBlock);
		}
	}
}

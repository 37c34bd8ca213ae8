/*
 * Records a snapshot of interpreter state for one Java thread: the reason code, the current Ip,
 * call item, byte position and any exception, plus call depth and root manager derived from the Ip
 * in setData.
 */
package valnotia.js.ip;

class JSThread
{
    int iReason;
    Ip	aCurIp;
    CallItem pCallItem;
    int iByteArrPos;
    Throwable pException;
    Thread aRunningThread;
    int    iCallLevel;
    int	   iMaxCallLevel;
    RootTaskManager aRTM;
    public JSThread(Thread aRunningThread)
    {
	this.aRunningThread= aRunningThread;
    }
    void setData( int iReason, Ip aCurIp, CallItem pCallItem, 
		  int iByteArrPos, Throwable pException )
    {

	this.iReason = iReason;
	this.aCurIp = aCurIp;
	this.pCallItem = pCallItem;
	this.iByteArrPos = iByteArrPos;
	this.pException = pException;
	// Without an Ip the depth counts as 1; the maximum depth restarts from the current depth on
	// each call.
	iCallLevel= aCurIp!=null?(aCurIp.getCallStackSize()):1;
	iMaxCallLevel = iCallLevel;
	aRTM= aCurIp!=null?aCurIp.xRootMgr:null;
    }
    public String toString()
    {
	return aRunningThread.toString();
    }
}

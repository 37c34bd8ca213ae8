/*
 * Native accessors for the parts of a link's URL, each one a string get/set pair. GenObjWrp turns
 * every such pair into one read-write script property named after the text behind the prefix, so
 * gethref and sethref become href.
 */
package valnotia.ne;

public class AbstractLink extends JSbxObject
{
	public AbstractLink(long pNative)
	{
		super(pNative);
	}
	
	public native java.lang.String gethash();
	public native void sethash(java.lang.String Value);
	
	public native java.lang.String gethost();
	public native void sethost(java.lang.String Value);
	
	public native java.lang.String gethostname();
	public native void sethostname(java.lang.String Value);
	
	public native java.lang.String gethref();
	public native void sethref(java.lang.String Value);
	
	public native java.lang.String getpathname();
	public native void setpathname(java.lang.String Value);
	
	public native java.lang.String getport();
	public native void setport(java.lang.String Value);
	
	public native java.lang.String getprotocol();
	public native void setprotocol(java.lang.String Value);
	
	public native java.lang.String getsearch();
	public native void setsearch(java.lang.String Value);
}

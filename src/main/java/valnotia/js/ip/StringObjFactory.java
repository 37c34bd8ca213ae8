package valnotia.js.ip;

/**
 * Turns a plain object into a String object; Ip uses it to give strings their methods.
 */
public interface StringObjFactory
{
	public void makeToStringObj(BaseObj pObj, String sValue);
}

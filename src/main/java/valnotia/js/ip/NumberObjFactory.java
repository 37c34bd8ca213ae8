package valnotia.js.ip;

/**
 * Turns a plain object into a Number object; Ip uses it to give numbers their methods.
 */
public interface NumberObjFactory
{
	public void makeToNumberObj(BaseObj pObj, double fValue);
}

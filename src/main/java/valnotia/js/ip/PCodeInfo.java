package valnotia.js.ip;

/**
 * One row of Ip's PCode table: the name shown in listings, the type of the argument that
 * follows the code ((char)0 for none, 'I' Identifier, 'O' Object, 'S' String, 'd' double,
 * 'i' int) and how much the code moves the expression stack.
 */
class PCodeInfo
{
	String	pStr;
	char	cParamType;
	int		iStackInc;

	PCodeInfo(String pStr, char cParamType, int iStackInc)
	{
		this.pStr       = pStr;
		this.cParamType = cParamType;
		this.iStackInc  = iStackInc;
	}
}

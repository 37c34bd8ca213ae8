package valnotia.js.ip;

import valnotia.js.base.Identifier;

/**
 * Saved state of one nested Ip.runCodeBlock: the call level and the pending reference that were
 * set when the nested run began.
 */
class IpRunItem
{
	int			iCallLevel;

	Object		pActualRefObject;
	IpRef		pRef;
	boolean		bLocalRef;
	int			iLocalRef;
	boolean		bLifeConnectRef;
	Object		pLifeConnectField;
	boolean		bUnresolvedRef;
	int			iRefIndex;
	Identifier	pRefIdentifier;
	boolean		bTempRefIdentifier;
}

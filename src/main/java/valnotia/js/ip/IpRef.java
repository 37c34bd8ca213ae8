/*
 * Holds what a reference requires, either a numeric type code or a Java class, together with an
 * index and user data for the referenced value and an optional prototype object with its own
 * index.
 */
package valnotia.js.ip;

public class IpRef{
	int		iRequiredType;
	Class	pRequiredClass;

	int		iRefIndex;
	int		iRefUserData;

	BaseObj pProtRefObj;
	int		iProtRefIndex;
	public IpRef(){
		iRefIndex = 0;
		iRefUserData = 0;
		pProtRefObj = null;
		iProtRefIndex = 0;
	}
	public void setRequiredClass( Class pRequiredClass ){
		// type code for a required Java class
		this.iRequiredType = 9;
		this.pRequiredClass = pRequiredClass;
	}
	public void setRequiredType( int iRequiredType ){
		this.iRequiredType = iRequiredType;
		this.pRequiredClass = null;
	}
	/**
	 * Clears the prototype object, so setPrototypeData must come after this call or its object is
	 * lost.
	 */
	public void setRefData( int iRefIndex, int iRefUserData ){
		this.iRefIndex = iRefIndex;
		this.iRefUserData = iRefUserData;
		this.pProtRefObj = null;
	}

	public void setPrototypeData( int iProtRefIndex, BaseObj pProtRefObj ){
		this.iProtRefIndex = iProtRefIndex;
		this.pProtRefObj = pProtRefObj;
	}
}

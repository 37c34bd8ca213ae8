/*
 * Represents a runtime-library function by an id, a call object and optional parameter type codes;
 * prepareAsCtor marks it as the constructor of a BaseClass and has that class create its static
 * properties on this object.
 */
package valnotia.js.ip;

public class RTLFunction extends BaseObj implements CtorAccess{
	private int iId;
	private int[] pParamTypes;
	RTLCall aCallObj;
	private boolean bCtor = false;
	private BaseClass pRepresentedClass;
	private BaseObj pPrototype;

	public RTLFunction( RootTaskManager xRootMgr, int iId, RTLCall aCallObj )
	{
		this( xRootMgr, iId, aCallObj, null, null );
	}
	public RTLFunction( RootTaskManager xRootMgr, int iId, RTLCall aCallObj,	int[] pParamTypes )
	{
		this( xRootMgr, iId, aCallObj, pParamTypes, null );
	}
	private RTLFunction(RootTaskManager xRootMgr, int iId, RTLCall aCallObj,int[] pParamTypes,
		            String sSignature ){
		super( xRootMgr );
		this.iId = iId;
		this.aCallObj = aCallObj;
		this.pParamTypes = pParamTypes;
	}
	public final int getId() { return iId; }
	public final int[] getParamTypes() { return pParamTypes; }

	/**
	 * Sets the represented class before createStaticProps is called, which receives this function
	 * as the target.
	 */
	public void prepareAsCtor( BaseClass pRepCls )
	{
		bCtor = true;
		pRepresentedClass = pRepCls;
		pRepresentedClass.createStaticProps( this, getRootMgr() );
	}
	public Ctor getRepresentedCtor()
	{
		return null;
	}
	public boolean isCtor()
	{
		return bCtor;
	}
	public BaseClass getRepresentedClass()
	{
		return pRepresentedClass;
	}
	public BaseObj getPrototypeObj()		
	{
		return pPrototype;
	}
}

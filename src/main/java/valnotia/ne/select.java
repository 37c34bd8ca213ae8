/*
 * Gives scripts a select control. Selection, focus, handlers and per-option data are native, and
 * option access goes through the select object itself.
 */
package valnotia.ne;

/**
 * <code>select</code>
 *
 */
public class select extends AbstractControl
{
	public select( long pWrapperObj )
	{
		super( pWrapperObj );
	}

	/**
	 * Returns this, so script access to options lands on the same object and its indexed option
	 * methods.
	 */
	public JSbxObject getoptions()
	{
		// Erst im Wrapper-tut der CPP-Dispatcher :-)
		return this;		
	}





	public native int getlength();
	
	public native int getselectedIndex();
	public native void setselectedIndex( int selectedIndex );
	
	public native void focus();
	public native void blur();
	
 	/**
 	 * Each handler exists both as a function object and as a source string.
 	 */
 	public native function getOnBlur_Fct();
 	public native void setOnBlur_Fct( function aFct );
 	public native function getOnChange_Fct();
 	public native void setOnChange_Fct( function aFct );
 	public native function getOnFocus_Fct();
 	public native void setOnFocus_Fct( function aFct );
	
	public native String getonblur();
	public native void setonblur( String onblur );
	public native String getonchange();
	public native void setonchange( String onchange );
	public native String getonfocus();
	public native void setonfocus( String onfocus );
	
	// Und jetzt kommt der Fiese Teil (die Elemente Arrays)


	public native void setoption( int index, String option, String text, boolean defaultSel, boolean sel );

	/**
	 * Argument order differs across the option methods: setoption takes the index first, while
	 * these setters take the value first and the index last.
	 */
	public native boolean getoptionDefaultSelected( int index );
  public native void setoptionDefaultSelected( boolean optionDefaultSelected, int index );

	public native boolean getoptionSelected( int index );
	public native void setoptionSelected( boolean optionSelcted, int index );
	
	public native String getoptionText( int index );
	public native void setoptionText( String optionText, int index );

	public native void setoptionValue( String optionValue, int index );
	public native String getoptionValue( int index );
}

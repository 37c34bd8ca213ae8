package valnotia.js.ne;

///	Daten eines Objekts der OptionClass
class
	OptionData
{	
	/*
   The defaultSelected property is a boolean value that indicates whether the option is selected by default.
   The value of defaultSelected is used to reset the option on a form reset triggered by a user clicking on
   a button with type="reset" .    */
	boolean			bDefaultSelected;

	/*
	The selected property is a boolean value that indicates the current state of the option. Set selected to
	true to select the option. Set selected to false to deselect the option.
	The assigned value to selected is persistent as long as the option exists for the current Web page. 
	A subsequent JavaScript command can always change the selected property for an option. 
	Also, selected is reset to the defaultSelected value when a form reset is triggered by the form or by a reset type button.
	   */
	boolean			bSelected;

	String			aOptionText;

	String			aOptionValue;


	/**
	 * A new option starts neither selected nor selected by default. Text and value stay null until
	 * assigned.
	 */
	OptionData()
	{
		bDefaultSelected = false;
		bSelected = false;
	}
}

/*
 * Label and state setters shared by the checkbox and radio-button wrappers.
 */
package valnotia.vcltoolkit;

/**
  SetStateSetLabel (VCLCheckboxClass Helper Interface)

*/

interface SetStateSetLabel {
    public abstract void setLabel( String Label );
    public abstract void setState( boolean State );
};

package valnotia.vcltoolkit;

/**************************************************************************
                 Implementierung der JNI-Funktion queryXVclComponentRef.
************************************************************************ */
class XInterfaceRef
{

	/*********************************************************************
		Einsprungspunkt fuer die Java Native Methode queryXVclComponentRef.
	-------------------------------------------------------------------- */
	static native int				queryXVclComponentRef( int obj );
};

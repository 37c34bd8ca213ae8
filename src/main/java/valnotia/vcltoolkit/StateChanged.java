/*
 * Callback receiving an item's new boolean state and an int value.
 */
package valnotia.vcltoolkit;

interface StateChanged {
    public abstract void itemStateChanged( boolean bState, int nData );
};

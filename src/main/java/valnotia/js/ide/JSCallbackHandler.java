package valnotia.js.ide;

/**
 * Callback-Handler
 */

public interface JSCallbackHandler {

    /**
     * Methode, die im Callback aufgerufen wird, AbortMsg ist die
     * auszugebende Meldung, und nDroppedTasks soviele Tasks sind verworfen
     */
    void DoCallback(int nMsg, String aAbortMsg, int nDroppedTasks);
}

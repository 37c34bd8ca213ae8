package valnotia.js.ide;

import valnotia.js.ip.Debugger;

/**
 * Message for the message loop of the <code>Ide</code>: the debugger
 * callbacks put one into the queue, the loop applies it to the window.
 */
class IdeMsg {

    int iMsgId;     // Id der Message
    Object pObj;    // Daten (String, String[] oder Vector)
    int iVal1;      // erster Wert
    int iVal2;      // zweiter Wert

    IdeMsg(Debugger dbg, int iMsgId) {
        this.iMsgId = iMsgId;
    }

    IdeMsg(Debugger dbg, int iMsgId, Object pObj) {
        this.iMsgId = iMsgId;
        this.pObj = pObj;
    }

    IdeMsg(Debugger dbg, int iMsgId, Object pObj, int iVal1) {
        this.iMsgId = iMsgId;
        this.pObj = pObj;
        this.iVal1 = iVal1;
    }

    IdeMsg(Debugger dbg, int iMsgId, int iVal1, int iVal2) {
        this.iMsgId = iMsgId;
        this.iVal1 = iVal1;
        this.iVal2 = iVal2;
    }
}

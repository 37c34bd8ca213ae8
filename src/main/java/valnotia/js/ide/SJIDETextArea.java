package valnotia.js.ide;

import java.awt.Font;
import java.awt.TextArea;

/**
 * Textfeld mit Erweiterung um die Fkt. "Text einfügen und wieder wegnehmen"
 */
class SJIDETextArea extends TextArea {

    boolean bTextReplaced;

    // Indikator, ob Text ersetzt wurde

    boolean bTextInsert;

    // Indikator, ob Text eingefügt wurde

    int nReplaceStart;

    // Startposition für Austausch

    int nReplaceEnd;

    // Endposition für Austausch

    int nInsertStart;

    // Startposition für das Einfügen

    String aReplaceStr;

    // Alter String, der weggetauscht wurde

    String aInsertStr;

    // Der eingefügte String

    SJIDETextArea(String aText, int nRows, int nCols) {
        this(aText, nRows, nCols, false);
    }

    SJIDETextArea(String aText, int nRows, int nCols, boolean bEditable) {
        super(aText, nRows, nCols);
        setFont(new Font("Courier", Font.PLAIN, 12));
        setEditable(bEditable);
        bTextReplaced = false;
    }

    SJIDETextArea(String aText) {
        super(aText);
        setFont(new Font("Courier", Font.PLAIN, 12));
        setEditable(false);
        bTextReplaced = false;
    }

    /**
     * Methode, die einen gegebenen Text an einer gegebenen Stelle einfügt, vorher
     * wird eine frühere Einfügung wieder entfernt
     */
    public void InsertText(String aInsertStr, int nInsertStart) {
        // Only one insertion is tracked at a time. The previous insertion is removed first, so
        // nInsertStart refers to the text after that removal.
        if (bTextInsert) {
            // nur entfernen, wenn vorher was eingefügt wurde
            RestoreInsertText();
        }
        this.aInsertStr  = aInsertStr;
        this.nInsertStart = nInsertStart;
        insertText(aInsertStr, this.nInsertStart);
        bTextInsert = true;
    }

    /**
     * Methode, die die Einfügungsdaten wieder entfernt
     */
    public void RestoreInsertText() {
        if (bTextInsert) {  // nur ersetzen, wenn überhaupt was einges. wurde
            // This removes exactly aInsertStr.length() characters starting at nInsertStart. It
            // assumes the text before and inside the insertion has not been edited since
            // InsertText.
            replaceText("", nInsertStart, nInsertStart +
                        aInsertStr.length() );
            bTextInsert = false;
        }
    }
}

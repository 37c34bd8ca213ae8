package valnotia.js.comp;

/**************************************************************************
LabelListElem

Maps the name of a label to the BreakContBlock that collects the BREAK and
CONTINUE jumps to that label.
**************************************************************************/

class LabelListElem {
    /** the name of the label */
    String sLabelName;

    /** the jumps to the label */
    BreakContBlock aBlock;

    /****************************************************************
    Creates a new LabelListElem.
    ****************************************************************/
    LabelListElem( String sLabelName, BreakContBlock aBlock ) {
        this.sLabelName = sLabelName;
        this.aBlock     = aBlock;
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */

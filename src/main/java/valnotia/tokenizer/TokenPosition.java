package valnotia.tokenizer;

/**************************************************************************
TokenPosition

Marks the place of a token in the source text. The exceptions of the
parser and the interpreter carry it as an optional position of an error.
**************************************************************************/

public class TokenPosition {
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */

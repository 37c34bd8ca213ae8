/*
 * Checked exception that carries an integer error code, which getError returns.
 */
package valnotia.js.base;

public class JSException
				extends Exception {
	public static final int JSE_BAD_OPERAND_FOR_ARITH_OP = 101;

	public JSException(int nError) {
		this.nError = nError;
	}

	public int getError() {
		return nError;
	}

	protected int nError;
}

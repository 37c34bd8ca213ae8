package valnotia.js.base;

/**
 * Switch for the parser's browser-compatible handling of line ends: when on, a line end before
 * some operators ends the expression, as the browsers' script engines do.
 */
public final class NetscapeHacks
{
	private static boolean bUseNetscapeHacks = true;

	public static boolean useNetscapeHacks()
	{
		return bUseNetscapeHacks;
	}
}

/*
 * Style bits passed as nStyle to VCLToolkit.createComponent; each is a single bit, so they combine
 * with OR, e.g. WA_BORDER | WA_SIZEABLE | WA_MOVEABLE gives 0x70 for dialogs.
 */
package valnotia.vcltoolkit;

public interface WinArgs {
	/**
	 * Zero sets no bit, so it serves wherever no style is wanted.
	 */
	public static final int WA_NONE = 0x00000000;
	public static final int WA_SHOW = 0x00000001;
	public static final int WA_FULLSIZE = 0x00000002;
	public static final int WA_OPTIMUMSIZE = 0x00000004;
	public static final int WA_MINSIZE = 0x00000008;
	public static final int WA_BORDER = 0x00000010;
	public static final int WA_SIZEABLE = 0x00000020;
	public static final int WA_MOVEABLE = 0x00000040;
	public static final int WA_CLOSEABLE = 0x00000080;
	public static final int WA_HSCROLL = 0x00000100;
	public static final int WA_VSCROLL = 0x00000200;
	public static final int WA_LEFT = 0x00000400;
	public static final int WA_CENTER = 0x00000800;
	public static final int WA_RIGHT = 0x00001000;
	public static final int WA_SPIN = 0x00002000;
	public static final int WA_SORT = 0x00004000;
	public static final int WA_DROPDOWN = 0x00008000;
	public static final int WA_DEFBUTTON = 0x00010000;
	public static final int WA_PASSWORD = 0x00020000;
	public static final int WA_READONLY = 0x00040000;

	/**
	 * These nine values continue the single-bit sequence, each double the one before, from
	 * 0x00080000 to 0x10000000.
	 */
	public static final int WA_OK = 0x00080000;
	public static final int WA_OK_CANCEL = 0x00100000;
	public static final int WA_YES_NO = 0x00200000;
	public static final int WA_YES_NO_CANCEL = 0x00400000;
	public static final int WA_RETRY_CANCEL = 0x00800000;
	public static final int WA_DEF_OK = 0x01000000;
	public static final int WA_DEF_CANCEL = 0x02000000;
	public static final int WA_DEF_RETRY = 0x04000000;
	public static final int WA_DEF_YES = 0x08000000;
	public static final int WA_DEF_NO = 0x10000000;

	/**
	 * WA_GROUP uses bit 30, apart from the sequence above.
	 */
	public static final int WA_GROUP =	     0x40000000;
}

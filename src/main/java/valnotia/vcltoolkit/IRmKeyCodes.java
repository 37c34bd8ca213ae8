/*
 * Defines the office key and mouse codes that KeyConvert turns into AWT values. A key code holds
 * its group in bits 8-11, which KEYGROUP_TYPE masks, and its position within the group in the low
 * byte. Modifier flags occupy bits 12-15, and mouse buttons are single bits below 0x100, so the
 * three kinds never overlap. The JAVA_*_OFF values mark where the matching AWT ranges begin.
 */
package valnotia.vcltoolkit;

/**
 * Describes the office KeyCodes.
 * As the office uses other key code identifiers this is a bridge.
 */

public interface IRmKeyCodes
{
    // Java assumes different KeyOffsets
    public static final int JAVA_NUM_OFF = 0x30;
    /**
     * Equals AWT's VK_A; the letters A to Z follow on from it, 0x41 to 0x5A.
     */
    public static final int JAVA_ALPHA_OFF = 0x41;
    /**
     * Equals AWT's VK_F1; F1 to F12 follow on from it, 0x70 to 0x7B.
     */
    public static final int JAVA_FUNC_OFF = 0x70;
    
    // This values are specific to the office
    
    public static final short KEYGROUP_NUM	= 0x0100;
    /**
     * Groups sit 0x100 apart, which leaves room for up to 256 codes in each group.
     */
    public static final short KEYGROUP_ALPHA	= 0x0200;
    public static final short KEYGROUP_FKEYS	= 0x0300;
    public static final short KEYGROUP_CURSOR	= 0x0400;
    /**
     * The misc group holds both plain keys and the command keys from SVKEY_OPEN on.
     */
    public static final short KEYGROUP_MISC	= 0x0500;
    /**
     * Masks out the group number: SVKEY_Q (0x0210) & KEYGROUP_TYPE gives 0x0200, which is
     * KEYGROUP_ALPHA.
     */
    public static final short KEYGROUP_TYPE	= 0x0F00;
    
    // Type KEYGROUP_NUM
    public static final short SVKEY_0 = KEYGROUP_NUM;
    /**
     * Each sum is an int constant expression that fits in a short, so it narrows without a cast;
     * for example SVKEY_5 = 0x0105. The range checks in KeyConvert rely on the ten digits being
     * consecutive.
     */
    public static final short SVKEY_1 = (KEYGROUP_NUM + 0x01);
    public static final short SVKEY_2 = (KEYGROUP_NUM + 0x02);
    public static final short SVKEY_3 = (KEYGROUP_NUM + 0x03);
    public static final short SVKEY_4 = (KEYGROUP_NUM + 0x04);
    public static final short SVKEY_5 = (KEYGROUP_NUM + 0x05);
    public static final short SVKEY_6 = (KEYGROUP_NUM + 0x06);
    public static final short SVKEY_7 = (KEYGROUP_NUM + 0x07);
    public static final short SVKEY_8 = (KEYGROUP_NUM + 0x08);
    public static final short SVKEY_9 = (KEYGROUP_NUM + 0x09);
	
    // Typ KEYGROUP_ALPHA
    public static final short SVKEY_A = KEYGROUP_ALPHA;
    /**
     * Letters run consecutively from 0x0200 to SVKEY_Z = 0x0219. No gap may appear here, because
     * KeyConvert maps the whole range by subtraction.
     */
    public static final short SVKEY_B = (KEYGROUP_ALPHA + 0x01);
    public static final short SVKEY_C = (KEYGROUP_ALPHA + 0x02);
    public static final short SVKEY_D = (KEYGROUP_ALPHA + 0x03);
    public static final short SVKEY_E = (KEYGROUP_ALPHA + 0x04);
    public static final short SVKEY_F = (KEYGROUP_ALPHA + 0x05);
    public static final short SVKEY_G = (KEYGROUP_ALPHA + 0x06);
    public static final short SVKEY_H = (KEYGROUP_ALPHA + 0x07);
    public static final short SVKEY_I = (KEYGROUP_ALPHA + 0x08);
    public static final short SVKEY_J = (KEYGROUP_ALPHA + 0x09);
    public static final short SVKEY_K = (KEYGROUP_ALPHA + 0x0a);
    public static final short SVKEY_L = (KEYGROUP_ALPHA + 0x0b);
    public static final short SVKEY_M = (KEYGROUP_ALPHA + 0x0c);
    public static final short SVKEY_N = (KEYGROUP_ALPHA + 0x0d);
    public static final short SVKEY_O = (KEYGROUP_ALPHA + 0x0e);
    public static final short SVKEY_P = (KEYGROUP_ALPHA + 0x0f);
    public static final short SVKEY_Q = (KEYGROUP_ALPHA + 0x10);
    public static final short SVKEY_R = (KEYGROUP_ALPHA + 0x11);
    public static final short SVKEY_S = (KEYGROUP_ALPHA + 0x12);
    public static final short SVKEY_T = (KEYGROUP_ALPHA + 0x13);
    public static final short SVKEY_U = (KEYGROUP_ALPHA + 0x14);
    public static final short SVKEY_V = (KEYGROUP_ALPHA + 0x15);
    public static final short SVKEY_W = (KEYGROUP_ALPHA + 0x16);
    public static final short SVKEY_X = (KEYGROUP_ALPHA + 0x17);
    public static final short SVKEY_Y = (KEYGROUP_ALPHA + 0x18);
    public static final short SVKEY_Z = (KEYGROUP_ALPHA + 0x19);
	
    // Typ KEYGROUP_FKEYS
    public static final short SVKEY_F1 = KEYGROUP_FKEYS;
    /**
     * F1 to F26 run from 0x0300 to 0x0319. KeyConvert maps only F1 to F12 (0x0300 to 0x030B) and
     * returns VK_UNDEFINED for F13 and above.
     */
    public static final short SVKEY_F2 = (KEYGROUP_FKEYS + 0x01);
    public static final short SVKEY_F3 = (KEYGROUP_FKEYS + 0x02);
    public static final short SVKEY_F4 = (KEYGROUP_FKEYS + 0x03);
    public static final short SVKEY_F5 = (KEYGROUP_FKEYS + 0x04);
    public static final short SVKEY_F6 = (KEYGROUP_FKEYS + 0x05);
    public static final short SVKEY_F7 = (KEYGROUP_FKEYS + 0x06);
    public static final short SVKEY_F8 = (KEYGROUP_FKEYS + 0x07);
    public static final short SVKEY_F9 = (KEYGROUP_FKEYS + 0x08);
    public static final short SVKEY_F10 = (KEYGROUP_FKEYS + 0x09);
    public static final short SVKEY_F11 = (KEYGROUP_FKEYS + 0x0a);
    public static final short SVKEY_F12 = (KEYGROUP_FKEYS + 0x0b);
    public static final short SVKEY_F13 = (KEYGROUP_FKEYS + 0x0c);
    public static final short SVKEY_F14 = (KEYGROUP_FKEYS + 0x0d);
    public static final short SVKEY_F15 = (KEYGROUP_FKEYS + 0x0e);
    public static final short SVKEY_F16 = (KEYGROUP_FKEYS + 0x0f);
    public static final short SVKEY_F17 = (KEYGROUP_FKEYS + 0x10);
    public static final short SVKEY_F18 = (KEYGROUP_FKEYS + 0x11);
    public static final short SVKEY_F19 = (KEYGROUP_FKEYS + 0x12);
    public static final short SVKEY_F20 = (KEYGROUP_FKEYS + 0x13);
    public static final short SVKEY_F21 = (KEYGROUP_FKEYS + 0x14);
    public static final short SVKEY_F22 = (KEYGROUP_FKEYS + 0x15);
    public static final short SVKEY_F23 = (KEYGROUP_FKEYS + 0x16);
    public static final short SVKEY_F24 = (KEYGROUP_FKEYS + 0x17);
    public static final short SVKEY_F25 = (KEYGROUP_FKEYS + 0x18);
    public static final short SVKEY_F26 = (KEYGROUP_FKEYS + 0x19);
	
    // Typ KEYGROUP_CURSOR
    public static final short SVKEY_DOWN = KEYGROUP_CURSOR;
    /**
     * Cursor keys run from 0x0400 to SVKEY_PAGEDOWN = 0x0407, and KeyConvert matches each one by
     * its own case.
     */
    public static final short SVKEY_UP = (KEYGROUP_CURSOR + 0x01);
    public static final short SVKEY_LEFT = (KEYGROUP_CURSOR + 0x02);
    public static final short SVKEY_RIGHT = (KEYGROUP_CURSOR + 0x03);
    public static final short SVKEY_HOME = (KEYGROUP_CURSOR + 0x04);
    public static final short SVKEY_END = (KEYGROUP_CURSOR + 0x05);
    public static final short SVKEY_PAGEUP = (KEYGROUP_CURSOR + 0x06);
    public static final short SVKEY_PAGEDOWN = (KEYGROUP_CURSOR + 0x07);
	
    // Typ KEYGROUP_MISC
    public static final short SVKEY_RETURN = KEYGROUP_MISC;
    /**
     * Misc keys count up from SVKEY_RETURN = 0x0500, so SVKEY_EQUAL is 0x050F.
     */
    public static final short SVKEY_ESCAPE = (KEYGROUP_MISC + 0x01);
    public static final short SVKEY_TAB = (KEYGROUP_MISC + 0x02);
    public static final short SVKEY_BACKSPACE = (KEYGROUP_MISC + 0x03);
    public static final short SVKEY_SPACE = (KEYGROUP_MISC + 0x04);
    public static final short SVKEY_INSERT = (KEYGROUP_MISC + 0x05);
    public static final short SVKEY_DELETE = (KEYGROUP_MISC + 0x06);
    public static final short SVKEY_ADD = (KEYGROUP_MISC + 0x07);
    public static final short SVKEY_SUBTRACT = (KEYGROUP_MISC + 0x08);
    public static final short SVKEY_MULTIPLY = (KEYGROUP_MISC + 0x09);
    public static final short SVKEY_DIVIDE = (KEYGROUP_MISC + 0x0a);
    public static final short SVKEY_POINT = (KEYGROUP_MISC + 0x0b);
    public static final short SVKEY_COMMA = (KEYGROUP_MISC + 0x0c);
    public static final short SVKEY_LESS = (KEYGROUP_MISC + 0x0d);
    public static final short SVKEY_GREATER = (KEYGROUP_MISC + 0x0e);
    public static final short SVKEY_EQUAL = (KEYGROUP_MISC + 0x0f);
	
    /**
     * Command keys continue the same group from 0x0510 to SVKEY_HELP = 0x051A; KeyConvert returns
     * VK_UNDEFINED for all of them except SVKEY_HELP.
     */
    public static final short SVKEY_OPEN = (KEYGROUP_MISC + 0x10);
    public static final short SVKEY_CUT = (KEYGROUP_MISC + 0x11);
    public static final short SVKEY_COPY = (KEYGROUP_MISC + 0x12);
    public static final short SVKEY_PASTE = (KEYGROUP_MISC + 0x13);
    public static final short SVKEY_UNDO = (KEYGROUP_MISC + 0x14);
    public static final short SVKEY_REPEAT = (KEYGROUP_MISC + 0x15);
    public static final short SVKEY_FIND = (KEYGROUP_MISC + 0x16);
    public static final short SVKEY_PROPERTIES = (KEYGROUP_MISC + 0x17);
    public static final short SVKEY_FRONT = (KEYGROUP_MISC + 0x18);
    public static final short SVKEY_CONTEXTMENU = (KEYGROUP_MISC + 0x19);
    public static final short SVKEY_HELP = (KEYGROUP_MISC + 0x1a);

    // Modifier         	
    public static final short KEY_SHIFT 	= 0x1000;
    /**
     * Each modifier flag is a single bit, so flags can be ORed together: KEY_SHIFT | KEY_MOD1 =
     * 0x3000.
     */
    public static final short KEY_MOD1      = 0x2000;
    public static final short KEY_MOD2      = 0x4000;
    /**
     * Declared as int because 0xF000 = 61440 exceeds Short.MAX_VALUE (32767) and would not fit in
     * a short; it masks all four modifier bits at once.
     */
    public static final int KEY_MODTYPE 	= 0xF000;

    // Maus buttons
    public static final short MOUSE_LEFT		= 0x1;
    /**
     * Each button is its own bit, so 0x1 | 0x4 holds both left and right in one value.
     */
    public static final short MOUSE_MIDDLE	= 0x2;
    public static final short MOUSE_RIGHT	= 0x4;
}

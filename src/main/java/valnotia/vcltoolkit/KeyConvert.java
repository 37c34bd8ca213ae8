/*
 * Translates office key codes and modifier flags from IRmKeyCodes into AWT key codes, button masks
 * and modifier masks. It uses only static methods and keeps no toolkit state.
 */
package valnotia.vcltoolkit;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/** This class is not part of the Toolkit interface and does not need the
 *  VCL Toolkit to be initialized.
 */

public class KeyConvert implements IRmKeyCodes
{
    /**
     * Digits, letters and F1 to F12 are consecutive in both schemes, so they map by offset. For
     * example, SVKEY_7 (0x0107) - 0x0100 + 0x30 = 0x37 = VK_7, and SVKEY_C (0x0202) gives 0x43 =
     * VK_C. Every other code falls through to the switch.
     */
    public static final int svToJavaKeyCode( int svCode ){
	if ( (svCode >= SVKEY_0) && (svCode <= SVKEY_9) )
	    return svCode - SVKEY_0 + JAVA_NUM_OFF;
	else if ( (svCode >= SVKEY_A) && (svCode <= SVKEY_Z) )
	    return svCode - SVKEY_A + JAVA_ALPHA_OFF;
	else if ( (svCode >= SVKEY_F1) && (svCode <= SVKEY_F12) )
	    return svCode - SVKEY_F1 + JAVA_FUNC_OFF;

	// Mouse button codes also pass through this method, and they return InputEvent button masks
	// rather than key codes.
	switch( svCode ){
	case MOUSE_LEFT: return InputEvent.BUTTON1_MASK;
	case MOUSE_MIDDLE: return InputEvent.BUTTON2_MASK;
	case MOUSE_RIGHT: return InputEvent.BUTTON3_MASK;

	case SVKEY_DOWN: return KeyEvent.VK_DOWN;
	case SVKEY_UP: return KeyEvent.VK_UP;
	case SVKEY_LEFT: return KeyEvent.VK_LEFT;
	case SVKEY_RIGHT: return KeyEvent.VK_RIGHT;
	case SVKEY_HOME: return KeyEvent.VK_HOME;
	case SVKEY_END: return KeyEvent.VK_END;
	case SVKEY_PAGEUP: return KeyEvent.VK_PAGE_UP;
	case SVKEY_PAGEDOWN: return KeyEvent.VK_PAGE_DOWN;
	case SVKEY_RETURN: return KeyEvent.VK_ENTER;
	case SVKEY_ESCAPE: return KeyEvent.VK_ESCAPE;
	case SVKEY_TAB: return KeyEvent.VK_TAB;
	case SVKEY_BACKSPACE: return KeyEvent.VK_BACK_SPACE;
	case SVKEY_SPACE: return KeyEvent.VK_SPACE;
	case SVKEY_INSERT: return KeyEvent.VK_INSERT;
	case SVKEY_DELETE: return KeyEvent.VK_DELETE;
	case SVKEY_ADD: return KeyEvent.VK_ADD;
	case SVKEY_SUBTRACT: return KeyEvent.VK_SUBTRACT;
	case SVKEY_MULTIPLY: return KeyEvent.VK_MULTIPLY;
	case SVKEY_DIVIDE: return KeyEvent.VK_DIVIDE;
	case SVKEY_POINT: return KeyEvent.VK_DECIMAL;
	case SVKEY_COMMA: return KeyEvent.VK_COMMA;
	case SVKEY_LESS: return 60;
	case SVKEY_GREATER: return 62;
	case SVKEY_EQUAL: return KeyEvent.VK_EQUALS;
        case SVKEY_HELP: return KeyEvent.VK_HELP;	

	// These command keys all return VK_UNDEFINED, as do F13 to F26 and any code not listed,
	// through the default branch.
	case SVKEY_OPEN: return KeyEvent.VK_UNDEFINED; 
	case SVKEY_CUT: return KeyEvent.VK_UNDEFINED; 
	case SVKEY_COPY: return KeyEvent.VK_UNDEFINED; 
	case SVKEY_PASTE: return KeyEvent.VK_UNDEFINED; 
	case SVKEY_UNDO: return KeyEvent.VK_UNDEFINED; 
	case SVKEY_REPEAT: return KeyEvent.VK_UNDEFINED; 
	case SVKEY_FIND: return KeyEvent.VK_UNDEFINED; 
	case SVKEY_PROPERTIES: return KeyEvent.VK_UNDEFINED; 
	case SVKEY_FRONT: return KeyEvent.VK_UNDEFINED; 
	case SVKEY_CONTEXTMENU: return KeyEvent.VK_UNDEFINED; 
	
	// A bare modifier code maps to its own key. A code that carries modifier bits, such as SVKEY_C
	// | KEY_SHIFT = 0x1202, matches no range or case and yields VK_UNDEFINED. Those bits go
	// through svToJavaModifiers instead.
	case KEY_SHIFT: return KeyEvent.VK_SHIFT;
	case KEY_MOD1: return KeyEvent.VK_CONTROL;
	case KEY_MOD2: return KeyEvent.VK_META;

	default: 
	    return KeyEvent.VK_UNDEFINED;
	}
    }
    /**
     * Tests each modifier bit separately and ORs in the matching mask, so 0x3000 gives SHIFT_MASK
     * | CTRL_MASK. Other bits are ignored, and an input of 0 gives 0.
     */
    public static int svToJavaModifiers( int svModifiers ){
	int modifiers = 0;
	if( (svModifiers & KEY_SHIFT) != 0 ){
	    modifiers |= InputEvent.SHIFT_MASK;
	}
	if( (svModifiers & KEY_MOD1) != 0 ){
	    modifiers |= InputEvent.CTRL_MASK;
	}
	if( (svModifiers & KEY_MOD2) != 0 ){
	    modifiers |= InputEvent.META_MASK;
	}
	return modifiers;
    }
}

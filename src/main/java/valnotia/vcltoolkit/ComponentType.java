package valnotia.vcltoolkit;

/** This class provides the constants to identify the VCL types
 */

public interface ComponentType {
    /**
     * Consecutive values from zero, each naming one VCL component kind.
     */
    public static final int TOPWINDOW = 0;
    public static final int CONTAINER = 1;
    public static final int SIMPLE = 2;
}

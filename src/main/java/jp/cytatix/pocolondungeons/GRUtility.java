/*
 * Turns the integer from native code into a BuildMode; an unknown value maps to NONE.
 */
package jp.cytatix.pocolondungeons;

public class GRUtility {
    
    public enum BuildMode {
        NONE(-1),
        DEBUG(0),
        TEST(1),
        STAGING(2),
        RELEASE(3);
    	
        private final int value;
        private BuildMode(int val) {value = val;}
        public int getInt() {return value;}
        
        /**
         * Linear scan over the constants; for example, 3 gives RELEASE and 7 gives NONE.
         */
        public static BuildMode valueOf(int val) {
            for(BuildMode mode : BuildMode.values()) {
                if (mode.getInt() == val) {
                    return mode;
                }
            }
            return NONE;
        }
    }

    // buildmodeの取得
    public static BuildMode getBuildMode() {
        return BuildMode.valueOf(getBuildModeJNI());
    }
    
    public static boolean isBuildModeDebugTest() {
    	BuildMode mode = getBuildMode();
    	return (mode == BuildMode.DEBUG || mode == BuildMode.TEST);
    }
    
    /**
     * Calling this before its native library is loaded throws UnsatisfiedLinkError.
     */
    private static native int getBuildModeJNI();
}

package theme;

/**
 * The app's theme settings.
 */
public class ThemeConfig {

    /** Follow the system's dark setting, or always day, or always night. */
    public enum DayNightMode {
        /**
         * The order sets each constant's ordinal(), so reordering changes any value that was kept
         * by ordinal.
         */
        FOLLOW_SYS, DAYLIGHT, DARK
    }
}

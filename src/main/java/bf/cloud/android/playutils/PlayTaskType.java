/*
 * Two task kinds, on-demand and live, each carrying an int code for conversion to and from plain
 * integers.
 */
package bf.cloud.android.playutils;

public enum PlayTaskType {
    /**
     * Stored values are 1 and 2; valueOf(int) maps them back, so valueOf(x.value()) returns x.
     */
    VOD(1), LIVE(2);

    private int mValue = 0;

    private PlayTaskType(int value) {
        mValue = value;
    }

    /**
     * Any code other than 1 or 2, including 0, returns null.
     */
    public static PlayTaskType valueOf(int value) {
        switch (value) {
            case 1:
                return VOD;
            case 2:
                return LIVE;
            default:
                return null;
        }
    }

    public final int value() {
        return mValue;
    }

    public final String toString() {
        // Switches on the constant itself, so unlike DecodeMode it does not go back through the
        // int code.
        switch (this) {
            case VOD:
                return "VOD";
            case LIVE:
                return "LIVE";
            default:
                return "unknown";
        }
    }
}

package bf.cloud.android.playutils;

public enum PlayTaskType {
    /**
     * Stored values are 1 and 2, but valueOf(int) maps 0 and 1, so valueOf(x.value()) does not
     * return x: VOD's 1 gives LIVE, LIVE's 2 gives null.
     */
    VOD(1), LIVE(2);

    private int mValue = 0;

    private PlayTaskType(int value) {
        mValue = value;
    }

    /**
     * Other codes return null.
     */
    public static PlayTaskType valueOf(int value) {
        switch (value) {
            case 0:
                return VOD;
            case 1:
                return LIVE;
            default:
                return null;
        }
    }

    public final int value() {
        return mValue;
    }

    public final String toString() {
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

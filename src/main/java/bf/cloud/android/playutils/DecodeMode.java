/*
 * Enum of the three decode modes, each tied to the int code 0, 1 or 2, which value() returns and
 * valueOf(int) maps back, giving null for any other code such as 3 or -1.
 */
package bf.cloud.android.playutils;

/**
 * Video decode mode
 */
public enum DecodeMode {
    HARD(0), SOFT(1), MEDIAPLYAER(2);

    private int mValue = 0;

    private DecodeMode(int value) {
        mValue = value;
    }

    public static DecodeMode valueOf(int value) {
        switch (value) {
            case 0:
                return HARD;
            case 1:
                return SOFT;
            case 2:
                return MEDIAPLYAER;
            default:
                return null;
        }
    }

    public final int value() {
        return mValue;
    }

    public final String toString() {
        // Goes through valueOf(mValue), which for the three stored codes returns the constant
        // itself, so the default branch is not reached.
        switch (valueOf(mValue)) {
            case HARD:
                return "HARD";
            case SOFT:
                return "SOFT";
            case MEDIAPLYAER:
                return "MEDIAPLYAER";
            default:
                return "unknown";
        }
    }
}

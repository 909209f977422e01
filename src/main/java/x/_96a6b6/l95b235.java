package x._96a6b6;

/**
 * Stand-in for the hidden-string table, which is absent: every index gives a token naming it,
 * such as "l95b235#48", and no token is given text anywhere.
 */
public final class l95b235 {
    private l95b235() {
    }

    public static String get(int index) {
        return "l95b235#" + index;
    }
}

/*
 * A server version as numeric major, minor and patch parts plus the source text in raw, ordered
 * field by field with raw ignored. UNKNOWN, which is 0.0.0, marks a version that could not be
 * detected.
 */
package pl.valretec.rewardstreak.platform;

public record ServerVersion(int major, int minor, int patch, String raw) implements Comparable<ServerVersion> {
    public static final ServerVersion UNKNOWN = new ServerVersion(0, 0, 0, "unknown");

    /**
     * Any major above 0 counts as known, so a parsed 0.x version is also treated as unknown.
     */
    public boolean isKnown() {
        return major > 0;
    }

    /**
     * Builds a temporary version for the comparison. For example, 1.21.4 isAtLeast(1, 21, 0) is
     * true and isAtMost(1, 21, 3) is false.
     */
    public boolean isAtLeast(int major, int minor, int patch) {
        return compareTo(new ServerVersion(major, minor, patch, "")) >= 0;
    }

    public boolean isAtMost(int major, int minor, int patch) {
        return compareTo(new ServerVersion(major, minor, patch, "")) <= 0;
    }

    @Override
    public int compareTo(ServerVersion other) {
        int byMajor = Integer.compare(major, other.major);
        if (byMajor != 0) {
            return byMajor;
        }
        int byMinor = Integer.compare(minor, other.minor);
        if (byMinor != 0) {
            return byMinor;
        }
        return Integer.compare(patch, other.patch);
    }

    /**
     * A known version prints in normalized form, so "1.21" parsed from text shows as 1.21.0; an
     * unknown one prints raw.
     */
    public String displayName() {
        return isKnown() ? major + "." + minor + "." + patch : raw;
    }
}

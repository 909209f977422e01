/*
 * Reads the server's Bukkit version string into a ServerVersion, falling back to UNKNOWN when no
 * version number can be found.
 */
package pl.valretec.rewardstreak.platform;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;

public final class ServerVersionDetector {
    /**
     * find() takes the first match anywhere in the string, so "1.21.4-R0.1-SNAPSHOT" gives 1.21.4;
     * the patch part is optional.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    public ServerVersion detect(Server server) {
        return parse(server.getBukkitVersion()).orElse(ServerVersion.UNKNOWN);
    }

    public Optional<ServerVersion> parse(String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        Matcher matcher = VERSION_PATTERN.matcher(raw);
        if (!matcher.find()) {
            return Optional.empty();
        }
        int major = Integer.parseInt(matcher.group(1));
        int minor = Integer.parseInt(matcher.group(2));
        // A missing patch becomes 0, so "1.21-R0.1" gives 1.21.0. A digit run too large for an int
        // makes parseInt throw NumberFormatException.
        int patch = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3));
        return Optional.of(new ServerVersion(major, minor, patch, raw));
    }
}

package pl.valretec.rewardstreak.platform;

import java.util.logging.Logger;

import org.bukkit.Bukkit;

/**
 * Logs the server and Java the plugin starts on, in one line, before anything else runs.
 */
public final class RuntimeConsoleProbe {

    public void print(Logger logger) {
        logger.info("Running on " + Bukkit.getName() + " " + Bukkit.getVersion() + " with Java "
                + System.getProperty("java.version"));
    }
}

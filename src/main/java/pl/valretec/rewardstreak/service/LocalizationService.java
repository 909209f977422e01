/*
 * Turns message keys from the messages configuration into Adventure components: the raw text is
 * looked up, %name% placeholders are filled in and the result is parsed as MiniMessage. The
 * configuration is read at construction and again on reload, so edited messages show only after
 * reload.
 */
package pl.valretec.rewardstreak.service;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

import pl.valretec.rewardstreak.config.ConfigManager;

public final class LocalizationService {
    private final ConfigManager configManager;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private FileConfiguration messages;

    public LocalizationService(ConfigManager configManager) {
        this.configManager = configManager;
        reload();
    }

    public void reload() {
        messages = configManager.messages();
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(render(key, placeholders));
    }

    public Component render(String key, Map<String, String> placeholders) {
        String raw = messages.getString(key);
        if (raw == null) {
            // A missing key renders as a red notice naming the key instead of failing.
            raw = "<red>Missing message: " + key;
        }
        return renderRaw(raw, placeholders);
    }

    public Component renderRaw(String raw, Map<String, String> placeholders) {
        return miniMessage.deserialize(applyPlaceholders(raw, placeholders));
    }

    public String plain(String key, Map<String, String> placeholders) {
        return PlainTextComponentSerializer.plainText().serialize(render(key, placeholders));
    }

    public String raw(String key) {
        // Unlike render, a missing key returns the key itself.
        return messages.getString(key, key);
    }

    /**
     * Plain text replacement of %key% tokens, done before MiniMessage parsing, e.g. "Day %streak%"
     * with streak=5 gives "Day 5"; entries whose token is absent change nothing.
     */
    public String applyPlaceholders(String input, Map<String, String> placeholders) {
        String result = input;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            result = result.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return result;
    }
}

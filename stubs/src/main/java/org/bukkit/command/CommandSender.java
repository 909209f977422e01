// Stand-in for Bukkit's CommandSender: an Adventure Audience whose messages reach the console
// output as "[name] text". The console holds every permission, as do operators.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;

public class CommandSender implements Audience {
    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return true;
    }

    /** The stand-in has no permission plug-in: only operators and the console hold permissions. */
    public boolean hasPermission(String permission) {
        return isOp();
    }

    @Override
    public void sendMessage(Component message) {
        print("", message);
    }

    /** Prints "[name channel] text" with the component as plain text. */
    protected void print(String channel, Component text) {
        Bukkit.getServer().print("[" + name + channel + "] " + PlainTextComponentSerializer.plainText().serialize(text));
    }
}

// The stand-in server program: stands in for a Paper 1.21 server. Run in a server folder, it loads
// each jar in plugins/ by its plugin.yml, counts PlaceholderAPI as installed, enables the plug-ins
// and reads console lines (listed in the README) until "stop" or the end of input. Tests start it
// in-process and drive it the same way.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import io.papermc.paper.plugin.configuration.PluginMeta;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {
    private final File root;
    private final Server server;
    private boolean stopped;

    public StandInServer(File root, PrintStream out, String bukkitVersion) {
        this.root = root;
        this.server = new Server(out, bukkitVersion);
        // PlaceholderAPI counts as installed without any jar: an empty plug-in whose enable and
        // disable do nothing, listed ahead of every loaded plug-in.
        JavaPlugin placeholderApi = new JavaPlugin() {
        };
        placeholderApi.init(server, new PluginMeta("PlaceholderAPI", "stand-in"), new File(root, "plugins/PlaceholderAPI"));
        server.getPluginManager().addPlugin(placeholderApi);
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException, InterruptedException {
        StandInServer host = new StandInServer(new File("."), System.out,
                System.getProperty("standin.version", "1.21.4-R0.1-SNAPSHOT"));
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                host.load(jar);
            }
        }
        host.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && host.execute(line)) {
            // Each line has run when execute returns.
        }
        host.stop();
    }

    public Server server() {
        return server;
    }

    /**
     * Loads a plug-in jar, or a folder of classes, by its plugin.yml: main, name, version and
     * commands. The plug-in's data folder is plugins/NAME/.
     */
    public JavaPlugin load(File source) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IOException(source + " has no plugin.yml");
        }
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(descriptionFile.openStream(), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, new PluginMeta(name, description.getString("version")), new File(root, "plugins/" + name));
        ConfigurationSection commands = description.getConfigurationSection("commands");
        for (String command : commands == null ? List.<String>of() : commands.getKeys(false)) {
            server.addCommand(new PluginCommand(command, plugin));
        }
        server.getPluginManager().addPlugin(plugin);
        server.log(Level.INFO, "Loaded " + name + " v" + description.getString("version"));
        return plugin;
    }

    public void start() {
        server.log(Level.INFO, "Starting " + server.getName() + " for " + server.getBukkitVersion());
        // Plug-ins are enabled in the order they were added: PlaceholderAPI first, then the jars
        // sorted by file name. Unlike a Paper server, depend and softdepend in plugin.yml are
        // never read.
        server.runOnMain(() -> server.getPluginManager().getPlugins().forEach(server.getPluginManager()::enablePlugin));
        server.log(Level.INFO, "Done");
    }

    /** Disables the plug-ins and ends the main thread; a second call does nothing. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            server.shutdown();
        }
    }

    /** Runs one console line and returns once it has run; false after "stop". */
    public boolean execute(String line) throws InterruptedException {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "" -> {
            }
            case "stop" -> {
                stop();
                return false;
            }
            case "wait" -> server.waitTicks(Long.parseLong(words[1]));
            default -> server.runOnMain(() -> handle(line, words));
        }
        return true;
    }

    private void handle(String line, String[] words) {
        switch (words[0]) {
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(words[1]);
            case "op" -> server.op(words[1]);
            case "as" -> command(player(words[1]), words[2]);
            case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
            case "close" -> player(words[1]).closeInventory();
            case "tab" -> tab(words[1].equals("console") ? server.getConsoleSender() : player(words[1]), words[2]);
            case "show" -> show(player(words[1]));
            case "papi" -> server.print("[papi] " + PlaceholderAPI.setPlaceholders(Bukkit.getPlayerExact(words[1]), words[2]));
            default -> command(server.getConsoleSender(), line);
        }
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("No player online named " + name);
        }
        return player;
    }

    private void command(CommandSender sender, String commandLine) {
        if (!server.dispatchCommand(sender, commandLine)) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
        }
    }

    /** A click no listener cancels takes the stack out of the menu into the player's inventory. */
    private void click(Player player, int slot) {
        Inventory top = player.getOpenInventory().getTopInventory();
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), player, slot);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && top.getItem(slot) != null) {
            player.getInventory().addItem(top.getItem(slot));
            top.clear(slot);
        }
    }

    private void tab(CommandSender sender, String partialLine) {
        String[] words = partialLine.split(" ", -1);
        PluginCommand command = server.getPluginCommand(words[0]);
        List<String> completions = command == null || command.getTabCompleter() == null ? null
                : command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        // A completer that returns null prints an empty list here, whereas Bukkit falls back to
        // the names of online players.
        server.print("[tab] " + (completions == null ? "" : String.join(", ", completions)));
    }

    private void show(Player player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        server.print("[show " + player.getName() + "] open: " + plain(top.getTitle()) + " (" + top.getSize() + " slots)");
        printSlots(top);
        server.print("[show " + player.getName() + "] inventory:");
        printSlots(player.getInventory());
        server.print("[show " + player.getName() + "] level " + player.getLevel() + ", experience " + player.getTotalExperience());
    }

    private void printSlots(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            StringBuilder text = new StringBuilder("  " + slot + ": " + item.getType() + " x" + item.getAmount());
            if (meta.displayName() != null) {
                text.append(" name=").append(plain(meta.displayName()));
            }
            if (meta.lore() != null) {
                text.append(" lore=").append(meta.lore().stream().map(StandInServer::plain).toList());
            }
            if (meta.getCustomModelData() != null) {
                text.append(" model=").append(meta.getCustomModelData());
            }
            server.print(text.toString());
        }
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}

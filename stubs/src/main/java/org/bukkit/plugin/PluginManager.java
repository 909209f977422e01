// Stand-in for Bukkit's PluginManager: the loaded plug-ins, which of them are enabled, and the
// @EventHandler methods of registered listeners, called for each event of their parameter type.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final Set<JavaPlugin> enabled = ConcurrentHashMap.newKeySet();
    private final List<Map.Entry<Listener, Method>> handlers = new CopyOnWriteArrayList<>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.add(plugin);
    }

    public List<JavaPlugin> getPlugins() {
        return List.copyOf(plugins);
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getPluginMeta().getName().equals(name)).findFirst().orElse(null);
    }

    public boolean isPluginEnabled(JavaPlugin plugin) {
        return enabled.contains(plugin);
    }

    /** Marks the plug-in enabled before onEnable, which may disable it again. */
    public void enablePlugin(JavaPlugin plugin) {
        if (enabled.add(plugin)) {
            plugin.getLogger().info("Enabling " + plugin.getPluginMeta().getName() + " v" + plugin.getPluginMeta().getVersion());
            plugin.onEnable();
        }
    }

    /** Calls onDisable once per enable; disabling a disabled plug-in does nothing. */
    public void disablePlugin(JavaPlugin plugin) {
        if (enabled.remove(plugin)) {
            plugin.getLogger().info("Disabling " + plugin.getPluginMeta().getName() + " v" + plugin.getPluginMeta().getVersion());
            plugin.onDisable();
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    public void unregisterEvents(Listener listener) {
        handlers.removeIf(handler -> handler.getKey() == listener);
    }

    /** A handler that throws is logged and the others still run. */
    public void callEvent(Event event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (IllegalAccessException | InvocationTargetException failure) {
                    Bukkit.getServer().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + ": "
                            + (failure.getCause() == null ? failure : failure.getCause()));
                }
            }
        }
    }
}

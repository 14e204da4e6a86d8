// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private static final Map<Class<?>, JavaPlugin> plugins = new HashMap<>();
    private final String name = resource("plugin.yml").get("name").toString();
    private final File config = new File("plugins/" + name, "config.yml");
    private Server server;
    private Map<String, Object> values;

    { plugins.put(getClass(), this); }

    public static Map<String, Object> resource(String file) {
        return new Yaml().load(JavaPlugin.class.getResourceAsStream("/" + file));
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> type) { return type.cast(plugins.get(type)); }

    public void enable(Server server) {
        this.server = server;
        onEnable();
    }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() { return server; }

    public Logger getLogger() { return Logger.getLogger(name); }

    public JavaPlugin getDescription() { return this; }

    public String getName() { return name; }

    public void saveDefaultConfig() {
        config.getParentFile().mkdirs();
        try {
            if (!config.exists()) {
                Files.copy(JavaPlugin.class.getResourceAsStream("/config.yml"), config.toPath());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Gives a plain map and throws if the file is missing, while Bukkit gives a FileConfiguration
     * with the jar's config.yml as defaults.
     */
    public Map<String, Object> getConfig() throws IOException {
        return values != null ? values : (values = new Yaml().load(Files.readString(config.toPath())));
    }
}

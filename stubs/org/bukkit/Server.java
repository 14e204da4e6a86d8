// Stand-in for the Bukkit server, the host program.
package org.bukkit;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.*;
import java.util.concurrent.*;
import net.ess3.api.events.UserBalanceUpdateEvent;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private final Map<String, Object> plugins = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<UUID, String> players = new ConcurrentHashMap<>();

    public Server(boolean vault) {
        if (vault) {
            plugins.put("Vault", new net.milkbowl.vault.economy.Economy() {}); // Vault, as its Economy service
        }
    }

    /**
     * Bukkit returns a separate PluginManager here; this stub returns the server itself, as
     * getServicesManager does.
     */
    public Server getPluginManager() { return this; }

    public Server getServicesManager() { return this; }

    public Object getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    /**
     * Unlike Bukkit, which unregisters only this plugin's listeners, this clears every registered
     * listener.
     */
    public void disablePlugin(JavaPlugin plugin) {
        if (plugins.remove(plugin.getName()) != null) {
            listeners.clear();
            plugin.onDisable();
        }
    }

    /**
     * The requested service is ignored: whenever Vault is present, its object is cast to that
     * class, whereas Bukkit returns the provider registered for that class or null.
     */
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return plugins.containsKey("Vault") ? new RegisteredServiceProvider<>(service.cast(plugins.get("Vault"))) : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) { return new Player(id, players.get(id)); }

    public Player join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        players.put(id, name);
        return new Player(id, name);
    }

    public JavaPlugin enable() throws Exception {
        Object main = JavaPlugin.resource("plugin.yml").get("main");
        JavaPlugin plugin = (JavaPlugin) Class.forName(main.toString()).getConstructor().newInstance();
        plugins.put(plugin.getName(), plugin);
        plugin.enable(this);
        return plugin;
    }

    public void console(String line) throws Exception {
        String[] words = line.split(" ");
        Player player = join(words[1]);
        BigDecimal balance = new BigDecimal(words[2]);
        com.earth2me.essentials.api.Economy.setMoney(player.getUniqueId(), balance);
        Object event = new UserBalanceUpdateEvent(player, balance, UserBalanceUpdateEvent.Cause.valueOf(words[0]));
        for (Listener listener : List.copyOf(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    // The start: console lines "CAUSE player balance" until "stop".
    public static void main(String[] args) throws Exception {
        Server server = new Server(true);
        JavaPlugin plugin = server.enable();
        Scanner console = new Scanner(System.in);
        for (String line; console.hasNextLine() && !(line = console.nextLine()).equals("stop"); ) {
            server.console(line);
        }
        server.disablePlugin(plugin);
    }
}

/*
 * Keeps player balances in step across servers over MQTT. On enable it registers the balance
 * listener, writes the default config, requires a Vault economy provider, and connects an MQTT
 * client built from the config's host, port and server id. It then installs a message callback and
 * subscribes to the configured topic. Payloads from other client ids set the named player's
 * Essentials balance. The client is held statically so the listener can publish through it.
 */
package hu.melderix.MQTTEconomy;

import hu.melderix.MQTTEconomy.events.EconomyChangeEvent;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class MQTTEconomy extends JavaPlugin {

    Logger logger = this.getLogger();
    private static Economy econ = null;

    /**
     * Shared with EconomyChangeEvent; its client id also prefixes outgoing payloads so
     * messageArrived can recognise this server's own messages.
     */
    private static MqttClient client;

    @Override
    public void onEnable() {
        logger.info("Starting MQTT Economy...");

        getServer().getPluginManager().registerEvents(new EconomyChangeEvent(), this);

        // Writes the bundled config only if none exists yet, so the host, port, server and topic
        // reads below find values.
        saveDefaultConfig();

        if (!setupEconomy() ) {
            getLogger().severe(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        try {
            client = new MqttClient("tcp://" + getConfig().get("host") + ":" + Integer.parseInt(getConfig().get("port").toString()),
                    getConfig().get("server").toString(),
                    new MemoryPersistence());
            client.connect();
        } catch (Exception e) {
            logger.info("Failed to connect to MQTT host.");
            getServer().getPluginManager().disablePlugin(getPlugin());
            return;
        }

        logger.info("Starting EconomySyncThread...");
        // The callback is installed before subscribing, so every message delivered on the topic
        // already has a handler.
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {

            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                String msg = new String(message.getPayload(), StandardCharsets.UTF_8);

                // Payload is "clientId:uuid:balance"; messages published by this server are ignored
                if(!msg.startsWith(client.getClientId() + ":")) {
                    try{
                        // For "srvA:<uuid>:12.50" the parts are "srvA", the UUID and "12.50"; a
                        // missing field, a bad UUID or a non-numeric balance throws and is logged
                        // as an invalid payload.
                        String[] parts = msg.split(":");
                        UUID uuid = UUID.fromString(parts[1]);
                        OfflinePlayer p = getServer().getOfflinePlayer(uuid);
                        // The balance is written through the Essentials API with the exact
                        // received value, overwriting rather than adding.
                        com.earth2me.essentials.api.Economy.setMoney(uuid, new BigDecimal(parts[2]));
                        logger.info(p.getName() + "'s balance was set to " + parts[2] + " by " + parts[0]);
                    } catch (Exception e) {
                        logger.info("Invalid payload: \"" + msg +"\"");
                    }
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });
        try {
            // Subscribes at QoS 1, the same level the listener publishes at.
            client.subscribe(getConfig().get("topic").toString(), 1);
        } catch (Exception e) {
            logger.info("Couldn't subscribe to topic.");
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        try {
            client.disconnect();
        } catch (Exception e) {
            logger.info("Failed to disconnect from MQTT host.");
        }
    }

    public static MqttClient getMQTTClient() {
        return client;
    }

    public static MQTTEconomy getPlugin() {
        // Returns the loaded plugin instance, so static callers such as the listener can reach the
        // config, logger and plugin manager.
        return getPlugin(MQTTEconomy.class);
    }
    /**
     * Succeeds only when the Vault plugin is loaded and a registered Economy provider exists.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    public static Economy getEconomy() {
        return econ;
    }
}

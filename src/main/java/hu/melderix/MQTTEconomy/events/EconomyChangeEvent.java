/*
 * Publishes a player's new balance when Essentials reports a balance change from a sell, eco or
 * pay command. It sends "clientId:uuid:balance" to the configured topic using the plugin's shared
 * MQTT client. Other servers' callbacks apply it, and this server's callback skips it because of
 * its own client id.
 */
package hu.melderix.MQTTEconomy.events;

import hu.melderix.MQTTEconomy.MQTTEconomy;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import net.ess3.api.events.UserBalanceUpdateEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class EconomyChangeEvent implements Listener {

    @EventHandler
    public void onBalanceUpdate(UserBalanceUpdateEvent e) {

        Player player = e.getPlayer();
        BigDecimal newBalance = e.getNewBalance();

        // Only these three causes are sent; every other cause falls through to default and nothing
        // is published.
        switch (e.getCause()) {
            case COMMAND_SELL:
            case COMMAND_ECO:
            case COMMAND_PAY: {
                // The result looks like "srvA:<uuid>:12.50", the format messageArrived splits on
                // colons.
                String message = MQTTEconomy.getMQTTClient().getClientId() + ":" + player.getUniqueId() + ":" + newBalance.toString();
                try {
                    // Sent at QoS 1 and not retained; any publish failure disables the whole
                    // plugin.
                    MQTTEconomy.getMQTTClient().publish(MQTTEconomy.getPlugin().getConfig().get("topic").toString(),
                            message.getBytes(StandardCharsets.UTF_8), 1, false);
                } catch (Exception ex) {
                    MQTTEconomy.getPlugin().getLogger().info("Failed to publish to MQTT host.");
                    MQTTEconomy.getPlugin().getServer().getPluginManager().disablePlugin(MQTTEconomy.getPlugin());
                }
                break;
            }
            default:
                break;
        }

    }

}

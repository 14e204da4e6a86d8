/*
 * Runs the plugin on the stub server against an MQTT broker at localhost:1883, with a second
 * client subscribed to the economy topic collecting payloads of the form server:uuid:balance in a
 * queue. Each test gets a fresh server and client from the constructor; after each test the plugin
 * is disabled, its MQTT client must be disconnected, and the listener disconnects.
 */
package hu.melderix.MQTTEconomy;

import static org.junit.jupiter.api.Assertions.*;

import com.earth2me.essentials.api.Economy;
import java.util.*;
import java.util.concurrent.*;
import org.bukkit.Server;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.jupiter.api.*;

@Timeout(20)
class MQTTEconomyTest {

    Server server = new Server(true);
    MqttClient other = new MqttClient("tcp://localhost:1883", "other");
    BlockingQueue<String> received = new LinkedBlockingQueue<>();

    MQTTEconomyTest() throws Exception {
        server.enable();
        other.connect();
        other.subscribe("economy", (topic, message) -> received.add(message.toString()));
    }

    @AfterEach
    void stopDisconnects() throws Exception {
        server.disablePlugin(MQTTEconomy.getPlugin());
        assertFalse(MQTTEconomy.getMQTTClient().isConnected());
        other.disconnect();
    }

    @Test
    void publishesCommandChangesOnly() throws Exception {
        // The API change must never be published, so the first queued message has to come from the
        // COMMAND_PAY line; take blocks until one arrives, bounded by the 20-second timeout.
        server.console("API Steve 1");
        server.console("COMMAND_PAY Steve 10");
        assertEquals("server1:" + server.join("Steve").getUniqueId() + ":10", received.take());
    }

    @Test
    void setsBalancesFromOtherServersOnly() throws Exception {
        UUID alex = server.join("Alex").getUniqueId(), last = UUID.randomUUID();
        for (String payload : List.of("server10:" + alex + ":7", "server1:" + alex + ":5", "other:" + alex, "other:" + last + ":1")) {
            other.publish("economy", payload.getBytes(), 1, false);
        }
        // The last payload is a marker: once its balance exists, the earlier ones have been
        // handled, relying on in-order delivery. Alex must end at 7, because server10 is another
        // server even though it starts with server1, while server1's 5 and the balance-less
        // payload are ignored.
        while (Economy.getMoney(last) == null) {
            Thread.sleep(50);
        }
        assertEquals("7", Economy.getMoney(alex).toString());
    }

    @Test
    void disablesItselfWithoutVault() throws Exception {
        Server bare = new Server(false);
        bare.enable();
        assertNull(bare.getPlugin("MQTTEconomy"));
    }
}

// Stand-in for Essentials' UserBalanceUpdateEvent.
package net.ess3.api.events;

import java.math.BigDecimal;
import org.bukkit.entity.Player;

/**
 * Unlike Essentials, no getOldBalance.
 */
public record UserBalanceUpdateEvent(Player getPlayer, BigDecimal getNewBalance, Cause getCause) {

    public enum Cause { COMMAND_PAY, COMMAND_ECO, COMMAND_SELL, API }
}

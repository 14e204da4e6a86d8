// Stand-in for Bukkit's Player.
package org.bukkit.entity;

public record Player(java.util.UUID getUniqueId, String getName) implements org.bukkit.OfflinePlayer {
}

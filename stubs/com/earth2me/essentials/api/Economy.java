// Stand-in for Essentials' economy API, in memory.
package com.earth2me.essentials.api;

import java.math.BigDecimal;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class Economy {

    private static final Map<UUID, BigDecimal> balances = new ConcurrentHashMap<>();

    /**
     * Stores any UUID; Essentials rejects unknown users.
     */
    public static void setMoney(UUID player, BigDecimal balance) { balances.put(player, balance); }

    public static BigDecimal getMoney(UUID player) { return balances.get(player); }
}

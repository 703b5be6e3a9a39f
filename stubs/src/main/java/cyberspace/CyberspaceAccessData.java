// Stand-in for the patched mod's per-world access data: each player's Private Cyberspace slot and
// last Y there, kept in memory, one per running world.
package cyberspace;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

public class CyberspaceAccessData {
    private static final Map<MinecraftServer, CyberspaceAccessData> WORLDS = new WeakHashMap<>();

    private final Map<UUID, Integer> slots = new HashMap<>();
    private final Map<UUID, Double> lastOwnY = new HashMap<>();

    public static synchronized CyberspaceAccessData get(MinecraftServer server) {
        return WORLDS.computeIfAbsent(server, ignored -> new CyberspaceAccessData());
    }

    public int getSlot(UUID player) {
        return slots.getOrDefault(player, -1);
    }

    public UUID getOwnerForSlot(int slot) {
        for (Map.Entry<UUID, Integer> entry : slots.entrySet()) {
            if (entry.getValue() == slot) {
                return entry.getKey();
            }
        }

        return null;
    }

    /** The player's own slot, or else the lowest slot without an owner. */
    public int getOrCreateSlot(UUID player) {
        int slot = getSlot(player);

        if (slot >= 0) {
            return slot;
        }

        slot = 0;

        while (getOwnerForSlot(slot) != null) {
            slot++;
        }

        slots.put(player, slot);

        return slot;
    }

    public void setLastOwnY(UUID player, double y) {
        lastOwnY.put(player, y);
    }

    public Double getLastOwnY(UUID player) {
        return lastOwnY.get(player);
    }
}

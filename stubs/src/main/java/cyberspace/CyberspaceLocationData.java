// Stand-in for the patched mod's per-world location data: where each player last stood in their
// own Private Cyberspace, kept in memory, one per running world.
package cyberspace;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CyberspaceLocationData {
    private static final Map<MinecraftServer, CyberspaceLocationData> WORLDS = new WeakHashMap<>();

    private final Map<UUID, SavedPosition> positions = new HashMap<>();

    public static synchronized CyberspaceLocationData get(MinecraftServer server) {
        return WORLDS.computeIfAbsent(server, ignored -> new CyberspaceLocationData());
    }

    public void saveOwnPosition(ServerPlayer player) {
        positions.put(player.m_20148_(), new SavedPosition(
                player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_()));
    }

    public SavedPosition getOwnPosition(UUID player) {
        return positions.get(player);
    }

    public boolean hasOwnPosition(UUID player) {
        return positions.containsKey(player);
    }

    public record SavedPosition(double x, double y, double z, float yaw, float pitch) {
    }
}

/*
 * Records, for each server instance, which players have been synced to their global position, in a
 * static map guarded by the class monitor. markSynced adds a player's UUID to the set for its
 * server, isSynced checks that set, and clear drops one server's whole set.
 */
package jallaza;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ContinuumPositionSession {

    private static final Map<MinecraftServer, Set<UUID>> SYNCED_PLAYERS = new HashMap<>();

    private ContinuumPositionSession() {
    }

    public static synchronized void markSynced(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();

        // A player with no server is ignored here and reported as not synced by isSynced.
        if (server == null) {
            return;
        }

        SYNCED_PLAYERS
                .computeIfAbsent(server, ignored -> new HashSet<>())
                .add(player.m_20148_());
    }

    public static synchronized boolean isSynced(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();

        if (server == null) {
            return false;
        }

        Set<UUID> syncedPlayers = SYNCED_PLAYERS.get(server);

        return syncedPlayers != null && syncedPlayers.contains(player.m_20148_());
    }

    public static synchronized void clear(MinecraftServer server) {
        SYNCED_PLAYERS.remove(server);
    }
}

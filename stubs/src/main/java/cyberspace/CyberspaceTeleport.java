// Stand-in for the patched mod's teleport helper: the way into the player's own Private Cyberspace.
package cyberspace;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class CyberspaceTeleport {
    public static final ResourceLocation DIMENSION = new ResourceLocation("cyberspace", "cyberspace_dimension");

    private CyberspaceTeleport() {
    }

    /** Moves the player to their own position, or else to their slot's spot at the last Y (64 at first). */
    public static boolean teleportOwnWithoutPush(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        UUID uuid = player.m_20148_();
        CyberspaceAccessData access = CyberspaceAccessData.get(server);
        CyberspaceLocationData locations = CyberspaceLocationData.get(server);
        int slot = access.getOrCreateSlot(uuid);
        Level level = server.level(DIMENSION);

        if (locations.hasOwnPosition(uuid)) {
            CyberspaceLocationData.SavedPosition position = locations.getOwnPosition(uuid);
            player.teleportTo(level, position.x(), position.y(), position.z(), position.yaw(), position.pitch());
        } else {
            Double lastY = access.getLastOwnY(uuid);
            player.teleportTo(level, slot * 1000.0, lastY == null ? 64 : lastY, 0, 0, 0);
        }

        return true;
    }
}

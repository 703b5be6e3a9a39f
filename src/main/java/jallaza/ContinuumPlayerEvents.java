/*
 * On login, a server player whose level id string equals cyberspace:cyberspace_dimension is sent
 * to their global position by reflectively calling a static teleport method of the Cyberspace mod.
 * A true result marks the player as synced in ContinuumPositionSession.
 */
package jallaza;

import java.lang.reflect.Method;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "jallaza",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class ContinuumPlayerEvents {

    private ContinuumPlayerEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!player.m_9236_().m_46472_().m_135782_().toString().equals("cyberspace:cyberspace_dimension")) {
            return;
        }

        MinecraftServer server = player.m_20194_();

        if (server == null) {
            return;
        }

        // Deferred as a server task instead of running inside the login event; the level check is
        // repeated there because it can change in between.
        server.execute(() -> restoreGlobalPosition(player));
    }

    private static void restoreGlobalPosition(ServerPlayer player) {
        if (!player.m_9236_().m_46472_().m_135782_().toString().equals("cyberspace:cyberspace_dimension")) {
            return;
        }

        try {
            // The Cyberspace mod's teleport helper is looked up reflectively.
            Class<?> teleportClass = Class.forName("cyberspace.CyberspaceTeleport");

            Method teleportMethod = teleportClass.getDeclaredMethod(
                    "teleportOwnWithoutPush",
                    ServerPlayer.class
            );

            // setAccessible allows calling a non-public method, and invoking with a null receiver
            // requires the method to be static.
            teleportMethod.setAccessible(true);

            Object result = teleportMethod.invoke(null, player);

            // A false, null or non-Boolean result leaves the player unmarked.
            if (Boolean.TRUE.equals(result)) {
                ContinuumPositionSession.markSynced(player);
            }
        } catch (Exception exception) {
            // Any failure, including a missing class or method, is only logged, so login
            // continues.
            System.err.println("[Continuum] Could not restore global Private Cyberspace position on login.");
            exception.printStackTrace();
        }
    }
}

/*
 * Forge handler on the FORGE bus for mod id jallaza. When a server stops, it arms the pending
 * selection for that server's save root, then calls ContinuumPositionSession.clear and
 * ContinuumLock.release, in that order.
 */
package jallaza;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "jallaza",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class ContinuumServerEvents
{
    private ContinuumServerEvents()
    {
    }

    @SubscribeEvent
    public static void onServerStopped(
            ServerStoppedEvent event
    )
    {
        MinecraftServer server =
                event.getServer();

        // Returning here also skips the lock release below.
        if (server == null)
        {
            return;
        }

        Path saveRoot =
                ContinuumSelection
                        .getCurrentSaveRoot(
                                server
                        );

        // Only changes the pending file when its savePath matches this server's root, so stopping
        // a different world leaves another world's choice unarmed.
        ContinuumSelection
                .armPendingSelection(
                        saveRoot
                );

        ContinuumPositionSession
                .clear(
                        server
                );

        ContinuumLock.release();
    }
}

// Stand-in for Forge's event fired once the server has stopped (save and quit).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public record ServerStoppedEvent(MinecraftServer server) {
    public MinecraftServer getServer() {
        return server;
    }
}

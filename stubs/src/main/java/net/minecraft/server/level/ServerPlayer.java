// Stand-in for Minecraft's server-side player: identity, level, position and rotation, chat and teleport.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final UUID uuid;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public ServerPlayer(MinecraftServer server, UUID uuid) {
        this.server = server;
        this.uuid = uuid;
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        return server;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** getYRot */
    public float m_146908_() {
        return yaw;
    }

    /** getXRot */
    public float m_146909_() {
        return pitch;
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        // Prints the text to standard output, where the real sendSystemMessage sends it to the
        // player's client.
        System.out.println("[CHAT] " + message.text());
    }

    public void teleportTo(Level level, double x, double y, double z, float yaw, float pitch) {
        this.level = level;
        this.yaw = yaw;
        this.pitch = pitch;
        moveTo(x, y, z);
        System.out.println("[POS] " + position());
    }

    public void moveTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String position() {
        // Returns the dimension id and coordinates as a string, where the real position() returns
        // a Vec3.
        return level.m_46472_().m_135782_() + " " + x + " " + y + " " + z;
    }
}

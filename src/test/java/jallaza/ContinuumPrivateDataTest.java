/*
 * Tests the private data that ContinuumPrivateData keeps in the global Private Cyberspace: how a
 * slot is chosen when the wanted one is owned or invalid, and that slots, positions and last Y
 * values written to data/continuum_private_data.dat read back after the in-memory state is reset.
 */
package jallaza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContinuumPrivateDataTest {
    @TempDir
    Path gameDir;

    @BeforeEach
    void setUp() {
        FMLPaths.GAMEDIR.set(gameDir);
        ContinuumPrivateData.resetForNewSelection();
    }

    @Test
    void claimKeepsExistingSlotAndFallsBackToLowestFreeOne() {
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        UUID third = UUID.randomUUID();

        // first gets its wanted slot 1, and a second claim for 5 keeps 1. second wants the owned
        // slot 1 and gets 0, the lowest free one. third asks for -1 and gets 2, since 0 and 1 are
        // owned.
        assertEquals(1, ContinuumPrivateData.claimSlot(first, 1));
        assertEquals(1, ContinuumPrivateData.claimSlot(first, 5));
        assertEquals(0, ContinuumPrivateData.claimSlot(second, 1));
        assertEquals(2, ContinuumPrivateData.claimSlot(third, -1));
        assertEquals(second, ContinuumPrivateData.getOwnerForSlot(0));
    }

    @Test
    void slotsPositionsAndLastYSurviveAFreshLoadOfTheDataFile() throws Exception {
        MinecraftServer server = new MinecraftServer(gameDir.resolve("saves/A"));
        ServerPlayer player = new ServerPlayer(server, UUID.randomUUID());
        UUID other = UUID.randomUUID();
        // The player is placed in the cyberspace dimension at 10.5, 70, -3 with yaw 90 and pitch
        // 15, giving savePosition known values to store.
        player.teleportTo(new Level(new ResourceKey<>(new ResourceLocation("cyberspace:cyberspace_dimension"))),
                10.5, 70, -3, 90f, 15f);

        ContinuumPrivateData.claimSlot(player.m_20148_(), 3);
        ContinuumPrivateData.savePosition(player);
        ContinuumPrivateData.setLastOwnY(other, 99.5);

        Path file = ContinuumPaths.getPrivateCyberspacePath().resolve("data/continuum_private_data.dat");
        // The bytes are copied before the reset and written back after it, so the getters below
        // can only find these values by loading them from the file.
        byte[] saved = Files.readAllBytes(file);
        ContinuumPrivateData.resetForNewSelection();
        Files.write(file, saved);

        assertEquals(3, ContinuumPrivateData.getSlot(player.m_20148_()));
        assertEquals(new ContinuumPrivateData.PrivatePosition(10.5, 70, -3, 90f, 15f),
                ContinuumPrivateData.getPosition(player.m_20148_()));
        // savePosition also recorded the player's y of 70 as the last own Y, while other's 99.5
        // came from setLastOwnY alone.
        assertEquals(70, ContinuumPrivateData.getLastOwnY(player.m_20148_()));
        assertEquals(99.5, ContinuumPrivateData.getLastOwnY(other));
    }
}

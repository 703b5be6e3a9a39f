/*
 * Tests how applyPendingSelection handles a pending selection when a save is opened. An armed
 * selection for that save either keeps the global copy or, with replaceExisting, backs the global
 * copy up and replaces it with the save's local cyberspace folder, and in both cases it becomes
 * the active selection. A replacement with no local copy is dropped, and an unarmed selection or
 * one for another save is left alone. Each test starts from a temp game folder whose global
 * Private Cyberspace holds one marker file, global.txt, so file contents show which copy survived.
 */
package jallaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContinuumMigrationTest {
    @TempDir
    Path gameDir;

    Path save;
    Path global;

    /**
     * ContinuumPrivateData is used through static calls, so anything an earlier test left in it is
     * cleared first.
     */
    @BeforeEach
    void setUp() throws Exception {
        FMLPaths.GAMEDIR.set(gameDir);
        ContinuumPrivateData.resetForNewSelection();
        save = gameDir.resolve("saves/A");
        global = ContinuumPaths.getPrivateCyberspacePath();
        write(global.resolve("global.txt"), "global");
    }

    private static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /**
     * Records the choice and then arms it for the same save, the state that saving and quitting
     * leaves behind before the world is reopened.
     */
    private void armed(Path saveRoot, boolean replaceExisting) {
        ContinuumSelection.setPendingSelection(saveRoot, replaceExisting);
        ContinuumSelection.armPendingSelection(saveRoot);
    }

    /**
     * The folder where the save keeps its own Private Cyberspace dimension.
     */
    private Path local() {
        return save.resolve("dimensions/cyberspace/cyberspace_dimension");
    }

    @Test
    void adoptsGlobalCopyWhenSaveHasNoLocalOne() throws Exception {
        // The dimension folder exists here, but with replaceExisting false the global files must
        // stay exactly as they were.
        Files.createDirectories(local());
        armed(save, false);

        ContinuumMigration.applyPendingSelection(save);

        assertEquals(save, ContinuumSelection.getActiveSelection());
        assertNull(ContinuumSelection.getPendingSelection());
        assertEquals("global", Files.readString(global.resolve("global.txt")));
    }

    @Test
    void replacesGlobalCopyWithLocalOneAfterBackupAndResetsPrivateData() throws Exception {
        write(local().resolve("region/r.0.0.mca"), "local");
        // Claiming a slot gives the global copy a private data file, so the test can check that
        // the file moves into the backup and not into the new copy.
        ContinuumPrivateData.claimSlot(UUID.randomUUID(), 0);
        armed(save, true);

        ContinuumMigration.applyPendingSelection(save);

        assertEquals("local", Files.readString(global.resolve("region/r.0.0.mca")));
        assertFalse(Files.exists(global.resolve("global.txt")));
        assertFalse(Files.exists(global.resolve("data/continuum_private_data.dat")));
        // The slot table read through the static getters is cleared as well, not only the file on
        // disk.
        assertNull(ContinuumPrivateData.getOwnerForSlot(0));

        // Only one backup is made in this test, so the first entry under backups is the one that
        // holds the old global copy.
        try (Stream<Path> backups = Files.list(gameDir.resolve("jallaza/forge_1_20_1/backups"))) {
            Path backup = backups.findFirst().orElseThrow();
            assertEquals("global", Files.readString(backup.resolve("global.txt")));
            assertTrue(Files.exists(backup.resolve("data/continuum_private_data.dat")));
        }

        assertEquals(save, ContinuumSelection.getActiveSelection());
        assertNull(ContinuumSelection.getPendingSelection());
    }

    @Test
    void dropsReplacementWhoseSaveHasNoLocalCopy() throws Exception {
        // Save A has no local cyberspace folder here, so the replacement is dropped: nothing
        // becomes active and the pending selection is cleared.
        armed(save, true);

        ContinuumMigration.applyPendingSelection(save);

        assertNull(ContinuumSelection.getPendingSelection());
        assertNull(ContinuumSelection.getActiveSelection());
        // The global folder still holds only its marker file, so nothing was copied into it or
        // deleted from it.
        assertEquals(List.of(global.resolve("global.txt")), Files.list(global).toList());
    }

    @Test
    void leavesUnarmedOrOtherSaveSelectionAlone() throws Exception {
        write(local().resolve("local.txt"), "local");
        // Written but never armed, so the apply call that follows must do nothing.
        ContinuumSelection.setPendingSelection(save, true);

        ContinuumMigration.applyPendingSelection(save);

        // Armed for save B while save A is the one opened, so B's selection must stay pending and
        // A's local file must not reach the global folder.
        armed(gameDir.resolve("saves/B"), true);
        ContinuumMigration.applyPendingSelection(save);

        assertEquals(gameDir.resolve("saves/B"), ContinuumSelection.getPendingSelection().saveRoot());
        assertNull(ContinuumSelection.getActiveSelection());
        assertFalse(Files.exists(global.resolve("local.txt")));
    }
}

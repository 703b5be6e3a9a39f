/*
 * Tests the pending and active save selections kept as properties files in the root folder. A
 * pending selection starts unarmed and is armed only by the same save. Absent flags read as false,
 * and a blank save path reads as no selection. Save paths are compared after normalising.
 */
package jallaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContinuumSelectionTest {
    @TempDir
    Path gameDir;

    @BeforeEach
    void setGameDir() {
        FMLPaths.GAMEDIR.set(gameDir);
    }

    @Test
    void pendingSelectionIsWrittenUnarmedAndArmedOnlyBySameSave() {
        Path save = gameDir.resolve("saves/A");
        // Written with replaceExisting true, but not yet ready to apply.
        ContinuumSelection.setPendingSelection(save, true);

        assertFalse(ContinuumSelection.getPendingSelection().readyToApply());

        // Arming from another save leaves the selection unarmed.
        ContinuumSelection.armPendingSelection(gameDir.resolve("saves/B"));
        assertFalse(ContinuumSelection.getPendingSelection().readyToApply());

        // saves/./A normalises to saves/A, so this arms it and the record becomes (save, true,
        // true).
        ContinuumSelection.armPendingSelection(gameDir.resolve("saves/./A"));
        assertEquals(new ContinuumSelection.PendingSelection(save, true, true), ContinuumSelection.getPendingSelection());
    }

    @Test
    void missingFlagsReadFalseAndBlankPathReadsAsNoSelection() throws Exception {
        Path root = ContinuumPaths.getRootPath();
        Files.createDirectories(root);
        // Only savePath is written, so both flags are absent and must read as false.
        Files.writeString(root.resolve("pending_selection.properties"), "savePath=" + gameDir.resolve("saves/A"));
        // A save path made only of spaces counts as no active selection.
        Files.writeString(root.resolve("selected_save.properties"), "savePath=  ");

        ContinuumSelection.PendingSelection pending = ContinuumSelection.getPendingSelection();

        assertFalse(pending.replaceExisting());
        assertFalse(pending.readyToApply());
        assertNull(ContinuumSelection.getActiveSelection());
        assertFalse(ContinuumSelection.hasActiveSelection());
    }

    @Test
    void sameSaveNormalisesAndTreatsNullAsDifferent() {
        // A relative path and the absolute form of the same folder compare equal, so both sides
        // are made absolute and normalised before the comparison.
        assertTrue(ContinuumSelection.isSameSave(Path.of("saves/./A"), Path.of("saves/A").toAbsolutePath()));
        assertFalse(ContinuumSelection.isSameSave(Path.of("saves/A"), Path.of("saves/B")));
        // A null on either side gives false rather than an error.
        assertFalse(ContinuumSelection.isSameSave(null, Path.of("saves/A")));
        assertFalse(ContinuumSelection.isSameSave(Path.of("saves/A"), null));
    }
}

/*
 * Checks that ContinuumLock.acquire refuses to start while another file channel holds a lock on
 * continuum.lock in the root folder, and that the refusal carries the exact message the player
 * sees.
 */
package jallaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContinuumLockTest {
    @TempDir
    Path gameDir;

    @Test
    void acquireIsRefusedWhileTheLockFileIsLockedElsewhere() throws Exception {
        FMLPaths.GAMEDIR.set(gameDir);
        Path lockFile = ContinuumPaths.getRootPath().resolve("continuum.lock");
        // A fresh temp folder lacks the root folder, and FileChannel.open with CREATE makes only
        // the file, not its parents.
        Files.createDirectories(lockFile.getParent());

        // The lock stays held until the try block closes, so acquire runs while the lock file is
        // already taken.
        try (FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock ignored = channel.lock()) {
            IllegalStateException refused = assertThrows(IllegalStateException.class, ContinuumLock::acquire);
            assertEquals("Cyberspace: Continuum is already using this global Private Cyberspace in another Minecraft instance.",
                    refused.getMessage());
        }
    }
}

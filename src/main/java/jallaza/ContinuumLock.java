/*
 * Holds an exclusive file lock on continuum.lock under the Continuum root, so two game instances
 * cannot use the same global Private Cyberspace at once. The channel and the lock are static state
 * guarded by the class monitor. acquire opens the channel, takes the lock and writes the process
 * id, the time and the game directory into the file, and release drops both.
 */
package jallaza;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

import net.minecraftforge.fml.loading.FMLPaths;

public final class ContinuumLock {
    /**
     * Stays open while the lock is held, because closing a FileChannel also releases any lock
     * taken through it.
     */
    private static FileChannel channel = null;
    private static FileLock lock = null;

    private ContinuumLock() {
    }

    public static synchronized void acquire() {
        // Repeated calls do nothing while a valid lock is held.
        if (lock != null && lock.isValid()) {
            return;
        }

        Path lockFile = ContinuumPaths.getRootPath().resolve("continuum.lock");

        try {
            Files.createDirectories(lockFile.getParent());

            channel = FileChannel.open(
                    lockFile,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE
            );

            try {
                // tryLock returns null when another process holds the lock and throws
                // OverlappingFileLockException when this JVM already holds an overlapping one;
                // both count as busy.
                lock = channel.tryLock();
            } catch (OverlappingFileLockException exception) {
                lock = null;
            }

            if (lock == null) {
                closeChannel();

                throw new IllegalStateException(
                        "Cyberspace: Continuum is already using this global Private Cyberspace in another Minecraft instance."
                );
            }

            String information =
                    "Cyberspace Continuum global Private Cyberspace lock\n" +
                    "PID=" + ProcessHandle.current().pid() + "\n" +
                    "Time=" + LocalDateTime.now() + "\n" +
                    "GameDirectory=" + FMLPaths.GAMEDIR.get().toAbsolutePath().normalize() + "\n";

            byte[] bytes = information.getBytes(StandardCharsets.UTF_8);

            // Truncating first removes leftover text from an earlier, longer write; force(true)
            // flushes both content and metadata.
            channel.truncate(0);
            channel.position(0);
            channel.write(ByteBuffer.wrap(bytes));
            channel.force(true);

            System.out.println("[Continuum] Global Private Cyberspace lock acquired.");
        } catch (RuntimeException exception) {
            throw exception;
        } catch (Exception exception) {
            release();
            throw new RuntimeException("Could not acquire Cyberspace Continuum global storage lock.", exception);
        }
    }

    public static synchronized void release() {
        if (lock != null) {
            try {
                if (lock.isValid()) {
                    lock.release();
                }
            } catch (Exception ignored) {
            }

            lock = null;
        }

        closeChannel();

        System.out.println("[Continuum] Global Private Cyberspace lock released.");
    }

    private static void closeChannel() {
        if (channel != null) {
            try {
                channel.close();
            } catch (Exception ignored) {
            }

            channel = null;
        }
    }
}

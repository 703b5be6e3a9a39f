/*
 * Applies a pending Private Cyberspace selection by copying the chosen save's local cyberspace
 * dimension folder into the shared global folder. applyPendingSelection acts only when a pending
 * selection exists, is ready, and names the level folder it is given. It then backs up a non-empty
 * global folder, replaces that folder with the local copy, wipes the global private data and marks
 * the save active. The helpers copy and delete recursively with java.nio.file and choose a backup
 * folder name that is not yet taken.
 */
package jallaza;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.stream.Stream;

public final class ContinuumMigration {

    private static final DateTimeFormatter BACKUP_TIME_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private ContinuumMigration() {
    }

    /**
     * Paths are normalized before comparing, so a relative or dotted level folder still matches
     * the recorded root. An exception is wrapped before clearPendingSelection runs, so the request
     * stays pending for the next call, even if part of the copy already happened.
     */
    public static synchronized void applyPendingSelection(Path levelFolder) {
        ContinuumSelection.PendingSelection pendingSelection = ContinuumSelection.getPendingSelection();

        if (pendingSelection == null) {
            return;
        }

        if (!pendingSelection.readyToApply()) {
            return;
        }

        Path currentSave = normalize(levelFolder);
        Path selectedSave = normalize(pendingSelection.saveRoot());

        if (!ContinuumSelection.isSameSave(currentSave, selectedSave)) {
            return;
        }

        Path sourcePrivateCyberspace = getLocalPrivateCyberspacePath(currentSave);
        Path targetPrivateCyberspace = ContinuumPaths.getPrivateCyberspacePath();

        try {
            // An empty directory counts as absent, so an empty local folder takes the no-source
            // branch.
            boolean sourceExists = Files.isDirectory(sourcePrivateCyberspace) && directoryHasContent(sourcePrivateCyberspace);
            boolean targetExists = Files.isDirectory(targetPrivateCyberspace) && directoryHasContent(targetPrivateCyberspace);

            // With no local data, a plain request makes this save active and keeps the global
            // folder, creating it if missing; a replace request is dropped and the active
            // selection stays as it was.
            if (!sourceExists) {
                if (!pendingSelection.replaceExisting()) {
                    Files.createDirectories(targetPrivateCyberspace);

                    ContinuumSelection.setActiveSelection(currentSave);
                    ContinuumSelection.clearPendingSelection();

                    System.out.println("[Continuum] No old local Private Cyberspace found.");
                    System.out.println("[Continuum] Existing global Private Cyberspace kept unchanged.");
                    return;
                }

                System.err.println("[Continuum] Cannot replace global Private Cyberspace.");
                System.err.println("[Continuum] Selected save has no old local Private Cyberspace.");
                System.err.println("[Continuum] Current global Private Cyberspace was NOT changed.");

                ContinuumSelection.clearPendingSelection();
                return;
            }

            System.out.println("[Continuum] Migrating Private Cyberspace from:");
            System.out.println("[Continuum] " + sourcePrivateCyberspace);

            if (targetExists) {
                Path backup = createBackupPath();

                System.out.println("[Continuum] Creating backup:");
                System.out.println("[Continuum] " + backup);

                copyDirectory(targetPrivateCyberspace, backup);
            }

            // The old global folder is removed even when it is empty, so its stale files cannot
            // mix with the copied source.
            if (Files.exists(targetPrivateCyberspace)) {
                deleteDirectory(targetPrivateCyberspace);
            }

            copyDirectory(sourcePrivateCyberspace, targetPrivateCyberspace);

            // Runs after the copy, so it also deletes any data/continuum_private_data.dat that
            // came with the source, and the next access starts with empty data.
            ContinuumPrivateData.resetForNewSelection();

            ContinuumSelection.setActiveSelection(currentSave);
            ContinuumSelection.clearPendingSelection();

            System.out.println("[Continuum] Private Cyberspace migration completed.");
        } catch (Exception exception) {
            throw new RuntimeException("Could not apply pending Continuum Private Cyberspace selection.", exception);
        }
    }

    private static Path getLocalPrivateCyberspacePath(Path levelFolder) {
        return levelFolder
                .resolve("dimensions")
                .resolve("cyberspace")
                .resolve("cyberspace_dimension");
    }

    private static boolean directoryHasContent(Path directory) throws IOException {
        if (!Files.isDirectory(directory)) {
            return false;
        }

        try (Stream<Path> stream = Files.list(directory)) {
            return stream.findAny().isPresent();
        }
    }

    /**
     * Example: if private_cyberspace_<time> already exists, the loop tries <time>_1, then
     * <time>_2, and so on until it finds a free name.
     */
    private static Path createBackupPath() throws IOException {
        Path backupsRoot = ContinuumPaths.getRootPath().resolve("backups");

        Files.createDirectories(backupsRoot);

        String timestamp = LocalDateTime.now().format(BACKUP_TIME_FORMAT);

        Path backup = backupsRoot.resolve("private_cyberspace_" + timestamp);

        int copyNumber = 1;

        while (Files.exists(backup)) {
            backup = backupsRoot.resolve("private_cyberspace_" + timestamp + "_" + copyNumber);
            copyNumber++;
        }

        return backup;
    }

    /**
     * Files.walk yields each directory before its contents, and the source root relativizes to an
     * empty path that resolves to target itself; existing files are overwritten and their
     * attributes copied.
     */
    private static void copyDirectory(Path source, Path target) throws IOException {
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path sourcePath : paths.toList()) {
                Path relativePath = source.relativize(sourcePath);
                Path targetPath = target.resolve(relativePath);

                if (Files.isDirectory(sourcePath)) {
                    Files.createDirectories(targetPath);
                } else {
                    Path parent = targetPath.getParent();

                    if (parent != null) {
                        Files.createDirectories(parent);
                    }

                    Files.copy(
                            sourcePath,
                            targetPath,
                            StandardCopyOption.REPLACE_EXISTING,
                            StandardCopyOption.COPY_ATTRIBUTES
                    );
                }
            }
        }
    }

    private static void deleteDirectory(Path directory) throws IOException {
        if (!Files.exists(directory)) {
            return;
        }

        try (Stream<Path> paths = Files.walk(directory)) {
            // In reverse order a/b comes before a, so children are deleted before their parents
            // and each directory is empty when it is removed.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(path);
            }
        }
    }

    private static Path normalize(Path path) {
        return path.toAbsolutePath().normalize();
    }
}

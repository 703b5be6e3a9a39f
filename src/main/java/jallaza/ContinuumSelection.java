/*
 * Stores two small properties files under ContinuumPaths.getRootPath(): an active file holding one
 * savePath, and a pending file holding savePath, replaceExisting and readyToApply.
 * setPendingSelection writes a pending record with readyToApply false. armPendingSelection
 * rewrites that record as ready only when the given save root matches the stored one, and
 * clearPendingSelection deletes it. Readers return null when the file is missing, savePath is
 * blank or any read fails (the failure is logged); writers wrap failures in RuntimeException.
 * Every method that touches either file is synchronized on the class, and stored paths are
 * absolute and normalized so isSameSave can compare them.
 */
package jallaza;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class ContinuumSelection
{
    /**
     * File name of the active selection, resolved against the root path on each call by
     * getActiveFile.
     */
    private static final String ACTIVE_FILE =
            "selected_save.properties";

    /**
     * File name of the pending selection; unlike the active file it also carries the
     * replaceExisting and readyToApply flags.
     */
    private static final String PENDING_FILE =
            "pending_selection.properties";

    /**
     * Only static members, so no instances are made.
     */
    private ContinuumSelection()
    {
    }

    /**
     * Returns the path that m_129843_ gives for LevelResource.f_78182_, made absolute and
     * normalized the same way as stored paths, so it can be passed straight to armPendingSelection
     * and compared there.
     */
    public static Path getCurrentSaveRoot(
            MinecraftServer server
    )
    {
        return server
                .m_129843_(
                        LevelResource
                                .f_78182_
                )
                .toAbsolutePath()
                .normalize();
    }

    private static Path getActiveFile()
    {
        return ContinuumPaths
                .getRootPath()
                .resolve(
                        ACTIVE_FILE
                );
    }

    private static Path getPendingFile()
    {
        return ContinuumPaths
                .getRootPath()
                .resolve(
                        PENDING_FILE
                );
    }

    /**
     * A missing file, a missing or blank savePath, or any exception (including a value Path.of
     * rejects) all give null; errors are logged and not propagated, so callers cannot tell an
     * unreadable file from no selection.
     */
    public static synchronized Path getActiveSelection()
    {
        Path file = getActiveFile();

        // A missing file is the normal "nothing chosen yet" case and returns quietly rather than
        // going through the catch and its error output.
        if (!Files.exists(file))
        {
            return null;
        }

        try
        {
            Properties properties =
                    loadProperties(
                            file
                    );

            String value =
                    properties.getProperty(
                            "savePath"
                    );

            if (value == null || value.isBlank())
            {
                return null;
            }

            // Normalized again so that a hand-edited relative value comes back absolute, resolved
            // against the process working directory.
            return normalize(
                    Path.of(value)
            );
        }
        catch (Exception e)
        {
            System.err.println(
                    "[Continuum] Could not read active save selection."
            );

            e.printStackTrace();

            return null;
        }
    }

    /**
     * True exactly when getActiveSelection yields a path, so a read error counts as no selection.
     * The nested synchronized call is reentrant on the same class lock.
     */
    public static synchronized boolean hasActiveSelection()
    {
        return getActiveSelection()
                != null;
    }

    /**
     * Replaces the whole active file with a single savePath entry. A null saveRoot fails inside
     * normalize and surfaces as the wrapped RuntimeException.
     */
    public static synchronized void setActiveSelection(
            Path saveRoot
    )
    {
        try
        {
            Properties properties =
                    new Properties();

            properties.setProperty(
                    "savePath",
                    normalize(
                            saveRoot
                    ).toString()
            );

            saveProperties(
                    getActiveFile(),
                    properties
            );
        }
        catch (Exception e)
        {
            throw new RuntimeException(
                    "Could not save active Continuum selection.",
                    e
            );
        }
    }

    /**
     * Same null rules as getActiveSelection. A flag that is missing or not "true"
     * (case-insensitive, per Boolean.parseBoolean) reads as false; for example "yes" gives false.
     */
    public static synchronized PendingSelection
    getPendingSelection()
    {
        Path file =
                getPendingFile();

        if (!Files.exists(file))
        {
            return null;
        }

        try
        {
            Properties properties =
                    loadProperties(
                            file
                    );

            String savePath =
                    properties.getProperty(
                            "savePath"
                    );

            if (savePath == null
                    || savePath.isBlank())
            {
                return null;
            }

            boolean replaceExisting =
                    Boolean.parseBoolean(
                            properties.getProperty(
                                    "replaceExisting",
                                    "false"
                            )
                    );

            boolean readyToApply =
                    Boolean.parseBoolean(
                            properties.getProperty(
                                    "readyToApply",
                                    "false"
                            )
                    );

            return new PendingSelection(
                    normalize(
                            Path.of(
                                    savePath
                            )
                    ),
                    replaceExisting,
                    readyToApply
            );
        }
        catch (Exception e)
        {
            System.err.println(
                    "[Continuum] Could not read pending save selection."
            );

            e.printStackTrace();

            return null;
        }
    }

    /**
     * Replaces any earlier pending record. readyToApply is always written as false, so a new
     * choice never counts as ready until armPendingSelection runs for the same save.
     */
    public static synchronized void setPendingSelection(
            Path saveRoot,
            boolean replaceExisting
    )
    {
        try
        {
            Properties properties =
                    new Properties();

            properties.setProperty(
                    "savePath",
                    normalize(
                            saveRoot
                    ).toString()
            );

            properties.setProperty(
                    "replaceExisting",
                    Boolean.toString(
                            replaceExisting
                    )
            );

            properties.setProperty(
                    "readyToApply",
                    "false"
            );

            saveProperties(
                    getPendingFile(),
                    properties
            );
        }
        catch (Exception e)
        {
            throw new RuntimeException(
                    "Could not save pending Continuum selection.",
                    e
            );
        }
    }

    /**
     * Read-modify-write under the class lock. With no readable pending record, or one for another
     * save, nothing changes; for example pending /saves/A with saveRoot /saves/B returns without
     * writing. Otherwise savePath and replaceExisting are kept and only readyToApply flips to
     * true.
     */
    public static synchronized void armPendingSelection(
            Path saveRoot
    )
    {
        PendingSelection pending =
                getPendingSelection();

        if (pending == null)
        {
            return;
        }

        if (!isSameSave(
                pending.saveRoot(),
                saveRoot
        ))
        {
            return;
        }

        try
        {
            Properties properties =
                    new Properties();

            // pending.saveRoot() was already normalized by getPendingSelection, so it is written
            // unchanged.
            properties.setProperty(
                    "savePath",
                    pending.saveRoot()
                            .toString()
            );

            properties.setProperty(
                    "replaceExisting",
                    Boolean.toString(
                            pending.replaceExisting()
                    )
            );

            properties.setProperty(
                    "readyToApply",
                    "true"
            );

            saveProperties(
                    getPendingFile(),
                    properties
            );

            System.out.println(
                    "[Continuum] Pending Private Cyberspace selection is ready for next startup."
            );
        }
        catch (Exception e)
        {
            throw new RuntimeException(
                    "Could not arm pending Continuum selection.",
                    e
            );
        }
    }

    /**
     * Clearing when no pending file exists is a no-op; a delete failure is only logged, so the
     * stale record stays in place.
     */
    public static synchronized void clearPendingSelection()
    {
        try
        {
            Files.deleteIfExists(
                    getPendingFile()
            );
        }
        catch (Exception e)
        {
            System.err.println(
                    "[Continuum] Could not clear pending save selection."
            );

            e.printStackTrace();
        }
    }

    /**
     * False when either argument is null, so two nulls are not the same save. The comparison is
     * textual after normalization and does not follow symbolic links, so a link and its target
     * compare unequal.
     */
    public static boolean isSameSave(
            Path first,
            Path second
    )
    {
        if (first == null
                || second == null)
        {
            return false;
        }

        return normalize(
                first
        ).equals(
                normalize(
                        second
                )
        );
    }

    /**
     * toAbsolutePath resolves relative paths against the working directory, and normalize removes
     * "." and "name/.." segments without touching the disk. For example, "saves/x/../y" with
     * working directory /srv becomes /srv/saves/y.
     */
    private static Path normalize(
            Path path
    )
    {
        return path
                .toAbsolutePath()
                .normalize();
    }

    /**
     * Properties.load on a byte stream decodes as ISO 8859-1; the stream is closed by
     * try-with-resources even when parsing throws.
     */
    private static Properties loadProperties(
            Path file
    )
            throws Exception
    {
        Properties properties =
                new Properties();

        try (
                InputStream input =
                        Files.newInputStream(
                                file
                        )
        )
        {
            properties.load(
                    input
            );
        }

        return properties;
    }

    /**
     * Parent directories are created first so the first write works on a fresh root.
     * newOutputStream truncates an existing file, so each save replaces the entire contents, and
     * store adds a comment header and a timestamp line.
     */
    private static void saveProperties(
            Path file,
            Properties properties
    )
            throws Exception
    {
        Files.createDirectories(
                file.getParent()
        );

        try (
                OutputStream output =
                        Files.newOutputStream(
                                file
                        )
        )
        {
            properties.store(
                    output,
                    "Cyberspace Continuum"
            );
        }
    }

    /**
     * saveRoot is normalized when getPendingSelection builds the record; readyToApply is true only
     * after armPendingSelection rewrote the file.
     */
    public record PendingSelection(
            Path saveRoot,
            boolean replaceExisting,
            boolean readyToApply
    )
    {
    }
}

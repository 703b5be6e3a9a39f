/*
 * Keeps per-player slot numbers, positions and last own Y values for the global Private Cyberspace
 * in three static maps, persisted as one NBT file in its data folder. Every public method except
 * resetForNewSelection first loads the file lazily through ensureLoaded. Each change rewrites the
 * whole file from the maps. All methods synchronize on the class, so the nested calls share one
 * reentrant monitor. resetForNewSelection empties the maps, deletes the file and clears the loaded
 * flag.
 */
package jallaza;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;

public final class ContinuumPrivateData {

    private static final Map<UUID, Integer> SLOTS = new HashMap<>();

    private static final Map<UUID, PrivatePosition> POSITIONS = new HashMap<>();

    private static final Map<UUID, Double> LAST_OWN_Y = new HashMap<>();

    private static boolean loaded = false;

    private ContinuumPrivateData() {
    }

    private static Path getDataFile() {
        return ContinuumPaths.getPrivateCyberspacePath()
                .resolve("data")
                .resolve("continuum_private_data.dat");
    }

    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }

        // The flag is set before reading, so a missing or broken file is not tried again, and
        // entries read before an error stay in the maps.
        loaded = true;

        Path file = getDataFile();

        if (!Files.exists(file)) {
            return;
        }

        try {
            CompoundTag root = NbtIo.m_128937_(file.toFile());

            CompoundTag slots = root.m_128469_("Slots");

            // Keys are UUID strings; a key that fails to parse is skipped on its own, and the rest
            // of the section still loads.
            for (String key : slots.m_128431_()) {
                try {
                    UUID uuid = UUID.fromString(key);
                    int slot = slots.m_128451_(key);

                    SLOTS.put(uuid, slot);
                } catch (Exception ignored) {
                }
            }

            CompoundTag positions = root.m_128469_("Positions");

            for (String key : positions.m_128431_()) {
                try {
                    UUID uuid = UUID.fromString(key);
                    CompoundTag positionTag = positions.m_128469_(key);

                    POSITIONS.put(
                            uuid,
                            new PrivatePosition(
                                    positionTag.m_128459_("X"),
                                    positionTag.m_128459_("Y"),
                                    positionTag.m_128459_("Z"),
                                    positionTag.m_128457_("Yaw"),
                                    positionTag.m_128457_("Pitch")
                            )
                    );
                } catch (Exception ignored) {
                }
            }

            CompoundTag lastY = root.m_128469_("LastOwnY");

            for (String key : lastY.m_128431_()) {
                try {
                    UUID uuid = UUID.fromString(key);
                    LAST_OWN_Y.put(uuid, lastY.m_128459_(key));
                } catch (Exception ignored) {
                }
            }
        } catch (Exception exception) {
            System.err.println("[Continuum] Could not load global private data.");
            exception.printStackTrace();
        }
    }

    /**
     * Errors are only logged; the maps keep the change, so the next successful save writes it out.
     */
    private static synchronized void save() {
        try {
            Path file = getDataFile();

            Files.createDirectories(file.getParent());

            CompoundTag root = new CompoundTag();

            CompoundTag slots = new CompoundTag();

            for (Map.Entry<UUID, Integer> entry : SLOTS.entrySet()) {
                slots.m_128405_(entry.getKey().toString(), entry.getValue());
            }

            root.m_128365_("Slots", slots);

            CompoundTag positions = new CompoundTag();

            for (Map.Entry<UUID, PrivatePosition> entry : POSITIONS.entrySet()) {
                PrivatePosition position = entry.getValue();

                CompoundTag positionTag = new CompoundTag();

                positionTag.m_128347_("X", position.x());
                positionTag.m_128347_("Y", position.y());
                positionTag.m_128347_("Z", position.z());
                positionTag.m_128350_("Yaw", position.yaw());
                positionTag.m_128350_("Pitch", position.pitch());

                positions.m_128365_(entry.getKey().toString(), positionTag);
            }

            root.m_128365_("Positions", positions);

            CompoundTag lastY = new CompoundTag();

            for (Map.Entry<UUID, Double> entry : LAST_OWN_Y.entrySet()) {
                lastY.m_128347_(entry.getKey().toString(), entry.getValue());
            }

            root.m_128365_("LastOwnY", lastY);

            NbtIo.m_128944_(root, file.toFile());
        } catch (Exception exception) {
            System.err.println("[Continuum] Could not save global private data.");
            exception.printStackTrace();
        }
    }

    public static synchronized int getSlot(UUID playerUUID) {
        ensureLoaded();

        // -1 means the player holds no slot.
        return SLOTS.getOrDefault(playerUUID, -1);
    }

    /**
     * Linear scan over all slots; returns null when no player holds the given slot.
     */
    public static synchronized UUID getOwnerForSlot(int slot) {
        ensureLoaded();

        for (Map.Entry<UUID, Integer> entry : SLOTS.entrySet()) {
            if (entry.getValue() == slot) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * A player who already has a slot keeps it whatever preferredSlot is, and the file is written
     * only when a new slot is assigned. Example: with 0, 1 and 3 taken, a preferred 1 falls back
     * to 2, a preferred 5 is used as given, and -4 also gives 2.
     */
    public static synchronized int claimSlot(UUID playerUUID, int preferredSlot) {
        ensureLoaded();

        Integer existingSlot = SLOTS.get(playerUUID);

        if (existingSlot != null) {
            return existingSlot;
        }

        int slot = preferredSlot;

        // Fall back to the lowest free slot when the preferred one is invalid or taken.
        if (slot < 0 || getOwnerForSlot(slot) != null) {
            slot = 0;

            while (getOwnerForSlot(slot) != null) {
                slot++;
            }
        }

        SLOTS.put(playerUUID, slot);

        save();

        return slot;
    }

    /**
     * The five player values fill PrivatePosition in x, y, z, yaw, pitch order, and the value used
     * for y is also stored as the last own Y before saving.
     */
    public static synchronized void savePosition(ServerPlayer player) {
        ensureLoaded();

        POSITIONS.put(
                player.m_20148_(),
                new PrivatePosition(
                        player.m_20185_(),
                        player.m_20186_(),
                        player.m_20189_(),
                        player.m_146908_(),
                        player.m_146909_()
                )
        );

        LAST_OWN_Y.put(
                player.m_20148_(),
                player.m_20186_()
        );

        save();
    }

    public static synchronized PrivatePosition getPosition(UUID playerUUID) {
        ensureLoaded();

        return POSITIONS.get(playerUUID);
    }

    public static synchronized boolean hasPosition(UUID playerUUID) {
        ensureLoaded();

        return POSITIONS.containsKey(playerUUID);
    }

    public static synchronized void setLastOwnY(UUID playerUUID, double y) {
        ensureLoaded();

        LAST_OWN_Y.put(playerUUID, y);

        save();
    }

    /**
     * Returns null when no Y is recorded, whereas getSlot returns -1.
     */
    public static synchronized Double getLastOwnY(UUID playerUUID) {
        ensureLoaded();

        return LAST_OWN_Y.get(playerUUID);
    }

    /**
     * Does not call ensureLoaded; because loaded is reset, the next access reads the file again,
     * and the file is gone unless deletion failed.
     */
    public static synchronized void resetForNewSelection() {
        SLOTS.clear();
        POSITIONS.clear();
        LAST_OWN_Y.clear();

        loaded = false;

        try {
            Files.deleteIfExists(getDataFile());
        } catch (Exception exception) {
            System.err.println("[Continuum] Could not reset global private data.");
            exception.printStackTrace();
        }
    }

    /**
     * Stored under Positions as X, Y and Z doubles and Yaw and Pitch floats.
     */
    public record PrivatePosition(
            double x,
            double y,
            double z,
            float yaw,
            float pitch
    ) {
    }
}

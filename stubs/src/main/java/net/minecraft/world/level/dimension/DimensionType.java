// Stand-in for Minecraft's dimension type: where each dimension of a save keeps its files.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class DimensionType {
    /** getStorageFolder: the overworld uses the save folder, any other dimension its own folder below it. */
    public static Path m_196975_(ResourceKey<Level> dimension, Path levelFolder) {
        ResourceLocation id = dimension.m_135782_();

        if (id.equals(Level.OVERWORLD)) {
            return levelFolder;
        }

        // No DIM-1 or DIM1 folders for Nether and End here, unlike Minecraft.
        return levelFolder.resolve("dimensions").resolve(id.namespace()).resolve(id.path());
    }
}

// Stand-in for Minecraft's level: one dimension of the open world.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Level {
    /**
     * A ResourceLocation here; Minecraft's OVERWORLD is a ResourceKey.
     */
    public static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft", "overworld");

    private final ResourceKey<Level> dimension;

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }
}

// Stand-in for Minecraft's named places inside a save folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    /** ROOT: the save folder itself */
    public static final LevelResource f_78182_ = new LevelResource(".");
}

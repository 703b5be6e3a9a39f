// Stand-in for Minecraft's registry key: here only the key of a dimension, by its id.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation id) {
    /** location */
    public ResourceLocation m_135782_() {
        return id;
    }
}

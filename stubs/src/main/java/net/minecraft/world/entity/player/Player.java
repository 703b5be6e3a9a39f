// Stand-in for Minecraft's player entity, the type that login events hand on.
package net.minecraft.world.entity.player;

/**
 * Empty here, unlike Minecraft's Player, which holds the entity's state.
 */
public abstract class Player {
}

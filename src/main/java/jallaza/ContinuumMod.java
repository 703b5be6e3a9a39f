package jallaza;

import net.minecraftforge.fml.common.Mod;

/**
 * Forge constructs this class when it loads the mod; the event subscribers register themselves.
 */
@Mod("jallaza")
public final class ContinuumMod {
}

/*
 * Resolves the Continuum root as jallaza/forge_1_20_1 under the Forge game directory, with the
 * global private_cyberspace folder inside it.
 */
package jallaza;

import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class ContinuumPaths {
    private ContinuumPaths() {
    }

    public static Path getRootPath() {
        return FMLPaths.GAMEDIR.get()
                .resolve("jallaza")
                .resolve("forge_1_20_1");
    }

    public static Path getPrivateCyberspacePath() {
        return getRootPath().resolve("private_cyberspace");
    }
}

// Stand-in for Forge's paths: the game directory, the working directory unless the stand-in game
// (its --gameDir) or a test sets it.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    /**
     * Only GAMEDIR here; Forge's FMLPaths has more entries.
     */
    GAMEDIR;

    private Path path = Path.of("").toAbsolutePath();

    public Path get() {
        return path;
    }

    public void set(Path path) {
        this.path = path.toAbsolutePath();
    }
}

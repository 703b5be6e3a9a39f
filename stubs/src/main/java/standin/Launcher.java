// The stand-in game's launcher, the part Forge's launcher plays: boots the real Mixin library with the
// mixin configs of the mod's manifest, then starts the console through a class loader that passes the
// game's and the mod's classes through the Mixin transformer. It touches no game or mod class itself.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        MixinBootstrap.init();

        URL modsToml = Launcher.class.getClassLoader().getResource("META-INF/mods.toml");

        try (InputStream input = new URL(modsToml, "MANIFEST.MF").openStream()) {
            String configs = new Manifest(input).getMainAttributes().getValue("MixinConfigs");

            if (configs != null) {
                Mixins.addConfigurations(configs.trim().split("\\s*,\\s*"));
            }
        }

        // Without this step no mixin is selected and nothing is reported.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        List<URL> folders = new ArrayList<>();

        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (Files.isDirectory(Path.of(entry))) {
                folders.add(Path.of(entry).toUri().toURL());
            }
        }

        ClassLoader loader = new TransformingClassLoader(
                folders.toArray(URL[]::new), MixinService.transformerFactory.createTransformer());

        Thread.currentThread().setContextClassLoader(loader);
        loader.loadClass("standin.Game").getMethod("main", String[].class).invoke(null, (Object) args);
    }
}

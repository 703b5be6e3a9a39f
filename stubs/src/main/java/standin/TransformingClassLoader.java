// The stand-in game's class loader: classes in the class path's folders (the game's stand-ins and the
// mod) are defined here, child first, after the Mixin transformer; libraries come from the parent.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingClassLoader extends URLClassLoader {
    private final IMixinTransformer transformer;

    TransformingClassLoader(URL[] folders, IMixinTransformer transformer) {
        super(folders, TransformingClassLoader.class.getClassLoader());
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);

            if (loaded != null) {
                return loaded;
            }

            URL file = findResource(name.replace('.', '/') + ".class");

            if (file == null) {
                return super.loadClass(name, resolve);
            }

            try (InputStream input = file.openStream()) {
                byte[] bytes = transformer.transformClassBytes(name, name, input.readAllBytes());
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException exception) {
                throw new ClassNotFoundException(name, exception);
            }
        }
    }
}

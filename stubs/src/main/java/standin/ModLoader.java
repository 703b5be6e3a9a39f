// The stand-in game's mod loading, the part Forge's loader plays: finds the mod by its
// META-INF/mods.toml, scans its classes with ASM, constructs its @Mod class, registers the static
// @SubscribeEvent methods of its @Mod.EventBusSubscriber classes and fires events to them by type.
package standin;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

final class ModLoader {
    private final List<Method> handlers = new ArrayList<>();

    ModLoader(ClassLoader loader) throws Exception {
        URL modsToml = loader.getResource("META-INF/mods.toml");
        Matcher modId;

        try (InputStream input = modsToml.openStream()) {
            // Takes only the first modId, found with a regular expression, instead of parsing the
            // whole TOML as Forge does.
            modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"")
                    .matcher(new String(input.readAllBytes(), StandardCharsets.UTF_8));
        }

        if (!modId.find()) {
            throw new IllegalStateException("No modId in " + modsToml);
        }

        List<Path> classFiles;

        try (Stream<Path> files = Files.walk(Path.of(modsToml.toURI()).getParent().getParent())) {
            classFiles = files.filter(file -> file.toString().endsWith(".class")).toList();
        }

        for (Path file : classFiles) {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);

            if (node.visibleAnnotations == null || node.visibleAnnotations.stream()
                    .noneMatch(annotation -> annotation.desc.startsWith("Lnet/minecraftforge/fml/common/Mod"))) {
                continue;
            }

            Class<?> type = Class.forName(node.name.replace('/', '.'), true, loader);
            Mod mod = type.getAnnotation(Mod.class);
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);

            if (mod != null && mod.value().equals(modId.group(1))) {
                type.getConstructor().newInstance();
            }

            // The bus() value is ignored: handlers for the Forge bus and the mod bus go into one
            // list, where Forge keeps the two buses apart.
            if (subscriber != null && subscriber.modid().equals(modId.group(1))) {
                for (Method method : type.getMethods()) {
                    if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                        handlers.add(method);
                    }
                }
            }
        }
    }

    void post(Object event) throws Exception {
        for (Method handler : handlers) {
            // Handlers are picked by parameter type alone, in scan order, without Forge's
            // priorities.
            if (handler.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.invoke(null, event);
                } catch (InvocationTargetException exception) {
                    throw exception.getCause() instanceof Exception cause ? cause : exception;
                }
            }
        }
    }
}

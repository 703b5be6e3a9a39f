// Stand-in for Minecraft's integrated server: one open world, its levels, and the task queue that the
// stand-in game runs on the console thread after each line.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Map<ResourceLocation, Level> levels = new HashMap<>();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) {
        return worldFolder.resolve(resource.id());
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    /**
     * Creates any dimension asked for; Minecraft gives null for one it lacks.
     */
    public Level level(ResourceLocation dimension) {
        return levels.computeIfAbsent(dimension, id -> new Level(new ResourceKey<>(id)));
    }
}

// The stand-in game's console: one player (--username, default Player) in the worlds under
// <game dir>/saves (--gameDir, default the working directory), driven by the lines of the README.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;

import cyberspace.CyberspaceAccessData;
import cyberspace.CyberspaceLocationData;
import cyberspace.CyberspaceTeleport;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Game {
    private final ModLoader mods;
    private final UUID uuid;
    private Path playerFile;
    private MinecraftServer server;
    private ServerPlayer player;
    private CommandDispatcher<CommandSourceStack> dispatcher;

    private Game(ModLoader mods, UUID uuid) {
        this.mods = mods;
        this.uuid = uuid;
    }

    public static void main(String[] args) throws Exception {
        FMLPaths.GAMEDIR.set(Path.of(option(args, "--gameDir", "")));
        String username = option(args, "--username", "Player");
        Game game = new Game(new ModLoader(Game.class.getClassLoader()),
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8)));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

        // There is no tick loop as in Minecraft; the server's runTasks is called once after each
        // line is handled.
        for (String line; (line = input.readLine()) != null && !line.strip().equals("exit"); ) {
            try {
                game.run(line.strip());

                if (game.server != null) {
                    game.server.runTasks();
                }
            } catch (Exception exception) {
                System.out.println("[ERROR] " + exception.getMessage());
            }
        }

        if (game.server != null) {
            game.quit();
        }
    }

    private static String option(String[] args, String name, String otherwise) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) {
                return args[i + 1];
            }
        }

        return otherwise;
    }

    private void run(String line) throws Exception {
        String[] words = line.split("\\s+");

        if (line.isEmpty()) {
            return;
        }

        if (server == null && !words[0].equals("open")) {
            throw new IllegalStateException("No world is open");
        }

        switch (words[0]) {
            case "open" -> open(words[1]);
            case "console" -> dispatcher.execute(line.substring(line.indexOf('/') + 1), new CommandSourceStack(null));
            case "enter" -> CyberspaceTeleport.teleportOwnWithoutPush(player);
            case "move" -> player.moveTo(
                    Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "leave" -> {
                leaveCyberspace();
                player.teleportTo(server.level(Level.OVERWORLD), 0, 64, 0, 0, 0);
            }
            case "where" -> System.out.println("[POS] " + player.position());
            case "quit" -> quit();
            default -> {
                if (!line.startsWith("/")) {
                    throw new IllegalArgumentException("Unknown line: " + line);
                }

                dispatcher.execute(line.substring(1), new CommandSourceStack(player));
            }
        }
    }

    private void open(String name) throws Exception {
        if (server != null) {
            quit();
        }

        Path save = FMLPaths.GAMEDIR.get().resolve("saves").resolve(name);
        Files.createDirectories(save);
        MinecraftServer opened = new MinecraftServer(save);

        for (ResourceLocation dimension : List.of(Level.OVERWORLD, CyberspaceTeleport.DIMENSION)) {
            Path folder = DimensionType.m_196975_(new ResourceKey<>(dimension), save);
            System.out.println("[WORLD] " + dimension + " -> " + folder.toAbsolutePath().normalize());
        }

        CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
        mods.post(new RegisterCommandsEvent(commands));

        // Player data goes to a properties file, where Minecraft keeps playerdata/<uuid>.dat in
        // NBT.
        Path file = save.resolve("playerdata").resolve(uuid + ".properties");
        Properties saved = new Properties();

        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                saved.load(reader);
            }
        }

        ServerPlayer joined = new ServerPlayer(opened, uuid);
        // A player with no saved data starts in the overworld at 0, 64, 0 facing 0, 0, not at the
        // world spawn as in Minecraft.
        joined.teleportTo(opened.level(new ResourceLocation(saved.getProperty("dimension", Level.OVERWORLD.toString()))),
                Double.parseDouble(saved.getProperty("x", "0")),
                Double.parseDouble(saved.getProperty("y", "64")),
                Double.parseDouble(saved.getProperty("z", "0")),
                Float.parseFloat(saved.getProperty("yaw", "0")),
                Float.parseFloat(saved.getProperty("pitch", "0")));

        playerFile = file;
        server = opened;
        player = joined;
        dispatcher = commands;
        mods.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** The patched mod's way out of the Private Cyberspace: it keeps the own position and last Y. */
    private void leaveCyberspace() {
        if (player.m_9236_().m_46472_().m_135782_().equals(CyberspaceTeleport.DIMENSION)) {
            CyberspaceLocationData.get(server).saveOwnPosition(player);
            CyberspaceAccessData.get(server).setLastOwnY(player.m_20148_(), player.m_20186_());
        }
    }

    private void quit() throws Exception {
        leaveCyberspace();

        // Only dimension, position and rotation are stored; Minecraft's player data also holds
        // inventory, health and more.
        Properties saved = new Properties();
        saved.setProperty("dimension", player.m_9236_().m_46472_().m_135782_().toString());
        saved.setProperty("x", Double.toString(player.m_20185_()));
        saved.setProperty("y", Double.toString(player.m_20186_()));
        saved.setProperty("z", Double.toString(player.m_20189_()));
        saved.setProperty("yaw", Float.toString(player.m_146908_()));
        saved.setProperty("pitch", Float.toString(player.m_146909_()));
        Files.createDirectories(playerFile.getParent());

        try (Writer writer = Files.newBufferedWriter(playerFile)) {
            saved.store(writer, "stand-in game player data");
        }

        MinecraftServer stopped = server;
        server = null;
        mods.post(new ServerStoppedEvent(stopped));
    }
}

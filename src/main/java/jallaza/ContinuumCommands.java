/*
 * Registers /continuum initialize and its confirm branch, which pick the current save as the
 * source for the global Private Cyberspace. Both handlers get the current save root and the active
 * selection from ContinuumSelection and stop early when the two match. Otherwise they record a
 * pending selection, which ContinuumMigration.applyPendingSelection acts on later. The plain form
 * records only when nothing is active yet, while the confirm form records with a true flag that
 * the migration reads as a request to replace.
 */
package jallaza;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "jallaza",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class ContinuumCommands {
    private ContinuumCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The confirm literal is a child of initialize, so each form runs its own handler; each
        // handler returns 1 when it records and 0 otherwise.
        dispatcher.register(Commands.m_82127_("continuum")
                .then(Commands.m_82127_("initialize")
                        .then(Commands.m_82127_("confirm")
                                .executes(context -> initializeConfirm(context.getSource())))
                        .executes(context -> initialize(context.getSource())))
        );
    }

    /**
     * Returns 1 only when a pending selection was written; a save that is already active, or
     * another active selection, yields 0 and leaves state unchanged.
     */
    private static int initialize(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();

        MinecraftServer server = player.m_20194_();

        if (server == null) {
            return 0;
        }

        Path currentSave = ContinuumSelection.getCurrentSaveRoot(server);

        Path activeSelection = ContinuumSelection.getActiveSelection();

        if (ContinuumSelection.isSameSave(activeSelection, currentSave)) {
            player.m_213846_(Component.m_237113_(
                    "This save is already the selected global Private Cyberspace."
            ));
            return 0;
        }

        // With nothing active the save is recorded without the replace flag, so a save with no
        // local data just becomes active and the global folder is kept.
        if (activeSelection == null) {
            ContinuumSelection.setPendingSelection(currentSave, false);

            player.m_213846_(Component.m_237113_(
                    "This save has been selected as the global Private Cyberspace."
            ));
            player.m_213846_(Component.m_237113_(
                    "Save and quit, then reopen this same world."
            ));

            return 1;
        }

        player.m_213846_(Component.m_237113_(
                "A global Private Cyberspace already exists."
        ));
        player.m_213846_(Component.m_237113_(
                "Use /continuum initialize confirm to replace it with this save."
        ));

        return 0;
    }

    private static int initializeConfirm(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();

        MinecraftServer server = player.m_20194_();

        if (server == null) {
            return 0;
        }

        Path currentSave = ContinuumSelection.getCurrentSaveRoot(server);

        Path activeSelection = ContinuumSelection.getActiveSelection();

        if (ContinuumSelection.isSameSave(activeSelection, currentSave)) {
            player.m_213846_(Component.m_237113_(
                    "This save is already the selected global Private Cyberspace."
            ));
            return 0;
        }

        // Unlike initialize, this records even when nothing is active; with the true flag, the
        // migration backs up and overwrites the global folder, or drops the request if this save
        // has no local data.
        ContinuumSelection.setPendingSelection(currentSave, true);

        player.m_213846_(Component.m_237113_(
                "Replacement confirmed."
        ));
        player.m_213846_(Component.m_237113_(
                "This save will become the global Private Cyberspace when you reopen it."
        ));
        player.m_213846_(Component.m_237113_(
                "The current global Private Cyberspace will be backed up first."
        ));

        return 1;
    }
}

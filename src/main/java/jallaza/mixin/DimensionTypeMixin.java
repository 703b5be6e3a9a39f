/*
 * Intercepts DimensionType.getStorageFolder for cyberspace:cyberspace_dimension only. It first
 * calls ContinuumMigration.applyPendingSelection with the level folder. If an active selection
 * then exists, it calls ContinuumLock.acquire, creates ContinuumPaths.getPrivateCyberspacePath()
 * and returns that folder instead of the per-world one. With no active selection the original
 * per-world path is used.
 */
package jallaza.mixin;

import jallaza.ContinuumLock;
import jallaza.ContinuumMigration;
import jallaza.ContinuumPaths;
import jallaza.ContinuumSelection;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DimensionType.class)
public abstract class DimensionTypeMixin
{
    private static final ResourceLocation PRIVATE_CYBERSPACE =
            new ResourceLocation(
                    "cyberspace",
                    "cyberspace_dimension"
            );

    @Inject(
            method = "getStorageFolder",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void continuum$redirectPrivateCyberspace(
            ResourceKey<Level> dimension,
            Path levelFolder,
            CallbackInfoReturnable<Path> cir
    )
    {
        // Any other dimension returns at once, without touching selections, migration or the lock.
        if (!dimension.m_135782_()
                .equals(PRIVATE_CYBERSPACE))
        {
            return;
        }

        // Runs before the active check on every lookup of this dimension, so anything it writes to
        // the selection files is visible to that check.
        ContinuumMigration.applyPendingSelection(
                levelFolder
        );

        if (!ContinuumSelection.hasActiveSelection())
        {
            System.out.println(
                    "[Continuum] Not initialized yet. Using local Private Cyberspace."
            );

            return;
        }

        // Acquired before the shared folder is handed out; ContinuumServerEvents.onServerStopped
        // calls ContinuumLock.release when the server stops.
        ContinuumLock.acquire();

        Path globalPath =
                ContinuumPaths
                        .getPrivateCyberspacePath();

        try
        {
            Files.createDirectories(
                    globalPath
            );
        }
        catch (Exception e)
        {
            // A folder that cannot be created aborts the lookup instead of falling back to the
            // local folder.
            throw new RuntimeException(
                    "Could not create global Private Cyberspace folder.",
                    e
            );
        }

        System.out.println(
                "[Continuum] Private Cyberspace storage: "
                        + globalPath
        );

        cir.setReturnValue(
                globalPath
        );
    }
}

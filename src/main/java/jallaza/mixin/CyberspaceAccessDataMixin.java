/*
 * Makes cyberspace.CyberspaceAccessData consult ContinuumPrivateData first for slots, slot owners
 * and the last own Y. Each HEAD hook cancels the original with the global value when one exists
 * (slot >= 0, non-null owner or Y); otherwise the original body runs. getOrCreateSlot has two
 * hooks: HEAD returns an existing global slot, and RETURN hands the slot the original picked to
 * ContinuumPrivateData.claimSlot and returns the result. setLastOwnY is mirrored into
 * ContinuumPrivateData, and the original still runs.
 */
package jallaza.mixin;

import jallaza.ContinuumPrivateData;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
        targets = "cyberspace.CyberspaceAccessData",
        remap = false
)
public abstract class CyberspaceAccessDataMixin
{
    @Inject(
            method = "getSlot",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void continuum$getSlot(
            UUID playerUUID,
            CallbackInfoReturnable<Integer> cir
    )
    {
        int globalSlot =
                ContinuumPrivateData.getSlot(
                        playerUUID
                );

        // A negative slot from ContinuumPrivateData means it has none for this player, so the
        // local lookup decides.
        if (globalSlot >= 0)
        {
            cir.setReturnValue(
                    globalSlot
            );
        }
    }

    @Inject(
            method = "getOwnerForSlot",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void continuum$getOwnerForSlot(
            int slot,
            CallbackInfoReturnable<UUID> cir
    )
    {
        UUID globalOwner =
                ContinuumPrivateData.getOwnerForSlot(
                        slot
                );

        if (globalOwner != null)
        {
            cir.setReturnValue(
                    globalOwner
            );
        }
    }

    /**
     * Setting the return value here returns from getOrCreateSlot at once, so the RETURN hook below
     * only runs when no global slot existed at entry.
     */
    @Inject(
            method = "getOrCreateSlot",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void continuum$getExistingGlobalSlot(
            UUID playerUUID,
            CallbackInfoReturnable<Integer> cir
    )
    {
        int globalSlot =
                ContinuumPrivateData.getSlot(
                        playerUUID
                );

        if (globalSlot >= 0)
        {
            cir.setReturnValue(
                    globalSlot
            );
        }
    }

    /**
     * Runs at each return point of the original after it has chosen or created a local slot.
     */
    @Inject(
            method = "getOrCreateSlot",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private void continuum$claimGlobalSlot(
            UUID playerUUID,
            CallbackInfoReturnable<Integer> cir
    )
    {
        // Looked up again because the original body ran in between; a global slot that exists now
        // wins over the local result.
        int globalSlot =
                ContinuumPrivateData.getSlot(
                        playerUUID
                );

        if (globalSlot >= 0)
        {
            cir.setReturnValue(
                    globalSlot
            );

            return;
        }

        // The slot the original method computed, unboxed from the callback.
        int originalSlot =
                cir.getReturnValue();

        int claimedSlot =
                ContinuumPrivateData.claimSlot(
                        playerUUID,
                        originalSlot
                );

        // Whatever claimSlot returns replaces the original's value, so callers see the global
        // assignment, not the local one.
        cir.setReturnValue(
                claimedSlot
        );
    }

    /**
     * Not cancellable, so the target still stores the value locally as well.
     */
    @Inject(
            method = "setLastOwnY",
            at = @At("HEAD"),
            remap = false
    )
    private void continuum$setLastOwnY(
            UUID playerUUID,
            double y,
            CallbackInfo ci
    )
    {
        ContinuumPrivateData.setLastOwnY(
                playerUUID,
                y
        );
    }

    @Inject(
            method = "getLastOwnY",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void continuum$getLastOwnY(
            UUID playerUUID,
            CallbackInfoReturnable<Double> cir
    )
    {
        Double globalY =
                ContinuumPrivateData.getLastOwnY(
                        playerUUID
                );

        // A null Y lets the original getLastOwnY run and answer from local data.
        if (globalY != null)
        {
            cir.setReturnValue(
                    globalY
            );
        }
    }
}

/*
 * Routes the saved own position of cyberspace.CyberspaceLocationData through ContinuumPrivateData.
 * saveOwnPosition writes to the global store and the original still runs; getOwnPosition and
 * hasOwnPosition answer from the global store when it has an entry and otherwise fall through to
 * the original. Whether a save reaches the global store also depends on
 * ContinuumPositionSession.isSynced for that player.
 */
package jallaza.mixin;

import jallaza.ContinuumPositionSession;
import jallaza.ContinuumPrivateData;

import java.lang.reflect.Constructor;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
        targets = "cyberspace.CyberspaceLocationData",
        remap = false
)
public abstract class CyberspaceLocationDataMixin
{
    @Inject(
            method = "saveOwnPosition",
            at = @At("HEAD"),
            remap = false
    )
    private void continuum$saveOwnPosition(
            ServerPlayer player,
            CallbackInfo ci
    )
    {
        // Skips the global write only when a global position already exists for player.m_20148_()
        // and the session is not synced. No stored position, or a synced session, means the
        // position is saved.
        if (ContinuumPrivateData.hasPosition(
                player.m_20148_()
        ) && !ContinuumPositionSession.isSynced(
                player
        ))
        {
            return;
        }

        ContinuumPrivateData
                .savePosition(
                        player
                );
    }

    /**
     * Returns Object because the target's SavedPosition type is nested inside it and is built here
     * by reflection.
     */
    @Inject(
            method = "getOwnPosition",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void continuum$getOwnPosition(
            UUID playerUUID,
            CallbackInfoReturnable<Object> cir
    )
    {
        ContinuumPrivateData.PrivatePosition
                position =
                ContinuumPrivateData
                        .getPosition(
                                playerUUID
                        );

        // No global position: the original getOwnPosition supplies its local value.
        if (position == null)
        {
            return;
        }

        try
        {
            // Binary name with "$" is needed for a nested class; the class, constructor and
            // accessibility are looked up on every call.
            Class<?> savedPositionClass =
                    Class.forName(
                            "cyberspace.CyberspaceLocationData$SavedPosition"
                    );

            // The parameter types and the x, y, z, yaw, pitch argument order below must match
            // SavedPosition's constructor exactly, or the lookup throws and the catch takes over.
            Constructor<?> constructor =
                    savedPositionClass
                            .getDeclaredConstructor(
                                    double.class,
                                    double.class,
                                    double.class,
                                    float.class,
                                    float.class
                            );

            constructor
                    .setAccessible(
                            true
                    );

            Object savedPosition =
                    constructor
                            .newInstance(
                                    position.x(),
                                    position.y(),
                                    position.z(),
                                    position.yaw(),
                                    position.pitch()
                            );

            cir.setReturnValue(
                    savedPosition
            );
        }
        catch (Exception e)
        {
            System.err.println(
                    "[Continuum] Failed to restore global Private Cyberspace position."
            );

            e.printStackTrace();
        }
    }

    /**
     * Only ever forces true; when the global store has no entry, the original decides, so a
     * local-only position still counts.
     */
    @Inject(
            method = "hasOwnPosition",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void continuum$hasOwnPosition(
            UUID playerUUID,
            CallbackInfoReturnable<Boolean> cir
    )
    {
        if (ContinuumPrivateData.hasPosition(
                playerUUID
        ))
        {
            cir.setReturnValue(
                    true
            );
        }
    }
}

/*
 * Hooks the return of VoxelMap's WaypointManager.getWaypoints and replaces the returned list with
 * whatever MinimapMarkers.voxelWaypoints builds from it.
 */
package com.ixnoria.mod.client.minimap.mixin;

import com.ixnoria.mod.client.minimap.MinimapMarkers;

import java.util.ArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.mamiyaotaru.voxelmap.WaypointManager", remap = false)
public abstract class VoxelMarkersMixin {
    @Inject(method="getWaypoints", at=@At("RETURN"), cancellable=true, remap=false, require=0)
    private void ixnoria$temporaryPoints(
            CallbackInfoReturnable<ArrayList<?>> callback
    ) { callback.setReturnValue(MinimapMarkers.voxelWaypoints(callback.getReturnValue())); }
}

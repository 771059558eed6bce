/*
 * Wraps two calls inside Xaero's drawIconOnGUI methods, the hex lookup and the text draw, so each
 * uses the color MinimapMarkers.xaeroColor returns for the waypoint being drawn.
 */
package com.ixnoria.mod.client.minimap.mixin;

import com.ixnoria.mod.client.minimap.MinimapMarkers;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

@Pseudo
@Mixin(targets = "xaero.hud.minimap.waypoint.render.WaypointMapRenderer", remap = false)
public abstract class XaeroMarkerColorMixin {
    @WrapOperation(method="drawIconOnGUI*", remap=false, require=0,
            at=@At(value="INVOKE",
            target="Lxaero/hud/minimap/waypoint/WaypointColor;getHex()I"))
    private int ixnoria$beamColor(@Coerce Object color, Operation<Integer> original,
            @Coerce Object graphics, @Coerce Object helper, @Coerce Object waypoint) {
        // The original getHex still runs, and its value is passed as the fallback color.
        return MinimapMarkers.xaeroColor(waypoint, original.call(color));
    }

    @WrapOperation(method="drawIconOnGUI*", remap=false, require=0,
            at=@At(value="INVOKE",
            target="Lxaero/common/misc/Misc;drawNormalText"))
    private void ixnoria$symbolColor(@Coerce Object pose, String text, float x,
            float y, int color, boolean dropShadow, @Coerce Object buffers,
            Operation<Void> original, @Coerce Object graphics, @Coerce Object helper,
            @Coerce Object waypoint) {
        // OR-ing with 0xff000000 forces full opacity, e.g. 0x00FF00 becomes 0xFF00FF00, before the
        // original draw is called with the other arguments unchanged.
        int customColor = MinimapMarkers.xaeroColor(waypoint, color) | 0xff000000;
        original.call(pose, text, x, y, customColor, dropShadow, buffers);
    }
}

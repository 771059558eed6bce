/*
 * Registers each placeholder key with Placeholder API under the cobbletracker namespace, resolving
 * it through PlaceholderValues on each request; nothing is registered when that mod is absent.
 */
package com.ixnoria.fabric.placeholder;

import com.ixnoria.mod.placeholder.PlaceholderValues;
import com.ixnoria.mod.platform.PlatformServices;

import eu.pb4.placeholders.api.PlaceholderResult;
import eu.pb4.placeholders.api.Placeholders;

import net.minecraft.class_2960;

/** Serves the placeholder values through Placeholder API as cobbletracker:&lt;key&gt; when it is loaded. */
public final class FabricPlaceholders {
    private FabricPlaceholders() {}

    public static void init() {
        if (!PlatformServices.isModLoaded("placeholder-api")) return;
        // Each lambda captures its own key and forwards whatever argument the request carries.
        for (String key : PlaceholderValues.KEYS)
            Placeholders.register(class_2960.method_60655("cobbletracker", key),
                    (context, argument) -> PlaceholderResult.value(PlaceholderValues.resolve(key, argument)));
    }
}

package com.ixnoria.mod;

import com.ixnoria.mod.event.CobblemonBridge;
import com.ixnoria.mod.protection.SpawnProtectionModule;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's id, its log and the start its loaders share. */
public final class IxnoRia {
    public static final String MOD_ID = "ixnoria";
    public static final Logger LOGGER = LoggerFactory.getLogger("CobbleTracker");

    private IxnoRia() {}

    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    /** The common start: the Cobblemon event subscriptions. */
    public static void init() {
        SpawnProtectionModule.register();
        CobblemonBridge.register();
    }
}

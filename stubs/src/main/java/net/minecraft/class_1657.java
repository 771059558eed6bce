// Stand-in for Minecraft's PlayerEntity (class_1657): an entity with a game profile and an offline-mode id.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class class_1657 extends class_1297 {
    private final GameProfile profile;

    protected class_1657(String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        profile = new GameProfile(name);
    }

    public GameProfile method_7334() {
        return profile;
    }
}

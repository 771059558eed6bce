// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a connected player who prints, one line each, what it receives.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public final class_3244 field_13987 = new class_3244(this);
    public final int permissionLevel;
    public final boolean modded;
    boolean disconnected;

    public class_3222(MinecraftServer server, String name, int permissionLevel, boolean modded) {
        super(name);
        field_13995 = server;
        this.permissionLevel = permissionLevel;
        this.modded = modded;
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }

    public boolean method_5687(int level) {
        // Compares against a level fixed at construction; Minecraft asks the server for the
        // player's current operator level.
        return permissionLevel >= level;
    }

    public boolean method_14239() {
        return disconnected;
    }

    @Override
    public void method_43496(class_2561 message) {
        receive("chat: " + message.getString());
    }

    public void method_7353(class_2561 message, boolean overlay) {
        receive((overlay ? "action bar: " : "chat: ") + message.getString());
    }

    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        receive("sound: " + sound.id());
    }

    /** Prints what this player receives. */
    public void receive(String what) {
        field_13995.out.println("[to " + method_7334().getName() + "] " + what);
    }

    public void disconnect() {
        disconnected = true;
        method_51469().remove(this, class_1297.class_5529.UNLOADED_WITH_PLAYER);
    }
}

// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, at which permission level and where.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

import java.util.function.Supplier;

public final class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;
    private final class_3218 world;
    private final class_243 position;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this(server, player, level, null, null);
    }

    private class_2168(MinecraftServer server, class_3222 player, int level, class_3218 world, class_243 position) {
        this.server = server;
        this.player = player;
        this.level = level;
        this.world = world;
        this.position = position;
    }

    public class_2168 method_9206(int level) {
        return new class_2168(server, player, level, world, position);
    }

    public class_2168 method_9227(class_3218 world) {
        return new class_2168(server, player, level, world, position);
    }

    public class_2168 method_9208(class_243 position) {
        return new class_2168(server, player, level, world, position);
    }

    public class_2168 method_9216(class_241 rotation) {
        // Returns this source unchanged, so the rotation is dropped; Minecraft returns a copy that
        // carries the new rotation.
        return this;
    }

    public class_3222 method_44023() {
        return player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here; when it is true, Minecraft also sends the feedback to
        // other operators.
        tell(feedback.get().getString());
    }

    public void method_9213(class_2561 message) {
        tell("error: " + message.getString());
    }

    private void tell(String text) {
        if (player != null) player.receive("chat: " + text);
        else server.out.println("[console] " + text);
    }
}

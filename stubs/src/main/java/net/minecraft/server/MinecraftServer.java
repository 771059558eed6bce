// Stand-in for the Minecraft server: three flat worlds, the players, the commands, a tick counter and the server thread's task queue.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class MinecraftServer implements Executor {
    public final PrintStream out;
    /**
     * The server thread is whichever thread built this object, where Minecraft runs the server on
     * its own dedicated thread.
     */
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<String, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 players = new class_3324();
    private final class_2170 commands = new class_2170();
    private int ticks;

    public MinecraftServer(PrintStream out) {
        this.out = out;
        world("minecraft:overworld", "minecraft:plains");
        world("minecraft:the_nether", "minecraft:nether_wastes");
        world("minecraft:the_end", "minecraft:the_end");
    }

    private void world(String dimension, String biome) {
        worlds.put(dimension, new class_3218(this, class_2960.method_60654(dimension), class_2960.method_60654(biome)));
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key.method_29177().toString());
    }

    public class_3324 method_3760() {
        return players;
    }

    public class_2170 method_3734() {
        return commands;
    }

    public class_2168 method_3739() {
        return new class_2168(this, null, 4);
    }

    public int method_3780() {
        return ticks;
    }

    /** One server tick: the worlds' clocks advance, then END_SERVER_TICK. */
    public void tick() {
        ticks++;
        worlds.values().forEach(world -> world.time++);
        // Only END_SERVER_TICK fires here; Fabric API's START_SERVER_TICK and its per-world tick
        // events never do.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        runTasks();
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    @Override
    public void execute(Runnable task) {
        if (method_18854()) task.run();
        else tasks.add(task);
    }

    /** Runs what other threads handed to the server thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}

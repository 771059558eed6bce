// Stand-in for the Fabric server host: loads the mod through fabric.mod.json as Fabric Loader would, fires the server's
// lifecycle events, and plays one host action per input line, printing what each player receives.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.StringArgumentType;
import eu.pb4.placeholders.api.PlaceholderContext;
import eu.pb4.placeholders.api.Placeholders;
import journeymap.api.client.impl.ClientAPI;
import me.neznamy.tab.api.TabAPI;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import xaero.common.minimap.waypoints.WaypointsManager;

public final class Console implements Consumer<String> {
    private final MinecraftServer server;
    private final PrintStream out;
    private class_3222 local;
    private boolean stopped;

    private Console(PrintStream out) {
        this.out = out;
        server = new MinecraftServer(out);
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info"); // the server log, whatever mvn -q asked of its own
        Set<String> mods = new HashSet<>();
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--mods")) mods.addAll(List.of(args[i + 1].split(",")));
        Consumer<String> console = start(Path.of("run"), mods, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) console.accept(line);
        console.accept("stop");
    }

    /** Starts the server with the mod and the named mods loaded, its config under root/config; each line given is one host action. */
    public static Consumer<String> start(Path root, Set<String> mods, PrintStream out) {
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(
                Console.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        Set<String> loaded = new HashSet<>(mods);
        loaded.add(mod.get("id").getAsString());
        new FabricLoader(root.resolve("config"), loaded);
        Console console = new Console(out);
        console.entrypoints(mod, "main");
        // Client entrypoints run in the same process as the server's, where Fabric Loader on a
        // dedicated server runs none; "server" entrypoints are never read.
        console.entrypoints(mod, "client");
        class_2170 commands = console.server.method_3734();
        commands.method_9235().register(class_2170.method_9247("say").requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("message", StringArgumentType.greedyString()).executes(context -> {
                    class_3222 player = context.getSource().method_44023();
                    String said = "[" + (player == null ? "Server" : player.method_7334().getName()) + "] "
                            + StringArgumentType.getString(context, "message");
                    out.println("[chat] " + said);
                    console.server.method_3760().players.forEach(p -> p.method_43496(class_2561.method_43470(said)));
                    return 1;
                })));
        // The registry access passed is null, where Fabric hands the callback a real one built
        // from the server's registries.
        CommandRegistrationCallback.EVENT.invoker().register(commands.method_9235(), null, class_2170.class_5364.DEDICATED);
        // SERVER_STARTING is never fired, only SERVER_STARTED, so code hooked to the earlier event
        // does not run.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(console.server);
        return console;
    }

    private void entrypoints(JsonObject mod, String kind) {
        JsonElement entries = mod.getAsJsonObject("entrypoints").get(kind);
        if (entries == null) return;
        for (JsonElement entry : entries.getAsJsonArray()) {
            Object entrypoint;
            try {
                // Each entry must be a plain class name with a public no-argument constructor;
                // Fabric Loader also accepts objects naming an adapter and Class::member
                // references.
                entrypoint = Class.forName(entry.getAsString()).getConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // A missing class is printed and skipped, where Fabric Loader stops the game with
                // an error.
                out.println("[host] no class for the " + kind + " entrypoint " + entry.getAsString());
                continue;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (entrypoint instanceof ModInitializer initializer) initializer.onInitialize();
            else ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    @Override
    public void accept(String line) {
        line = line.strip();
        if (stopped || line.isEmpty() || line.startsWith("#")) return;
        try {
            act(line);
        } catch (RuntimeException e) {
            out.println("[host] cannot " + line + ": " + e.getMessage());
        }
        server.runTasks();
    }

    private void act(String line) {
        class_2170 commands = server.method_3734();
        int colon = line.indexOf(": /");
        if (line.startsWith("/")) {
            commands.method_44252(server.method_3739(), line);
            return;
        } else if (colon > 0) {
            class_3222 player = player(line.substring(0, colon));
            commands.method_44252(new class_2168(server, player, player.permissionLevel), line.substring(colon + 2));
            return;
        }
        String[] words = line.split("\\s+");
        List<String> flags = Arrays.asList(words);
        switch (words[0]) {
            case "join" -> join(words[1], flags.contains("op"), !flags.contains("vanilla"));
            case "leave" -> leave(player(words[1]));
            case "tp" -> tp(player(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), words.length > 5 ? world(words[5]) : null);
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    server.tick();
                    // Only END_CLIENT_TICK fires, once after each server tick; START_CLIENT_TICK
                    // never does, and a real client ticks on its own clock.
                    if (local != null) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(class_310.method_1551());
                }
            }
            case "spawn" -> {
                int at = flags.indexOf("at");
                String properties = String.join(" ", flags.subList(1, at)).replace("boss", "aspect=boss");
                Wild.spawn(words.length > at + 4 ? world(words[at + 4]) : world("minecraft:overworld"), properties,
                        Double.parseDouble(words[at + 1]), Double.parseDouble(words[at + 2]), Double.parseDouble(words[at + 3]));
            }
            case "battle" -> Wild.battle(player(words[1]), Wild.find(server, words[2]));
            case "throw" -> Wild.capture(player(words[1]), Wild.find(server, words[2]));
            case "defeat" -> Wild.defeat(player(words[1]), Wild.find(server, words[2]));
            case "despawn" -> Wild.despawn(Wild.find(server, words[1]));
            case "time" -> server.method_3738().forEach(world -> world.time = Long.parseLong(words[1]));
            case "weather" -> server.method_3738().forEach(world -> {
                world.raining = !words[1].equals("clear");
                world.thundering = words[1].equals("thunder");
            });
            case "biome" -> world("minecraft:overworld").biome = class_2960.method_60654(words[1]);
            case "client" -> {
                if (local == null) throw new IllegalArgumentException("no modded player is the local client");
                ClientPlayNetworking.send(words[1].equals("admin")
                        ? payload("C2S_AdminActionPacket", words[2], String.join(" ", flags.subList(3, words.length)))
                        : payload("C2S_OpenTrackerPacket"));
            }
            case "minimap" -> minimap();
            case "placeholder" -> out.println("[placeholder] " + words[1] + " = " + (words[1].startsWith("%")
                    ? loaded("tab") ? TabAPI.getInstance().getPlaceholderManager().request(words[1]) : "(TAB is not loaded)"
                    : loaded("placeholder-api") ? Placeholders.parseText(class_2561.method_43470("%" + line.substring(12).strip() + "%"),
                    PlaceholderContext.of(server)).getString() : "(Placeholder API is not loaded)"));
            case "stop" -> {
                // SERVER_STOPPED never fires and online players stay connected, unlike a real
                // shutdown, which disconnects each player before SERVER_STOPPED.
                ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
                stopped = true;
            }
            default -> out.println("[host] unknown action: " + line);
        }
    }

    private void join(String name, boolean op, boolean modded) {
        if (find(name) != null) throw new IllegalArgumentException(name + " is already online");
        // Unlike a real join, ServerPlayConnectionEvents INIT and JOIN are not fired for the new
        // player.
        class_3222 player = new class_3222(server, name, op ? 4 : 0, modded);
        player.x = 0.5;
        player.y = 64;
        player.z = 0.5;
        server.method_3760().players.add(player);
        world("minecraft:overworld").add(player);
        if (!modded || local != null) return;
        local = player;
        class_310 client = class_310.method_1551();
        client.field_1687 = new class_638(player.method_51469().method_27983().method_29177(), player.method_51469().biome);
        client.field_1724 = new class_746();
        ClientPlayNetworking.connect(player);
        // ClientPlayConnectionEvents.INIT is skipped; only JOIN fires for the local client.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), new PacketSender() {}, client);
    }

    private void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        server.method_3760().players.remove(player);
        player.disconnect();
        if (player != local) return;
        local = null;
        class_310 client = class_310.method_1551();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client);
        ClientPlayNetworking.connect(null);
        client.field_1687 = null;
        client.field_1724 = null;
    }

    private void tp(class_3222 player, double x, double y, double z, class_3218 to) {
        class_3218 from = player.method_51469();
        player.x = x;
        player.y = y;
        player.z = z;
        if (to != null && to != from) {
            // Moving to another dimension here fires no
            // ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD, which Fabric fires when a
            // player really changes world.
            from.method_18456().remove(player);
            to.add(player);
            if (player == local) class_310.method_1551().field_1687 = new class_638(to.method_27983().method_29177(), to.biome);
        }
        from.refresh();
        player.method_51469().refresh();
    }

    private static boolean loaded(String mod) {
        return FabricLoader.getInstance().isModLoaded(mod);
    }

    /** What the mod's screens would send: one of its payload records, built by name (the screens are not in the repo). */
    private static class_8710 payload(String name, Object... fields) {
        try {
            return (class_8710) Class.forName("com.ixnoria.mod.net." + name).getConstructors()[0].newInstance(fields);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the markers the local client's minimap mods hold. */
    private void minimap() {
        List<String> lines = new ArrayList<>();
        if (loaded("xaerominimap") || loaded("xaerominimapfair")) // drawn in the colour XaeroMarkerColorMixin gives it
            WaypointsManager.getCustomWaypoints("ixnoria").values().forEach(w -> lines.add("Xaero ixnoria: " + w + ", drawn in "
                    + String.format("#%06x", (int) mixin("xaeroColor", Object.class, int.class, w, 0xFFFFFF) & 0xFFFFFF)));
        if (loaded("voxelmap")) // VoxelMarkersMixin's injection at the return of WaypointManager.getWaypoints(), which holds none here
            ((List<?>) mixin("voxelWaypoints", ArrayList.class, null, new ArrayList<>())).forEach(w -> lines.add("VoxelMap: " + w));
        if (loaded("journeymap")) ClientAPI.INSTANCE.shown.forEach(o -> lines.add("JourneyMap " + o));
        if (lines.isEmpty()) lines.add("no markers");
        lines.forEach(l -> out.println("[minimap] " + l));
    }

    /** What the mod's client mixins call, in place of a Mixin runtime. */
    private static Object mixin(String method, Class<?> first, Class<?> second, Object... args) {
        try {
            Class<?> markers = Class.forName("com.ixnoria.mod.client.minimap.MinimapMarkers");
            return (second == null ? markers.getMethod(method, first) : markers.getMethod(method, first, second)).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private class_3222 find(String name) {
        return server.method_3760().players.stream().filter(p -> p.method_7334().getName().equals(name)).findFirst().orElse(null);
    }

    private class_3222 player(String name) {
        class_3222 player = find(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private class_3218 world(String dimension) {
        class_3218 world = server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dimension)));
        if (world == null) throw new IllegalArgumentException("no dimension " + dimension);
        return world;
    }
}

/*
 * Builds the Brigadier command tree and sends most commands through one runner that needs a player
 * source and a running tracker. spawnlegendary, reload and admin check an operator permission
 * before acting. notify rewrites one category's stored preference through a change function and
 * echoes the whole result. spawnlegendary tries the species engine's spawn groups first and falls
 * back to a tracker category's own spawner.
 */
package com.ixnoria.mod.command;

import com.ixnoria.common.notify.NotificationPreference;
import com.ixnoria.common.tracker.TrackerCategory;
import com.ixnoria.mod.announce.PlayerPrefs;
import com.ixnoria.mod.legendary.LegendaryReport;
import com.ixnoria.mod.net.PlatformNetworking;
import com.ixnoria.mod.net.S2C_OpenAdminPacket;
import com.ixnoria.mod.net.TrackerServerHandler;
import com.ixnoria.mod.text.Msg;
import com.ixnoria.mod.tracker.TrackerServer;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * /spawnlegendary [group], and under /ixnoria: legendaries (the legendary report), chances [group] (a spawn group's
 * report), notify &lt;category&gt; ... (the player's notification preferences), reload and admin.
 */
public final class IxnoRiaCommands {
    private IxnoRiaCommands() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // With no argument the legendary group is used; a given group is lowercased before any
        // lookup.
        dispatcher.register(class_2170.method_9247("spawnlegendary").executes(c -> spawnLegendary(c, "legendary"))
                .then(class_2170.method_9244("group", StringArgumentType.word())
                        .executes(c -> spawnLegendary(c, StringArgumentType.getString(c, "group").toLowerCase(Locale.ROOT)))));
        // The category node is built once and shared: on, off, radius and an on/off pair per
        // notification channel all hang beneath it, e.g. /ixnoria notify legendary radius 200.
        RequiredArgumentBuilder<class_2168, String> category = class_2170.method_9244("category", StringArgumentType.word());
        category.then(class_2170.method_9247("on").executes(c -> notify(c, p -> p.withCategory(true))))
                .then(class_2170.method_9247("off").executes(c -> notify(c, p -> p.withCategory(false))))
                .then(class_2170.method_9247("radius").then(class_2170.method_9244("blocks", IntegerArgumentType.integer(0, 1_000_000))
                        .executes(c -> notify(c, p -> p.withRadius(IntegerArgumentType.getInteger(c, "blocks"))))));
        // One subcommand per channel, named by the enum constant in lower case, so each constant
        // gets its own command.
        for (NotificationPreference.Channel channel : NotificationPreference.Channel.values()) {
            category.then(class_2170.method_9247(channel.name().toLowerCase(Locale.ROOT))
                    .then(class_2170.method_9247("on").executes(c -> notify(c, p -> p.withChannel(channel, true))))
                    .then(class_2170.method_9247("off").executes(c -> notify(c, p -> p.withChannel(channel, false)))));
        }
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("ixnoria")
                .then(class_2170.method_9247("legendaries").executes(c -> run(c, (player, tracker) ->
                        LegendaryReport.send(player, tracker.config(), tracker.spawnEngine(), tracker.server().method_3780()))))
                .then(class_2170.method_9247("chances").executes(c -> chances(c, "legendary"))
                        .then(class_2170.method_9244("group", StringArgumentType.word())
                                .executes(c -> chances(c, StringArgumentType.getString(c, "group").toLowerCase(Locale.ROOT)))))
                .then(class_2170.method_9247("notify").then(category))
                .then(class_2170.method_9247("reload").executes(IxnoRiaCommands::reload))
                .then(class_2170.method_9247("admin").executes(c -> run(c, (player, tracker) -> {
                    // The permission check runs inside the runner, after the tracker check, so a
                    // stopped tracker is reported even to players without the permission.
                    if (!allowed(c.getSource(), "admin")) return;
                    // Without the client mod's channel the player gets a warning instead of the
                    // packet.
                    if (!PlatformNetworking.canReach(player)) player.method_43496(Msg.warn("The admin screen needs the CobbleTracker client."));
                    else PlatformNetworking.sendToPlayer(player, new S2C_OpenAdminPacket(TrackerServerHandler.adminSettings(tracker.config())));
                })));
        dispatcher.register(root);
    }

    /**
     * The command body run by run; it may throw the command syntax exception so Brigadier reports
     * it.
     */
    private interface Action {
        void run(class_3222 player, TrackerServer tracker) throws CommandSyntaxException;
    }

    /** Runs a player-only command while the tracker is running. */
    private static int run(CommandContext<class_2168> context, Action action) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        TrackerServer tracker = TrackerServer.get();
        // TrackerServer.get() is null while the tracker is not running; the command still returns
        // success after the warning.
        if (tracker == null) player.method_43496(Msg.warn("CobbleTracker is not running."));
        else action.run(player, tracker);
        return Command.SINGLE_SUCCESS;
    }

    /** Whether the source may use an operator command: ixnoria.command.&lt;name&gt; at level 2; refuses it otherwise. */
    private static boolean allowed(class_2168 source, String name) {
        class_3222 player = source.method_44023();
        // A source with no player is judged by its permission level alone; a player is checked
        // through Permissions with a node such as ixnoria.command.reload at level 2.
        if (player == null ? source.method_9259(2) : Permissions.check(player, "ixnoria.command." + name, 2)) return true;
        // Refuses here, so callers only need to return when this is false.
        source.method_9213(class_2561.method_43470("You don't have permission to use this command."));
        return false;
    }

    private static int spawnLegendary(CommandContext<class_2168> context, String group) throws CommandSyntaxException {
        return run(context, (player, tracker) -> {
            if (!allowed(context.getSource(), "spawnlegendary")) return;
            // A spawn group managed by the species engine wins over a tracker category of the same
            // name.
            if (tracker.speciesEngine().managesGroup(group)) {
                // A non-null result is the reason the spawn was refused; success sends nothing
                // here.
                String refusal = tracker.speciesEngine().spawnNow(player, group);
                if (refusal != null) player.method_43496(Msg.warn(refusal));
                return;
            }
            TrackerCategory category = tracker.config().registry().category(group);
            // An unknown name gives a refusal naming both kinds of lookup; otherwise the
            // category's spawner is forced at the player, and its null result counts as a run
            // attempt.
            String refusal = category == null ? "No spawn group or tracker category named '" + group + "'."
                    : tracker.spawnEngine().forceAttempt(tracker.config(), category, player);
            player.method_43496(refusal == null ? Msg.info("A " + group + " spawn attempt ran at your position.") : Msg.warn(refusal));
        });
    }

    private static int chances(CommandContext<class_2168> context, String group) throws CommandSyntaxException {
        // The group was lowercased at the command node, so Legendary and legendary give the same
        // report.
        return run(context, (player, tracker) -> tracker.speciesEngine().sendReport(player, group));
    }

    private static int notify(CommandContext<class_2168> context, UnaryOperator<NotificationPreference> change)
            throws CommandSyntaxException {
        return run(context, (player, tracker) -> {
            // The raw argument is matched by the registry ignoring case, but the preference is
            // stored under the category's lowercase id.
            String id = StringArgumentType.getString(context, "category");
            TrackerCategory category = tracker.config().registry().category(id);
            if (category == null) {
                // Lists the configured ids in config order so the player can correct the name.
                player.method_43496(Msg.warn("Unknown category '" + id + "'. Categories: " + String.join(", ",
                        tracker.config().registry().categories().stream().map(TrackerCategory::id).toList())));
                return;
            }
            // Reads the current preference, applies the subcommand's change and stores the result
            // keyed by player and category.
            NotificationPreference pref = change.apply(PlayerPrefs.get(player.method_5667(), category.id()));
            PlayerPrefs.set(player.method_5667(), category.id(), pref);
            // Echoes the whole preference, not just the changed field; a radius of 0 is left out,
            // and sound shows on when muteSound is false, e.g. legendary notifications on within
            // 200 blocks; chat on, title off, action bar on, sound on.
            player.method_43496(Msg.info(category.id() + " notifications " + (pref.enabled() ? "on" : "off")
                    + (pref.radius() > 0 ? " within " + pref.radius() + " blocks" : "") + "; chat " + onOff(pref.chat())
                    + ", title " + onOff(pref.title()) + ", action bar " + onOff(pref.actionbar()) + ", sound " + onOff(!pref.muteSound())));
        });
    }

    private static String onOff(boolean on) {
        return on ? "on" : "off";
    }

    private static int reload(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        TrackerServer tracker = TrackerServer.get();
        // Unlike the other commands, permission is checked before the tracker, and a refusal
        // returns 0.
        if (!allowed(source, "reload")) return 0;
        // Null means the reload succeeded; any other text is the failure reason passed on to the
        // source.
        String error = tracker == null ? "CobbleTracker is not running." : tracker.reload();
        if (error == null) source.method_9226(() -> Msg.info("Reloaded the config."), true);
        else source.method_9213(Msg.warn("Reload failed, the previous config stays in force: " + error));
        // 0 tells Brigadier the command failed.
        return error == null ? Command.SINGLE_SUCCESS : 0;
    }
}

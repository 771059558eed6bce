/*
 * Searches, in slices of time, for positions where a spawn group's rules could place a Pokémon
 * near each eligible player. Construction captures an anchor for each online player and filters
 * the rules by their world conditions. It then queues the ring cells around the anchor. advance
 * pops cells until the deadline, pruning or splitting them down to single columns, and offers each
 * column's floor to the rules that fit it. results gathers one chosen placement per rule for each
 * finished player. The validity checks tell the caller when a captured anchor, its weather or day,
 * or a rule's world conditions have changed. refresh rechecks a chosen placement just before it is
 * used.
 */
package com.ixnoria.mod.spawning;

import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.position.GroundedSpawnablePosition;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.ixnoria.common.spawn.SpawnAreaCoverage;
import com.ixnoria.common.spawn.SpawnRuleCandidates;
import com.ixnoria.common.spawn.VerticalSpawnSearch;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * A time-sliced search for native spawn positions of a spawn group's rules around each eligible player's captured
 * position, over loaded chunks only: the cells of the ring around the player are pruned whole where no rule can match
 * and split until single columns remain; each column's floor near the player's height is weighed for every rule, and
 * one weighted placement per player and rule is kept.
 */
public final class NativeSpawnScan {
    /**
     * All distances are in blocks. A column qualifies between 16 and 48 blocks from the anchor
     * horizontally, and its floor is sought within 16 blocks of the anchor's height. Top-level
     * cells are 16 wide. VERTICAL also bounds how far a player may move from the anchor.
     */
    static final int MIN_DISTANCE = 16, MAX_DISTANCE = 48, VERTICAL = 16, CELL = 16;

    public record Rule(String species, PokemonSpawnDetail detail) {}

    public record Placement(SpawnablePosition position) {}

    /** A rule's kept placement near one player, and the total weight of the placements it was drawn from. */
    public record Choice(Rule rule, Placement placement, double weight) {}

    public record PlayerChoices(UUID anchor, List<Choice> choices) {}

    /** A player's captured position and the weather and day of its world then. */
    public record Anchor(UUID player, class_3218 world, class_2338 position, boolean raining, boolean thundering, boolean day) {
        /** Whether the player is still online, alive and near the captured position. */
        boolean valid(MinecraftServer server) {
            // The distance is compared with VERTICAL squared, so the player must stay in the same
            // world and within 16 blocks of where they were captured.
            class_3222 online = server.method_3760().method_14602(player);
            return online != null && eligible(online) && online.method_51469() == world
                    && online.method_24515().method_10262(position) <= VERTICAL * VERTICAL;
        }

        boolean environmentValid() {
            // The day flag is time of day modulo 24000 being below 12000. For example, 30000 gives
            // 6000, which is day. Any change in rain, thunder or the day flag since capture makes
            // this false.
            return world.method_8419() == raining && world.method_8546() == thundering && world.method_8532() % 24000L < 12000L == day;
        }
    }

    /** Whether a rule's world conditions (dimension, weather, time) allowed it when captured; invalid once that flips. */
    public record GlobalCondition(SpawnDetail detail, class_3218 world, boolean allowed) {
        boolean valid() {
            return NativeAreaPruning.worldAllows(detail, world) == allowed;
        }
    }

    private final class Search {
        final Anchor anchor;
        final List<Rule> rules = new ArrayList<>();
        final Deque<SpawnAreaCoverage.Cell> cells = new ArrayDeque<>();
        final Map<Rule, SpawnRuleCandidates<Placement>> candidates = new LinkedHashMap<>();
        final SpawnAreaCoverage coverage;

        Search(Anchor anchor) {
            this.anchor = anchor;
            coverage = new SpawnAreaCoverage(anchor.position().method_10263() + 0.5, anchor.position().method_10260() + 0.5,
                    MIN_DISTANCE, MAX_DISTANCE, 1, CELL);
            // Each rule's world check runs once per anchor. Its result is stored once in the
            // shared globalConditions list so environmentValid can later spot a flip, and only
            // allowed rules are searched. When no rule is allowed the cell queue stays empty, and
            // the player counts as finished at once with no results.
            for (Rule rule : NativeSpawnScan.this.rules) {
                boolean allowed = NativeAreaPruning.worldAllows(rule.detail(), anchor.world());
                GlobalCondition condition = new GlobalCondition(rule.detail(), anchor.world(), allowed);
                if (!globalConditions.contains(condition)) globalConditions.add(condition);
                if (allowed) rules.add(rule);
            }
            if (!rules.isEmpty()) coverage.forEach(cells::add);
        }
    }

    private final MinecraftServer server;
    private final List<Rule> rules;
    private final Random samplingRandom;
    private final long startedTick;
    private final boolean groundedOnly;
    private final Map<UUID, Search> searches = new LinkedHashMap<>();
    private final List<GlobalCondition> globalConditions = new ArrayList<>();

    public NativeSpawnScan(MinecraftServer server, String group, List<Rule> rules, Random samplingRandom, long startTick) {
        if (rules.isEmpty()) throw new IllegalArgumentException("Spawn group " + group + " has no rules to search for");
        this.server = server;
        this.rules = List.copyOf(rules);
        this.samplingRandom = samplingRandom;
        this.startedTick = startTick;
        // This is decided over all rules. When it is true, visit can drop whole cells that contain
        // no possible floor.
        groundedOnly = NativeAreaPruning.groundedOnly(rules.stream().map(Rule::detail).toList());
        // Only players online at construction are captured here. A player who joins later is added
        // only through prioritize.
        server.method_3760().players.forEach(this::capture);
    }

    private void capture(class_3222 player) {
        if (!eligible(player) || searches.containsKey(player.method_5667())) return;
        class_3218 world = player.method_51469();
        searches.put(player.method_5667(), new Search(new Anchor(player.method_5667(), world, player.method_24515(),
                world.method_8419(), world.method_8546(), world.method_8532() % 24000L < 12000L)));
    }

    private static boolean eligible(class_3222 player) {
        return player.method_5805() && !player.method_7325();
    }

    /** Searches this player's area first; a player who is not part of the search yet joins it. */
    public void prioritize(UUID player) {
        class_3222 online = server.method_3760().method_14602(player);
        if (online != null) capture(online);
        // The search is reinserted at the head of the LinkedHashMap so it is visited first,
        // because advance walks searches in insertion order.
        Search search = searches.remove(player);
        if (search == null) return;
        Map<UUID, Search> rest = new LinkedHashMap<>(searches);
        searches.clear();
        searches.put(player, search);
        searches.putAll(rest);
    }

    public void discardUnavailablePlayers() {
        searches.values().removeIf(search -> !search.anchor.valid(server));
    }

    public void removePlayer(UUID player) {
        searches.remove(player);
    }

    public boolean environmentValid() {
        return searches.values().stream().allMatch(search -> search.anchor.environmentValid())
                && globalConditions.stream().allMatch(GlobalCondition::valid);
    }

    public boolean anchorsValid() {
        return searches.values().stream().allMatch(search -> search.anchor.valid(server));
    }

    /** Works through the cells until the deadline (System.nanoTime()). */
    public void advance(long deadlineNanos) {
        // Players are worked through one at a time in map order. If the deadline passes mid-way,
        // cells already popped are done and the rest stay queued, so the next call resumes where
        // this one stopped.
        for (Search search : searches.values()) {
            while (!search.cells.isEmpty()) {
                if (System.nanoTime() > deadlineNanos) return;
                visit(search, search.cells.pop());
            }
        }
    }

    private void visit(Search search, SpawnAreaCoverage.Cell cell) {
        class_3218 world = search.anchor.world();
        // Cell bounds are inclusive; for example, a cell at x=32 of size 16 covers 32 to 47. The
        // vertical range is the anchor's y plus or minus 16, clamped to the world's height limits.
        int minX = cell.x(), minZ = cell.z(), maxX = cell.x() + cell.size() - 1, maxZ = cell.z() + cell.size() - 1;
        int minY = Math.max(world.method_31607(), search.anchor.position().method_10264() - VERTICAL);
        int maxY = Math.min(world.method_31600() - 1, search.anchor.position().method_10264() + VERTICAL);
        // Pruning happens in order. A cell is dropped when every rule is grounded and it has no
        // possible floor. Rules that cannot match the area, or that depend on structure data not
        // yet loaded there, are then filtered out.
        if (groundedOnly && !NativeAreaPruning.hasPossibleFloor(world, minX, minY, minZ, maxX, maxY, maxZ)) return;
        boolean structures = NativeAreaPruning.structureDataLoaded(world, minX, minZ, maxX, maxZ);
        List<Rule> possible = search.rules.stream()
                .filter(rule -> NativeAreaPruning.mayMatch(rule.detail(), world, minX, minY, minZ, maxX, maxY, maxZ))
                .filter(rule -> structures || !NativeStructureRules.constrained(rule.detail())).toList();
        if (possible.isEmpty()) return;
        // A cell that still has a possible rule is split, and its parts are pushed in reverse
        // order. The first part is therefore popped next, so the search goes depth first.
        if (cell.size() > 1) {
            cell.split().reversed().forEach(search.cells::push);
            return;
        }
        // Only single columns reach this point. A column is skipped when it lies outside the exact
        // ring or its chunk (the coordinate shifted right by 4) is not loaded, so the scan never
        // loads chunks.
        if (!search.coverage.allowsColumn(minX, minZ) || world.method_14178().method_21730(minX >> 4, minZ >> 4) == null) return;
        OptionalInt floor = VerticalSpawnSearch.find(search.anchor.position().method_10264(), VERTICAL, minY, maxY,
                y -> standable(world, minX, y, minZ));
        if (floor.isEmpty()) return;
        SpawnablePosition position = new GroundedSpawnablePosition(world, new class_2338(minX, floor.getAsInt(), minZ));
        // One position object is offered to every rule still possible at this column, each with
        // its own weight and a fresh random draw. SpawnRuleCandidates then keeps one placement per
        // rule.
        for (Rule rule : possible) {
            search.candidates.computeIfAbsent(rule, r -> new SpawnRuleCandidates<>())
                    .offer(new Placement(position), NativeStructureRules.weight(rule.detail(), position), samplingRandom.nextDouble());
        }
    }

    /** A block a grounded Pokémon can stand in: solid below, room for two blocks of height. */
    public static boolean standable(class_3218 world, int x, int y, int z) {
        return world.method_8320(new class_2338(x, y - 1, z)).method_51367() && world.method_8320(new class_2338(x, y, z)).method_26215()
                && world.method_8320(new class_2338(x, y + 1, z)).method_26215();
    }

    public boolean done() {
        return searches.values().stream().allMatch(search -> search.cells.isEmpty());
    }

    public boolean playerFinished(UUID player) {
        Search search = searches.get(player);
        return search == null || search.cells.isEmpty();
    }

    /** The finished players with at least one rule placed near them. */
    public List<PlayerChoices> results() {
        List<PlayerChoices> results = new ArrayList<>();
        searches.forEach((player, search) -> {
            // Players whose cells are not exhausted are left out, as are finished players with no
            // candidates. The reported weight is count times mean weight, which is the total; for
            // example, three offers of weight 2 give 6.
            if (!search.cells.isEmpty()) return;
            List<Choice> choices = new ArrayList<>();
            search.candidates.forEach((rule, candidates) -> {
                if (!candidates.isEmpty())
                    choices.add(new Choice(rule, candidates.selected(), candidates.count() * candidates.meanWeight()));
            });
            if (!choices.isEmpty()) results.add(new PlayerChoices(player, List.copyOf(choices)));
        });
        return results;
    }

    public List<Anchor> anchors() {
        return searches.values().stream().map(search -> search.anchor).toList();
    }

    public long startedTick() {
        return startedTick;
    }

    public List<GlobalCondition> globalConditions() {
        return List.copyOf(globalConditions);
    }

    /** The kept placement made anew for placing now: null once it is unloaded, blocked, out of the anchor's range or the rule no longer matches. */
    public static SpawnablePosition refresh(class_3222 anchor, Choice chosen) {
        SpawnablePosition position = chosen.placement().position();
        class_3218 world = position.getWorld();
        class_2338 pos = position.getPosition(), at = anchor.method_24515();
        // The chunk must still be loaded and the column standable. The ring is rebuilt around the
        // player's current position rather than the captured anchor. A new
        // GroundedSpawnablePosition is created so that structure matching sees the world as it is
        // now.
        if (world.method_14178().method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4) == null
                || !standable(world, pos.method_10263(), pos.method_10264(), pos.method_10260())
                || !new SpawnAreaCoverage(at.method_10263() + 0.5, at.method_10260() + 0.5, MIN_DISTANCE, MAX_DISTANCE, 1)
                .allowsColumn(pos.method_10263(), pos.method_10260())) return null;
        SpawnablePosition fresh = new GroundedSpawnablePosition(world, pos);
        return NativeStructureRules.matches(chosen.rule().detail(), fresh) ? fresh : null;
    }
}

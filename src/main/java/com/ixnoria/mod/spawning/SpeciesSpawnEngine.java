/*
 * Loads custom per-group species spawn entries, strips "replace"-mode species from Cobblemon's
 * live world spawn pool, and turns the entries into scheduled, chance-gated spawn attempts, chance
 * reports and player-requested spawns. Each tick, due groups roll their chance, and any group with
 * a pending attempt or waiting player gets a NativeSpawnScan. The engine then either advances one
 * scan under a 2 ms budget or runs one queued SpawnTask. Finished scans become Snapshots holding
 * per-player choices and aggregated species shares, and these feed reports, scheduled placements
 * and forced placements. All the per-group maps are keyed by group id, and reload must succeed
 * before any group is managed.
 */
package com.ixnoria.mod.spawning;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.reactive.ObservableSubscription;
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.SpawnLoader;
import com.cobblemon.mod.common.api.spawning.SpawnSet;
import com.cobblemon.mod.common.api.spawning.detail.EntitySpawnResult;
import com.cobblemon.mod.common.api.spawning.detail.PokemonHerdSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnPool;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;
import com.ixnoria.common.spawn.SpawnGroupSettings;
import com.ixnoria.common.spawn.SpeciesSpawnDefinition;
import com.ixnoria.common.spawn.SpeciesSpawnMode;
import com.ixnoria.common.spawn.WeightedSpeciesOdds;
import com.ixnoria.common.tracker.CommandHookGuard;
import com.ixnoria.common.tracker.TrackerCategory;
import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.command.Permissions;
import com.ixnoria.mod.legendary.LegendaryDex;
import com.ixnoria.mod.legendary.LegendaryDirector;
import com.ixnoria.mod.protection.SpawnProtectionModule;
import com.ixnoria.mod.text.Msg;
import com.ixnoria.mod.tracker.CommandHooks;
import com.ixnoria.mod.tracker.TrackerServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kotlin.Unit;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Runs native spawn searches, the shared per-group attempt schedule, and player spawn requests. */
public final class SpeciesSpawnEngine implements AutoCloseable {
    /**
     * publish derives the state: DISABLED for a group that is disabled or has no entries,
     * CALCULATING or REFRESHING while a scan runs (depending on whether a valid snapshot exists),
     * FAILED inside the retry window, and otherwise READY or CALCULATING.
     */
    public enum SearchState { DISABLED, CALCULATING, READY, REFRESHING, FAILED }
    /**
     * Read-only view of one group; remainingTicks counts down to the next shared attempt, and
     * ageTicks is -1 when no valid snapshot exists.
     */
    public record GroupSnapshot(boolean enabled, double chance, int intervalTicks,
                                long remainingTicks, Map<String, Double> speciesShares, SearchState state, long ageTicks) {
        /**
         * The state is inferred only from enabled, and the age is left at -1.
         */
        public GroupSnapshot(boolean enabled, double chance, int intervalTicks,
                             long remainingTicks, Map<String, Double> speciesShares) {
            this(enabled, chance, intervalTicks, remainingTicks, speciesShares,
                    enabled ? SearchState.CALCULATING : SearchState.DISABLED, -1L);
        }
        /**
         * Copies the shares into an insertion-ordered unmodifiable map, so later changes to the
         * caller's map do not reach the snapshot.
         */
        public GroupSnapshot {
            speciesShares = Collections.unmodifiableMap(new LinkedHashMap<>(speciesShares));
        }
    }

    private final MinecraftServer server;
    /**
     * Drives the attempt rolls and the player and choice picks; scans draw from samplingRandom, so
     * their sampling does not interleave with these rolls.
     */
    private final Random random = new Random();
    private final Random samplingRandom = new Random();
    /**
     * Tick at which each group's next shared attempt is due; a group missing from the map is never
     * scheduled.
     */
    private final Map<String, Long> nextAttempts = new HashMap<>();
    /**
     * Latest completed scan per group; cleared on reload, on pool change and whenever a player
     * leaves.
     */
    private final Map<String, Snapshot> snapshots = new HashMap<>();
    /**
     * At most one running scan per group; insertion order sets the round-robin order in
     * advanceScan.
     */
    private final Map<String, NativeSpawnScan> scans = new LinkedHashMap<>();
    private final Map<String, Set<UUID>> reportWaiters = new HashMap<>();
    /**
     * Players whose spawnNow request waits for their own area of the scan to finish.
     */
    private final Map<String, Set<UUID>> forcedWaiters = new HashMap<>();
    /**
     * Groups whose scheduled roll succeeded and that still await a scan result or a placement;
     * tick does not roll these groups again until they leave this set.
     */
    private final Set<String> pendingAttempts = new HashSet<>();
    /**
     * One outstanding request per player per group, together with the command origin captured when
     * it was made; the entry lives until the task runs or the request is released.
     */
    private final Map<String, Map<UUID, CommandHookGuard.Origin>> pendingForced = new HashMap<>();
    /**
     * Tick before which new scans for a group are refused, set 100 ticks ahead by failedScan.
     */
    private final Map<String, Long> retryAfter = new HashMap<>();
    /**
     * Grows without bound; advanceScan uses floorMod so the index stays valid even after int
     * overflow.
     */
    private int scanCursor;
    /**
     * FIFO placement queue; one task runs per tick, and scans only advance on ticks when it is
     * empty.
     */
    private final Deque<SpawnTask> spawnTasks = new ArrayDeque<>();
    /**
     * Swapped out as a whole immutable map, so readers on other threads see one consistent set of
     * snapshots.
     */
    private volatile Map<String, GroupSnapshot> published = Map.of();
    private Map<String, SpawnGroupSettings> groups = Map.of();
    private Map<String, List<Entry>> entries = Map.of();
    /**
     * Normalized species ids that are kept out of the natural pool.
     */
    private Set<String> replaced = Set.of();
    private SpawnPool naturalPool;
    /**
     * Details as last emitted by Cobblemon before the overlay; every rebuild of the live pool
     * starts from this copy.
     */
    private List<SpawnDetail> upstream = List.of();
    private ObservableSubscription<SpawnPool> subscription;
    private long ticks;

    /**
     * Subscribes at once so upstream is captured before the first reload changes the pool.
     */
    public SpeciesSpawnEngine(MinecraftServer server) {
        this.server = server;
        watchPool();
    }

    /**
     * Every definition is parsed and validated, and the new pool is staged, before any field
     * changes; on any failure it logs, returns false and keeps the previous configuration and
     * pool.
     */
    public boolean reload(Map<String, SpawnGroupSettings> settings,
                          List<SpeciesSpawnDefinition> definitions) {
        Map<String, List<Entry>> prepared = new LinkedHashMap<>();
        Set<String> replacements = new HashSet<>();
        // Collects ids across all definitions, so a duplicate id in two different groups is also
        // rejected.
        Set<String> entryIds = new HashSet<>();
        try {
            for (SpeciesSpawnDefinition definition : definitions) {
                // Disabled definitions are skipped before the group lookup, so they can name an
                // unknown group without failing the reload.
                if (!definition.enabled()) continue;
                SpawnGroupSettings group = settings.get(definition.group());
                if (group == null) {
                    throw new IllegalArgumentException("Unknown spawn group: "
                            + definition.group());
                }
                if (!group.enabled()) continue;
                // Wraps the authored spawns in a spawn-set object so Cobblemon's own SpawnSet
                // deserializer parses them.
                JsonObject set = new JsonObject();
                set.addProperty("enabled", true);
                JsonArray spawns = new JsonArray();
                List<JsonObject> authored = definition.spawns();
                authored.forEach(spawn -> {
                    NativeSpawnSchema.validatePresets(spawn);
                    // The set gets deep copies, so the authored JSON objects are not shared with
                    // it.
                    spawns.add(spawn.deepCopy());
                });
                set.add("spawns", spawns);
                SpawnSet parsed = SpawnLoader.INSTANCE.getGson()
                        .fromJson(set, SpawnSet.class);
                var target = prepared.computeIfAbsent(
                        definition.group(), ignored -> new ArrayList<>());
                // Pairs each parsed detail with its authored JSON by position for schema
                // validation.
                int entryIndex = 0;
                for (SpawnDetail detail : parsed.getSpawns()) {
                    NativeSpawnSchema.validate(authored.get(entryIndex++), detail);
                    // Blank or null ids fail, and so does a repeat, because entryIds.add returns
                    // false for an id already seen.
                    if (detail.getId() == null || detail.getId().isBlank()
                            || !entryIds.add(detail.getId())) {
                        throw new IllegalArgumentException(
                                "Native spawn IDs must be nonempty and unique: "
                                        + detail.getId());
                    }
                    // Both sides are normalized, so species "Pikachu" matches a detail for
                    // "cobblemon:pikachu"; any non-Pokemon detail fails as well.
                    if (!(detail instanceof PokemonSpawnDetail pokemon)
                            || !species(pokemon).equals(normalize(definition.species()))) {
                        throw new IllegalArgumentException(
                                "Spawn entry does not match species "
                                        + definition.species());
                    }
                    // The percentage and validity checks below run on the detail after server
                    // loading.
                    detail.onServerLoad(server);
                    // -1.0F marks an unset percentage; any explicit value is rejected because the
                    // roll uses the group chance instead.
                    if (detail.getPercentage() != -1.0F) {
                        throw new IllegalArgumentException(
                                "Scheduled entries use group chance and relative weight; "
                                        + "remove percentage from " + detail.getId());
                    }
                    // The weight must be finite and above zero; NaN and infinities fail isFinite.
                    if (!detail.isValid() || !Float.isFinite(detail.getWeight())
                            || detail.getWeight() <= 0.0F) {
                        throw new IllegalArgumentException(
                                "Invalid native spawn entry: " + detail.getId());
                    }
                    target.add(new Entry(normalize(definition.species()), pokemon));
                }
                // Only REPLACE mode removes the species from the natural pool; other modes just
                // add entries.
                if (definition.mode() == SpeciesSpawnMode.REPLACE) {
                    replacements.add(normalize(definition.species()));
                }
            }
            // Build the pool without the replaced species and check it on a staged copy first.
            watchPool();
            List<SpawnDetail> replacementPool = overlay(replacements);
            SpawnPool stagedPool = new SpawnPool("ixnoria_validation");
            stagedPool.getDetails().addAll(replacementPool);
            // Validates the staged pool before the live pool is touched.
            stagedPool.precalculate();
            // Kept so a failure partway through replaceDetails can put the old details back before
            // the error is rethrown.
            List<SpawnDetail> oldDetails = List.copyOf(naturalPool.getDetails());
            try {
                replaceDetails(replacementPool);
            } catch (RuntimeException | LinkageError failure) {
                replaceDetails(oldDetails);
                throw failure;
            }
        } catch (RuntimeException | LinkageError exception) {
            IxnoRia.LOGGER.error("Custom spawn reload rejected; previous settings retained",
                    exception);
            return false;
        }

        // Commit phase, reached only after the new pool is live; all stored collections are
        // immutable copies.
        groups = Map.copyOf(settings);
        Map<String, List<Entry>> frozen = new LinkedHashMap<>();
        prepared.forEach((group, values) -> frozen.put(group, List.copyOf(values)));
        entries = Map.copyOf(frozen);
        replaced = Set.copyOf(replacements);
        // Resets the schedule: every configured group, including disabled ones, gets its first
        // attempt one interval from now, and clearPending notifies anyone still waiting.
        nextAttempts.clear();
        snapshots.clear();
        clearPending();
        groups.forEach((group, options) ->
                nextAttempts.put(group, ticks + options.intervalTicks()));
        LegendaryDirector.invalidate();
        LegendaryDex.invalidate();
        publish();
        return true;
    }

    /**
     * True only for groups with at least one prepared entry; groups disabled at reload never
     * receive entries.
     */
    public boolean managesGroup(String group) {
        return entries.containsKey(group) && !entries.get(group).isEmpty();
    }

    public boolean managesCategory(TrackerCategory category) {
        String label = LegendaryDirector.tierLabel(category);
        // && binds tighter than ||, so this is the category's own group, or the "legendary" group
        // when the category's tier label is "legendary".
        return managesGroup(category.id()) || "legendary".equals(label)
                && managesGroup("legendary");
    }

    /**
     * Normalized, so "pikachu" and "cobblemon:pikachu" give the same answer.
     */
    public boolean isReplacedSpecies(String species) {
        return replaced.contains(normalize(species));
    }

    public void tick() {
        ticks++;
        // Every 100 ticks each managed group is offered a refresh scan; requestScan ignores groups
        // already scanning or inside the retry window.
        if (ticks % 100L == 0L) entries.keySet().forEach(this::requestScan);
        // Groups with a pending attempt or waiting players get a scan, unless a task for that
        // group is already queued, since that task carries its own snapshot.
        Set<String> requested = new HashSet<>(pendingAttempts);
        requested.addAll(reportWaiters.keySet());
        requested.addAll(forcedWaiters.keySet());
        for (String group : requested) {
            if (spawnTasks.stream().noneMatch(task -> task.group().equals(group))) {
                requestScan(group);
            }
        }
        for (var entry : groups.entrySet()) {
            String group = entry.getKey();
            SpawnGroupSettings options = entry.getValue();
            // Skips groups that are disabled, unmanaged, already pending or not yet due.
            if (!options.enabled() || !managesGroup(group)
                    || pendingAttempts.contains(group)
                    || ticks < nextAttempts.getOrDefault(group, Long.MAX_VALUE)) continue;
            // The next attempt is set before the roll, so a failed roll still waits a full
            // interval; for example, with interval 1200 and chance 0.25, one roll is made every
            // 1200 ticks and succeeds when nextDouble is below 0.25.
            nextAttempts.put(group, ticks + options.intervalTicks());
            if (random.nextDouble() >= options.chance()) continue;
            pendingAttempts.add(group);
            requestScan(group);
        }
        // Each tick either advances a scan or runs a placement, never both, so queued placements
        // delay scanning.
        if (spawnTasks.isEmpty()) advanceScan(); else executeSpawnTask();
        publish();
    }

    public GroupSnapshot snapshot(String group) {
        // Unknown groups get a disabled placeholder with no shares.
        return published.getOrDefault(group,
                new GroupSnapshot(false, 0.0D, 0, 0L, Map.of()));
    }

    /** @return null once the request is queued; otherwise a refusal reason. */
    public String spawnNow(class_3222 player, String group) {
        if (!managesGroup(group)) return "No active custom spawn entries for this group.";
        if (!player.method_5805() || player.method_7325()) {
            return "Custom spawning requires a living, non-spectator player.";
        }
        if (ticks < retryAfter.getOrDefault(group, 0L)) {
            return "The native spawn search is unavailable; see the server log.";
        }
        // putIfAbsent returns the existing origin when the player already has a request, which
        // triggers the refusal; a new origin is captured now and reused at placement.
        if (pendingForced.computeIfAbsent(group, ignored -> new HashMap<>())
                .putIfAbsent(player.method_5667(), CommandHooks.captureOrigin()) != null) {
            return "Your previous custom spawn request is still being processed.";
        }
        forcedWaiters.computeIfAbsent(group, ignored -> new HashSet<>())
                .add(player.method_5667());
        requestScan(group);
        // The scan can only be missing here if its construction threw, in which case failedScan
        // has already dropped this request and warned the player.
        if (!scans.containsKey(group)) {
            return "The native spawn search could not start; see the server log.";
        }
        // Also covers a scan that was already running, which requestScan does not touch.
        scans.get(group).prioritize(player.method_5667());
        player.method_43496(Msg.info("Checking native spawn locations; "
                + "the result will follow when the area search finishes."));
        return null;
    }

    /** Places one weighted choice near the anchor player; true if an entity was spawned. */
    private boolean spawn(NativeSpawnScan.PlayerChoices player,
                          CommandHookGuard.Origin origin) {
        NativeSpawnScan.Choice chosen = choose(player.choices());
        class_3222 anchor = server.method_3760().method_14602(player.anchor());
        if (chosen == null || anchor == null || !anchor.method_5805()
                || anchor.method_7325()
                || anchor.method_51469() != chosen.placement().position().getWorld()) return false;
        // Re-checks the stored position against the current world; null means it is no longer
        // usable.
        SpawnablePosition fresh = NativeSpawnScan.refresh(anchor, chosen);
        if (fresh == null) return false;
        // Runs the Cobblemon spawn under the captured origin; only a non-empty EntitySpawnResult
        // counts as placed.
        Object result = CommandHooks.withOrigin(origin,
                () -> CobblemonSpawnBridge.spawn(chosen.rule().detail(), fresh));
        if (!(result instanceof EntitySpawnResult spawned)
                || spawned.getEntities().isEmpty()) return false;
        TrackerServer tracker = TrackerServer.get();
        // Without a tracker server the spawn still counts as placed, but no protection is applied.
        if (tracker != null) {
            spawned.getEntities().forEach(entity -> {
                if (entity instanceof PokemonEntity pokemon) {
                    SpawnProtectionModule.protect(pokemon.getPokemon().getUuid(), anchor,
                            tracker.config().spawnProtection());
                }
            });
        }
        return true;
    }

    private void publish() {
        Map<String, GroupSnapshot> fresh = new LinkedHashMap<>();
        groups.forEach((group, settings) -> {
            Snapshot sampled = snapshots.get(group);
            boolean enabled = settings.enabled() && managesGroup(group);
            boolean available = sampled != null && valid(sampled);
            // Nested ternaries: disabled first, then a running scan (REFRESHING if a valid
            // snapshot exists), then the retry window, then READY or CALCULATING.
            SearchState state = !enabled ? SearchState.DISABLED
                    : scans.containsKey(group)
                    ? available ? SearchState.REFRESHING : SearchState.CALCULATING
                    : retryAfter.getOrDefault(group, 0L) > ticks
                    ? SearchState.FAILED
                    : available ? SearchState.READY : SearchState.CALCULATING;
            // For example, with nextAttempts at 5000 and ticks at 4800, remainingTicks is 200; an
            // overdue attempt is clamped to 0.
            fresh.put(group, new GroupSnapshot(enabled, settings.chance(),
                    settings.intervalTicks(),
                    Math.max(0L, nextAttempts.getOrDefault(group, ticks) - ticks),
                    available ? sampled.shares() : Map.of(), state,
                    available ? Math.max(0L, ticks - sampled.tick()) : -1L));
        });
        published = Map.copyOf(fresh);
    }

    /**
     * Sends the schedule line at once, then the shares either from a fresh valid snapshot or, once
     * the scan completes, through advanceScan.
     */
    public void sendReport(class_3222 player, String group) {
        SpawnGroupSettings settings = groups.get(group);
        if (settings == null || !settings.enabled() || !managesGroup(group)) {
            player.method_43496(Msg.info("No active custom spawn entries for group '"
                    + group + "'."));
            return;
        }
        if (ticks < retryAfter.getOrDefault(group, 0L)) {
            player.method_43496(Msg.warn(
                    "Native spawn search is unavailable; see the server log."));
            return;
        }
        long wait = Math.max(0L, nextAttempts.getOrDefault(group, ticks) - ticks);
        // Rounds ticks up to whole seconds: 21 ticks give 2 s, and 1300 ticks give 65 s, shown as
        // 1m 5s.
        long seconds = (wait + 19L) / 20L;
        player.method_43496(Msg.info(String.format(Locale.ROOT,
                "%s: %.2f%% per shared attempt; next attempt in %dm %ds. "
                        + "Natural append spawns are separate.",
                group, settings.chance() * 100D, seconds / 60L, seconds % 60L)));
        Snapshot snapshot = snapshots.get(group);
        // Under 100 ticks old matches the refresh cadence in tick; older or invalid snapshots
        // trigger a new search.
        if (snapshot != null && valid(snapshot) && ticks - snapshot.tick() < 100L) {
            sendShares(player, group, snapshot);
            return;
        }
        reportWaiters.computeIfAbsent(group, ignored -> new HashSet<>())
                .add(player.method_5667());
        requestScan(group);
        // A missing scan means requestScan failed, and failedScan has already warned this player
        // as a report waiter.
        if (!scans.containsKey(group)) return;
        player.method_43496(Msg.info("Calculating chances across loaded spawn areas; "
                + "the complete result will follow."));
    }

    private void sendShares(class_3222 player, String group, Snapshot snapshot) {
        // Age is truncated to whole seconds, while the collection span is rounded up with a
        // minimum of 1 s.
        String observation = "Observed players' loaded areas around captured positions; "
                + Math.max(0L, ticks - snapshot.tick()) / 20L + "s old, collected over "
                + Math.max(1L, (snapshot.tick() - snapshot.startedTick() + 19L) / 20L)
                + "s.";
        if (snapshot.players().isEmpty()) {
            player.method_43496(Msg.info(
                    "No eligible native spawn positions in the completed search.\n"
                            + observation));
            return;
        }
        List<WeightedSpeciesOdds.Share> shares = snapshot.shares().entrySet().stream()
                .map(share -> new WeightedSpeciesOdds.Share(
                        share.getKey(), share.getValue()))
                .toList();
        String chances = WeightedSpeciesOdds.percentages(shares).stream()
                .map(share -> {
                    // Strips the namespace for the species lookup; "cobblemon:pikachu" becomes
                    // "pikachu", and a string with no colon stays whole because indexOf returns
                    // -1.
                    String path = share.species()
                            .substring(share.species().indexOf(':') + 1);
                    Species species = PokemonSpecies.getByName(path);
                    String name = species == null ? path : species.getName();
                    return String.format(Locale.ROOT, "%s - %.2f%%", name,
                            share.percent());
                }).collect(Collectors.joining(", "));
        // Capitalizes the first letter and turns underscores into spaces, so "rare_spawns" becomes
        // "Rare spawns".
        String title = Character.toUpperCase(group.charAt(0)) + group.substring(1)
                .replace('_', ' ');
        player.method_43496(Msg.info(title + " chances:\n"
                + chances + "\nShares after a successful roll. " + observation));
    }

    private void requestScan(String group) {
        // Refuses unmanaged groups, groups already scanning and groups inside the retry window, so
        // repeated calls start at most one scan.
        if (!managesGroup(group) || scans.containsKey(group)
                || ticks < retryAfter.getOrDefault(group, 0L)) return;
        try {
            List<NativeSpawnScan.Rule> rules = entries.get(group).stream()
                    .map(entry -> new NativeSpawnScan.Rule(entry.species(), entry.detail()))
                    .toList();
            NativeSpawnScan scan = new NativeSpawnScan(server, group, rules,
                    samplingRandom, ticks);
            // Players who requested a spawn before the scan existed are prioritized in it.
            forcedWaiters.getOrDefault(group, Set.of()).forEach(scan::prioritize);
            scans.put(group, scan);
        } catch (RuntimeException | LinkageError exception) {
            failedScan(group, exception);
        }
    }

    /**
     * Advances one scan per call, round robin; with scans A, B and C and the cursor at 4, 4 mod 3
     * = 1 selects B.
     */
    private void advanceScan() {
        if (scans.isEmpty()) return;
        List<String> active = List.copyOf(scans.keySet());
        String group = active.get(Math.floorMod(scanCursor++, active.size()));
        NativeSpawnScan scan = scans.get(group);
        try {
            scan.discardUnavailablePlayers();
            // A changed environment discards both the scan and the old snapshot, and a fresh scan
            // starts at once.
            if (!scan.environmentValid()) {
                scans.remove(group);
                snapshots.remove(group);
                requestScan(group);
                return;
            }
            // The deadline is 2 ms after now, measured in nanoseconds.
            scan.advance(System.nanoTime() + 2_000_000L);
            scan.discardUnavailablePlayers();
            // Runs on every step, so a forced request is served as soon as its player's area is
            // done, without waiting for the whole scan.
            queueForced(group, scan);
            if (!scan.done()) return;
            scans.remove(group);
            // Anchors that changed during the scan invalidate it, so the search restarts.
            if (!scan.anchorsValid()) {
                snapshots.remove(group);
                requestScan(group);
                return;
            }
            Map<String, Double> shares = new LinkedHashMap<>();
            // Turns each player's choices into a weight list, and aggregatePlayers merges them
            // into one share per species.
            List<List<WeightedSpeciesOdds.Weight>> weighted = scan.results().stream()
                    .map(player -> player.choices().stream()
                            .map(choice -> new WeightedSpeciesOdds.Weight(
                                    choice.rule().species(), choice.weight()))
                            .toList())
                    .toList();
            WeightedSpeciesOdds.aggregatePlayers(weighted).forEach(share ->
                    shares.put(share.species(), share.share()));
            Snapshot snapshot = new Snapshot(ticks, scan.results(),
                    Collections.unmodifiableMap(shares),
                    scan.anchors(), scan.startedTick(), scan.globalConditions());
            snapshots.put(group, snapshot);
            for (UUID id : reportWaiters.getOrDefault(group, Set.of())) {
                class_3222 player = server.method_3760().method_14602(id);
                if (player != null) sendShares(player, group, snapshot);
            }
            reportWaiters.remove(group);
            // A successful roll with no eligible players ends the attempt; otherwise one player is
            // drawn and a scheduled task with no requester is queued.
            if (pendingAttempts.contains(group)) {
                if (snapshot.players().isEmpty()) pendingAttempts.remove(group);
                else spawnTasks.addLast(new SpawnTask(group,
                        choosePlayer(snapshot.players()), null, snapshot,
                        CommandHookGuard.Origin.NORMAL));
            }
        } catch (RuntimeException | LinkageError exception) {
            failedScan(group, exception);
        }
    }

    private void queueForced(String group, NativeSpawnScan scan) {
        Set<UUID> waiting = forcedWaiters.get(group);
        if (waiting == null) return;
        // Iterates a copy because entries are removed from waiting inside the loop.
        for (UUID id : Set.copyOf(waiting)) {
            class_3222 player = server.method_3760().method_14602(id);
            if (player == null) {
                waiting.remove(id);
                releaseForced(group, id);
                continue;
            }
            if (!player.method_5805() || player.method_7325()) {
                waiting.remove(id);
                releaseForced(group, id);
                player.method_43496(Msg.info(
                        "Spawn request cancelled because you are no longer eligible."));
                continue;
            }
            // Players whose area is still being searched stay waiting for a later step.
            if (!scan.playerFinished(id)) continue;
            waiting.remove(id);
            NativeSpawnScan.PlayerChoices choices = scan.results().stream()
                    .filter(candidate -> candidate.anchor().equals(id))
                    .findFirst()
                    .orElse(null);
            if (choices == null) {
                releaseForced(group, id);
                player.method_43496(Msg.info(
                        "No eligible native spawn position was found near you."));
            } else {
                // The task's snapshot holds only this player's choices and no shares, since it is
                // used only for validation and placement.
                Snapshot local = new Snapshot(ticks, List.of(choices), Map.of(),
                        scan.anchors(), scan.startedTick(), scan.globalConditions());
                spawnTasks.addLast(new SpawnTask(group, choices, id, local,
                        pendingForced.get(group).get(id)));
            }
        }
        // Drops the group's entry once no forced request waits, so tick stops requesting scans for
        // it.
        if (waiting.isEmpty()) forcedWaiters.remove(group);
    }

    private boolean valid(Snapshot snapshot) {
        // All three checks must pass; empty anchor or condition lists pass trivially.
        return snapshot.anchors().stream().allMatch(anchor -> anchor.valid(server))
                && snapshot.anchors().stream().allMatch(NativeSpawnScan.Anchor::environmentValid)
                && snapshot.globalConditions().stream()
                .allMatch(NativeSpawnScan.GlobalCondition::valid);
    }

    /** Runs one queued placement; called at most once per tick. */
    private void executeSpawnTask() {
        SpawnTask task = spawnTasks.removeFirst();
        boolean placed = false;
        boolean denied = false;
        try {
            boolean current = task.requester() == null ? valid(task.snapshot())
                    : task.snapshot().anchors().stream()
                    .filter(anchor -> anchor.player().equals(task.requester()))
                    .anyMatch(anchor -> anchor.valid(server));
            if (task.requester() != null) {
                class_3222 requester = server.method_3760().method_14602(task.requester());
                // Denied only when the requester is online and lacks the permission; an offline
                // requester just makes the task not current.
                denied = requester != null && !Permissions.check(requester,
                        "ixnoria.command.spawnlegendary", 2);
                current &= requester != null && !denied;
            }
            placed = current && spawn(task.choices(), task.origin());
        } catch (RuntimeException | LinkageError exception) {
            IxnoRia.LOGGER.error("Custom spawn placement failed", exception);
        } finally {
            // In finally, so a throwing placement still frees the group for new rolls or lets the
            // player request again.
            if (task.requester() == null) pendingAttempts.remove(task.group());
            else releaseForced(task.group(), task.requester());
        }
        if (task.requester() != null) {
            class_3222 player = server.method_3760().method_14602(task.requester());
            if (player != null) {
                player.method_43496(denied
                        ? Msg.warn("Spawn request cancelled because your permission changed.")
                        : placed
                        ? Msg.info("The custom spawn was placed.")
                        : Msg.info("No Pokemon was placed: conditions changed before placement."));
            }
        }
    }

    /** Drops the group's search state and blocks new searches for 100 ticks. */
    private void failedScan(String group, Throwable exception) {
        scans.remove(group);
        snapshots.remove(group);
        pendingAttempts.remove(group);
        pendingForced.remove(group);
        retryAfter.put(group, ticks + 100L);
        Set<UUID> waiting = new HashSet<>(reportWaiters.getOrDefault(group, Set.of()));
        waiting.addAll(forcedWaiters.getOrDefault(group, Set.of()));
        spawnTasks.removeIf(task -> {
            if (!task.group().equals(group)) return false;
            if (task.requester() != null) waiting.add(task.requester());
            return true;
        });
        reportWaiters.remove(group);
        forcedWaiters.remove(group);
        for (UUID id : waiting) {
            class_3222 player = server.method_3760().method_14602(id);
            if (player != null) player.method_43496(Msg.warn(
                    "Native spawn search failed; see the server log."));
        }
        IxnoRia.LOGGER.error("Native spawn search failed for group {}", group,
                exception);
    }

    /**
     * Empty per-group maps are removed, so later lookups see no entry at all.
     */
    private void releaseForced(String group, UUID id) {
        Map<UUID, CommandHookGuard.Origin> pending = pendingForced.get(group);
        if (pending == null) return;
        pending.remove(id);
        if (pending.isEmpty()) pendingForced.remove(group);
    }
    /**
     * Removes the player from every waiter set and drops their own tasks; scheduled tasks and
     * pending attempts stay. Every snapshot is cleared, not only those that include the player.
     */
    public void playerLeft(UUID id) {
        reportWaiters.values().forEach(players -> players.remove(id));
        forcedWaiters.values().forEach(players -> players.remove(id));
        pendingForced.values().forEach(players -> players.remove(id));
        spawnTasks.removeIf(task -> id.equals(task.requester()));
        reportWaiters.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        forcedWaiters.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        pendingForced.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        snapshots.clear();
        scans.values().forEach(scan -> scan.removePlayer(id));
    }

    /**
     * Warns all report waiters, forced waiters and task requesters, then clears all in-flight work
     * and retry windows; snapshots and the schedule are left to the caller.
     */
    private void clearPending() {
        Set<UUID> waiting = new HashSet<>();
        reportWaiters.values().forEach(waiting::addAll);
        forcedWaiters.values().forEach(waiting::addAll);
        spawnTasks.forEach(task -> {
            if (task.requester() != null) waiting.add(task.requester());
        });
        for (UUID id : waiting) {
            class_3222 player = server.method_3760().method_14602(id);
            if (player != null) player.method_43496(Msg.info(
                    "Spawn search cancelled because spawn settings changed."));
        }
        scans.clear();
        reportWaiters.clear();
        forcedWaiters.clear();
        pendingAttempts.clear();
        pendingForced.clear();
        retryAfter.clear();
        spawnTasks.clear();
    }

    /**
     * Picks a player with probability proportional to the sum of their choice weights; dividing by
     * the maximum keeps the ratios. For example, A has 2 and 2 and B has 4: these normalize to
     * 0.5, 0.5 and 1, the total is 2, and a threshold below 1 picks A.
     */
    private NativeSpawnScan.PlayerChoices choosePlayer(
            List<NativeSpawnScan.PlayerChoices> players) {
        double maximum = players.stream()
                .flatMap(player -> player.choices().stream())
                .mapToDouble(NativeSpawnScan.Choice::weight)
                .max()
                .orElse(1D);
        double total = players.stream()
                .flatMap(player -> player.choices().stream())
                .mapToDouble(choice -> choice.weight() / maximum)
                .sum();
        double threshold = random.nextDouble() * total;
        for (NativeSpawnScan.PlayerChoices player : players) {
            for (NativeSpawnScan.Choice choice : player.choices()) {
                threshold -= choice.weight() / maximum;
            }
            if (threshold < 0D) return player;
        }
        // Reached only when floating-point rounding leaves the threshold at zero or above after
        // the last player.
        return players.getLast();
    }

    /**
     * Weighted pick of one choice; with weights 1 and 3, these normalize to 1/3 and 1 and the
     * total is 4/3, so the first is picked when the threshold is below 1/3, which is 25%. An empty
     * list yields null.
     */
    private NativeSpawnScan.Choice choose(List<NativeSpawnScan.Choice> choices) {
        double maximum = choices.stream()
                .mapToDouble(NativeSpawnScan.Choice::weight)
                .max()
                .orElse(1D);
        double threshold = random.nextDouble() * choices.stream()
                .mapToDouble(choice -> choice.weight() / maximum)
                .sum();
        for (NativeSpawnScan.Choice choice : choices) {
            threshold -= choice.weight() / maximum;
            if (threshold < 0D) return choice;
        }
        return choices.isEmpty() ? null : choices.getLast();
    }

    /**
     * Does nothing while the pool instance is unchanged; otherwise moves the subscription to the
     * new pool and captures its details.
     */
    private void watchPool() {
        SpawnPool pool = CobblemonSpawnPools.INSTANCE.getWORLD_SPAWN_POOL();
        if (pool == naturalPool) return;
        if (subscription != null) subscription.unsubscribe();
        naturalPool = pool;
        upstream = List.copyOf(pool.getDetails());
        // On every pool update, replaced species are stripped again, and results built from the
        // old pool are discarded.
        subscription = pool.getObservable().subscribe(Priority.LOWEST, freshPool -> {
            upstream = List.copyOf(freshPool.getDetails());
            suppressReplaced();
            snapshots.clear();
            clearPending();
            publish();
            return Unit.INSTANCE;
        });
    }

    /**
     * Rebuilds the live pool from upstream minus the replaced species, then invalidates the
     * legendary caches built from it.
     */
    private void suppressReplaced() {
        replaceDetails(overlay(replaced));
        LegendaryDirector.invalidate();
        LegendaryDex.invalidate();
    }

    /** Copies the upstream details without the replaced species, trimming them out of herds. */
    private List<SpawnDetail> overlay(Set<String> replacements) {
        List<SpawnDetail> result = new ArrayList<>();
        for (SpawnDetail detail : upstream) {
            if (detail instanceof PokemonSpawnDetail pokemon
                    && replacements.contains(species(pokemon))) {
                continue;
            }
            if (detail instanceof PokemonHerdSpawnDetail herd
                    && herd.getHerdablePokemon().stream().anyMatch(member ->
                    replacements.contains(normalize(member.getPokemon().getSpecies())))) {
                // A JSON round trip gives an independent copy, so trimming members does not change
                // the upstream herd.
                Gson gson = SpawnLoader.INSTANCE.getGson();
                PokemonHerdSpawnDetail copy =
                        gson.fromJson(gson.toJsonTree(herd), PokemonHerdSpawnDetail.class);
                copy.getHerdablePokemon().removeIf(member -> replacements.contains(
                        normalize(member.getPokemon().getSpecies())));
                // Herds left empty or invalid after trimming are dropped entirely.
                if (copy.getHerdablePokemon().isEmpty() || !copy.isValid()) continue;
                copy.onServerLoad(server);
                detail = copy;
            }
            result.add(detail);
        }
        return result;
    }

    /**
     * Works on the live pool in place; precalculate runs after the details are swapped.
     */
    private void replaceDetails(List<SpawnDetail> details) {
        naturalPool.getDetails().clear();
        naturalPool.getDetails().addAll(details);
        naturalPool.precalculate();
    }

    private static String species(PokemonSpawnDetail detail) {
        return normalize(detail.getPokemon().getSpecies());
    }

    /**
     * Lowercases the id and adds the "cobblemon:" namespace when none is present: "Pikachu"
     * becomes "cobblemon:pikachu", and "mymod:Foo" becomes "mymod:foo". Null is treated as empty.
     */
    private static String normalize(String species) {
        String value = species == null ? "" : species.toLowerCase(Locale.ROOT);
        return value.contains(":") ? value : "cobblemon:" + value;
    }

    @Override
    public void close() {
        if (subscription != null) subscription.unsubscribe();
        // Clearing replaced first makes suppressReplaced put the full upstream list back into the
        // pool.
        replaced = Set.of();
        suppressReplaced();
        snapshots.clear();
        clearPending();
        // Afterwards snapshot() returns the disabled placeholder for every group.
        published = Map.of();
    }

    private record Entry(String species, PokemonSpawnDetail detail) {}
    /**
     * tick is when the scan completed and startedTick when it began; their difference is the
     * collection span shown in reports.
     */
    private record Snapshot(long tick, List<NativeSpawnScan.PlayerChoices> players,
                            Map<String, Double> shares,
                            List<NativeSpawnScan.Anchor> anchors, long startedTick,
                            List<NativeSpawnScan.GlobalCondition> globalConditions) {}
    /**
     * A null requester marks a scheduled attempt; otherwise the task is a player's forced request.
     */
    private record SpawnTask(String group, NativeSpawnScan.PlayerChoices choices,
                             UUID requester, Snapshot snapshot,
                             CommandHookGuard.Origin origin) {}
}

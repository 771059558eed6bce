package com.ixnoria.mod.legendary;

import com.cobblemon.mod.common.api.conditional.RegistryLikeCondition;
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition;
import com.cobblemon.mod.common.api.spawning.detail.PokemonHerdSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.pokemon.Species;
import com.ixnoria.mod.IxnoRia;
import com.ixnoria.mod.spawning.CobblemonSpawnBridge;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;

/**
 * Which legendaries could spawn at the player's spot right now.
 *
 * <p>Walks every spawn detail in Cobblemon's world pool, keeps the ones whose species is labelled
 * legendary/mythical/ultra-beast, and judges each against the player's biome, dimension, time,
 * weather, height, light, sky and moon phase. Eligible species get a rough chance: their bucket's
 * share of the bucket weights times the species' share of the eligible weight in that bucket.
 *
 * <p>When the pool can't be read, the report has no entries and is marked as unavailable.
 */
public final class LegendaryDex {

    private LegendaryDex() {}

    private static final Set<String> LEGENDARY_LABELS =
            Set.of("legendary", "mythical", "ultra_beast", "ultrabeast");

    /**
     * The legendary slice is rescanned at most every 15 000 ms unless the pool size changes or
     * invalidate() runs first.
     */
    private static final long INDEX_TTL_MS = 15_000L;
    private static volatile long indexedAt;
    /** Every pool entry whose species resolves legendary, with the resolved species. */
    private static volatile List<Indexed> cachedLegendaries = List.of();
    /**
     * -1 never equals a list size, so the first call after startup or after invalidate() always
     * rescans.
     */
    private static volatile int cachedPoolSize = -1;

    public record Entry(String speciesId, String speciesName, String bucket, float weight,
                        boolean eligible, List<String> blockers, boolean partiallyChecked, double chance) {
        public Entry {
            // A null blocker list becomes empty. The copy is immutable, so later changes to the
            // caller's list don't reach the entry.
            blockers = blockers == null ? List.of() : List.copyOf(blockers);
        }
    }

    public record Report(String dimension, String biome, boolean day, boolean raining, boolean thundering,
                         List<Entry> entries, boolean poolAvailable) {
        public Report {
            // A null entry list becomes empty, so empty() and eligible() never see null.
            entries = entries == null ? List.of() : List.copyOf(entries);
        }

        public boolean empty() {
            return entries.isEmpty();
        }

        public List<Entry> eligible() {
            return entries.stream().filter(Entry::eligible).toList();
        }
    }

    /** Judges the legendary entries of the world pool at the player's position. */
    public static Report report(class_3222 player) {
        class_3218 level = player.method_51469();
        class_2338 pos = player.method_24515();
        String dimension = level.method_27983().method_29177().toString();
        String biome = biomeId(level, pos);
        // The remainder places the time within one 24 000-tick cycle. For example, 30 000 gives 6
        // 000, which is below 12 000 and so counts as day.
        long dayTime = level.method_8532() % 24000L;
        boolean day = dayTime < 12000L;
        boolean raining = level.method_8419();
        boolean thundering = level.method_8546();

        List<SpawnDetail> details;
        // Any Throwable here, including a linkage error, yields a report with no entries and
        // poolAvailable false.
        try {
            details = CobblemonSpawnPools.INSTANCE.getWORLD_SPAWN_POOL().getDetails();
        } catch (Throwable t) {
            IxnoRia.LOGGER.debug("Cobblemon spawn pool unavailable", t);
            return new Report(dimension, biome, day, raining, thundering, List.of(), false);
        }

        Env env = new Env(safeBiomeHolder(level, pos), biome, dimension, pos.method_10264(),
                dayTime, raining, thundering, safeLight(level, pos), safeCanSeeSky(level, pos),
                safeMoonPhase(level));

        List<Indexed> index = index(details);
        Map<String, Float> bucketWeights = bucketWeights();

        // Sizes each bucket's eligible pool: the weight of every Pokemon entry that fits at this spot,
        // so a species' chance is divided across what is on offer here, not across the whole pool.
        Map<String, Double> eligibleWeightByBucket = new HashMap<>();
        // Herd entries add their weight to the bucket's eligible pool even though they get no
        // chance of their own below.
        for (SpawnDetail detail : details) {
            if (!(detail instanceof PokemonSpawnDetail) && !(detail instanceof PokemonHerdSpawnDetail)) {
                continue;
            }
            // This is fitsHere, not judge: anticonditions using structures, markers or slime
            // chunks are skipped, so they never shrink the pool.
            if (fitsHere(detail, env)) {
                eligibleWeightByBucket.merge(bucketName(detail),
                        (double) Math.max(0f, detail.getWeight()), Double::sum);
            }
        }

        Map<String, Entry> bySpecies = new LinkedHashMap<>();
        for (Indexed indexed : index) {
            SpawnDetail detail = indexed.detail();
            boolean herd = detail instanceof PokemonHerdSpawnDetail;
            Judgement judgement = judge(detail, env);
            String bucket = bucketName(detail);
            double chance = 0D;
            if (judgement.eligible() && !herd) {
                // Win the bucket roll, then take this species' share of the eligible weight in its
                // bucket. Herd entries get no chance and are marked as only partially checked.
                double bucketShare = bucketShare(bucketWeights, bucket);
                double inBucket = eligibleWeightByBucket.getOrDefault(bucket, 0D);
                // An empty eligible pool means zero chance, not a divide by zero. Example: bucket
                // weights 90 and 10 give the second bucket 0.1; a species of weight 1 among
                // eligible weight 4 there gets 0.1 × 1/4 = 0.025.
                chance = inBucket <= 0D
                        ? 0D
                        : bucketShare * (Math.max(0f, detail.getWeight()) / inBucket);
            }
            String id = indexed.species().getResourceIdentifier().toString();
            // The entry keeps the raw weight, even if negative; only the chance uses the weight
            // clamped at zero.
            Entry candidate = new Entry(id, indexed.species().getName(), bucket, detail.getWeight(),
                    judgement.eligible(), judgement.blockers(),
                    judgement.partiallyChecked() || herd, chance);
            // One row per species: if ANY entry for it leaves it eligible, that is its reach here.
            bySpecies.merge(id, candidate, LegendaryDex::better);
        }

        List<Entry> entries = new ArrayList<>(bySpecies.values());
        // Eligible rows come first, then higher chance, then fewer blockers, then name, so equal
        // rows sort the same on every call.
        entries.sort(Comparator
                .comparingInt((Entry e) -> e.eligible() ? 0 : 1)
                .thenComparing(Comparator.comparingDouble(Entry::chance).reversed())
                .thenComparingInt(e -> e.blockers().size())
                .thenComparing(Entry::speciesName));
        return new Report(dimension, biome, day, raining, thundering, entries, true);
    }

    /**
     * Two entries for one species means two spawn details named it. The eligible one defines reach;
     * when neither is eligible, the one with fewer blockers wins.
     */
    private static Entry better(Entry a, Entry b) {
        // The merged row keeps a's bucket and weight, and drops blockers, since it is eligible.
        if (a.eligible() && b.eligible()) {
            // Two eligible entries come from two different spawn details; their odds add.
            return new Entry(a.speciesId(), a.speciesName(), a.bucket(), a.weight(), true, List.of(),
                    a.partiallyChecked() || b.partiallyChecked(), a.chance() + b.chance());
        }
        if (a.eligible()) {
            return a;
        }
        if (b.eligible()) {
            return b;
        }
        // Map.merge passes the earlier entry as a, so on a tie the entry seen first in the pool
        // wins.
        return a.blockers().size() <= b.blockers().size() ? a : b;
    }

    // ---- the legendary slice of the world pool, and its TTL cache ----------

    private record Indexed(SpawnDetail detail, Species species) {}

    /**
     * One spawn detail can name several species, so the slice can hold the same detail more than
     * once.
     */
    private static List<Indexed> index(List<SpawnDetail> details) {
        long now = System.currentTimeMillis();
        // The cache checks only age and pool size. A pool swapped for one of equal size is reused
        // until the TTL lapses or invalidate() is called.
        if (now - indexedAt < INDEX_TTL_MS && cachedPoolSize == details.size()) {
            return cachedLegendaries;
        }
        List<Indexed> legendaries = new ArrayList<>();
        for (SpawnDetail detail : details) {
            for (Species species : SpawnSpecies.of(detail)) {
                if (isLegendary(species)) {
                    legendaries.add(new Indexed(detail, species));
                }
            }
        }
        // The cached list is immutable, so callers sharing it can't alter the cache.
        cachedLegendaries = List.copyOf(legendaries);
        cachedPoolSize = details.size();
        indexedAt = now;
        return cachedLegendaries;
    }

    /**
     * Clears all three fields so the next index() call rescans whatever the pool size is.
     */
    public static void invalidate() {
        indexedAt = 0L;
        cachedPoolSize = -1;
        cachedLegendaries = List.of();
    }

    // ---- the conditions ----------------------------------------------------

    private record Env(class_6880<class_1959> biomeHolder, String biome, String dimension, int y,
                       long dayTime, boolean raining, boolean thundering, int light, boolean canSeeSky,
                       int moonPhase) {}

    private record Judgement(boolean eligible, List<String> blockers, boolean partiallyChecked) {}

    /** Biome list, then any one condition passing, then no anticondition matching. */
    private static boolean fitsHere(SpawnDetail detail, Env env) {
        // The detail's own biome list is checked before any condition runs, and a miss rejects at
        // once.
        if (!biomeAllowed(detail, env)) {
            return false;
        }
        List<SpawningCondition<?>> conditions = detail.getConditions();
        // A null or empty condition list imposes nothing beyond the biome list.
        if (conditions != null && !conditions.isEmpty()) {
            boolean any = false;
            for (SpawningCondition<?> c : conditions) {
                if (fits(c, env, null)) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        List<SpawningCondition<?>> excluded = detail.getAnticonditions();
        if (excluded != null) {
            for (SpawningCondition<?> c : excluded) {
                // Anticonditions that can't be judged here are treated as not matching, so they
                // never exclude.
                if (!usesUncheckableFields(c) && fits(c, env, null)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A single entry's verdict with the reasons it can't spawn here. An entry lists several
     * alternative conditions; when none passes, the one with the fewest failed checks supplies the
     * reasons.
     */
    private static Judgement judge(SpawnDetail detail, Env env) {
        Set<String> blockers = new LinkedHashSet<>();
        boolean partial = false;
        // Unlike fitsHere, a biome miss is recorded and the remaining checks still run, so every
        // reason gets listed.
        if (!biomeAllowed(detail, env)) {
            blockers.add("wrong biome");
        }
        List<SpawningCondition<?>> conditions = detail.getConditions();
        if (conditions != null && !conditions.isEmpty()) {
            Set<String> best = null;
            boolean anyPass = false;
            for (SpawningCondition<?> c : conditions) {
                Set<String> unmet = new LinkedHashSet<>();
                boolean fits = fits(c, env, unmet);
                // Only conditions visited before the first passing one mark the verdict as
                // partial.
                partial |= usesUncheckableFields(c);
                if (fits) {
                    anyPass = true;
                    break;
                }
                // On equal counts the earlier condition's reasons are kept.
                if (best == null || unmet.size() < best.size()) {
                    best = unmet;
                }
            }
            if (!anyPass) {
                if (best != null && !best.isEmpty()) {
                    blockers.addAll(best);
                } else {
                    // This is reached when the best failing condition named no reason, as when
                    // fits threw before noting anything.
                    blockers.add("conditions not met");
                }
            }
        }
        List<SpawningCondition<?>> anticonditions = detail.getAnticonditions();
        if (anticonditions != null) {
            for (SpawningCondition<?> c : anticonditions) {
                boolean uncheckable = usesUncheckableFields(c);
                partial |= uncheckable;
                if (!uncheckable && fits(c, env, null)) {
                    blockers.add("excluded here"); // stops at the first anticondition that matches
                    break;
                }
            }
        }
        // Eligibility means no blocker at all. The set removed duplicates and kept first-seen
        // order.
        return new Judgement(blockers.isEmpty(), new ArrayList<>(blockers), partial);
    }

    private static boolean biomeAllowed(SpawnDetail detail, Env env) {
        Set<class_2960> valid = detail.getValidBiomes();
        if (valid == null || valid.isEmpty()) {
            return true;
        }
        for (class_2960 id : valid) {
            if (id.toString().equals(env.biome())) {
                return true;
            }
        }
        return false;
    }

    /**
     * One condition's opinion. With {@code reasons} null it answers and stops at the first failed
     * check; with a set it runs every check and names each that failed.
     */
    private static boolean fits(SpawningCondition<?> c, Env env, Set<String> reasons) {
        boolean ok = true;
        try {
            if (!conditionBiomeFits(c, env)) {
                ok = false;
                if (!note(reasons, "wrong biome")) return false;
            }
            // The cast is lossless because dayTime stays below 24 000 for non-negative times.
            if (c.getTimeRange() != null && !c.getTimeRange().contains((int) env.dayTime())) {
                ok = false;
                // The message is worded from the current half of the day, not from the condition's
                // range.
                if (!note(reasons, env.dayTime() < 12000L ? "needs night" : "needs day")) return false;
            }
            if (c.isRaining() != null && c.isRaining() != env.raining()) {
                ok = false;
                if (!note(reasons, c.isRaining() ? "needs rain" : "needs clear weather")) return false;
            }
            if (c.isThundering() != null && c.isThundering() != env.thundering()) {
                ok = false;
                if (!note(reasons, c.isThundering() ? "needs a thunderstorm" : "needs no thunderstorm")) return false;
            }
            if (c.getMinY() != null && env.y() < c.getMinY()) {
                ok = false;
                if (!note(reasons, "needs Y >= " + Math.round(c.getMinY()))) return false;
            }
            if (c.getMaxY() != null && env.y() > c.getMaxY()) {
                ok = false;
                if (!note(reasons, "needs Y <= " + Math.round(c.getMaxY()))) return false;
            }
            // A null or empty dimension list allows every dimension.
            if (c.getDimensions() != null && !c.getDimensions().isEmpty() && !containsId(c.getDimensions(), env.dimension())) {
                ok = false;
                if (!note(reasons, "wrong dimension")) return false;
            }
            if (c.getCanSeeSky() != null && c.getCanSeeSky() != env.canSeeSky()) {
                ok = false;
                if (!note(reasons, c.getCanSeeSky() ? "needs open sky" : "needs to be under cover")) return false;
            }
            if (c.getMoonPhase() != null && !c.getMoonPhase().contains(env.moonPhase())) {
                ok = false;
                if (!note(reasons, "needs a different moon phase")) return false;
            }
            if (c.getMinLight() != null && env.light() < c.getMinLight()) {
                ok = false;
                if (!note(reasons, "needs more light")) return false;
            }
            if (c.getMaxLight() != null && env.light() > c.getMaxLight()) {
                ok = false;
                if (!note(reasons, "needs less light")) return false;
            }
            return ok;
        } catch (Throwable t) {
            IxnoRia.LOGGER.debug("Couldn't evaluate a spawn condition", t);
            return false;
        }
    }

    /** Records a failed check and says whether the walk should continue. */
    private static boolean note(Set<String> reasons, String reason) {
        if (reasons == null) {
            // This return false makes fits return at once, so the fast path does no further work.
            return false; // null = stop at the first unmet check
        }
        reasons.add(reason);
        return true;
    }

    /**
     * Whether the condition's biome list allows the player's biome. Without a biome holder the check
     * passes.
     */
    private static boolean conditionBiomeFits(SpawningCondition<?> c, Env env) {
        Set<RegistryLikeCondition<class_1959>> biomes = c.getBiomes();
        if (biomes == null || biomes.isEmpty()) {
            return true;
        }
        class_6880<class_1959> holder = env.biomeHolder();
        // Without a holder the biome can't be tested, so it is assumed to fit rather than reported
        // as a blocker.
        if (holder == null) {
            return true;
        }
        for (RegistryLikeCondition<class_1959> b : biomes) {
            if (b.fits(holder)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the condition uses a field this can't judge from the player's position: structures,
     * markers or slime chunks. A condition that can't even be read counts as uncheckable.
     */
    private static boolean usesUncheckableFields(SpawningCondition<?> c) {
        try {
            return notEmpty(c.getStructures())
                    || notEmpty(c.getMarkers())
                    || c.isSlimeChunk() != null;
        } catch (Throwable t) {
            // An unreadable condition counts as uncheckable, so as an anticondition it is skipped
            // and it marks the verdict partial.
            return true;
        }
    }

    private static boolean containsId(List<class_2960> ids, String wanted) {
        for (class_2960 id : ids) {
            if (id.toString().equals(wanted)) return true;
        }
        return false;
    }

    private static boolean notEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    // ---- helpers ------------------------------------------------------------

    private static boolean isLegendary(Species species) {
        try {
            for (String label : species.getLabels()) {
                // Labels are lower-cased first, and both "ultra_beast" and "ultrabeast" count.
                if (LEGENDARY_LABELS.contains(label.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    private static String bucketName(SpawnDetail detail) {
        try {
            return CobblemonSpawnBridge.bucketName(detail);
        } catch (Throwable t) {
            // Entries whose bucket can't be named all fall under "?", which gets a share only if
            // the weight map has that key.
            return "?";
        }
    }

    private static Map<String, Float> bucketWeights() {
        Map<String, Float> out = new HashMap<>();
        try {
            out.putAll(CobblemonSpawnBridge.worldBucketWeights());
        } catch (Throwable t) {
            IxnoRia.LOGGER.debug("Couldn't read Cobblemon's spawn buckets", t);
        }
        return out;
    }

    /**
     * With no bucket weights every share is 0, so every chance in the report is 0.
     */
    private static double bucketShare(Map<String, Float> weights, String bucket) {
        if (weights.isEmpty()) {
            return 0D;
        }
        double total = 0D;
        for (float w : weights.values()) {
            total += Math.max(0f, w);
        }
        if (total <= 0D) {
            return 0D;
        }
        // Negative weights count as zero here and in the total. Example: weights 90 and 10 give 10
        // / 100 = 0.1.
        return Math.max(0f, weights.getOrDefault(bucket, 0f)) / total;
    }

    public static String biomeId(class_3218 level, class_2338 pos) {
        try {
            return level.method_23753(pos).method_40230()
                    .map(k -> k.method_29177().toString())
                    .orElse("");
        } catch (Throwable t) {
            return "";
        }
    }

    private static class_6880<class_1959> safeBiomeHolder(class_3218 level, class_2338 pos) {
        try {
            return level.method_23753(pos);
        } catch (Throwable t) {
            return null;
        }
    }

    private static int safeLight(class_3218 level, class_2338 pos) {
        try {
            return level.method_22339(pos);
        } catch (Throwable t) {
            return 15;
        }
    }

    private static boolean safeCanSeeSky(class_3218 level, class_2338 pos) {
        try {
            return level.method_8311(pos);
        } catch (Throwable t) {
            return true;
        }
    }

    private static int safeMoonPhase(class_3218 level) {
        try {
            return level.method_30273();
        } catch (Throwable t) {
            return 0;
        }
    }
}

/*
 * Decides, before any block-by-block scan, whether a spawn detail could possibly match within a
 * block-coordinate box of a world, using cheap checks and only chunks the chunk source already
 * returns. Detail conditions and composite conditions are each an OR list in which an empty list
 * passes, and both lists must pass. Within one condition, world state, coordinate bounds and
 * structure rules are all required. Where a needed chunk or structure start is not available, the
 * checks answer "may match" rather than excluding the area.
 */
package com.ixnoria.mod.spawning;

import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.position.GroundedSpawnablePosition;

import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2378;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_7924;

/** Prunes areas in which a spawn detail cannot match. */
final class NativeAreaPruning {

    private NativeAreaPruning() {}

    /**
     * A null or empty field imposes no restriction. The time value is reduced modulo 24000 before
     * the range test, so 24500 is checked as 500.
     */
    static boolean worldAllows(SpawningCondition<?> condition, class_3218 world) {
        if (condition.getDimensions() != null && !condition.getDimensions().isEmpty() &&
            !condition.getDimensions().contains(world.method_27983().method_29177())
        ) return false;
        if (condition.isRaining() != null && condition.isRaining() != world.method_8419()) return false;
        if (condition.isThundering() != null && condition.isThundering() != world.method_8546()) return false;
        return condition.getTimeRange() == null ||
            condition.getTimeRange().contains((int) (world.method_8532() % 24000L));
    }

    /**
     * Applies only the world-wide parts of the conditions, with no area, so a detail can be
     * rejected for the whole world at once.
     */
    static boolean worldAllows(SpawnDetail detail, class_3218 world) {
        if (!worldBranches(detail.getConditions(), world)) return false;
        var composite = detail.getCompositeCondition();
        return composite == null || worldBranches(composite.getConditions(), world);
    }

    private static boolean worldBranches(List<? extends SpawningCondition<?>> conditions, class_3218 world) {
        return conditions.isEmpty() ||
            conditions.stream().anyMatch(condition -> worldAllows(condition, world));
    }

    /**
     * Full check for one box; coordinates are inclusive block bounds with each min not above its
     * max.
     */
    static boolean mayMatch(
        SpawnDetail detail, class_3218 world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ
    ) {
        if (!branches(detail.getConditions(), world, minX, minY, minZ, maxX, maxY, maxZ)) return false;
        var composite = detail.getCompositeCondition();
        return composite == null ||
            branches(composite.getConditions(), world, minX, minY, minZ, maxX, maxY, maxZ);
    }

    static boolean hasPossibleFloor(
        class_3218 world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ
    ) {
        // The right shift by 4 is floor division by 16, turning block coordinates into chunk
        // coordinates, so -1 maps to chunk -1 and 17 to chunk 1.
        for (int x = minX >> 4; x <= maxX >> 4; x++) {
            for (int z = minZ >> 4; z <= maxZ >> 4; z++) {
                var chunk = world.method_14178().method_21730(x, z);
                if (chunk == null) return true; // unknown chunks remain a scan candidate
                // The range starts one block below minY and is clamped to the section array; if
                // the clamped low exceeds high, no section of that chunk is checked.
                int low = Math.max(0, chunk.method_31602(minY - 1));
                int high = Math.min(chunk.method_12006().length - 1, chunk.method_31602(maxY));
                for (int section = low; section <= high; section++) {
                    // Returns true at the first section for which method_38292 is false; the
                    // method returns false only if every loaded chunk's sections in range answer
                    // true.
                    if (!chunk.method_12006()[section].method_38292()) return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires the exact class, so subclasses of GroundedSpawnablePosition do not count; an empty
     * list yields true.
     */
    static boolean groundedOnly(List<? extends SpawnDetail> details) {
        return details.stream().allMatch(detail ->
            detail.getSpawnablePositionType().getClazz() == GroundedSpawnablePosition.class);
    }

    static boolean structureDataLoaded(
        class_3218 world, int minX, int minZ, int maxX, int maxZ
    ) {
        // True only when every chunk in the area and every referenced structure origin chunk
        // is already loaded; never requests or loads chunks.
        for (int x = minX >> 4; x <= maxX >> 4; x++) {
            for (int z = minZ >> 4; z <= maxZ >> 4; z++) {
                var chunk = world.method_14178().method_21730(x, z);
                if (chunk == null) return false;
                // Each long is unpacked into chunk x and z by the two class_1923 calls and looked
                // up without loading it.
                for (var references : chunk.method_12179().values()) {
                    for (long origin : references.toLongArray()) {
                        if (world.method_14178().method_21730(class_1923.method_8325(origin), class_1923.method_8332(origin))
                            == null) return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean branches(
        List<? extends SpawningCondition<?>> conditions, class_3218 world,
        int minX, int minY, int minZ, int maxX, int maxY, int maxZ
    ) {
        // Bounds left null are unbounded. A condition is skipped as soon as one of its ranges
        // cannot overlap the box; for example, a box maxX of 15 lies below a condition minX of 20.
        if (conditions.isEmpty()) return true;
        for (var condition : conditions) {
            if (!worldAllows(condition, world)) continue;
            if (condition.getMinX() != null && maxX < condition.getMinX()) continue;
            if (condition.getMaxX() != null && minX > condition.getMaxX()) continue;
            if (condition.getMinY() != null && maxY < condition.getMinY()) continue;
            if (condition.getMaxY() != null && minY > condition.getMaxY()) continue;
            if (condition.getMinZ() != null && maxZ < condition.getMinZ()) continue;
            if (condition.getMaxZ() != null && minZ > condition.getMaxZ()) continue;
            if (structures(condition, world, minX, minY, minZ, maxX, maxY, maxZ)) return true;
        }
        return false;
    }

    private static boolean structures(
        SpawningCondition<?> condition, class_3218 world,
        int minX, int minY, int minZ, int maxX, int maxY, int maxZ
    ) {
        // Passes when any referenced start of a matching structure overlaps the box, or when a
        // needed chunk or start cannot be checked.
        if (condition.getStructures() == null || condition.getStructures().isEmpty()) return true;
        class_2378<class_3195> registry =
            world.method_30349().method_30530(class_7924.field_41246);
        for (int x = minX >> 4; x <= maxX >> 4; x++) {
            for (int z = minZ >> 4; z <= maxZ >> 4; z++) {
                var chunk = world.method_14178().method_21730(x, z);
                if (chunk == null) return true;
                for (var reference : chunk.method_12179().entrySet()) {
                    var holder = registry.method_47983(reference.getKey());
                    // Each rule is an Either; map applies the first method to a left value and the
                    // second to a right value, so the reference matches if any rule fits this
                    // structure's holder.
                    boolean matching = condition.getStructures().stream().anyMatch(rule ->
                        rule.map(holder::method_40226, holder::method_40220));
                    if (!matching) continue;
                    for (long origin : reference.getValue().toLongArray()) {
                        var startChunk = world.method_14178().method_21730(
                            class_1923.method_8325(origin),
                            class_1923.method_8332(origin)
                        );
                        if (startChunk == null) return true;
                        var start = startChunk.method_12181(reference.getKey());
                        if (start == null) return true;
                        // Starts for which method_16657 is false are skipped without testing their
                        // bounds.
                        if (!start.method_16657()) continue;
                        var bounds = start.method_14969();
                        // Interval overlap on each axis: the structure box must reach the area's
                        // minimum and begin at or before its maximum, so boxes that only touch at
                        // an edge still count.
                        if (bounds.method_35418() >= minX && bounds.method_35415() <= maxX &&
                            bounds.method_35419() >= minY && bounds.method_35416() <= maxY &&
                            bounds.method_35420() >= minZ && bounds.method_35417() <= maxZ) return true;
                    }
                }
            }
        }
        // Reached only when every referenced start of a matching structure was checked and none
        // overlaps the box.
        return false;
    }
}

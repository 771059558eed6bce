/*
 * Calls Cobblemon's spawning API through reflection, so that methods it cannot name statically,
 * such as the bucket getter and the three-argument choose, are found at run time. The two static
 * handles are resolved once when the class loads. Other methods are looked up on the runtime class
 * of each object. Every failure to find or call a method is raised as IllegalStateException,
 * except runtime exceptions thrown by the called method, which pass through as they are.
 */
package com.ixnoria.mod.spawning;

import com.cobblemon.mod.common.api.spawning.BestSpawner;
import com.cobblemon.mod.common.api.spawning.detail.SpawnAction;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.cobblemon.mod.common.api.spawning.selection.SpawnSelectionData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Narrow reflective compatibility bridge around Cobblemon's spawning API.
 */
public final class CobblemonSpawnBridge {

    /**
     * Resolved during class initialization; if the method is absent, the IllegalStateException
     * from method() makes the class fail to load.
     */
    private static final Method GET_BUCKET = method(SpawnDetail.class, "getBucket");
    /**
     * Only the first and third parameter types are checked, so the middle parameter may be of any
     * type; spawn() fills it with whatever getBucket returns.
     */
    private static final Method CHOOSE = Arrays.stream(SpawnDetail.class.getMethods())
        .filter(method ->
            method.getName().equals("choose") &&
                method.getParameterCount() == 3 &&
                method.getParameterTypes()[0] == SpawnablePosition.class &&
                method.getParameterTypes()[2] == SpawnSelectionData.class
        )
        .findFirst()
        .orElseThrow(() -> new IllegalStateException("Unsupported Cobblemon spawn action API"));

    private CobblemonSpawnBridge() {}

    /**
     * A bucket that is already a String is returned as is; any other bucket object is named by
     * calling its own getName.
     */
    public static String bucketName(SpawnDetail detail) {
        Object bucket = invoke(GET_BUCKET, detail);
        return bucket instanceof String name
            ? name
            : String.valueOf(invoke(method(bucket.getClass(), "getName"), bucket));
    }

    /**
     * Prefers a getWorldBuckets map of name to weight and falls back to a getBuckets iterable of
     * objects with getName and getWeight. A later duplicate name replaces the earlier weight, and
     * the linked map keeps the config's iteration order.
     */
    public static Map<String, Float> worldBucketWeights() {
        Object config = BestSpawner.INSTANCE.getConfig();
        Map<String, Float> weights = new LinkedHashMap<>();
        Method worldBuckets;
        try {
            worldBuckets = config.getClass().getMethod("getWorldBuckets");
        } catch (NoSuchMethodException oldApi) {
            Object buckets = invoke(method(config.getClass(), "getBuckets"), config);
            for (Object bucket : (Iterable<?>) buckets) {
                weights.put(
                    String.valueOf(invoke(method(bucket.getClass(), "getName"), bucket)),
                    ((Number) invoke(method(bucket.getClass(), "getWeight"), bucket)).floatValue()
                );
            }
            return weights;
        }
        Map<?, ?> buckets = (Map<?, ?>) invoke(worldBuckets, config);
        buckets.forEach((name, weight) -> weights.put(String.valueOf(name), ((Number) weight).floatValue()));
        return weights;
    }

    /**
     * Chooses an action for this detail at the position, using the detail's own bucket and the
     * empty selection data, then returns whatever complete() yields.
     */
    public static Object spawn(SpawnDetail detail, SpawnablePosition position) {
        SpawnAction<?> action = (SpawnAction<?>) invoke(
            CHOOSE,
            detail,
            position,
            invoke(GET_BUCKET, detail),
            SpawnSelectionData.Companion.getEMPTY()
        );
        return action.complete();
    }

    private static Method method(Class<?> type, String name) {
        try {
            return type.getMethod(name);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Unsupported Cobblemon API: " + type.getName() + "." + name, e);
        }
    }

    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot access Cobblemon API: " + method, e);
        } catch (InvocationTargetException e) {
            // Runtime failures are rethrown unwrapped so callers see the original type; checked
            // exceptions and errors are wrapped.
            if (e.getCause() instanceof RuntimeException failure) throw failure;
            throw new IllegalStateException("Cobblemon API failed: " + method, e.getCause());
        }
    }
}

package com.ixnoria.mod.client.theme;

/** Tiny, timestamp-driven animation helpers. */
public final class Anim {
    private Anim() {}

    /** 0 → 1 over {@code durationMs} starting at {@code startMs}, clamped. */
    public static float progress(long startMs, long durationMs) {
        // A non-positive duration counts as finished and avoids dividing by zero.
        if (durationMs <= 0) return 1f;
        // E.g. started at 1000, now 1250, duration 500 → 0.5.
        float t = (float) (System.currentTimeMillis() - startMs) / durationMs;
        return t < 0 ? 0 : Math.min(1f, t);
    }

    /** Ease-out cubic. */
    public static float easeOut(float t) {
        t = t < 0 ? 0 : Math.min(1f, t);
        float inv = 1f - t;
        // E.g. t = 0.5 → 1 − 0.5³ = 0.875.
        return 1f - inv * inv * inv;
    }
}

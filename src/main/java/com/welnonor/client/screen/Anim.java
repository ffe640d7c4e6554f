package com.welnonor.client.screen;

import net.minecraft.Util;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Tiny helpers for time-based GUI animation: a millisecond clock, normalized
 * progress with {@link #progress(long, int)}, easing curves and color blending.
 */
@OnlyIn(Dist.CLIENT)
public final class Anim {
    private Anim() {
    }

    /** Millisecond clock used as the animation epoch. */
    public static long now() {
        return Util.getMillis();
    }

    /** Normalized animation progress in {@code [0, 1]} for a {@code durationMs} window. */
    public static float progress(long since, int durationMs) {
        if (durationMs <= 0) {
            return 1f;
        }
        return clamp((float) (now() - since) / durationMs);
    }

    public static float clamp(float value) {
        return value < 0f ? 0f : (value > 1f ? 1f : value);
    }

    /** Decelerating curve: fast start, gentle landing. */
    public static float easeOutCubic(float t) {
        float p = 1f - clamp(t);
        return 1f - p * p * p;
    }

    /** Overshooting curve: lands slightly past the target, then settles. */
    public static float easeOutBack(float t) {
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        float p = clamp(t) - 1f;
        return 1f + c3 * p * p * p + c1 * p * p;
    }

    /** Symmetric ease for value-to-value morphs. */
    public static float easeInOut(float t) {
        float x = clamp(t);
        return x < 0.5f ? 2f * x * x : 1f - (float) Math.pow(-2d * x + 2d, 2d) / 2f;
    }

    /** Slow sinusoid in {@code [0, 1]} with the given period. */
    public static float pulse(int periodMs) {
        float phase = (float) (now() % periodMs) / periodMs;
        return (float) (0.5d - 0.5d * Math.cos(phase * Math.PI * 2d));
    }

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * clamp(t);
    }

    /** Blends two ARGB colors channel-by-channel; {@code t = 0} is {@code a}. */
    public static int mix(int a, int b, float t) {
        float k = clamp(t);
        int aa = Math.round(lerpChannel((a >>> 24), (b >>> 24), k));
        int rr = Math.round(lerpChannel((a >> 16) & 0xFF, (b >> 16) & 0xFF, k));
        int gg = Math.round(lerpChannel((a >> 8) & 0xFF, (b >> 8) & 0xFF, k));
        int bb = Math.round(lerpChannel(a & 0xFF, b & 0xFF, k));
        return (aa << 24) | (rr << 16) | (gg << 8) | bb;
    }

    private static float lerpChannel(int a, int b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Multiplies {@code color}'s alpha by {@code alpha}.
     */
    public static int withAlpha(int color, float alpha) {
        int a = Math.round(((color >>> 24) & 0xFF) * clamp(alpha));
        return (a << 24) | (color & 0xFFFFFF);
    }

    /**
     * One frame of exponential approach toward a target, for value-to-value
     * motion that follows its target without snapping or overshooting.
     *
     * @param current  value being animated
     * @param target   value to approach
     * @param speed    rate per second
     * @param lastTime {@link #now()} at the previous frame
     * @return the value after one frame of motion
     */
    public static float toward(float current, float target, float speed, long lastTime) {
        long dt = Math.min(100, Math.max(0, now() - lastTime));
        float step = 1f - (float) Math.exp(-speed * dt / 1000f);
        return current + (target - current) * step;
    }
}

/*
 * Holds one immutable parameter set for Marmit2 (soil index, L, eps, d_i) and builds new sets by
 * blending two or three existing ones. Marmit2.compute accepts either a preset directly or a
 * blended result, which is always named "Custom"; the six constants are also collected in ALL.
 */
package de.bramelin.rtmodelslibrary;

/**
 * Parameter presets for the MARMIT-2 moist soil reflectance model, plus static interpolation.
 *
 * <p>Provides 6 pre-defined parameter set presets and two interpolation methods:
 * linear (two-state) and 2nd-order Lagrange polynomial (three-state).</p>
 */
public final class Marmit2Preset {

    public final String name;
    public final int soilIndex;
    public final double L, eps, d_i;

    public Marmit2Preset(String name, int soilIndex, double L, double eps, double d_i) {
        this.name = name;
        this.soilIndex = soilIndex;
        this.L = L;
        this.eps = eps;
        this.d_i = d_i;
    }

    @Override
    public String toString() { return name; }

    // ======================== Preset Parameters ========================

    public static final Marmit2Preset DRY               = new Marmit2Preset("Dry",           16,  0.0,   0.0, 0.005);
    public static final Marmit2Preset MOIST_SAND        = new Marmit2Preset("Moist Sand",    16,  0.003, 0.5, 0.005);
    public static final Marmit2Preset MOIST_LOAM        = new Marmit2Preset("Moist Loam",    0,   0.005, 0.7, 0.005);
    public static final Marmit2Preset WET_CLAY          = new Marmit2Preset("Wet Clay",      1,   0.02,  0.9, 0.005);
    public static final Marmit2Preset FIELD_AFTER_RAIN  = new Marmit2Preset("Field (Rain)",  2,   0.01,  0.8, 0.005);
    public static final Marmit2Preset FIELD_SATURATED   = new Marmit2Preset("Field (Sat.)",  2,   0.04,  1.0, 0.005);

    public static final Marmit2Preset[] ALL = {
        DRY, MOIST_SAND, MOIST_LOAM, WET_CLAY, FIELD_AFTER_RAIN, FIELD_SATURATED
    };

    // ======================== Interpolation ========================

    public static Marmit2Preset interpolate(Marmit2Preset from, Marmit2Preset to, double t) {
        return interpolate(from, to, t, InterpolationMode.LINEAR);
    }

    public static Marmit2Preset interpolate(Marmit2Preset from, Marmit2Preset to, double t, InterpolationMode mode) {
        double u = mode.apply(t);
        // soilIndex picks a table column and cannot be blended, so it switches to the end preset
        // once u reaches 0.5. Example at u = 0.5 between DRY and WET_CLAY: L = 0.01, eps = 0.45,
        // d_i = 0.005, soil index 1.
        int soilIdx = (u < 0.5) ? from.soilIndex : to.soilIndex;
        return new Marmit2Preset("Custom", soilIdx,
                lerp(from.L, to.L, u),
                lerp(from.eps, to.eps, u),
                lerp(from.d_i, to.d_i, u));
    }

    public static Marmit2Preset interpolate(Marmit2Preset from, Marmit2Preset mid, Marmit2Preset to, double t) {
        return interpolate(from, mid, to, t, InterpolationMode.LINEAR);
    }

    public static Marmit2Preset interpolate(Marmit2Preset from, Marmit2Preset mid, Marmit2Preset to, double t, InterpolationMode mode) {
        double u = mode.apply(t);

        int soilIdx;
        // The soil index switches at u = 0.33 and 0.67, so each preset owns roughly a third of [0,
        // 1] around its node 0, 0.5 or 1.
        if (u < 0.33) {
            soilIdx = from.soilIndex;
        } else if (u < 0.67) {
            soilIdx = mid.soilIndex;
        } else {
            soilIdx = to.soilIndex;
        }

        // Quadratic Lagrange weights for the nodes 0, 0.5 and 1. At each node one weight is 1 and
        // the others are 0, and the three always sum to 1. At u = 0.25 they are 0.375, 0.75 and
        // -0.125. Because one weight can be negative, results are not clamped and can leave the
        // range spanned by the three presets.
        double w0 = 2.0 * (u - 0.5) * (u - 1.0);
        double w1 = -4.0 * u * (u - 1.0);
        double w2 = 2.0 * u * (u - 0.5);

        return new Marmit2Preset("Custom", soilIdx,
                w0 * from.L     + w1 * mid.L     + w2 * to.L,
                w0 * from.eps   + w1 * mid.eps   + w2 * to.eps,
                w0 * from.d_i   + w1 * mid.d_i   + w2 * to.d_i);
    }

    private static double lerp(double a, double b, double t) {
        return a + t * (b - a);
    }
}

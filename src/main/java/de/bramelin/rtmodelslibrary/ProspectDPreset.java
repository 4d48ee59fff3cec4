/*
 * Holds one immutable set of seven leaf parameters for ProspectD and derives new sets by blending
 * two or three existing ones. ProspectD.compute accepts either one of the twelve constants listed
 * in ALL or the "Custom" result of interpolate. Every field is continuous, so all of them are
 * blended and none is switched, unlike the soil index in Marmit2Preset.
 */
package de.bramelin.rtmodelslibrary;

/**
 * Parameter presets for the PROSPECT-D model, plus static interpolation methods.
 *
 * <p>Provides 12 pre-defined presets (generic leaf types, plants, and crops)
 * and two interpolation methods:
 * <ul>
 *   <li>Linear with easing mode: two-state interpolation</li>
 *   <li>2nd-order Lagrange polynomial: three-state interpolation</li>
 * </ul></p>
 */
public final class ProspectDPreset {

    public final String name;
    /**
     * These match the arguments of ProspectD.compute. N divides the summed absorption and sets the
     * layer count, and the others multiply the absorption tables Kab, Kcar, Kant, KBrown, Kw and
     * Km.
     */
    public final double N, Cab, Car, Anth, Cbrown, Cw, Cm;

    /**
     * Values are stored as given with no range checks; name is only what toString returns.
     */
    public ProspectDPreset(String name, double N, double Cab, double Car,
            double Anth, double Cbrown, double Cw, double Cm) {
        this.name = name;
        this.N = N;
        this.Cab = Cab;
        this.Car = Car;
        this.Anth = Anth;
        this.Cbrown = Cbrown;
        this.Cw = Cw;
        this.Cm = Cm;
    }

    @Override
    public String toString() { return name; }

    // ======================== Preset Parameters ========================

    public static final ProspectDPreset DEFAULT         = new ProspectDPreset("Default",         1.5, 30.0, 10.0, 1.0, 0.0, 0.015, 0.009);
    public static final ProspectDPreset YOUNG_LEAF      = new ProspectDPreset("Young Leaf",      1.2, 55.0, 15.0, 2.0, 0.0, 0.022, 0.005);
    public static final ProspectDPreset MATURE_LEAF     = new ProspectDPreset("Mature Leaf",     1.5, 40.0, 10.0, 1.0, 0.0, 0.018, 0.010);
    public static final ProspectDPreset SENESCENT       = new ProspectDPreset("Senescent",       2.0,  5.0,  3.0, 0.5, 0.5, 0.008, 0.014);
    public static final ProspectDPreset WATER_STRESSED  = new ProspectDPreset("Water Stressed",  1.6, 25.0,  8.0, 1.0, 0.0, 0.006, 0.011);

    public static final ProspectDPreset RICE_FRESH      = new ProspectDPreset("Rice (Fresh)",    2.275, 23.7, 5.0, 0.5, 0.0, 0.012, 0.007);
    public static final ProspectDPreset CORN_FRESH      = new ProspectDPreset("Corn (Fresh)",    1.4, 58.0, 12.0, 0.5, 0.0, 0.020, 0.008);
    public static final ProspectDPreset TOMATO          = new ProspectDPreset("Tomato",          1.3, 47.0, 11.0, 0.8, 0.0, 0.021, 0.006);
    public static final ProspectDPreset BARLEY          = new ProspectDPreset("Barley",          2.0, 29.0,  7.5, 0.5, 0.0, 0.014, 0.009);
    public static final ProspectDPreset SOYBEAN         = new ProspectDPreset("Soybean",         1.8, 40.0, 11.0, 0.5, 0.0, 0.017, 0.007);
    public static final ProspectDPreset WHEAT           = new ProspectDPreset("Wheat",           2.1, 26.0,  6.5, 0.5, 0.0, 0.013, 0.009);
    public static final ProspectDPreset SUNFLOWER       = new ProspectDPreset("Sunflower",       1.5, 51.0, 13.0, 0.3, 0.0, 0.021, 0.006);

    public static final ProspectDPreset[] ALL = {
        DEFAULT, YOUNG_LEAF, MATURE_LEAF, SENESCENT, WATER_STRESSED,
        RICE_FRESH, CORN_FRESH, TOMATO, BARLEY, SOYBEAN,
        WHEAT, SUNFLOWER
    };

    // ======================== Interpolation ========================

    /** Linear (two-state) interpolation. */
    public static ProspectDPreset interpolate(ProspectDPreset from, ProspectDPreset to, double t) {
        return interpolate(from, to, t, InterpolationMode.LINEAR);
    }

    /** Linear (two-state) interpolation with configurable easing mode. */
    public static ProspectDPreset interpolate(ProspectDPreset from, ProspectDPreset to,
            double t, InterpolationMode mode) {
        // Each field moves from from towards to by the fraction u that mode returns: u = 0 gives
        // from and u = 1 gives to. Example at u = 0.5 between DEFAULT and SENESCENT: N 1.75, Cab
        // 17.5, Car 6.5, Anth 0.75, Cbrown 0.25, and Cw and Cm both 0.0115.
        double u = mode.apply(t);
        return new ProspectDPreset("Custom",
                lerp(from.N, to.N, u),
                lerp(from.Cab, to.Cab, u),
                lerp(from.Car, to.Car, u),
                lerp(from.Anth, to.Anth, u),
                lerp(from.Cbrown, to.Cbrown, u),
                lerp(from.Cw, to.Cw, u),
                lerp(from.Cm, to.Cm, u));
    }

    /** 2nd-order Lagrange (three-state) interpolation. */
    public static ProspectDPreset interpolate(ProspectDPreset from, ProspectDPreset mid,
            ProspectDPreset to, double t) {
        return interpolate(from, mid, to, t, InterpolationMode.LINEAR);
    }

    /** 2nd-order Lagrange (three-state) interpolation with configurable easing mode. */
    public static ProspectDPreset interpolate(ProspectDPreset from, ProspectDPreset mid,
            ProspectDPreset to, double t, InterpolationMode mode) {
        double u = mode.apply(t);
        // Uses the same quadratic Lagrange weights as Marmit2Preset, with from, mid and to at the
        // nodes u = 0, 0.5 and 1. At u = 0.75 the weights are -0.125, 0.75 and 0.375. With from =
        // SENESCENT, mid = MATURE_LEAF and to = DEFAULT, Cbrown becomes -0.0625, because results
        // are not clamped and reach ProspectD as given.
        double w0 = 2.0 * (u - 0.5) * (u - 1.0);
        double w1 = -4.0 * u * (u - 1.0);
        double w2 = 2.0 * u * (u - 0.5);
        return new ProspectDPreset("Custom",
                w0 * from.N      + w1 * mid.N      + w2 * to.N,
                w0 * from.Cab    + w1 * mid.Cab    + w2 * to.Cab,
                w0 * from.Car    + w1 * mid.Car    + w2 * to.Car,
                w0 * from.Anth   + w1 * mid.Anth   + w2 * to.Anth,
                w0 * from.Cbrown + w1 * mid.Cbrown + w2 * to.Cbrown,
                w0 * from.Cw     + w1 * mid.Cw     + w2 * to.Cw,
                w0 * from.Cm     + w1 * mid.Cm     + w2 * to.Cm);
    }

    /**
     * t is not clamped, so a u outside [0, 1] extrapolates beyond both end values.
     */
    private static double lerp(double a, double b, double t) {
        return a + t * (b - a);
    }
}

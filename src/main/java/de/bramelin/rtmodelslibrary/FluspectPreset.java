/*
 * Immutable set of the eight Fluspect inputs plus a display name, with five named presets
 * collected in ALL. The interpolate methods build a new preset named "Custom" by blending every
 * numeric field with the same weight. That weight comes from an InterpolationMode, which first
 * clamps t to [0, 1]. Results are not range-checked, so the blended values go straight into
 * Fluspect.compute.
 */
package de.bramelin.rtmodelslibrary;

/**
 * Leaf biochemistry parameters for Fluspect model.
 */
public final class FluspectPreset
{
	public final String name;
	public final double N; // leaf structure parameter
	public final double Cab; // chlorophyll a+b
	public final double Car; // carotenoids
	public final double Anth; // anthocyanins
	public final double Cbrown; // brown pigments
	public final double Cw; // equivalent water thickness
	public final double Cm; // dry matter content
	public final double fqe; // fluorescence quantum efficiency

	public FluspectPreset(String name, double N, double Cab, double Car,
		double Anth, double Cbrown, double Cw, double Cm, double fqe)
	{
		this.name = name;
		this.N = N;
		this.Cab = Cab;
		this.Car = Car;
		this.Anth = Anth;
		this.Cbrown = Cbrown;
		this.Cw = Cw;
		this.Cm = Cm;
		this.fqe = fqe;
	}

	public static final FluspectPreset DEFAULT_HEALTHY = new FluspectPreset(
		"Default (Healthy)", 1.5, 40, 10, 0, 0, 0.012, 0.010, 0.010);
	public static final FluspectPreset SHADE_ADAPTED = new FluspectPreset(
		"Shade Adapted", 1.2, 55, 12, 0, 0, 0.018, 0.007, 0.012);
	public static final FluspectPreset WATER_STRESSED = new FluspectPreset(
		"Water Stressed", 1.6, 25, 8, 0, 0, 0.006, 0.011, 0.005);
	public static final FluspectPreset SENESCENT = new FluspectPreset(
		"Senescent", 2.0, 10, 4, 0.5, 0.3, 0.008, 0.013, 0.002);
	public static final FluspectPreset HIGH_SIF = new FluspectPreset(
		"High SIF", 1.3, 50, 14, 0, 0, 0.015, 0.008, 0.015);
	/**
	 * ALL lists the presets in declaration order.
	 */
	public static final FluspectPreset[] ALL = {DEFAULT_HEALTHY,
		SHADE_ADAPTED, WATER_STRESSED, SENESCENT, HIGH_SIF};

	/**
	 * A preset prints as its name.
	 */
	@Override public String toString() { return name; }

	/**
	 * Linearly interpolates between two presets at weight t (with LINEAR mode).
	 */
	public static FluspectPreset interpolate(FluspectPreset from, FluspectPreset to, double t)
	{
		return interpolate(from, to, t, InterpolationMode.LINEAR);
	}

	/**
	 * Interpolates between two presets at weight t with the given mode.
	 * @param t weight in [0, 1]
	 * @param mode interpolation mode (e.g. LINEAR, SMOOTHSTEP, EASE_IN, EASE_OUT)
	 */
	public static FluspectPreset interpolate(FluspectPreset from, FluspectPreset to,
		double t, InterpolationMode mode)
	{
		// u lies in [0, 1], so every field lies between its two endpoints. For example, Cab from
		// 40 to 25 at u = 0.5 gives 32.5.
		double u = mode.apply(t);
		return new FluspectPreset("Custom",
			lerp(from.N, to.N, u),
			lerp(from.Cab, to.Cab, u),
			lerp(from.Car, to.Car, u),
			lerp(from.Anth, to.Anth, u),
			lerp(from.Cbrown, to.Cbrown, u),
			lerp(from.Cw, to.Cw, u),
			lerp(from.Cm, to.Cm, u),
			lerp(from.fqe, to.fqe, u));
	}

	/**
	 * Quadratic (2nd-order) interpolation through three presets at u=0, u=0.5, u=1.
	 * @param from preset at u=0
	 * @param mid preset at u=0.5
	 * @param to preset at u=1
	 * @param t weight in [0, 1]
	 */
	public static FluspectPreset interpolate(FluspectPreset from, FluspectPreset mid,
		FluspectPreset to, double t)
	{
		return interpolate(from, mid, to, t, InterpolationMode.LINEAR);
	}

	public static FluspectPreset interpolate(FluspectPreset from, FluspectPreset mid,
		FluspectPreset to, double t, InterpolationMode mode)
	{
		// These are quadratic weights that reproduce from at u = 0, mid at u = 0.5 and to at u =
		// 1, and they always sum to 1. Between those points one weight can be negative: u = 0.25
		// gives 0.375, 0.75 and −0.125. Values can therefore fall outside the range of the three
		// presets.
		double u = mode.apply(t);
		double w0 = 2.0 * (u - 0.5) * (u - 1.0);
		double w1 = -4.0 * u * (u - 1.0);
		double w2 = 2.0 * u * (u - 0.5);

		return new FluspectPreset("Custom",
			w0 * from.N + w1 * mid.N + w2 * to.N,
			w0 * from.Cab + w1 * mid.Cab + w2 * to.Cab,
			w0 * from.Car + w1 * mid.Car + w2 * to.Car,
			w0 * from.Anth + w1 * mid.Anth + w2 * to.Anth,
			w0 * from.Cbrown + w1 * mid.Cbrown + w2 * to.Cbrown,
			w0 * from.Cw + w1 * mid.Cw + w2 * to.Cw,
			w0 * from.Cm + w1 * mid.Cm + w2 * to.Cm,
			w0 * from.fqe + w1 * mid.fqe + w2 * to.fqe);
	}

	private static double lerp(double a, double b, double t)
	{
		return a + t * (b - a);
	}
}

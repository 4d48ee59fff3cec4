/*
 * Checks the interpolate methods of the three preset types and the shaping curves of
 * InterpolationMode. assertNodes is written once for any preset type and takes the two-point and
 * three-point overloads as separate interfaces. The field extractors turn a preset into a
 * fixed-order array, so presets compare element by element. A further test brackets where the
 * integer soilIndex jumps from one preset's soil to the next.
 */
package de.bramelin.rtmodelslibrary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.Function;

import org.junit.jupiter.api.Test;

class PresetInterpolationTest
{
	private static double[] leaf (ProspectDPreset p)
	{
		// The order matches the parameter order of ProspectD.compute as ProspectDTest calls it.
		return new double[] { p.N, p.Cab, p.Car, p.Anth, p.Cbrown, p.Cw, p.Cm };
	}

	private static double[] soil (Marmit2Preset p)
	{
		// soilIndex is widened to double so it compares in the same array as the real-valued
		// fields.
		return new double[] { p.soilIndex, p.L, p.eps, p.d_i };
	}

	private static double[] fluo (FluspectPreset p)
	{
		return new double[] { p.N, p.Cab, p.Car, p.Anth, p.Cbrown, p.Cw, p.Cm, p.fqe };
	}

	/**
	 * TwoPoint and ThreePoint differ only in arity. This lets one method reference, such as
	 * ProspectDPreset::interpolate, bind to the three-argument or the four-argument overload.
	 */
	private interface TwoPoint<P>
	{
		P at (P from, P to, double t);
	}

	private interface ThreePoint<P>
	{
		P at (P from, P mid, P to, double t);
	}

	/** Two-point gives from and to at t = 0 and 1; three-point gives from, mid, to at 0, 0.5, 1. */
	private static <P> void assertNodes (Function<P, double[]> fields, TwoPoint<P> two, ThreePoint<P> three,
			P from, P mid, P to)
	{
		// Every node must be met within 1e-12 on every field. In the three-point form, t = 0.5
		// must land exactly on mid.
		assertArrayEquals (fields.apply (from), fields.apply (two.at (from, to, 0)), 1e-12);
		assertArrayEquals (fields.apply (to), fields.apply (two.at (from, to, 1)), 1e-12);
		assertArrayEquals (fields.apply (from), fields.apply (three.at (from, mid, to, 0)), 1e-12);
		assertArrayEquals (fields.apply (mid), fields.apply (three.at (from, mid, to, 0.5)), 1e-12);
		assertArrayEquals (fields.apply (to), fields.apply (three.at (from, mid, to, 1)), 1e-12);
	}

	@Test
	void interpolationPassesThroughItsPresets ()
	{
		// Each family gets its own from, mid and to presets. The same presets fill both the
		// two-point and the three-point checks.
		assertNodes (PresetInterpolationTest::leaf, ProspectDPreset::interpolate, ProspectDPreset::interpolate,
			ProspectDPreset.YOUNG_LEAF, ProspectDPreset.MATURE_LEAF, ProspectDPreset.SENESCENT);
		assertNodes (PresetInterpolationTest::soil, Marmit2Preset::interpolate, Marmit2Preset::interpolate,
			Marmit2Preset.DRY, Marmit2Preset.MOIST_LOAM, Marmit2Preset.WET_CLAY);
		assertNodes (PresetInterpolationTest::fluo, FluspectPreset::interpolate, FluspectPreset::interpolate,
			FluspectPreset.DEFAULT_HEALTHY, FluspectPreset.WATER_STRESSED, FluspectPreset.SENESCENT);
	}

	@Test
	void soilIndexSwitchesAtItsThresholds ()
	{
		Marmit2Preset a = Marmit2Preset.DRY, m = Marmit2Preset.MOIST_LOAM, b = Marmit2Preset.WET_CLAY;
		// In the two-point form the soil is chosen by rounding: t = 0.49 keeps from's soil, while
		// t = 0.5 already takes to's.
		assertEquals (a.soilIndex, Marmit2Preset.interpolate (a, b, 0.49).soilIndex);
		assertEquals (b.soilIndex, Marmit2Preset.interpolate (a, b, 0.5).soilIndex);
		// In the three-point form the soil jumps at about one third and two thirds. The test only
		// brackets these points, between 0.32 and 0.33 and between 0.66 and 0.67.
		assertEquals (a.soilIndex, Marmit2Preset.interpolate (a, m, b, 0.32).soilIndex);
		assertEquals (m.soilIndex, Marmit2Preset.interpolate (a, m, b, 0.33).soilIndex);
		assertEquals (m.soilIndex, Marmit2Preset.interpolate (a, m, b, 0.66).soilIndex);
		assertEquals (b.soilIndex, Marmit2Preset.interpolate (a, m, b, 0.67).soilIndex);
	}

	@Test
	void modesClampAndShapeT ()
	{
		// These are the expected values at t = 0.5, in the order of modes: linear and smoothstep
		// give 0.5, ease-in gives 0.25 and ease-out gives 0.75.
		double[] atHalf = { 0.5, 0.5, 0.25, 0.75 };
		InterpolationMode[] modes = { InterpolationMode.LINEAR, InterpolationMode.SMOOTHSTEP,
			InterpolationMode.EASE_IN, InterpolationMode.EASE_OUT };
		for (int i = 0; i < modes.length; i++) {
			assertEquals (atHalf[i], modes[i].apply (0.5), 1e-12, modes[i].name ());
			// Inputs outside [0, 1] are clamped exactly: -1 gives 0 and 2 gives 1.
			assertEquals (0, modes[i].apply (-1), modes[i].name ());
			assertEquals (1, modes[i].apply (2), modes[i].name ());
		}
	}
}

package de.bramelin.rtmodelslibrary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PresetInterpolationTest
{
	private static double[] leaf (ProspectDPreset p)
	{
		return new double[] { p.N, p.Cab, p.Car, p.Anth, p.Cbrown, p.Cw, p.Cm };
	}

	private static double[] soil (Marmit2Preset p)
	{
		return new double[] { p.soilIndex, p.L, p.eps, p.d_i };
	}

	private static double[] fluo (FluspectPreset p)
	{
		return new double[] { p.N, p.Cab, p.Car, p.Anth, p.Cbrown, p.Cw, p.Cm, p.fqe };
	}

	@Test
	void interpolationPassesThroughItsPresets ()
	{
		ProspectDPreset a = ProspectDPreset.YOUNG_LEAF, m = ProspectDPreset.MATURE_LEAF, b = ProspectDPreset.SENESCENT;
		assertArrayEquals (leaf (a), leaf (ProspectDPreset.interpolate (a, b, 0)), 1e-12);
		assertArrayEquals (leaf (b), leaf (ProspectDPreset.interpolate (a, b, 1)), 1e-12);
		assertArrayEquals (leaf (a), leaf (ProspectDPreset.interpolate (a, m, b, 0)), 1e-12);
		assertArrayEquals (leaf (m), leaf (ProspectDPreset.interpolate (a, m, b, 0.5)), 1e-12);
		assertArrayEquals (leaf (b), leaf (ProspectDPreset.interpolate (a, m, b, 1)), 1e-12);

		Marmit2Preset sa = Marmit2Preset.DRY, sm = Marmit2Preset.MOIST_LOAM, sb = Marmit2Preset.WET_CLAY;
		assertArrayEquals (soil (sa), soil (Marmit2Preset.interpolate (sa, sb, 0)), 1e-12);
		assertArrayEquals (soil (sb), soil (Marmit2Preset.interpolate (sa, sb, 1)), 1e-12);
		assertArrayEquals (soil (sa), soil (Marmit2Preset.interpolate (sa, sm, sb, 0)), 1e-12);
		assertArrayEquals (soil (sm), soil (Marmit2Preset.interpolate (sa, sm, sb, 0.5)), 1e-12);
		assertArrayEquals (soil (sb), soil (Marmit2Preset.interpolate (sa, sm, sb, 1)), 1e-12);

		FluspectPreset fa = FluspectPreset.DEFAULT_HEALTHY, fm = FluspectPreset.WATER_STRESSED, fb = FluspectPreset.SENESCENT;
		assertArrayEquals (fluo (fa), fluo (FluspectPreset.interpolate (fa, fb, 0)), 1e-12);
		assertArrayEquals (fluo (fb), fluo (FluspectPreset.interpolate (fa, fb, 1)), 1e-12);
		assertArrayEquals (fluo (fa), fluo (FluspectPreset.interpolate (fa, fm, fb, 0)), 1e-12);
		assertArrayEquals (fluo (fm), fluo (FluspectPreset.interpolate (fa, fm, fb, 0.5)), 1e-12);
		assertArrayEquals (fluo (fb), fluo (FluspectPreset.interpolate (fa, fm, fb, 1)), 1e-12);
	}

	@Test
	void soilIndexSwitchesAtItsThresholds ()
	{
		Marmit2Preset a = Marmit2Preset.DRY, m = Marmit2Preset.MOIST_LOAM, b = Marmit2Preset.WET_CLAY;
		assertEquals (a.soilIndex, Marmit2Preset.interpolate (a, b, 0.49).soilIndex);
		assertEquals (b.soilIndex, Marmit2Preset.interpolate (a, b, 0.5).soilIndex);
		assertEquals (a.soilIndex, Marmit2Preset.interpolate (a, m, b, 0.32).soilIndex);
		assertEquals (m.soilIndex, Marmit2Preset.interpolate (a, m, b, 0.33).soilIndex);
		assertEquals (m.soilIndex, Marmit2Preset.interpolate (a, m, b, 0.66).soilIndex);
		assertEquals (b.soilIndex, Marmit2Preset.interpolate (a, m, b, 0.67).soilIndex);
	}

	@Test
	void modesClampAndShapeT ()
	{
		double[] atHalf = { 0.5, 0.5, 0.25, 0.75 };
		InterpolationMode[] modes = { InterpolationMode.LINEAR, InterpolationMode.SMOOTHSTEP,
			InterpolationMode.EASE_IN, InterpolationMode.EASE_OUT };
		for (int i = 0; i < modes.length; i++) {
			assertEquals (atHalf[i], modes[i].apply (0.5), 1e-12, modes[i].name ());
			assertEquals (0, modes[i].apply (-1), modes[i].name ());
			assertEquals (1, modes[i].apply (2), modes[i].name ());
		}
	}
}

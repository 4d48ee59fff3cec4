/*
 * Checks Fluspect.compute on the DEFAULT_HEALTHY preset. The first test checks the array shapes,
 * that Mb and Mf hold no negative value, and that summing Mb over excitation gives a red and a
 * far-red peak. The second test checks that fluorescence scales with fqe. withFqe and peaksWithin
 * are the helpers both tests share.
 */
package de.bramelin.rtmodelslibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FluspectTest
{
	private static final FluspectPreset P = FluspectPreset.DEFAULT_HEALTHY;

	/**
	 * Every leaf parameter comes from the same preset, so any difference between two results comes
	 * from fqe alone.
	 */
	private static FluspectResult withFqe (double fqe)
	{
		return Fluspect.compute (P.N, P.Cab, P.Car, P.Anth, P.Cbrown, P.Cw, P.Cm, fqe);
	}

	/** True when the backward spectrum has a local maximum at an emission band within [lo, hi]. */
	private static boolean peaksWithin (FluspectResult fr, double[] sif, int lo, int hi)
	{
		// The loop runs over interior bands only, so f - 1 and f + 1 always exist; a spectrum with
		// fewer than three bands returns false. The left side must rise strictly while the right
		// may be equal, so the first band of a flat top counts as the peak.
		for (int f = 1; f < sif.length - 1; f++) {
			if (fr.wlF[f] >= lo && fr.wlF[f] <= hi && sif[f] > sif[f - 1] && sif[f] >= sif[f + 1])
				return true;
		}
		return false;
	}

	@Test
	void healthyLeafEmitsRedAndFarRed ()
	{
		FluspectResult fr = Fluspect.compute (P);
		// 2101 rows are the 400..2500 nm leaf grid at 1 nm.
		assertEquals (2101, fr.lrt.length);
		assertEquals (53, fr.Mb.length);
		assertEquals (71, fr.Mb[0].length);
		assertEquals (53, fr.Mf.length);
		assertEquals (71, fr.Mf[0].length);
		// Each emission row of Mb is summed over its 71 excitation columns, the same sum that
		// SpectralPlotView.updateFluspect plots.
		double[] sif = new double[53];
		for (int f = 0; f < 53; f++) {
			for (int e = 0; e < 71; e++) {
				assertTrue (fr.Mb[f][e] >= 0 && fr.Mf[f][e] >= 0);
				sif[f] += fr.Mb[f][e];
			}
		}
		assertTrue (peaksWithin (fr, sif, 670, 700), "red peak");
		assertTrue (peaksWithin (fr, sif, 720, 760), "far-red peak");
	}

	@Test
	void fluorescenceFollowsQuantumEfficiency ()
	{
		FluspectResult none = withFqe (0);
		// With fqe 0 the test expects Mb and Mf to be one shared array, and every entry to be
		// exactly zero.
		assertSame (none.Mb, none.Mf);
		for (double[] row : none.Mb) {
			for (double v : row) assertEquals (0, v);
		}
		FluspectResult one = withFqe (0.01), two = withFqe (0.02);
		for (int f = 0; f < 53; f++) {
			for (int e = 0; e < 71; e++) {
				// The tolerance is relative, at 1e-12 of the doubled value. Doubling fqe from 0.01
				// to 0.02 must double each entry, so Mb is linear in fqe with no offset.
				assertEquals (2 * one.Mb[f][e], two.Mb[f][e], 1e-12 * Math.abs (two.Mb[f][e]));
			}
		}
	}
}

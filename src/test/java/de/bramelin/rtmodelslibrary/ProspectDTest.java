/*
 * Checks ProspectD.compute on the DEFAULT preset. It covers the grid, energy balance, the expected
 * shape of green-leaf reflectance, the response to chlorophyll, and the bounds of a ranged call.
 */
package de.bramelin.rtmodelslibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProspectDTest
{
	/**
	 * The helper indexes row wl - 400, so it is only valid for results that start at 400 nm on a 1
	 * nm step.
	 */
	private static double refl (double[][] lrt, int wl)
	{
		return lrt[wl - 400][1];
	}

	@Test
	void defaultLeafIsGreenAndAbsorbsWater ()
	{
		double[][] lrt = ProspectD.compute (ProspectDPreset.DEFAULT);
		assertEquals (2101, lrt.length);
		assertEquals (400, lrt[0][0]);
		assertEquals (2500, lrt[2100][0]);
		for (double[] row : lrt) {
			// Reflectance and transmittance must each be non-negative and must sum to at most 1,
			// which leaves absorption non-negative.
			assertTrue (row[1] >= 0 && row[2] >= 0 && row[1] + row[2] <= 1, "at " + row[0]);
		}
		// Green must reflect more than the chlorophyll band at 670 nm, and the near infrared more
		// than green. The water band at 1450 nm must reflect less than 1300 nm.
		assertTrue (refl (lrt, 550) > refl (lrt, 670));
		assertTrue (refl (lrt, 800) > refl (lrt, 550));
		assertTrue (refl (lrt, 1450) < refl (lrt, 1300));
	}

	@Test
	void moreChlorophyllLowersRedReflectance ()
	{
		ProspectDPreset d = ProspectDPreset.DEFAULT;
		// Only Cab is doubled; all other fields stay at their DEFAULT values.
		double[][] more = ProspectD.compute (d.N, 2 * d.Cab, d.Car, d.Anth, d.Cbrown, d.Cw, d.Cm);
		assertTrue (refl (more, 670) < refl (ProspectD.compute (d), 670));
	}

	@Test
	void rangedCallKeepsExactlyTheRange ()
	{
		double[][] par = ProspectD.compute (ProspectDPreset.DEFAULT, 400, 700);
		// Both bounds are included, so 400..700 gives 301 rows.
		assertEquals (301, par.length);
		assertEquals (400, par[0][0]);
		assertEquals (700, par[300][0]);
	}
}

/*
 * Checks Marmit2 against the soil table of SpectralData. The DRY preset must give back its tabled
 * soil on the 2001-row grid from 400 to 2400 nm, a water film must darken the water bands, and a
 * ranged call must keep both of its bounds.
 */
package de.bramelin.rtmodelslibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Marmit2Test
{
	@Test
	void drySoilIsTheTabledSoil ()
	{
		double[][] rm = Marmit2.compute (Marmit2Preset.DRY);
		// The preset's soilIndex picks column 1 + soilIndex of the soil table.
		double[] rd = SpectralData.soilRd (Marmit2Preset.DRY.soilIndex);
		assertEquals (2001, rm.length);
		assertEquals (400, rm[0][0]);
		assertEquals (2400, rm[2000][0]);
		for (int i = 0; i < rm.length; i++) {
			assertEquals (rd[i], rm[i][1], 1e-12);
		}
	}

	@Test
	void waterFilmDarkensTheWaterBands ()
	{
		double[][] wet = Marmit2.compute (0, 0.01, 0.8, 0.005);
		double[] dry = SpectralData.soilRd (0);
		for (int wl : new int[] { 1450, 1940 }) {
			// wl - 400 indexes both arrays because both start at 400 nm; for example, 1450 nm is
			// row 1050.
			assertTrue (wet[wl - 400][1] < dry[wl - 400], "at " + wl);
		}
	}

	@Test
	void rangedCallKeepsExactlyTheRange ()
	{
		double[][] vis = Marmit2.compute (Marmit2Preset.MOIST_LOAM, 400, 700);
		// Both bounds are included: 700 - 400 + 1 = 301 rows.
		assertEquals (301, vis.length);
		assertEquals (400, vis[0][0]);
		assertEquals (700, vis[300][0]);
	}
}

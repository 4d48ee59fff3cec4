/*
 * Serves the published spectral tables that the models read, all on 1 nm grids:
 * - prospectd.csv.gz, 400..2500 nm: PROSPECT-D refractive index and specific absorption
 *   coefficients (Féret, Gitelson, Noble & Jacquemoud 2017, Remote Sensing of Environment 193,
 *   table dataSpec_PDB; brown pigments after F. Baret).
 * - phi.csv.gz, 640..850 nm: chlorophyll fluorescence emission, PSI plus PSII (SCOPE optical
 *   parameters, 2015).
 * - water.csv.gz, 400..2400 nm: liquid water refractive index (SCOPE, 2015) and absorption
 *   coefficient in cm⁻¹ (the Kw figures).
 * - soils.csv.gz, 400..2400 nm: dry reflectance of 20 soils from the Open Soil Spectral Library,
 *   as picked for PROSAIL simulations (Sentinel-2 ATBD v3).
 * Each table is read from its gzip resource beside this class once, on first use; the returned
 * arrays are shared and must only be read.
 */
package de.bramelin.rtmodelslibrary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Spectral tables for ProspectD, Marmit2 and Fluspect. Column 0 of each table is the wavelength.
 */
public final class SpectralData
{
	private SpectralData ()
	{
	}

	// Each holder class reads its table when it is first touched.
	private static final class Leaf  { static final Table T = new Table ("prospectd.csv.gz"); }
	private static final class Phi   { static final Table T = new Table ("phi.csv.gz"); }
	private static final class Water { static final Table T = new Table ("water.csv.gz"); }
	private static final class Soils { static final Table T = new Table ("soils.csv.gz"); }

	/** Leaf grid: 400..2500 nm, 1 nm step; the leaf tables are indexed by wavelength - 400. */
	public static double[] wavelengths () { return Leaf.T.columns[0]; }
	public static double[] nr ()          { return Leaf.T.columns[1]; }
	public static double[] Kab ()         { return Leaf.T.columns[2]; }
	public static double[] Kcar ()        { return Leaf.T.columns[3]; }
	public static double[] Kant ()        { return Leaf.T.columns[4]; }
	public static double[] KBrown ()      { return Leaf.T.columns[5]; }
	public static double[] Kw ()          { return Leaf.T.columns[6]; }
	public static double[] Km ()          { return Leaf.T.columns[7]; }

	/** Fluorescence emission spectrum from 640 nm, 1 nm step. */
	public static double[] fluspectPhi () { return Phi.T.columns[1]; }

	/** Soil grid: 400..2400 nm, 1 nm step. */
	public static double[] soilWavelengths () { return Soils.T.columns[0]; }

	/** Dry reflectance of soil sample soilIndex (0-based) on the soil grid. */
	public static double[] soilRd (int soilIndex) { return Soils.T.columns[1 + soilIndex]; }

	/** Names of the soil samples in index order. */
	public static String[] soilNames ()
	{
		return Arrays.copyOfRange (Soils.T.header, 1, Soils.T.header.length);
	}

	/** Water refractive index from 400 nm, 1 nm step. */
	public static double[] nWater ()     { return Water.T.columns[1]; }

	/** Water absorption coefficient (cm⁻¹) from 400 nm, 1 nm step. */
	public static double[] alphaWater () { return Water.T.columns[2]; }

	/** A CSV table: header names and one array per column. */
	private static final class Table
	{
		final String[] header;
		final double[][] columns;

		Table (String resource)
		{
			InputStream in = SpectralData.class.getResourceAsStream (resource);
			if (in == null)
				throw new IllegalStateException ("missing spectral table resource " + resource);
			try (BufferedReader r = new BufferedReader (new InputStreamReader (
					new GZIPInputStream (in), StandardCharsets.UTF_8)))
			{
				header = r.readLine ().split (",");
				List<String[]> rows = new ArrayList<> ();
				for (String line; (line = r.readLine ()) != null; )
					if (!line.isEmpty ())
						rows.add (line.split (","));
				columns = new double[header.length][rows.size ()];
				for (int i = 0; i < rows.size (); i++)
					for (int c = 0; c < header.length; c++)
						columns[c][i] = Double.parseDouble (rows.get (i)[c]);
			}
			catch (IOException ex)
			{
				throw new UncheckedIOException ("cannot read " + resource, ex);
			}
		}
	}
}

/*
 * Holds one compute call's output: the leaf spectrum table and two fluorescence matrices with
 * their emission and excitation axes. Only package code constructs it. When fqe ≤ 0, Mb and Mf are
 * the same zero array.
 */
package de.bramelin.rtmodelslibrary;

/**
 * Result of Fluspect computation.
 */
public final class FluspectResult
{
	public final double[][] lrt; // [nWl][3]: wavelength, reflectance, transmittance
	public final double[][] Mb; // [nF][nE]: backward fluorescence matrix (subsampled)
	public final double[][] Mf; // [nF][nE]: forward fluorescence matrix (subsampled)
	public final double[] wlF; // emission wavelengths 640-848 step 4 (53 bands)
	public final double[] wlE; // excitation wavelengths 400-750 step 5 (71 bands)

	FluspectResult(double[][] lrt, double[][] Mb, double[][] Mf,
		double[] wlF, double[] wlE)
	{
		this.lrt = lrt;
		this.Mb = Mb;
		this.Mf = Mf;
		this.wlF = wlF;
		this.wlE = wlE;
	}
}

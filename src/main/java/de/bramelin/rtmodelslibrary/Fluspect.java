/*
 * Computes leaf reflectance and transmittance spectra from pigment, water and dry-matter contents,
 * then a pair of fluorescence excitation–emission matrices. compute runs in stages. It builds
 * per-wavelength layer absorption and surface terms, and combines them into N layers. It then
 * inverts the result to mesophyll reflectance, transmittance and k/s coefficients. These are
 * subsampled onto excitation and emission grids, a thin layer is doubled NDUB times, and the two
 * leaf interfaces are added. All working state is local to one call, and SpectralData arrays are
 * only read.
 */
package de.bramelin.rtmodelslibrary;

/**
 * Computes leaf optical properties (PROSPECT-D) and fluorescence matrices
 * from biochemical parameters.
 */
public final class Fluspect
{
	/**
	 * The thin layer starts at thickness 2^-15, and NDUB doublings bring it back to 2^-15 · 2^15 =
	 * 1.
	 */
	private static final int NDUB = 15;
	private static final int INT_E = 5; // wlE = 400:750
	private static final int INT_F = 4; // wlF = 640:848
	private static final int WLE_START = 400, WLE_END = 750;
	private static final int WLF_START = 640, WLF_END = 848;
	/**
	 * Band counts follow from the ranges: (750−400)/5+1 = 71 and (848−640)/4+1 = 53.
	 */
	private static final int N_WLE = 71;
	private static final int N_WLF = 53;

	private Fluspect()
	{
	}

	/**
	 * Compute Fluspect from a preset.
	 */
	public static FluspectResult compute(FluspectPreset preset)
	{
		// Requires a non-null preset and simply forwards its eight fields.
		return compute(preset.N, preset.Cab, preset.Car, preset.Anth,
			preset.Cbrown, preset.Cw, preset.Cm, preset.fqe);
	}

	/**
	 * Compute Fluspect from biochemical parameters.
	 */
	public static FluspectResult compute(double N, double Cab, double Car,
		double Anth, double Cbrown, double Cw, double Cm, double fqe)
	{
		double[] wlP = SpectralData.wavelengths();
		double[] nr = SpectralData.nr();
		double[] kab = SpectralData.Kab();
		double[] kcar = SpectralData.Kcar();
		double[] kant = SpectralData.Kant();
		double[] kbrown = SpectralData.KBrown();
		double[] kw = SpectralData.Kw();
		double[] km = SpectralData.Km();
		double[] phiArr = SpectralData.fluspectPhi();
		// Every SpectralData array is indexed up to nWl−1, and the subsampling below reads index
		// 448, so nWl must exceed 448.
		int nWl = wlP.length;

		// PROSPECT-D geometry: 59° incidence for transmittance
		double[] talf = ProspectD.calctav(59.0, nr);
		double[] t12 = ProspectD.calctav(90.0, nr);

		// Surface reflectivities and reverse transmittance
		double[] ralf = new double[nWl], r12 = new double[nWl];
		double[] t21 = new double[nWl], r21 = new double[nWl];
		double[] kChlrel = new double[nWl];
		double[] tau_bl = new double[nWl]; // spectral transmittance across blade
		// Intermediate r_a, t_a accounting for surfaces
		double[] Ra = new double[nWl], Ta = new double[nWl];
		double[] r_sl = new double[nWl], t_sl = new double[nWl];
		double[] refl = new double[nWl], tran = new double[nWl];

		for (int i = 0; i < nWl; i++)
		{
			ralf[i] = 1.0 - talf[i];
			r12[i] = 1.0 - t12[i];
			t21[i] = t12[i] / (nr[i] * nr[i]);
			r21[i] = 1.0 - t21[i];

			// Weighted absorption summed over all constituents and divided by N gives the
			// absorption of one of the N layers. kChlrel is chlorophyll's share of it, set to 0
			// when nothing absorbs, which avoids dividing by zero.
			double Kall = (Cab * kab[i] + Car * kcar[i] + Anth * kant[i]
				+ Cbrown * kbrown[i] + Cw * kw[i] + Cm * km[i]) / N;
			kChlrel[i] = (Kall > 0) ? Cab * kab[i] / (Kall * N) : 0;

			// Transmittance of a blade with absorption only (layer, not N layers)
			// With no absorption the layer is fully transparent, so the exponential-integral term
			// is skipped.
			if (Kall <= 0)
			{
				tau_bl[i] = 1.0;
			}
			else
			{
				// PROSPECT-D formula: = (1-K)*exp(-K) + K²*E1(K)
				// Uses Expint(K) not Expint(1/K)
				double tau = (1.0 - Kall) * Math.exp(-Kall)
					+ Kall * Kall * ProspectD.expint(Kall);
				tau_bl[i] = Math.max(0, tau);
			}

			// r_a includes incident surface reflection at 59°
			double denom = 1.0 - r21[i] * r21[i] * tau_bl[i] * tau_bl[i];
			Ta[i] = talf[i] * tau_bl[i] * t21[i] / denom;
			Ra[i] = ralf[i] + r21[i] * tau_bl[i] * Ta[i];
			t_sl[i] = t12[i] * tau_bl[i] * t21[i] / denom;
			r_sl[i] = r12[i] + r21[i] * tau_bl[i] * t_sl[i];

			// Two-flow solution for N layers using r_sl, t_sl
			double r = r_sl[i], t = t_sl[i];
			double D1 = Math.sqrt((1.0 + r + t) * (1.0 + r - t) * (1.0 - r + t) * (1.0 - r - t));
			double rq = r * r, tq = t * t;
			double a = (1.0 + rq - tq + D1) / (2.0 * r);
			double b = (1.0 - rq + tq + D1) / (2.0 * t);

			// N may be fractional: for N = 1.5, bNm1 = b^0.5. Rsub/Tsub describe the N−1 layers
			// beneath the top one. With N = 1, both branches give Rsub = 0 and Tsub = 1, a
			// transparent substack.
			double bNm1 = Math.pow(b, N - 1.0);
			double bN2 = bNm1 * bNm1;
			double a2 = a * a;
			double Tsub, Rsub;
			// When r+t ≥ 1 there is no absorption and D1 collapses, so a closed form is used. For
			// example, t = 0.5 and N = 2 give Tsub = 0.5/(0.5+0.5) = 0.5.
			if (r + t >= 1.0)
			{
				Tsub = t / (t + (1.0 - t) * (N - 1.0));
				Rsub = 1.0 - Tsub;
			}
			else
			{
				double den2 = a2 * bN2 - 1.0;
				Rsub = a * (bN2 - 1.0) / den2;
				Tsub = bNm1 * (a2 - 1.0) / den2;
			}

			// Add surface reflection to R
			double den3 = 1.0 - Rsub * r;
			// The top layer is combined with the substack through multiple reflections between
			// them, and both outputs are clamped to [0, 1].
			refl[i] = Math.max(0, Math.min(1, Ra[i] + Ta[i] * Rsub * t / den3));
			tran[i] = Math.max(0, Math.min(1, Ta[i] * Tsub / den3));
		}

		// LRT matrix
		double[][] lrt = new double[nWl][3];
		for (int i = 0; i < nWl; i++)
		{
			lrt[i][0] = wlP[i];
			lrt[i][1] = refl[i];
			lrt[i][2] = tran[i];
		}

		// === Fluorescence model ===

		// Invert leaf reflectance and transmittance to the mesophyll
		// reflectance rho_m and transmittance tau_m
		double[] rho_m = new double[nWl], tau_m = new double[nWl];

		for (int i = 0; i < nWl; i++)
		{
			double tf21 = talf[i] * t21[i];
			// Each denominator below 1e-15 makes the quantity 0 instead of producing infinity or
			// NaN.
			double Rb_i = (Math.abs(tf21 + (refl[i] - ralf[i]) * r21[i]) < 1e-15) ? 0
				: (refl[i] - ralf[i]) / (tf21 + (refl[i] - ralf[i]) * r21[i]);
			double dZ = (Math.abs(tf21) < 1e-15) ? 0
				: tran[i] * (1.0 - Rb_i * r21[i]) / tf21;

			// rho_m, tau_m from Rb_i and dZ
			double dZr21sq = r21[i] * dZ * (r21[i] * dZ);
			double den_rho = 1.0 - dZr21sq;
			rho_m[i] = (Math.abs(den_rho) < 1e-15) ? 0
				: (Rb_i - r21[i] * dZ * dZ) / den_rho;
			tau_m[i] = (Math.abs(den_rho) < 1e-15) ? 0
				: (1.0 - Rb_i * r21[i]) / den_rho * dZ;
			if (rho_m[i] < 0) rho_m[i] = 0;
		}
		// k_km, s_km from rho_m, tau_m
		double[] k_km = new double[nWl], s_km = new double[nWl];
		double[] kChl = new double[nWl];
		for (int i = 0; i < nWl; i++)
		{
			double r = rho_m[i], t = tau_m[i];
			double a_km = 1.0, b_km = 1.0;
			// If r+t ≥ 1, a_km and b_km stay 1, so log(b) = 0 and k becomes 0.
			if (r + t < 1.0)
			{
				double D1 = Math.sqrt((1.0 + r + t) * (1.0 + r - t) * (1.0 - r + t) * (1.0 - r - t));
				a_km = (1.0 + r * r - t * t + D1) / (2.0 * r);
				b_km = (1.0 - r * r + t * t + D1) / (2.0 * t);
			}
			// r/t is only a fallback. It is replaced whenever a_km is finite and greater than 1.
			s_km[i] = (t > 1e-15) ? r / t : 0;
			k_km[i] = Math.log(b_km); // initialize with log(b) for a <= 1
			if (a_km > 1.0 && !Double.isInfinite(a_km))
			{
				double lnb = Math.log(b_km);
				s_km[i] = 2.0 * a_km / (a_km * a_km - 1.0) * lnb;
				k_km[i] = (a_km - 1.0) / (a_km + 1.0) * lnb;
			}
			// Only chlorophyll's share of absorption feeds fluorescence excitation.
			kChl[i] = kChlrel[i] * k_km[i];
		}

		// Without fluorescence, one zero array is passed as both Mb and Mf, so the two result
		// fields are the same object.
		if (fqe <= 0)
		{
			// No fluorescence: M = 0
			double[][] Mzero = new double[N_WLF][N_WLE];
			return new FluspectResult(lrt, Mzero, Mzero, buildWlF(), buildWlE());
		}

		// Work at subsampled wavelengths
		int nE = N_WLE, nF = N_WLF;
		double[] k_e = new double[nE], s_e = new double[nE];
		double[] kChl_e = new double[nE];
		double[] r21_e = new double[nE], rho_e = new double[nE], tau_e = new double[nE];
		double[] talf_e = new double[nE], Rb_e = new double[nE];
		double[] k_f = new double[nF], s_f = new double[nF];
		double[] r21_f = new double[nF], t21_f = new double[nF];
		double[] rho_f = new double[nF], tau_f = new double[nF];
		double[] Rb_f = new double[nF], phi_f = new double[nF];

		// Reflectance of the mesophyll including the lower interface
		double[] Rb_back = new double[nWl];
		for (int i = 0; i < nWl; i++)
		{
			double den = 1.0 - rho_m[i] * r21[i];
			Rb_back[i] = (Math.abs(den) < 1e-15) ? rho_m[i]
				: rho_m[i] + tau_m[i] * tau_m[i] * r21[i] / den;
		}

		for (int e = 0; e < nE; e++)
		{
			// This maps e to wavelength 400+5e only if position i of the spectral arrays is
			// wavelength 400+i. For example, e = 70 gives idx 350, which is 750.
			int idx = INT_E * e; // 400+5*e = 400,405,...,750
			k_e[e] = k_km[idx];
			s_e[e] = s_km[idx];
			kChl_e[e] = kChl[idx];
			r21_e[e] = r21[idx];
			rho_e[e] = rho_m[idx];
			tau_e[e] = tau_m[idx];
			talf_e[e] = talf[idx];
			Rb_e[e] = Rb_back[idx];
		}

		for (int f = 0; f < nF; f++)
		{
			// Offset 240 is 640−400, so f = 52 gives idx 448, which is 848.
			int idx = WLF_START - WLE_START + INT_F * f; // 640+4*f = 640,644,...,848
			k_f[f] = k_km[idx];
			s_f[f] = s_km[idx];
			r21_f[f] = r21[idx];
			t21_f[f] = t21[idx];
			rho_f[f] = rho_m[idx];
			tau_f[f] = tau_m[idx];
			Rb_f[f] = Rb_back[idx];
			// phiArr is stepped by INT_F from its start. Indices past its end give 0, and negative
			// values are clamped to 0.
			phi_f[f] = (INT_F * f < phiArr.length) ? phiArr[INT_F * f] : 0;
			if (phi_f[f] < 0) phi_f[f] = 0;
		}

		// Initial thin layer of thickness 2^-NDUB
		double eps = Math.pow(2, -NDUB);

		// t and r at subsampled wavelengths for the thin layer
		double[] te = new double[nE], re = new double[nE];
		double[] tf = new double[nF], rf = new double[nF];
		for (int e = 0; e < nE; e++)
		{
			// First-order optics of a layer of thickness eps ≈ 3.05e-5: loss is (k+s)·eps and
			// backscatter is s·eps.
			te[e] = 1.0 - (k_e[e] + s_e[e]) * eps;
			re[e] = s_e[e] * eps;
		}
		for (int f = 0; f < nF; f++)
		{
			tf[f] = 1.0 - (k_f[f] + s_f[f]) * eps;
			rf[f] = s_f[f] * eps;
		}

		// Initial fluorescence matrices of the thin layer
		// colE = wlE (subsampled absorbed), rowF = wlF (subsampled emitted)
		double[][] Mf_mat = new double[nF][nE];
		double[][] Mb_mat = new double[nF][nE];
		for (int f = 0; f < nF; f++)
		{
			double wlFv = WLF_START + INT_F * f;
			// The product with exp(wlEv/10) below is exp((wlE−wlF)/10). The weight is therefore
			// 0.5 when wlE = wlF, about 1 for wlE = 400, wlF = 640, and about 1.7e-5 for wlE =
			// 750, wlF = 640.
			double expNegWlF = Math.exp(-wlFv / 10.0);
			for (int e = 0; e < nE; e++)
			{
				double wlEv = WLE_START + INT_E * e;
				double sigmoid = 1.0 / (1.0 + expNegWlF * Math.exp(wlEv / 10.0));
				// Mf and Mb start equal, scaled by 2.5·fqe, the emission weight, layer thickness
				// and chlorophyll absorption.
				double val = 5.0 * fqe * 0.5 * phi_f[f] * eps * kChl_e[e] * sigmoid;
				Mf_mat[f][e] = val;
				Mb_mat[f][e] = val;
			}
		}

		// === Doubling loop: NDUB doublings of the thin layer ===
		double[] ten = new double[nE], ren = new double[nE];
		double[] tfn = new double[nF], rfn = new double[nF];
		double[] xe = new double[nE], xf = new double[nF];

		for (int iter = 0; iter < NDUB; iter++)
		{
			for (int e = 0; e < nE; e++)
			{
				// This adds an identical layer: ten = te²/(1−re²) and ren = re(1+ten), guarded
				// against a zero denominator.
				double den = 1.0 - re[e] * re[e];
				xe[e] = (Math.abs(den) < 1e-15) ? te[e] : te[e] / den;
				ten[e] = te[e] * xe[e];
				ren[e] = re[e] * (1.0 + ten[e]);
			}
			for (int f = 0; f < nF; f++)
			{
				double den = 1.0 - rf[f] * rf[f];
				xf[f] = (Math.abs(den) < 1e-15) ? tf[f] : tf[f] / den;
				tfn[f] = tf[f] * xf[f];
				rfn[f] = rf[f] * (1.0 + tfn[f]);
			}

			// New arrays keep the old matrices intact while both are read. The matrix update must
			// use this pass's rf/re/xf/xe, so the arraycopy calls come after it.
			double[][] Mfn = new double[nF][nE], Mbn = new double[nF][nE];
			for (int f = 0; f < nF; f++)
			{
				for (int e = 0; e < nE; e++)
				{
					double xfv = xf[f], xev = xe[e];
					double rfv = rf[f], rev = re[e];
					double A11 = xfv + xev, A12 = xfv * xev * (rfv + rev);
					double A21 = 1.0 + xfv * xev * (1.0 + rfv * rev);
					double A22 = xfv * rfv + xev * rev;
					Mfn[f][e] = Mf_mat[f][e] * A11 + Mb_mat[f][e] * A12;
					Mbn[f][e] = Mb_mat[f][e] * A21 + Mf_mat[f][e] * A22;
				}
			}

			System.arraycopy(ten, 0, te, 0, nE);
			System.arraycopy(ren, 0, re, 0, nE);
			System.arraycopy(tfn, 0, tf, 0, nF);
			System.arraycopy(rfn, 0, rf, 0, nF);
			Mf_mat = Mfn;
			Mb_mat = Mbn;
		}

		// Interface factors at excitation and emission wavelengths
		double[] Xe_e = new double[nE], Ye_e = new double[nE];
		// X terms carry light through an interface with repeated bounces against the mesophyll; Y
		// terms add the reflected return. A vanishing denominator makes the factor 0.
		for (int e = 0; e < nE; e++)
		{
			double den1 = 1.0 - r21_e[e] * Rb_e[e];
			Xe_e[e] = (Math.abs(den1) < 1e-15) ? 0 : talf_e[e] / den1;
			double den2 = 1.0 - rho_e[e] * r21_e[e];
			Ye_e[e] = (Math.abs(den2) < 1e-15) ? 0 : tau_e[e] * r21_e[e] / den2;
		}

		double[] Xf_f = new double[nF], Yf_f = new double[nF];
		for (int f = 0; f < nF; f++)
		{
			double den1 = 1.0 - r21_f[f] * Rb_f[f];
			Xf_f[f] = (Math.abs(den1) < 1e-15) ? 0 : t21_f[f] / den1;
			double den2 = 1.0 - rho_f[f] * r21_f[f];
			Yf_f[f] = (Math.abs(den2) < 1e-15) ? 0 : tau_f[f] * r21_f[f] / den2;
		}

		// Add the two leaf interfaces
		double[][] MfFinal = new double[nF][nE], MbFinal = new double[nF][nE];
		for (int f = 0; f < nF; f++)
		{
			for (int e = 0; e < nE; e++)
			{
				// A weights same-direction emission and B weights opposite-direction emission,
				// with each interface factor applied at excitation and emission wavelengths.
				double A = Xe_e[e] * (1.0 + Ye_e[e] * Yf_f[f]) * Xf_f[f];
				double B = Xe_e[e] * (Ye_e[e] + Yf_f[f]) * Xf_f[f];
				MfFinal[f][e] = A * Mf_mat[f][e] + B * Mb_mat[f][e];
				MbFinal[f][e] = A * Mb_mat[f][e] + B * Mf_mat[f][e];
			}
		}

		// Argument order matches the constructor: MbFinal goes into Mb and MfFinal into Mf.
		return new FluspectResult(lrt, MbFinal, MfFinal, buildWlF(), buildWlE());
	}

	/**
	 * Rebuilt on each call, so callers get their own arrays.
	 */
	private static double[] buildWlE()
	{
		double[] wlE = new double[N_WLE];
		for (int e = 0; e < N_WLE; e++)
			wlE[e] = WLE_START + INT_E * e;
		return wlE;
	}

	private static double[] buildWlF()
	{
		double[] wlF = new double[N_WLF];
		for (int f = 0; f < N_WLF; f++)
			wlF[f] = WLF_START + INT_F * f;
		return wlF;
	}
}

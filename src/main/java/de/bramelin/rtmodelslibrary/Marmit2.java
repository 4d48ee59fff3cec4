/*
 * Turns a soil index and three wetness parameters into a spectrum of rows {wavelength,
 * reflectance}, one row per soil sample. Every public compute overload ends in computeInternal.
 * The preset overloads either unpack the preset's fields or first build a blended preset through
 * Marmit2Preset.interpolate. The ranged overloads run the full computation and then keep only the
 * rows inside the requested band. Tables are read from SpectralData on each call and no state is
 * kept, so calls may come in any order.
 */
package de.bramelin.rtmodelslibrary;

/**
 * Java implementation of the MARMIT-2 reflectance model for moist soils.
 *
 * <p>Simulates the reflectance of a soil covered by a water film:
 * the dry soil reflectance is combined with the reflectance of the
 * wet part, weighted by the wet fraction eps.</p>
 */
public final class Marmit2 {

    /**
     * Fixed real and imaginary refractive index of the inclusion phase; computeInternal turns them
     * into one permittivity that is the same for every wavelength.
     */
    private static final double N_I = 1.53;
    private static final double K_I = 0.001;

    private Marmit2() {}

    // ======================== Preset API ========================

    public static double[][] compute(Marmit2Preset preset) {
        // Reads the wavelength grid, the dry reflectance column chosen by soilIndex and the two
        // water tables, then hands them with L, eps and d_i to the per-wavelength loop.
        double[] wls = SpectralData.soilWavelengths();
        double[] Rd = SpectralData.soilRd(preset.soilIndex);
        double[] n_w = SpectralData.nWater();
        double[] a_w = SpectralData.alphaWater();
        return computeInternal(wls, Rd, n_w, a_w, preset.L, preset.eps, preset.d_i);
    }

    public static double[][] compute(Marmit2Preset preset, int wStart, int wEnd) {
        // The whole spectrum is computed first and only then narrowed, so a ranged call costs as
        // much as a full one.
        return filterRange(compute(preset), wStart, wEnd);
    }

    public static double[][] compute(Marmit2Preset from, Marmit2Preset to, double t) {
        return compute(Marmit2Preset.interpolate(from, to, t));
    }

    public static double[][] compute(Marmit2Preset from, Marmit2Preset to, double t, InterpolationMode mode) {
        return compute(Marmit2Preset.interpolate(from, to, t, mode));
    }

    public static double[][] compute(Marmit2Preset from, Marmit2Preset mid, Marmit2Preset to, double t) {
        return compute(Marmit2Preset.interpolate(from, mid, to, t));
    }

    public static double[][] compute(Marmit2Preset from, Marmit2Preset mid, Marmit2Preset to, double t, InterpolationMode mode) {
        return compute(Marmit2Preset.interpolate(from, mid, to, t, mode));
    }

    // ======================== Raw API ========================

    public static double[][] compute(int soilIndex, double L, double eps, double d_i) {
        double[] wls = SpectralData.soilWavelengths();
        double[] Rd = SpectralData.soilRd(soilIndex);
        double[] n_w = SpectralData.nWater();
        double[] a_w = SpectralData.alphaWater();
        return computeInternal(wls, Rd, n_w, a_w, L, eps, d_i);
    }

    public static double[][] compute(int soilIndex, double L, double eps, double d_i, int wStart, int wEnd) {
        return filterRange(compute(soilIndex, L, eps, d_i), wStart, wEnd);
    }

    // ======================== Utility ========================

    public static double[] getWavelengths(double[][] rm) {
        double[] out = new double[rm.length];
        for (int i = 0; i < rm.length; i++) out[i] = rm[i][0];
        return out;
    }

    public static double[] getReflectance(double[][] rm) {
        double[] out = new double[rm.length];
        for (int i = 0; i < rm.length; i++) out[i] = rm[i][1];
        return out;
    }

    // ======================== Private ========================

    private static double[][] filterRange(double[][] full, int wStart, int wEnd) {
        // Works in two passes: the first counts matching rows so the output can be sized exactly,
        // and the second fills it. Both bounds are inclusive and are compared with the double
        // wavelength, so wStart > wEnd, or a band outside the grid, gives an empty array. The
        // returned rows are the same arrays as those in full.
        int count = 0;
        for (double[] row : full) {
            if (row[0] >= wStart && row[0] <= wEnd) count++;
        }
        double[][] out = new double[count][2];
        int i = 0;
        for (double[] row : full) {
            if (row[0] >= wStart && row[0] <= wEnd) out[i++] = row;
        }
        return out;
    }

    private static double[][] computeInternal(
            double[] wls, double[] Rd, double[] n_w_full, double[] a_w_full,
            double L, double eps, double d_i) {

        int nWl = wls.length;
        // The water tables begin at 400 nm, so wOffset shifts each soil index onto them. This
        // needs the soil grid to start at or above 400 and to advance one water entry per sample;
        // otherwise the reads below go out of bounds or pick the wrong wavelength.
        int wlMin = (int) wls[0];

        // n_water arrays start at wavelength index 0 = 400 nm
        // So for wavelength wl, the index into n_water is (wl - 400)
        int wOffset = wlMin - 400;

        // Constant permittivity of the inclusion phase from N_I and K_I
        double ei_r = N_I * N_I - K_I * K_I; // = 2.340899
        double ei_i = 2.0 * N_I * K_I;       // = 0.00306

        double[][] out = new double[nWl][2];

        for (int idx = 0; idx < nWl; idx++) {
            double wl = wls[idx];
            int wIdx = idx + wOffset;
            double n_w = n_w_full[wIdx];
            double alpha_w = a_w_full[wIdx];
            double rd = Rd[idx];

            // Converts the absorption coefficient into an extinction coefficient; wl * 1e-7
            // expresses the nanometre wavelength in centimetres.
            double k_w = alpha_w * wl * 1e-7 / (4.0 * Math.PI);

            // ---- Effective permittivity of the mixture ----
            double ew_r = n_w * n_w - k_w * k_w;
            // Each part of the mixture permittivity is weighted by volume: d_i of inclusion and 1
            // - d_i of water. With d_i = 0.005, as in every preset, the result is almost pure
            // water.
            double ew_i = 2.0 * n_w * k_w;
            double e_r = d_i * ei_r + (1.0 - d_i) * ew_r;
            double e_i = d_i * ei_i + (1.0 - d_i) * ew_i;

            // ---- Complex refractive index from permittivity ----
            double intm = Math.sqrt(e_r * e_r + e_i * e_i);
            // Inverts e = (n + ik)^2. n and k are the roots of (|e| + e_r)/2 and (|e| - e_r)/2,
            // and k takes the sign of e_i; a_coeff then turns k back into an absorption
            // coefficient per centimetre.
            double n = Math.sqrt(0.5 * (intm + e_r));
            double k = Math.sqrt(0.5 * (intm - e_r));
            if (e_i < 0.0) k = -k;
            double a_coeff = 4.0 * Math.PI * k / (wl * 1e-7);

            // ---- Interface reflectance and transmittance ----
            double n2 = n * n;
            // Closed-form average reflectance for diffuse light entering the film. It divides by
            // n2 - 1 and takes log((n+1)/(n-1)), so it needs n > 1.
            double r12 = (3*n2 + 2*n + 1) / (3*(n+1)*(n+1))
                       - (2*n2*n*(n2 + 2*n - 1)) / ((n2+1)*(n2+1)*(n2-1))
                       + (n2*(n2+1)*Math.log(n)) / ((n2-1)*(n2-1))
                       - (n2*(n2-1)*(n2-1)*Math.log(n*(n+1)/(n-1))) / ((n2+1)*(n2+1)*(n2+1));

            double t12 = 1.0 - r12;
            double r21 = 1.0 - (1.0 - r12) / n2;
            double t21 = 1.0 - r21;

            // ---- Tw ----
            double Tw;
            // expint returns infinity at zero, and 0 times infinity would be NaN. A missing film
            // or zero absorption therefore skips the formula and keeps full transmission; DRY,
            // with L = 0, lands here.
            if (L <= 0.0 || a_coeff <= 0.0) {
                Tw = 1.0;
            } else {
                // aL is dimensionless because a_coeff is per centimetre, so L is a length in
                // centimetres. Tw is clamped into [0, 1] before use.
                double aL = a_coeff * L;
                Tw = (1.0 - aL) * Math.exp(-aL) + aL * aL * ProspectD.expint(aL);
                if (Tw < 0.0) Tw = 0.0;
                if (Tw > 1.0) Tw = 1.0;
            }

            // ---- Reflectance of the wet soil ----
            double Tw2 = Tw * Tw;
            // Light bouncing between the soil and the film's inner surface forms a geometric
            // series, and this is its denominator. When the denominator is near zero, the wet
            // reflectance falls back to the dry one.
            double denom = 1.0 - r21 * rd * Tw2;
            double Rw;
            if (Math.abs(denom) < 1e-12) {
                Rw = rd;
            } else {
                Rw = (t12 * t21 * rd * Tw2) / denom;
            }
            Rw = Math.max(0.0, Math.min(1.0, Rw));

            // ========== Mix wet and dry reflectance ==========
            double inv = 1.0 / 2.27;
            // Blends in power-1/2.27 space and raises the result back, so eps = 0 returns rd and
            // eps = 1 returns Rw. Example: rd = 0.3, Rw = 0.1, eps = 0.5 gives 0.5884 and 0.3627,
            // whose mean is 0.4756, and 0.4756^2.27 ≈ 0.185, below the plain average of 0.2.
            double Rm = eps * Math.pow(Rw, inv) + (1.0 - eps) * Math.pow(rd, inv);
            Rm = Math.pow(Rm, 2.27);

            out[idx][0] = wl;
            out[idx][1] = Math.max(0.0, Math.min(1.0, Rm));
        }
        return out;
    }
}

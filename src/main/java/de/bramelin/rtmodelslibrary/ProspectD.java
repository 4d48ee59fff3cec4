/*
 * Computes leaf reflectance and transmittance on SpectralData's wavelength grid from seven leaf
 * parameters, returning rows {wavelength, reflectance, transmittance}. Every preset and
 * interpolation overload reduces to the raw seven-argument compute, and the ranged overloads
 * filter its full result afterwards. calctav supplies interface transmissivities for the whole
 * grid once. Each wavelength then combines these with an absorption term from expint into one
 * elementary layer, which is stacked into N layers. expint is package-visible and also used by
 * Marmit2.
 */
package de.bramelin.rtmodelslibrary;

/**
 * Java implementation of the PROSPECT-D leaf reflectance model.
 *
 * <p>Simulates the directional-hemispherical reflectance factor
 * and transmittance factor as a function of wavelength.</p>
 */
public final class ProspectD {

    private ProspectD() {}

    // ======================== Preset API ========================

    /**
     * Compute spectrum for a predefined or interpolated preset.
     * Returns the full spectrum as double[N][3] where [i] = {wavelength, refl, trans}.
     */
    public static double[][] compute(ProspectDPreset preset) {
        return compute(preset.N, preset.Cab, preset.Car, preset.Anth,
                       preset.Cbrown, preset.Cw, preset.Cm);
    }

    /** Compute spectrum for preset, filtered to wavelength [wStart, wEnd]. */
    public static double[][] compute(ProspectDPreset preset, int wStart, int wEnd) {
        return filterRange(compute(preset), wStart, wEnd);
    }

    /** Linear (two-state) interpolation between presets. */
    public static double[][] compute(ProspectDPreset from, ProspectDPreset to, double t) {
        return compute(ProspectDPreset.interpolate(from, to, t));
    }

    /** Linear interpolation with configurable mode. */
    public static double[][] compute(ProspectDPreset from, ProspectDPreset to, double t,
            InterpolationMode mode) {
        return compute(ProspectDPreset.interpolate(from, to, t, mode));
    }

    /** 2nd-order Lagrange (three-state) interpolation between presets. */
    public static double[][] compute(ProspectDPreset from, ProspectDPreset mid,
            ProspectDPreset to, double t) {
        return compute(ProspectDPreset.interpolate(from, mid, to, t));
    }

    /** 2nd-order Lagrange (three-state) interpolation with configurable mode. */
    public static double[][] compute(ProspectDPreset from, ProspectDPreset mid,
            ProspectDPreset to, double t, InterpolationMode mode) {
        return compute(ProspectDPreset.interpolate(from, mid, to, t, mode));
    }

    // ======================== Raw API ========================

    /** Compute spectrum with explicit parameters over the full wavelength range. */
    public static double[][] compute(double N, double Cab, double Car, double Anth,
            double Cbrown, double Cw, double Cm) {
        // Load spectral data
        double[] wl = SpectralData.wavelengths();
        double[] nr = SpectralData.nr();
        double[] kab = SpectralData.Kab();
        double[] kcar = SpectralData.Kcar();
        double[] kant = SpectralData.Kant();
        double[] kbrown = SpectralData.KBrown();
        double[] kw = SpectralData.Kw();
        double[] km = SpectralData.Km();

        int len = wl.length;
        double[][] lrt = new double[len][3];

        // Refractive index effects for N layers (Prospect-D)
        double[] talf = calctav(40.0, nr);
        // The top surface is evaluated for light arriving within 40 degrees, and the inner faces
        // for the full hemisphere. Both arrays line up index by index with nr and the grid.
        double[] t12 = calctav(90.0, nr);

        for (int i = 0; i < len; i++) {
            // Calculate leaf optical properties
            double Kall = (Cab * kab[i] + Car * kcar[i] + Anth * kant[i]
                         + Cbrown * kbrown[i] + Cw * kw[i] + Cm * km[i]) / N;

            // Kall is the summed constituent absorption divided by N. When it is zero, expint
            // would return infinity and 0 times infinity would be NaN, so tau is taken as 1.
            double tau;
            if (Kall <= 0.0) {
                tau = 1.0;
            } else {
                tau = (1.0 - Kall) * Math.exp(-Kall) + Kall * Kall * expint(Kall);
                if (tau < 0.0) tau = 0.0;
            }

            // ralf and talf describe the first face under 40-degree incidence, while r12v and t21v
            // describe the hemispherical case; t21v is the outer transmissivity scaled by 1/nr^2.
            double ralf = 1.0 - talf[i];
            double r12v = 1.0 - t12[i];
            double t21v = t12[i] / (nr[i] * nr[i]);
            double r21v = 1.0 - t21v;

            // denom sums the light bouncing between the layer's two faces through the absorbing
            // interior.
            double denom = 1.0 - r21v * r21v * tau * tau;
            double Ta = talf[i] * tau * t21v / denom;
            double Ra = ralf + r21v * tau * Ta;
            double t = t12[i] * tau * t21v / denom;
            double r = r12v + r21v * tau * t;

            // Reflectance and transmittance of model
            double D1 = Math.sqrt((1.0 + r + t) * (1.0 + r - t) * (1.0 - r + t) * (1.0 - r - t));
            // D1, a and b solve the recurrence for stacking identical layers with reflectance r
            // and transmittance t. They are real only when r + t < 1; otherwise they are computed
            // but left unused.
            double rq = r * r;
            double tq = t * t;
            double a = (1.0 + rq - tq + D1) / (2.0 * r);
            double b = (1.0 - rq + tq + D1) / (2.0 * t);

            // b^(N-1) allows a non-integer N. With N = 1, bNm1 and bN2 are both 1, so Rsub = 0 and
            // Tsub = 1, and the leaf reduces to the single layer Ra, Ta.
            double bNm1 = Math.pow(b, N - 1.0);
            double bN2 = bNm1 * bNm1;
            double a2 = a * a;

            double Tsub, Rsub;
            // When r + t reaches 1, the closed form breaks down, because den2 would divide by zero
            // or use NaN. Tsub then decays as t / (t + (1 - t)(N - 1)), and Rsub takes the rest.
            if (r + t >= 1.0) {
                // Singular solution for Tsub
                Tsub = t / (t + (1.0 - t) * (N - 1.0));
                Rsub = 1.0 - Tsub;
            } else {
                // Normal case
                double den2 = a2 * bN2 - 1.0;
                Rsub = a * (bN2 - 1.0) / den2;
                Tsub = bNm1 * (a2 - 1.0) / den2;
            }

            // Joins the top layer (Ra, Ta) to the remaining layers (Rsub, Tsub), with den3 summing
            // the inter-reflections between them.
            double den3 = 1.0 - Rsub * r;
            double tran = Ta * Tsub / den3;
            double refl = Ra + Ta * Rsub * t / den3;

            lrt[i][0] = wl[i];
            lrt[i][1] = Math.max(0.0, Math.min(1.0, refl));
            lrt[i][2] = Math.max(0.0, Math.min(1.0, tran));
        }
        return lrt;
    }

    /** Compute spectrum with explicit parameters, filtered to wavelength range. */
    public static double[][] compute(double N, double Cab, double Car, double Anth,
            double Cbrown, double Cw, double Cm, int wStart, int wEnd) {
        return filterRange(compute(N, Cab, Car, Anth, Cbrown, Cw, Cm), wStart, wEnd);
    }

    // ======================== Utility ========================

    /** Extract wavelength array from the result. */
    public static double[] getWavelengths(double[][] lrt) {
        double[] out = new double[lrt.length];
        for (int i = 0; i < lrt.length; i++) out[i] = lrt[i][0];
        return out;
    }

    /** Extract reflectance array from the result. */
    public static double[] getReflectance(double[][] lrt) {
        double[] out = new double[lrt.length];
        for (int i = 0; i < lrt.length; i++) out[i] = lrt[i][1];
        return out;
    }

    /** Extract transmittance array from the result. */
    public static double[] getTransmittance(double[][] lrt) {
        double[] out = new double[lrt.length];
        for (int i = 0; i < lrt.length; i++) out[i] = lrt[i][2];
        return out;
    }

    // ======================== Private ========================

    private static double[][] filterRange(double[][] full, int wStart, int wEnd) {
        // Same two-pass, inclusive filter as in Marmit2, but with three columns; the returned rows
        // are shared with full.
        int count = 0;
        for (double[] row : full) {
            if (row[0] >= wStart && row[0] <= wEnd) count++;
        }
        double[][] out = new double[count][3];
        int i = 0;
        for (double[] row : full) {
            if (row[0] >= wStart && row[0] <= wEnd) out[i++] = row;
        }
        return out;
    }

    /**
     * calctav - Average transmissivity of a dielectric plane surface
     * for incident light at angle alfa, with refractive index nr.
     */
    static double[] calctav(double alfa, double[] nr) {
        // alfa is in degrees and rd converts it to radians. For each index, ts and tp are
        // closed-form terms, each an expression in b minus the same expression in a.
        double rd = Math.PI / 180.0;
        double sa = Math.sin(alfa * rd);
        double sa2 = sa * sa;

        int len = nr.length;
        double[] tav = new double[len];

        for (int i = 0; i < len; i++) {
            double n = nr[i];
            double n2 = n * n;
            double np = n2 + 1.0;
            double nm = n2 - 1.0;
            double a = (n + 1.0) * (n + 1.0) / 2.0;
            double k = -(n2 - 1.0) * (n2 - 1.0) / 4.0;

            // For alfa == 90 the root term is taken as zero
            double b1 = (alfa == 90.0) ? 0.0 : Math.sqrt((sa2 - np / 2.0) * (sa2 - np / 2.0) + k);
            // At alfa = 90, sa2 is 1 and b1 is 0, so b = -b2 = (n^2 - 1)/2.
            double b2 = sa2 - np / 2.0;
            double b = b1 - b2;

            double b3 = b * b * b;
            double a3 = a * a * a;

            double ts = k * k / (6.0 * b3) + k / b - b / 2.0
                      - (k * k / (6.0 * a3) + k / a - a / 2.0);

            double tp1 = -2.0 * n2 * (b - a) / (np * np);
            double tp2 = -2.0 * n2 * np * Math.log(b / a) / (nm * nm);
            double tp3 = n2 * (1.0 / b - 1.0 / a) / 2.0;
            double tp4 = 16.0 * n2 * n2 * (n2 * n2 + 1.0)
                       * Math.log((2.0 * np * b - nm * nm) / (2.0 * np * a - nm * nm))
                       / (np * np * np * nm * nm);
            double tp5 = 16.0 * n2 * n2 * n2
                       * (1.0 / (2.0 * np * b - nm * nm) - 1.0 / (2.0 * np * a - nm * nm))
                       / (np * np * np);

            double tp = tp1 + tp2 + tp3 + tp4 + tp5;
            // Dividing by 2 * sa2 would fail for alfa = 0; compute passes only 40 and 90.
            tav[i] = (ts + tp) / (2.0 * sa2);
        }
        return tav;
    }

    /**
     * Exponential integral E1(x) = -Ei(-x) for x > 0,
     * using polynomial and rational approximations.
     */
    static double expint(double x) {
        // Non-positive x returns infinity, so callers must guard x <= 0, as both compute paths do.
        // At x = 1 the polynomial sums to 0.219384, since log(1) = 0.
        if (x <= 0.0) return Double.POSITIVE_INFINITY;
        if (x <= 1.0) {
            // Polynomial approximation for 0 < x <= 1
            double p = -0.57721566 + x * (0.99999193 + x * (-0.24991055
                     + x * (0.05519968 + x * (-0.00976004 + x * 0.00107857))));
            return p - Math.log(x);
        }
        // Rational approximation for x > 1
        double num = x * x * x * x + 8.5733287401 * x * x * x
                   + 18.059016973 * x * x + 8.6347608925 * x + 0.2677737343;
        // Both quartics have leading coefficient 1, so their ratio tends to 1 and the result
        // approaches exp(-x)/x for large x.
        double den = x * x * x * x + 9.5733223454 * x * x * x
                   + 25.6329561486 * x * x + 21.0996530827 * x + 3.9584969228;
        return Math.exp(-x) / x * (num / den);
    }
}

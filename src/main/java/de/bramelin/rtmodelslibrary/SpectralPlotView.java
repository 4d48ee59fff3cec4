/*
 * The plot in each tab of RTModelsLibraryPanel. Each update keeps the spectra it was given as
 * named series of (wavelength, value) points and repaints; painting draws the title, axes with
 * wavelength ticks in nm and value ticks scaled to the data, one line a series, and a legend.
 */
package de.bramelin.rtmodelslibrary;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Line plot of the spectra that the panel's tabs compute.
 */
public final class SpectralPlotView extends JPanel
{
	/** One colour a series, in the order the update methods pass them. */
	static final Color[] SERIES_COLORS = {
		new Color (0, 128, 0), new Color (200, 40, 40), new Color (30, 90, 200) };

	private static final int LEFT = 60, RIGHT = 16, TOP = 28, BOTTOM = 36;

	private String title = "";
	private String[] names = {};
	private double[][] xs = {}, ys = {};

	public SpectralPlotView ()
	{
		setBackground (Color.WHITE);
		setPreferredSize (new Dimension (600, 360));
	}

	/** Leaf reflectance (column 1) and transmittance (column 2) against wavelength (column 0). */
	public void updateProspect (double[][] lrt, String title)
	{
		double[] wl = ProspectD.getWavelengths (lrt);
		show (title, new String[] { "Reflectance", "Transmittance" },
			new double[][] { wl, wl },
			new double[][] { ProspectD.getReflectance (lrt), ProspectD.getTransmittance (lrt) });
	}

	/** Wet-soil reflectance, with the dry reflectance rd on the grid rdWl as reference. */
	public void updateMarmit (double[][] rm, double[] rd, double[] rdWl, String title)
	{
		show (title, new String[] { "Wet soil", "Dry soil" },
			new double[][] { Marmit2.getWavelengths (rm), rdWl },
			new double[][] { Marmit2.getReflectance (rm), rd });
	}

	/** Backward fluorescence: Mb summed over excitation for each emission wavelength. */
	public void updateFluspect (FluspectResult fr, String title)
	{
		double[] sif = new double[fr.wlF.length];
		for (int f = 0; f < fr.wlF.length; f++)
			for (int e = 0; e < fr.wlE.length; e++)
				sif[f] += fr.Mb[f][e];
		show (title, new String[] { "Backward SIF" }, new double[][] { fr.wlF }, new double[][] { sif });
	}

	private void show (String title, String[] names, double[][] xs, double[][] ys)
	{
		this.title = title;
		this.names = names;
		this.xs = xs;
		this.ys = ys;
		repaint ();
	}

	@Override
	protected void paintComponent (Graphics g0)
	{
		super.paintComponent (g0);
		Graphics2D g = (Graphics2D) g0.create ();
		g.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		FontMetrics fm = g.getFontMetrics ();
		int w = getWidth () - LEFT - RIGHT, h = getHeight () - TOP - BOTTOM;
		g.setColor (Color.BLACK);
		g.drawString (title, LEFT, TOP - 10);
		if (xs.length == 0 || w <= 0 || h <= 0) {
			g.dispose ();
			return;
		}

		// Data ranges; the value axis always includes 0.
		double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y0 = 0, y1 = 0;
		for (int s = 0; s < xs.length; s++) {
			for (int i = 0; i < xs[s].length; i++) {
				x0 = Math.min (x0, xs[s][i]);
				x1 = Math.max (x1, xs[s][i]);
				y0 = Math.min (y0, ys[s][i]);
				y1 = Math.max (y1, ys[s][i]);
			}
		}
		if (x1 <= x0) x1 = x0 + 1;
		double yStep = niceStep (y1 - y0);
		y0 = Math.floor (y0 / yStep) * yStep;
		y1 = Math.max (y0 + yStep, Math.ceil (y1 / yStep) * yStep);
		double xStep = niceStep (x1 - x0);

		// Axes and ticks
		g.drawRect (LEFT, TOP, w, h);
		for (double x = Math.ceil (x0 / xStep) * xStep; x <= x1; x += xStep) {
			int px = LEFT + (int) Math.round ((x - x0) / (x1 - x0) * w);
			String s = String.valueOf ((long) x);
			g.drawLine (px, TOP + h, px, TOP + h + 4);
			g.drawString (s, px - fm.stringWidth (s) / 2, TOP + h + 6 + fm.getAscent ());
		}
		g.drawString ("Wavelength (nm)", LEFT + w / 2 - 40, getHeight () - 4);
		String yFormat = "%." + Math.max (0, (int) -Math.floor (Math.log10 (yStep))) + "f";
		for (double y = y0; y <= y1 + yStep / 2; y += yStep) {
			int py = TOP + h - (int) Math.round ((y - y0) / (y1 - y0) * h);
			String s = String.format (yFormat, y);
			g.drawLine (LEFT - 4, py, LEFT, py);
			g.drawString (s, LEFT - 6 - fm.stringWidth (s), py + fm.getAscent () / 2 - 1);
		}

		// One polyline a series, then its legend entry
		g.setStroke (new BasicStroke (1.5f));
		for (int s = 0; s < xs.length; s++) {
			int[] px = new int[xs[s].length], py = new int[xs[s].length];
			for (int i = 0; i < px.length; i++) {
				px[i] = LEFT + (int) Math.round ((xs[s][i] - x0) / (x1 - x0) * w);
				py[i] = TOP + h - (int) Math.round ((ys[s][i] - y0) / (y1 - y0) * h);
			}
			g.setColor (SERIES_COLORS[s % SERIES_COLORS.length]);
			g.drawPolyline (px, py, px.length);
			int ly = TOP + 8 + s * (fm.getHeight () + 2);
			g.fillRect (LEFT + w - 130, ly, 14, 4);
			g.setColor (Color.BLACK);
			g.drawString (names[s], LEFT + w - 110, ly + fm.getAscent () / 2 + 2);
		}
		g.dispose ();
	}

	/** A tick step of 1, 2 or 5 times a power of ten that gives about five ticks over range. */
	private static double niceStep (double range)
	{
		if (range <= 0) return 1;
		double raw = range / 5, p = Math.pow (10, Math.floor (Math.log10 (raw)));
		double m = raw / p;
		return (m < 1.5 ? 1 : m < 3.5 ? 2 : m < 7.5 ? 5 : 10) * p;
	}
}

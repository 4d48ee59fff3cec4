/*
 * Builds a three-tab Swing panel that lets a user explore leaf, wet-soil and fluorescence spectra
 * from the library's model classes and shows matching sample code for each setting. Every tab
 * follows one pattern: text fields feed a render closure that parses them, calls the model's
 * compute method, redraws a SpectralPlotView and rewrites a read-only code area. A preset combo
 * fills the fields and renders, and Reset re-selects the current preset. A separate interpolation
 * block blends two or three presets by a slider value t and writes the blended values back into
 * the fields. The first render of each tab is queued with invokeLater after the tab is assembled,
 * and the soil tab uses a flag array to stop its soil-combo listener from rendering half-updated
 * fields during interpolation.
 */
package de.bramelin.rtmodelslibrary;

import de.bramelin.pf.ui.Context;
import de.bramelin.pf.ui.Panel;
import de.bramelin.pf.ui.UIToolkit;
import de.bramelin.pf.ui.swing.SwingPanel;
import de.bramelin.util.Map;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Factory for the radiative-transfer models library panel.
 *
 * <p>The panel contains three tabs:
 * <ol>
 *   <li><strong>Leaf</strong> — PROSPECT-D leaf optics model with named presets
 *       and two- or three-point interpolation between presets.</li>
 *   <li><strong>Soil</strong> — MARMIT-2 wet soil reflectance model with named
 *       presets and two- or three-point interpolation.</li>
 *   <li><strong>Fluspect</strong> — FLUSPECT fluorescence model with named presets
 *       and two- or three-point interpolation, showing the backward sun-induced
 *       fluorescence (SIF).</li>
 * </ol>
 *
 * <p>All three tabs share the same layout pattern:
 * <ul>
 *   <li>Left sidebar: preset selector, parameter fields, reset, and interpolation panel
 *       (From / To / optional mid preset / mode / t-slider).</li>
 *   <li>Right panel: dynamic spectrum plot + auto-generated code textarea.</li>
 * </ul>
 */
public final class RTModelsLibraryPanel
{
	/**
	 * Private and empty, so the class is never instantiated and is used only through its static
	 * createPanel.
	 */
	private RTModelsLibraryPanel ()
	{
	}

	/**
	 * Entry point: asks the context's UI toolkit for a host panel, then fills that panel's Swing
	 * content pane with the tabbed content from buildContent and returns the same Panel.
	 */
	public static Panel createPanel (final Context ctx, Map params)
	{
		Panel panel = UIToolkit.get (ctx).createPanel (ctx, null, params);
		// The cast requires the toolkit to return a SwingPanel as the component; any other
		// component type makes this line throw ClassCastException.
		Container root = ((SwingPanel) panel.getComponent ()).getContentPane ();
		root.setLayout (new BorderLayout ());
		// The tabs go in CENTER of a BorderLayout, so they take all of the content pane's space.
		root.add (buildContent (), BorderLayout.CENTER);
		return panel;
	}

	// =========================================================================
	// Content builder
	// =========================================================================

	private static JComponent buildContent ()
	{
		// Each build method returns a self-contained split pane with its own plot, code area and
		// listeners, so the tabs share no state.
		JTabbedPane tabs = new JTabbedPane ();
		tabs.addTab ("Leaf (PROSPECT-D)",   buildProspectTab ());
		tabs.addTab ("Soil (MARMIT-2)",     buildMarmitTab ());
		tabs.addTab ("Fluorescence (FLUSPECT)", buildFluspectTab ());
		// Sets only the starting size the tabbed pane asks for (875 by 520 pixels); the host may
		// still resize it.
		tabs.setPreferredSize (new Dimension (875, 520));
		return tabs;
	}

	// =========================================================================
	// PROSPECT-D tab
	// =========================================================================

	private static JComponent buildProspectTab ()
	{
		// The plot and code area are captured by the render and interpolation closures below,
		// which are the only code that updates them.
		SpectralPlotView plotView = new SpectralPlotView ();
		JTextArea codeArea = buildCodeArea ();

		// ── Preset selector ──────────────────────────────────────────────
		JComboBox<ProspectDPreset> presetCombo = new JComboBox<> (ProspectDPreset.ALL);
		// Unbounded maximum width with the preferred height lets the vertical BoxLayout stretch
		// the combo across the sidebar without stretching it vertically.
		presetCombo.setMaximumSize (new Dimension (Integer.MAX_VALUE, presetCombo.getPreferredSize ().height));

		// ── Parameter fields ─────────────────────────────────────────────
		final JTextField fN      = field ("1.5");
		// These starting texts are what the deferred first render reads, because selecting DEFAULT
		// below happens before any listener is attached and so fills nothing.
		final JTextField fCab    = field ("30.0");
		final JTextField fCar    = field ("10.0");
		final JTextField fAnth   = field ("1.0");
		final JTextField fCbrown = field ("0.0");
		final JTextField fCw     = field ("0.015");
		final JTextField fCm     = field ("0.009");

		// ── Initial preset ───────────────────────────────────────────────
		presetCombo.setSelectedItem (ProspectDPreset.DEFAULT);

		// ── Render (parameter-field change) ─────────────────────────────
		Runnable runProspect = () -> {
			// Any field that fails to parse throws NumberFormatException; it is caught at the end,
			// so the plot and code area keep whatever they last showed.
			try {
				double N      = Double.parseDouble (fN.getText ().trim ());
				double Cab    = Double.parseDouble (fCab.getText ().trim ());
				double Car    = Double.parseDouble (fCar.getText ().trim ());
				double Anth   = Double.parseDouble (fAnth.getText ().trim ());
				double Cbrown = Double.parseDouble (fCbrown.getText ().trim ());
				double Cw     = Double.parseDouble (fCw.getText ().trim ());
				double Cm     = Double.parseDouble (fCm.getText ().trim ());
				// The seven values go to ProspectD.compute in the same order as the fields; the
				// two-dimensional result goes unchanged to the plot.
				double[][] r  = ProspectD.compute (N, Cab, Car, Anth, Cbrown, Cw, Cm);
				plotView.updateProspect (r, "PROSPECT-D  N=" + N + "  Cab=" + Cab + "  Cw=" + Cw);
				// The selected preset is passed so prospectCode can tell whether the fields still
				// hold exactly that preset's values and, if so, also print the preset form.
				codeArea.setText (prospectCode (N, Cab, Car, Anth, Cbrown, Cw, Cm,
					(ProspectDPreset) presetCombo.getSelectedItem ()));
			} catch (NumberFormatException ex) {
				// invalid input — silently ignore
			}
		};

		// ── Preset selector: set fields AND immediately render ───────────
		presetCombo.addActionListener (e -> {
			// Returns early on a null selection, so the fields and plot stay as they were.
			ProspectDPreset p = (ProspectDPreset) presetCombo.getSelectedItem ();
			if (p == null) return;
			// String.valueOf of a double parses back to the identical double, which is what lets
			// prospectPresetMatches compare with == and recognise an unedited preset.
			fN.setText (String.valueOf (p.N));
			fCab.setText (String.valueOf (p.Cab));
			fCar.setText (String.valueOf (p.Car));
			fAnth.setText (String.valueOf (p.Anth));
			fCbrown.setText (String.valueOf (p.Cbrown));
			fCw.setText (String.valueOf (p.Cw));
			fCm.setText (String.valueOf (p.Cm));
			// Called only after all seven fields are written, so the render never sees a mix of
			// old and new preset values.
			runProspect.run ();
		});

		// ── Field change: render on Enter or focus-lost ───────────────────
		for (JTextField tf : new JTextField[] { fN, fCab, fCar, fAnth, fCbrown, fCw, fCm }) {
			// Every field renders on Enter and again on focus loss; see wireField.
			wireField (tf, runProspect);
		}

		// ── Reset button ──────────────────────────────────────────────────
		JButton resetBtn = new JButton ("Reset");
		resetBtn.setAlignmentX (Component.LEFT_ALIGNMENT);
		// Re-selecting the same item still makes JComboBox fire an action event, so Reset rewrites
		// the fields from the preset and renders again.
		resetBtn.addActionListener (e -> {
			ProspectDPreset p = (ProspectDPreset) presetCombo.getSelectedItem ();
			// Falls back to DEFAULT when nothing is selected.
			if (p == null) p = ProspectDPreset.DEFAULT;
			presetCombo.setSelectedItem (p);
			// action listener on presetCombo will call runProspect
		});

		// ── Interpolation ────────────────────────────────────────────────
		JComboBox<ProspectDPreset> fromCombo = new JComboBox<> (ProspectDPreset.ALL);
		JComboBox<ProspectDPreset> toCombo   = new JComboBox<> (ProspectDPreset.ALL);
		JComboBox<ProspectDPreset> midCombo  = new JComboBox<> (ProspectDPreset.ALL);
		JCheckBox                  midCheck  = new JCheckBox ("3-point");
		JComboBox<InterpolationMode> modeCombo = new JComboBox<> (InterpolationMode.values ());
		// The slider works in thousandths: range 0 to 1000, starting at 0, and it is divided by
		// 1000 later to give t from 0.000 to 1.000.
		JSlider                    tSlider   = new JSlider (0, 1000, 0);
		JLabel                     tLabel    = new JLabel ("0.000");

		fromCombo.setMaximumSize (new Dimension (Integer.MAX_VALUE, fromCombo.getPreferredSize ().height));
		toCombo.setMaximumSize   (new Dimension (Integer.MAX_VALUE, toCombo.getPreferredSize ().height));
		midCombo.setMaximumSize  (new Dimension (Integer.MAX_VALUE, midCombo.getPreferredSize ().height));
		modeCombo.setMaximumSize (new Dimension (Integer.MAX_VALUE, modeCombo.getPreferredSize ().height));
		tLabel.setPreferredSize  (new Dimension (38, tLabel.getPreferredSize ().height));
		tSlider.setFocusable (false); // prevent arrow keys from moving thumb
		// The mid combo is enabled and disabled only by the 3-point checkbox listener.
		midCombo.setEnabled (false);  // 2-point is the default

		// These selections are made before the combos get listeners, so they set the starting
		// choices without running any interpolation.
		fromCombo.setSelectedItem (ProspectDPreset.YOUNG_LEAF);
		toCombo.setSelectedItem   (ProspectDPreset.SENESCENT);
		midCombo.setSelectedItem  (ProspectDPreset.MATURE_LEAF);
		modeCombo.setSelectedItem (InterpolationMode.SMOOTHSTEP);

		// Runs on every interpolation control change; it recomputes the blended preset, overwrites
		// all seven parameter fields with it, redraws and rewrites the code area.
		Runnable applyInterp = () -> {
			// For example, slider value 250 gives t = 0.25, shown as "0.250".
			double t = tSlider.getValue () / 1000.0;
			tLabel.setText (String.format ("%.3f", t));
			ProspectDPreset from = (ProspectDPreset) fromCombo.getSelectedItem ();
			ProspectDPreset to   = (ProspectDPreset) toCombo.getSelectedItem ();
			ProspectDPreset mid  = midCheck.isSelected () ?
				(ProspectDPreset) midCombo.getSelectedItem () : null;
			InterpolationMode mode = (InterpolationMode) modeCombo.getSelectedItem ();
			// A null mid (checkbox off) picks the two-point overload; otherwise the three-point
			// overload with mid as the middle preset is used.
			ProspectDPreset p = (mid != null)
				? ProspectDPreset.interpolate (from, mid, to, t, mode)
				: ProspectDPreset.interpolate (from, to, t, mode);
			// setText fires no action or focus events on a text field, so writing the blended
			// values here does not start runProspect.
			fN.setText (fmt (p.N));
			fCab.setText (fmt (p.Cab));
			fCar.setText (fmt (p.Car));
			fAnth.setText (fmt (p.Anth));
			fCbrown.setText (fmt (p.Cbrown));
			fCw.setText (fmt (p.Cw));
			fCm.setText (fmt (p.Cm));
			// The spectrum is computed from the blended preset itself, not from the rounded text
			// just shown, so the plot is not affected by fmt's 5-digit rounding.
			double[][] r = ProspectD.compute (p);
			plotView.updateProspect (r,
				"PROSPECT-D  t=" + String.format ("%.3f", t) + "  [" +
				(mid != null ? "3-pt" : "2-pt") + "  " + mode + "]");
			// Interpolation replaces the code area with interpolation sample code; the next field,
			// preset or Reset render switches it back to prospectCode output.
			codeArea.setText (prospectInterpCode (from, to, mid, t, mode));
		};

		// ChangeListener fires for every intermediate value while the thumb is dragged, so each
		// step runs a full compute and redraw.
		tSlider.addChangeListener (e -> applyInterp.run ());
		midCheck.addActionListener (e -> {
			// Toggling the checkbox enables or disables the mid combo and re-renders, since
			// switching between two and three points changes the result at the same t.
			midCombo.setEnabled (midCheck.isSelected ());
			applyInterp.run ();
		});
		fromCombo.addActionListener (e -> applyInterp.run ());
		toCombo.addActionListener (e -> applyInterp.run ());
		// Changing the mid preset re-renders only in 3-point mode; otherwise mid is ignored and
		// the result would not change.
		midCombo.addActionListener (e -> { if (midCheck.isSelected ()) applyInterp.run (); });
		modeCombo.addActionListener (e -> applyInterp.run ());

		// ── Left sidebar ─────────────────────────────────────────────────
		JPanel left = new JPanel ();
		// Components stack top to bottom; the vertical struts below add fixed gaps between groups.
		left.setLayout (new BoxLayout (left, BoxLayout.Y_AXIS));
		left.setBorder (BorderFactory.createEmptyBorder (8, 8, 8, 8));
		// Only the width 225 matters here; height 0 lets the split pane and BoxLayout decide the
		// height.
		left.setPreferredSize (new Dimension (225, 0));

		left.add (label ("Preset:"));
		left.add (presetCombo);
		left.add (Box.createVerticalStrut (10));

		left.add (paramRow ("N",      "(structure)", fN));
		left.add (paramRow ("Cab",    "(µg cm⁻²)",  fCab));
		left.add (paramRow ("Car",    "(µg cm⁻²)",  fCar));
		left.add (paramRow ("Anth",   "(µg cm⁻²)",  fAnth));
		left.add (paramRow ("Cbrown", "(a.u.)",      fCbrown));
		left.add (paramRow ("Cw",     "(cm)",        fCw));
		left.add (paramRow ("Cm",     "(g cm⁻²)",   fCm));

		left.add (Box.createVerticalStrut (8));
		left.add (resetBtn);
		left.add (Box.createVerticalStrut (8));
		// Builds the titled box holding the From, To, mid, mode and t controls; the closures above
		// were attached to those same components.
		left.add (buildInterpPanel (fromCombo, toCombo, midCheck, midCombo, modeCombo,
			tSlider, tLabel));
		// Glue absorbs leftover height so the controls stay packed at the top.
		left.add (Box.createVerticalGlue ());

		// ── Right panel: plot + code ──────────────────────────────────────
		JScrollPane codeScroll = new JScrollPane (codeArea);
		// Width 0 is ignored in the SOUTH slot, which always spans the full width; only the 130
		// pixel height sets how much space the code gets below the plot.
		codeScroll.setPreferredSize (new Dimension (0, 130));

		JPanel right = new JPanel (new BorderLayout (0, 4));
		right.add (plotView,   BorderLayout.CENTER);
		right.add (codeScroll, BorderLayout.SOUTH);

		// The sidebar is on the left and the plot with code on the right.
		JSplitPane split = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, left, right);
		split.setDividerLocation (230);
		// Resize weight 0 gives all extra width from resizing to the right side, so the sidebar
		// stays near the 230 pixel divider position.
		split.setResizeWeight (0.0);

		// The first render is queued to run on the event dispatch thread after this method
		// returns, reading the starting field texts.
		SwingUtilities.invokeLater (runProspect);
		return split;
	}

	// =========================================================================
	// MARMIT-2 tab (wet soil reflectance)
	// =========================================================================

	private static JComponent buildMarmitTab ()
	{
		// Same flow as the leaf tab, plus a soil sample combo whose selected index picks the soil
		// data used by compute and by the dry reference curve.
		SpectralPlotView plotView = new SpectralPlotView ();
		JTextArea codeArea = buildCodeArea ();

		// The combo shows these names in order, so a combo index is the same soil index that
		// Marmit2.compute and SpectralData.soilRd receive.
		final String[] soilNames = SpectralData.soilNames ();

		// ── Soil sample selector ──────────────────────────────────────────
		JComboBox<String> soilCombo = new JComboBox<> (soilNames);
		soilCombo.setMaximumSize (new Dimension (Integer.MAX_VALUE, soilCombo.getPreferredSize ().height));

		// ── Preset selector ──────────────────────────────────────────────
		JComboBox<Marmit2Preset> presetCombo = new JComboBox<> (Marmit2Preset.ALL);
		presetCombo.setMaximumSize (new Dimension (Integer.MAX_VALUE, presetCombo.getPreferredSize ().height));

		// ── Parameter fields ─────────────────────────────────────────────
		final JTextField fL   = field ("0.005");
		final JTextField fEps = field ("0.7");
		final JTextField fDi  = field ("0.005");

		// As in the leaf tab, this happens before listeners exist, so the first render reads the
		// field starting texts and soil index 0.
		presetCombo.setSelectedItem (Marmit2Preset.MOIST_LOAM);

		// Reentrant guard: prevent listeners triggered during interpolation from
		// rendering a partially-updated set of parameter fields
		final boolean[] interpActive = { false };

		// ── Render ────────────────────────────────────────────────────────
		Runnable runMarmit = () -> {
			// Needed because the interpolation closure calls soilCombo.setSelectedIndex, which
			// fires the soil combo's listener and would otherwise render with the old L, eps and
			// d_i still in the fields.
			if (interpActive[0]) return; // suppress reentrant calls from interpolation
			try {
				// The soil comes from the combo's position rather than a text field, so it never
				// fails to parse.
				int    soilIdx = soilCombo.getSelectedIndex ();
				double L   = Double.parseDouble (fL.getText ().trim ());
				double eps = Double.parseDouble (fEps.getText ().trim ());
				double d_i = Double.parseDouble (fDi.getText ().trim ());
				double[][] rm = Marmit2.compute (soilIdx, L, eps, d_i);
				// The dry reference spectrum for the same soil and its wavelength grid go to the
				// plot with the wet result.
				double[] rd   = SpectralData.soilRd (soilIdx);
				double[] rdWl = SpectralData.soilWavelengths ();
				// The title looks up the soil name by the same index passed to compute.
				plotView.updateMarmit (rm, rd, rdWl,
					"MARMIT-2  " + soilNames[soilIdx] + "  L=" + L + " cm  eps=" + eps);
				codeArea.setText (marmitCode (soilIdx, L, eps, d_i,
					(Marmit2Preset) presetCombo.getSelectedItem ()));
			} catch (NumberFormatException ex) {
				// invalid input — silently ignore
			}
		};

		presetCombo.addActionListener (e -> {
			Marmit2Preset p = (Marmit2Preset) presetCombo.getSelectedItem ();
			if (p == null) return;
			// setSelectedIndex fires the soil combo listener, which renders once with the previous
			// field values; the run below, after all fields are set, produces the final plot and
			// code.
			soilCombo.setSelectedIndex (p.soilIndex);
			fL.setText (String.valueOf (p.L));
			fEps.setText (String.valueOf (p.eps));
			fDi.setText (String.valueOf (p.d_i));
			// Renders with the new soil and all three new field values in place.
			runMarmit.run ();
		});

		// A soil change alone re-renders with the current L, eps and d_i.
		soilCombo.addActionListener (e -> runMarmit.run ());

		for (JTextField tf : new JTextField[] { fL, fEps, fDi }) {
			wireField (tf, runMarmit);
		}

		// ── Reset button ──────────────────────────────────────────────────
		JButton resetBtn = new JButton ("Reset");
		resetBtn.setAlignmentX (Component.LEFT_ALIGNMENT);
		resetBtn.addActionListener (e -> {
			Marmit2Preset p = (Marmit2Preset) presetCombo.getSelectedItem ();
			// Falls back to MOIST_LOAM when nothing is selected.
			if (p == null) p = Marmit2Preset.MOIST_LOAM;
			presetCombo.setSelectedItem (p);
			// action listener on presetCombo will call runMarmit
		});

		// ── Interpolation ────────────────────────────────────────────────
		JComboBox<Marmit2Preset>   fromCombo = new JComboBox<> (Marmit2Preset.ALL);
		JComboBox<Marmit2Preset>   toCombo   = new JComboBox<> (Marmit2Preset.ALL);
		JComboBox<Marmit2Preset>   midCombo  = new JComboBox<> (Marmit2Preset.ALL);
		JCheckBox                  midCheck  = new JCheckBox ("3-point");
		JComboBox<InterpolationMode> modeCombo = new JComboBox<> (InterpolationMode.values ());
		JSlider                    tSlider   = new JSlider (0, 1000, 0);
		JLabel                     tLabel    = new JLabel ("0.000");

		fromCombo.setMaximumSize (new Dimension (Integer.MAX_VALUE, fromCombo.getPreferredSize ().height));
		toCombo.setMaximumSize   (new Dimension (Integer.MAX_VALUE, toCombo.getPreferredSize ().height));
		midCombo.setMaximumSize  (new Dimension (Integer.MAX_VALUE, midCombo.getPreferredSize ().height));
		modeCombo.setMaximumSize (new Dimension (Integer.MAX_VALUE, modeCombo.getPreferredSize ().height));
		tLabel.setPreferredSize  (new Dimension (38, tLabel.getPreferredSize ().height));
		tSlider.setFocusable (false);
		midCombo.setEnabled (false);

		fromCombo.setSelectedItem (Marmit2Preset.DRY);
		toCombo.setSelectedItem   (Marmit2Preset.FIELD_SATURATED);
		midCombo.setSelectedItem  (Marmit2Preset.MOIST_LOAM);
		modeCombo.setSelectedItem (InterpolationMode.SMOOTHSTEP);

		Runnable applyMarmitInterp = () -> {
			// Set before any control is touched so that the soil combo listener triggered below
			// returns at once.
			interpActive[0] = true;
			try {
				double t = tSlider.getValue () / 1000.0;
				tLabel.setText (String.format ("%.3f", t));
				Marmit2Preset from = (Marmit2Preset) fromCombo.getSelectedItem ();
				Marmit2Preset to   = (Marmit2Preset) toCombo.getSelectedItem ();
				Marmit2Preset mid  = midCheck.isSelected () ?
					(Marmit2Preset) midCombo.getSelectedItem () : null;
				InterpolationMode mode = (InterpolationMode) modeCombo.getSelectedItem ();
				Marmit2Preset p = (mid != null)
					? Marmit2Preset.interpolate (from, mid, to, t, mode)
					: Marmit2Preset.interpolate (from, to, t, mode);
				// Fires the soil combo listener, which runMarmit skips because the flag is set.
				soilCombo.setSelectedIndex (p.soilIndex);
				fL.setText (fmt (p.L));
				fEps.setText (fmt (p.eps));
				fDi.setText (fmt (p.d_i));
				// Computed from the blended preset, like the leaf tab, so the plot does not depend
				// on the rounded field text.
				double[][] rm = Marmit2.compute (p);
				double[] rd   = SpectralData.soilRd (p.soilIndex);
				double[] rdWl = SpectralData.soilWavelengths ();
				plotView.updateMarmit (rm, rd, rdWl,
					"MARMIT-2  t=" + String.format ("%.3f", t) + "  [" +
					(mid != null ? "3-pt" : "2-pt") + "  " + mode + "]");
				codeArea.setText (marmitInterpCode (from, to, mid, t, mode));
			} finally {
				// Cleared in finally so an exception during interpolation cannot leave all later
				// renders suppressed.
				interpActive[0] = false;
			}
		};

		tSlider.addChangeListener (e -> applyMarmitInterp.run ());
		midCheck.addActionListener (e -> {
			midCombo.setEnabled (midCheck.isSelected ());
			applyMarmitInterp.run ();
		});
		fromCombo.addActionListener (e -> applyMarmitInterp.run ());
		toCombo.addActionListener (e -> applyMarmitInterp.run ());
		// Changing the mid preset re-renders only in 3-point mode, as in the leaf tab.
		midCombo.addActionListener (e -> { if (midCheck.isSelected ()) applyMarmitInterp.run (); });
		modeCombo.addActionListener (e -> applyMarmitInterp.run ());

		// ── Left sidebar ─────────────────────────────────────────────────
		JPanel left = new JPanel ();
		left.setLayout (new BoxLayout (left, BoxLayout.Y_AXIS));
		left.setBorder (BorderFactory.createEmptyBorder (8, 8, 8, 8));
		left.setPreferredSize (new Dimension (225, 0));

		left.add (label ("Preset:"));
		left.add (presetCombo);
		left.add (Box.createVerticalStrut (6));

		// Soil is its own combo because it is an index, not a number typed into a field.
		left.add (label ("Soil sample:"));
		left.add (soilCombo);
		left.add (Box.createVerticalStrut (10));

		left.add (paramRow ("L",   "(cm)",  fL));
		left.add (paramRow ("eps", "(0–1)", fEps));
		left.add (paramRow ("d_i", "(0–1)", fDi));
		left.add (Box.createVerticalStrut (8));
		left.add (resetBtn);
		left.add (Box.createVerticalStrut (8));
		left.add (buildInterpPanel (fromCombo, toCombo, midCheck, midCombo, modeCombo,
			tSlider, tLabel));
		left.add (Box.createVerticalGlue ());

		// ── Right panel: plot + code ──────────────────────────────────────
		JScrollPane codeScroll = new JScrollPane (codeArea);
		codeScroll.setPreferredSize (new Dimension (0, 130));

		JPanel right = new JPanel (new BorderLayout (0, 4));
		right.add (plotView,   BorderLayout.CENTER);
		right.add (codeScroll, BorderLayout.SOUTH);

		JSplitPane split = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, left, right);
		split.setDividerLocation (230);
		split.setResizeWeight (0.0);

		// Queues the first soil render on the event dispatch thread after the tab is built.
		SwingUtilities.invokeLater (runMarmit);
		return split;
	}

	// =========================================================================
	// FLUSPECT tab
	// =========================================================================

	private static JComponent buildFluspectTab ()
	{
		// Same flow as the leaf tab with an eighth parameter, fqe, and a FluspectResult as the
		// plot input.
		SpectralPlotView plotView = new SpectralPlotView ();
		JTextArea codeArea = buildCodeArea ();

		// ── Preset selector ──────────────────────────────────────────────
		JComboBox<FluspectPreset> presetCombo = new JComboBox<> (FluspectPreset.ALL);
		presetCombo.setMaximumSize (new Dimension (Integer.MAX_VALUE, presetCombo.getPreferredSize ().height));

		// ── Parameter fields ─────────────────────────────────────────────
		final JTextField fN      = field ("1.5");
		final JTextField fCab    = field ("40.0");
		final JTextField fCar    = field ("10.0");
		final JTextField fAnth   = field ("0.0");
		final JTextField fCbrown = field ("0.0");
		final JTextField fCw     = field ("0.012");
		final JTextField fCm     = field ("0.010");
		final JTextField fFqe    = field ("0.01");

		// Selected before listeners exist, so the first render uses the field starting texts.
		presetCombo.setSelectedItem (FluspectPreset.DEFAULT_HEALTHY);

		// ── Render ────────────────────────────────────────────────────────
		Runnable runFluspect = () -> {
			try {
				double N      = Double.parseDouble (fN.getText ().trim ());
				double Cab    = Double.parseDouble (fCab.getText ().trim ());
				double Car    = Double.parseDouble (fCar.getText ().trim ());
				double Anth   = Double.parseDouble (fAnth.getText ().trim ());
				double Cbrown = Double.parseDouble (fCbrown.getText ().trim ());
				double Cw     = Double.parseDouble (fCw.getText ().trim ());
				double Cm     = Double.parseDouble (fCm.getText ().trim ());
				double fqe    = Double.parseDouble (fFqe.getText ().trim ());
				// Eight parsed values, in field order, produce the result the plot draws.
				FluspectResult fr = Fluspect.compute (N, Cab, Car, Anth, Cbrown, Cw, Cm, fqe);
				plotView.updateFluspect (fr,
					"FLUSPECT  N=" + N + "  Cab=" + Cab + "  fqe=" + fqe);
				codeArea.setText (fluspectCode (N, Cab, Car, Anth, Cbrown, Cw, Cm, fqe,
					(FluspectPreset) presetCombo.getSelectedItem ()));
			} catch (NumberFormatException ex) {
				// invalid input — silently ignore
			}
		};

		// Fills all eight fields from the preset, then renders once.
		presetCombo.addActionListener (e -> {
			FluspectPreset p = (FluspectPreset) presetCombo.getSelectedItem ();
			if (p == null) return;
			fN.setText (String.valueOf (p.N));
			fCab.setText (String.valueOf (p.Cab));
			fCar.setText (String.valueOf (p.Car));
			fAnth.setText (String.valueOf (p.Anth));
			fCbrown.setText (String.valueOf (p.Cbrown));
			fCw.setText (String.valueOf (p.Cw));
			fCm.setText (String.valueOf (p.Cm));
			// fqe must be written too, or fluspectPresetMatches would fail and only the
			// custom-values code would be shown.
			fFqe.setText (String.valueOf (p.fqe));
			runFluspect.run ();
		});

		for (JTextField tf : new JTextField[] { fN, fCab, fCar, fAnth, fCbrown, fCw, fCm, fFqe }) {
			wireField (tf, runFluspect);
		}

		// ── Reset button ──────────────────────────────────────────────────
		JButton resetBtn = new JButton ("Reset");
		resetBtn.setAlignmentX (Component.LEFT_ALIGNMENT);
		resetBtn.addActionListener (e -> {
			FluspectPreset p = (FluspectPreset) presetCombo.getSelectedItem ();
			// Falls back to DEFAULT_HEALTHY when nothing is selected.
			if (p == null) p = FluspectPreset.DEFAULT_HEALTHY;
			presetCombo.setSelectedItem (p);
		});

		// ── Interpolation ────────────────────────────────────────────────
		JComboBox<FluspectPreset>   fromCombo = new JComboBox<> (FluspectPreset.ALL);
		JComboBox<FluspectPreset>   toCombo   = new JComboBox<> (FluspectPreset.ALL);
		JComboBox<FluspectPreset>   midCombo  = new JComboBox<> (FluspectPreset.ALL);
		JCheckBox                   midCheck  = new JCheckBox ("3-point");
		JComboBox<InterpolationMode> modeCombo = new JComboBox<> (InterpolationMode.values ());
		JSlider                     tSlider   = new JSlider (0, 1000, 0);
		JLabel                      tLabel    = new JLabel ("0.000");

		fromCombo.setMaximumSize (new Dimension (Integer.MAX_VALUE, fromCombo.getPreferredSize ().height));
		toCombo.setMaximumSize   (new Dimension (Integer.MAX_VALUE, toCombo.getPreferredSize ().height));
		midCombo.setMaximumSize  (new Dimension (Integer.MAX_VALUE, midCombo.getPreferredSize ().height));
		modeCombo.setMaximumSize (new Dimension (Integer.MAX_VALUE, modeCombo.getPreferredSize ().height));
		tLabel.setPreferredSize  (new Dimension (38, tLabel.getPreferredSize ().height));
		tSlider.setFocusable (false);
		midCombo.setEnabled (false);

		fromCombo.setSelectedItem (FluspectPreset.DEFAULT_HEALTHY);
		toCombo.setSelectedItem   (FluspectPreset.SENESCENT);
		midCombo.setSelectedItem  (FluspectPreset.WATER_STRESSED);
		modeCombo.setSelectedItem (InterpolationMode.SMOOTHSTEP);

		// Needs no reentrancy flag, because this tab has no soil combo and writing text fields
		// fires no listeners.
		Runnable applyFluspectInterp = () -> {
			double t = tSlider.getValue () / 1000.0;
			tLabel.setText (String.format ("%.3f", t));
			FluspectPreset from = (FluspectPreset) fromCombo.getSelectedItem ();
			FluspectPreset to   = (FluspectPreset) toCombo.getSelectedItem ();
			FluspectPreset mid  = midCheck.isSelected () ?
				(FluspectPreset) midCombo.getSelectedItem () : null;
			InterpolationMode mode = (InterpolationMode) modeCombo.getSelectedItem ();
			FluspectPreset p = (mid != null)
				? FluspectPreset.interpolate (from, mid, to, t, mode)
				: FluspectPreset.interpolate (from, to, t, mode);
			fN.setText (fmt (p.N));
			fCab.setText (fmt (p.Cab));
			fCar.setText (fmt (p.Car));
			fAnth.setText (fmt (p.Anth));
			fCbrown.setText (fmt (p.Cbrown));
			fCw.setText (fmt (p.Cw));
			fCm.setText (fmt (p.Cm));
			fFqe.setText (fmt (p.fqe));
			// Uses the blended preset directly, not the rounded field text.
			FluspectResult fr = Fluspect.compute (p);
			plotView.updateFluspect (fr,
				"FLUSPECT  t=" + String.format ("%.3f", t) + "  [" +
				(mid != null ? "3-pt" : "2-pt") + "  " + mode + "]");
			codeArea.setText (fluspectInterpCode (from, to, mid, t, mode));
		};

		// Re-renders on every slider change, including during a drag.
		tSlider.addChangeListener (e -> applyFluspectInterp.run ());
		midCheck.addActionListener (e -> {
			midCombo.setEnabled (midCheck.isSelected ());
			applyFluspectInterp.run ();
		});
		fromCombo.addActionListener (e -> applyFluspectInterp.run ());
		toCombo.addActionListener (e -> applyFluspectInterp.run ());
		midCombo.addActionListener (e -> { if (midCheck.isSelected ()) applyFluspectInterp.run (); });
		modeCombo.addActionListener (e -> applyFluspectInterp.run ());

		// ── Left sidebar ─────────────────────────────────────────────────
		JPanel left = new JPanel ();
		left.setLayout (new BoxLayout (left, BoxLayout.Y_AXIS));
		left.setBorder (BorderFactory.createEmptyBorder (8, 8, 8, 8));
		left.setPreferredSize (new Dimension (225, 0));

		left.add (label ("Preset:"));
		left.add (presetCombo);
		left.add (Box.createVerticalStrut (10));

		left.add (paramRow ("N",      "(structure)", fN));
		left.add (paramRow ("Cab",    "(µg cm⁻²)",  fCab));
		left.add (paramRow ("Car",    "(µg cm⁻²)",  fCar));
		left.add (paramRow ("Anth",   "(µg cm⁻²)",  fAnth));
		left.add (paramRow ("Cbrown", "(a.u.)",      fCbrown));
		left.add (paramRow ("Cw",     "(cm)",        fCw));
		left.add (paramRow ("Cm",     "(g cm⁻²)",   fCm));
		left.add (paramRow ("fqe",    "(0–1)",       fFqe));

		left.add (Box.createVerticalStrut (8));
		left.add (resetBtn);
		left.add (Box.createVerticalStrut (8));
		left.add (buildInterpPanel (fromCombo, toCombo, midCheck, midCombo, modeCombo,
			tSlider, tLabel));
		left.add (Box.createVerticalGlue ());

		// ── Right panel: plot + code ──────────────────────────────────────
		JScrollPane codeScroll = new JScrollPane (codeArea);
		codeScroll.setPreferredSize (new Dimension (0, 130));

		JPanel right = new JPanel (new BorderLayout (0, 4));
		right.add (plotView,   BorderLayout.CENTER);
		right.add (codeScroll, BorderLayout.SOUTH);

		JSplitPane split = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, left, right);
		split.setDividerLocation (230);
		split.setResizeWeight (0.0);

		// Queues the first fluorescence render on the event dispatch thread.
		SwingUtilities.invokeLater (runFluspect);
		return split;
	}

	// =========================================================================
	// Shared interpolation panel builder
	// =========================================================================

	/**
	 * Builds the interpolation panel that is shared between the PROSPECT-D,
	 * MARMIT-2 and FLUSPECT tabs (From / To / mid combos, mid checkbox,
	 * mode combo, t-slider, t-label).
	 */
	private static JPanel buildInterpPanel (
			JComboBox<?>            fromCombo,
			JComboBox<?>            toCombo,
			JCheckBox               midCheck,
			JComboBox<?>            midCombo,
			JComboBox<InterpolationMode> modeCombo,
			JSlider                 tSlider,
			JLabel                  tLabel)
	{
		// Takes combos as JComboBox<?> so one builder serves all three preset types; it only lays
		// out components and attaches no listeners.
		JPanel p = new JPanel ();
		p.setLayout (new BoxLayout (p, BoxLayout.Y_AXIS));
		p.setBorder (BorderFactory.createTitledBorder ("Interpolation"));
		// Left alignment matches the other sidebar children; in a vertical BoxLayout, differing
		// alignmentX values would offset children horizontally.
		p.setAlignmentX (Component.LEFT_ALIGNMENT);

		p.add (compRow ("From:", fromCombo));
		p.add (Box.createVerticalStrut (2));

		p.add (compRow ("To:  ", toCombo));
		p.add (Box.createVerticalStrut (2));

		// Mid row: checkbox + combo
		JPanel midRow = new JPanel (new BorderLayout (4, 0));
		// Height is the checkbox's preferred height plus 4, and the width is unbounded, so the row
		// widens but never grows taller in the BoxLayout.
		midRow.setMaximumSize (new Dimension (Integer.MAX_VALUE, midCheck.getPreferredSize ().height + 4));
		// Changes the font of the caller's checkbox, so the same checkbox shows the smaller 11
		// point plain font in the tab.
		midCheck.setFont (midCheck.getFont ().deriveFont (Font.PLAIN, 11f));
		midRow.add (midCheck, BorderLayout.WEST);
		midRow.add (midCombo, BorderLayout.CENTER);
		p.add (midRow);
		p.add (Box.createVerticalStrut (2));

		p.add (compRow ("Mode:", modeCombo));
		p.add (Box.createVerticalStrut (4));

		// t slider row
		JPanel sliderRow = new JPanel (new BorderLayout (4, 0));
		// Caps the row at the slider's own height so BoxLayout does not give it extra vertical
		// space.
		sliderRow.setMaximumSize (new Dimension (Integer.MAX_VALUE, tSlider.getPreferredSize ().height));
		JLabel tLbl = new JLabel ("t:");
		tLbl.setFont (tLbl.getFont ().deriveFont (Font.PLAIN, 11f));
		sliderRow.add (tLbl,    BorderLayout.WEST);
		sliderRow.add (tSlider, BorderLayout.CENTER);
		// tLabel sits on the right and shows t as three decimals; the interpolation closures
		// update its text.
		sliderRow.add (tLabel,  BorderLayout.EAST);
		p.add (sliderRow);

		return p;
	}

	// =========================================================================
	// Labeled-component row
	// =========================================================================

	private static JPanel compRow (String name, JComponent comp)
	{
		// Puts a small-font label on the left and the component in the stretchable center; height
		// is capped at the component's preferred height plus 4.
		JPanel row = new JPanel (new BorderLayout (4, 0));
		row.setMaximumSize (new Dimension (Integer.MAX_VALUE, comp.getPreferredSize ().height + 4));
		JLabel lbl = new JLabel (name);
		lbl.setFont (lbl.getFont ().deriveFont (Font.PLAIN, 11f));
		row.add (lbl, BorderLayout.WEST);
		row.add (comp, BorderLayout.CENTER);
		return row;
	}

	// =========================================================================
	// Code generators
	// =========================================================================

	private static String prospectCode (double N, double Cab, double Car, double Anth,
			double Cbrown, double Cw, double Cm, ProspectDPreset selected)
	{
		// Builds the leaf sample code: a named-preset call first, but only when the fields exactly
		// equal the selected preset, then always an explicit-values call and fixed usage examples.
		StringBuilder sb = new StringBuilder ();
		// Exact double equality holds after a preset selection because of the valueOf and
		// parseDouble round trip; after interpolation or manual edits it usually fails, leaving
		// only the custom-values block.
		if (selected != null && prospectPresetMatches (selected, N, Cab, Car, Anth, Cbrown, Cw, Cm)) {
			sb.append ("import de.bramelin.rtmodelslibrary.*;\n\n");
			sb.append ("// Use named preset:\n");
			sb.append ("double[][] lrt = ProspectD.compute(ProspectDPreset.")
			  .append (prospectConstName (selected))
			  .append (");\n\n");
		}
		// The custom block always embeds the current values through StringBuilder.append(double),
		// which uses Double.toString.
		sb.append ("// Custom values:\n");
		sb.append ("double[][] lrt = ProspectD.compute(\n");
		sb.append ("    ").append (N)      .append (",   // N      (structure)\n");
		sb.append ("    ").append (Cab)    .append (",  // Cab    (µg/cm²)\n");
		sb.append ("    ").append (Car)    .append (",  // Car    (µg/cm²)\n");
		sb.append ("    ").append (Anth)   .append (",  // Anth   (µg/cm²)\n");
		sb.append ("    ").append (Cbrown) .append (",  // Cbrown (a.u.)\n");
		sb.append ("    ").append (Cw)     .append (",  // Cw     (cm)\n");
		sb.append ("    ").append (Cm)     .append ("); // Cm     (g/cm²)\n\n");
		sb.append ("// lrt[i][0] = wavelength (nm)\n");
		sb.append ("// lrt[i][1] = reflectance\n");
		sb.append ("// lrt[i][2] = transmittance\n");
		// Fixed sample text not derived from the current values; the 550 nm example works out as
		// 550 - 400 = 150.
		sb.append ("// Index: i = wavelength - 400  (e.g. 550 nm → i=150)\n");
		sb.append ("\n");
		sb.append ("// Restrict to PAR range only\n");
		// Always shows the DEFAULT preset with a 400 to 700 range, whatever is selected.
		sb.append ("double[][] par = ProspectD.compute(ProspectDPreset.DEFAULT, 400, 700);\n");
		sb.append ("\n");
		sb.append ("// Access result\n");
		sb.append ("double refl550 = lrt[150][1];  // reflectance at 550 nm  (index = wavelength - 400)\n");
		sb.append ("double tran800 = lrt[400][2];  // transmittance at 800 nm\n");
		sb.append ("\n");
		sb.append ("// Extract individual arrays (e.g. for IrregularSpectralCurve)\n");
		sb.append ("double[] wl   = ProspectD.getWavelengths(lrt);\n");
		sb.append ("double[] refl = ProspectD.getReflectance(lrt);\n");
		sb.append ("double[] tran = ProspectD.getTransmittance(lrt);\n");
		sb.append ("\n");
		sb.append ("// Build spectral curve directly from double arrays\n");
		sb.append ("IrregularSpectralCurve reflCurve = new IrregularSpectralCurve(wl, refl);\n");
		// The returned text replaces the whole code area.
		return sb.toString ();
	}

	private static String prospectInterpCode (ProspectDPreset from, ProspectDPreset to,
			ProspectDPreset mid, double t, InterpolationMode mode)
	{
		// Builds interpolation sample code from the chosen presets' constant names, t at three
		// decimals, and the mode's enum name.
		StringBuilder sb = new StringBuilder ();
		String fromN  = prospectConstName (from);
		String toN    = prospectConstName (to);
		// Uses the same three-decimal format as the slider label, so the shown code reproduces the
		// displayed t.
		String tStr   = String.format (Locale.ROOT, "%.3f", t);
		String modeN  = mode.name ();
		sb.append ("import de.bramelin.rtmodelslibrary.*;\n\n");
		// A non-null mid means 3-point mode; it adds mid as the middle argument in both the
		// compute and interpolate samples.
		if (mid != null) {
			String midN = prospectConstName (mid);
			sb.append ("// 3-point parabolic interpolation (t=").append (tStr).append ("):\n");
			sb.append ("double[][] lrt = ProspectD.compute(\n");
			sb.append ("    ProspectDPreset.").append (fromN).append (",  // from (t=0)\n");
			sb.append ("    ProspectDPreset.").append (midN) .append (",   // mid  (t=0.5)\n");
			sb.append ("    ProspectDPreset.").append (toN)  .append (",    // to   (t=1)\n");
			sb.append ("    ").append (tStr).append (", InterpolationMode.").append (modeN).append (");\n\n");
			sb.append ("// Or get the interpolated preset:\n");
			sb.append ("ProspectDPreset p = ProspectDPreset.interpolate(\n");
			sb.append ("    ProspectDPreset.").append (fromN).append (", ProspectDPreset.").append (midN).append (",\n");
			sb.append ("    ProspectDPreset.").append (toN) .append (",\n");
			sb.append ("    ").append (tStr).append (", InterpolationMode.").append (modeN).append (");\n");
		} else {
			sb.append ("// 2-point interpolation (t=").append (tStr).append ("):\n");
			sb.append ("double[][] lrt = ProspectD.compute(\n");
			sb.append ("    ProspectDPreset.").append (fromN).append (",  // from (t=0)\n");
			sb.append ("    ProspectDPreset.").append (toN)  .append (",    // to   (t=1)\n");
			sb.append ("    ").append (tStr).append (", InterpolationMode.").append (modeN).append (");\n\n");
			sb.append ("// Or get the interpolated preset:\n");
			sb.append ("ProspectDPreset p = ProspectDPreset.interpolate(\n");
			sb.append ("    ProspectDPreset.").append (fromN).append (", ProspectDPreset.").append (toN).append (",\n");
			sb.append ("    ").append (tStr).append (", InterpolationMode.").append (modeN).append (");\n");
		}
		// The custom-preset sample has fixed numbers and always blends it with the current From
		// preset at the current t and mode.
		sb.append ("\n// User-defined preset (public constructor):\n");
		sb.append ("ProspectDPreset myLeaf = new ProspectDPreset(\n");
		sb.append ("    \"My Leaf\", 1.8, 42.0, 12.0, 0.5, 0.0, 0.016, 0.008);\n");
		sb.append ("double[][] lrt2 = ProspectD.compute(ProspectDPreset.").append (fromN).append (", myLeaf, ").append (tStr)
		  .append (", InterpolationMode.").append (modeN).append (");\n");
		return sb.toString ();
	}

	private static String marmitCode (int soilIdx, double L, double eps, double d_i,
			Marmit2Preset selected)
	{
		// Same scheme as the leaf generator: the preset call is included only when the soil index
		// and all three values exactly equal the selected preset.
		StringBuilder sb = new StringBuilder ();
		// The soil index is compared too, so a preset with edited soil selection counts as custom
		// even if L, eps and d_i still match.
		if (selected != null && selected.soilIndex == soilIdx &&
				selected.L == L && selected.eps == eps && selected.d_i == d_i) {
			sb.append ("import de.bramelin.rtmodelslibrary.*;\n\n");
			sb.append ("// Use named preset:\n");
			sb.append ("double[][] rm = Marmit2.compute(Marmit2Preset.")
			  .append (marmitConstName (selected))
			  .append (");\n\n");
		}
		sb.append ("// Explicit parameters:\n");
		sb.append ("double[][] rm = Marmit2.compute(\n");
		// The soil index is printed as a plain int, matching the combo position.
		sb.append ("    ").append (soilIdx) .append (", // soilIndex (Bablet 2016)\n");
		sb.append ("    ").append (L)       .append (", // L   water layer thickness (cm)\n");
		sb.append ("    ").append (eps)     .append (", // eps wet surface fraction (0-1)\n");
		sb.append ("    ").append (d_i)     .append ("); // d_i soil particle fraction\n\n");
		sb.append ("// rm[i][0] = wavelength (nm)\n");
		sb.append ("// rm[i][1] = wet soil reflectance Rm\n");
		sb.append ("\n");
		sb.append ("// Restrict to visible range only\n");
		sb.append ("double[][] vis = Marmit2.compute(Marmit2Preset.MOIST_LOAM, 400, 700);\n");
		sb.append ("\n");
		sb.append ("// Access result\n");
		sb.append ("double refl680 = rm[280][1];  // wet soil reflectance at 680 nm\n");
		sb.append ("\n");
		sb.append ("// Extract individual arrays\n");
		sb.append ("double[] wl   = Marmit2.getWavelengths(rm);\n");
		sb.append ("double[] refl = Marmit2.getReflectance(rm);\n");
		sb.append ("\n");
		sb.append ("// Build spectral curve directly from double arrays\n");
		sb.append ("IrregularSpectralCurve soilCurve = new IrregularSpectralCurve(wl, refl);\n");
		return sb.toString ();
	}

	private static String marmitInterpCode (Marmit2Preset from, Marmit2Preset to,
			Marmit2Preset mid, double t, InterpolationMode mode)
	{
		// Same structure as the leaf interpolation generator, using Marmit2Preset constant names.
		StringBuilder sb = new StringBuilder ();
		String fromN  = marmitConstName (from);
		String toN    = marmitConstName (to);
		String tStr   = String.format (Locale.ROOT, "%.3f", t);
		String modeN  = mode.name ();
		sb.append ("import de.bramelin.rtmodelslibrary.*;\n\n");
		// 3-point mode puts mid between From and To in both samples.
		if (mid != null) {
			String midN = marmitConstName (mid);
			sb.append ("// 3-point parabolic interpolation (t=").append (tStr).append ("):\n");
			sb.append ("double[][] rm = Marmit2.compute(\n");
			sb.append ("    Marmit2Preset.").append (fromN).append (",  // from (t=0)\n");
			sb.append ("    Marmit2Preset.").append (midN) .append (",   // mid  (t=0.5)\n");
			sb.append ("    Marmit2Preset.").append (toN)  .append (",    // to   (t=1)\n");
			sb.append ("    ").append (tStr).append (", InterpolationMode.").append (modeN).append (");\n\n");
			sb.append ("// Or get the interpolated preset:\n");
			sb.append ("Marmit2Preset p = Marmit2Preset.interpolate(\n");
			sb.append ("    Marmit2Preset.").append (fromN).append (", Marmit2Preset.").append (midN).append (",\n");
			sb.append ("    Marmit2Preset.").append (toN) .append (",\n");
			sb.append ("    ").append (tStr).append (", InterpolationMode.").append (modeN).append (");\n");
		} else {
			sb.append ("// 2-point interpolation (t=").append (tStr).append ("):\n");
			sb.append ("double[][] rm = Marmit2.compute(\n");
			sb.append ("    Marmit2Preset.").append (fromN).append (",  // from (t=0)\n");
			sb.append ("    Marmit2Preset.").append (toN)  .append (",    // to   (t=1)\n");
			sb.append ("    ").append (tStr).append (", InterpolationMode.").append (modeN).append (");\n\n");
			sb.append ("// Or get the interpolated preset:\n");
			sb.append ("Marmit2Preset p = Marmit2Preset.interpolate(\n");
			sb.append ("    Marmit2Preset.").append (fromN).append (", Marmit2Preset.").append (toN).append (",\n");
			sb.append ("    ").append (tStr).append (", InterpolationMode.").append (modeN).append (");\n");
		}
		sb.append ("\n// User-defined preset (public constructor):\n");
		sb.append ("Marmit2Preset mySoil = new Marmit2Preset(\n");
		// Fixed custom soil sample, blended with the current From preset at the current t and
		// mode.
		sb.append ("    \"My Soil\", 2, 0.008, 0.75, 0.005);\n");
		sb.append ("double[][] rm2 = Marmit2.compute(Marmit2Preset.").append (fromN).append (", mySoil, ").append (tStr)
		  .append (", InterpolationMode.").append (modeN).append (");\n");
		return sb.toString ();
	}

	private static String fluspectCode (double N, double Cab, double Car, double Anth,
			double Cbrown, double Cw, double Cm, double fqe,
			FluspectPreset selected)
	{
		// The preset call is included only when all eight values, fqe included, exactly equal the
		// selected preset.
		StringBuilder sb = new StringBuilder ();
		// As with the leaf tab, a match survives only until a field is edited or interpolation
		// rewrites the fields.
		if (selected != null && fluspectPresetMatches (selected, N, Cab, Car, Anth, Cbrown, Cw, Cm, fqe)) {
			sb.append ("import de.bramelin.rtmodelslibrary.*;\n\n");
			sb.append ("// Use named preset:\n");
			sb.append ("FluspectResult fr = Fluspect.compute(FluspectPreset.")
			  .append (fluspectConstName (selected))
			  .append (");\n\n");
		}
		sb.append ("// Custom values:\n");
		sb.append ("FluspectResult fr = Fluspect.compute(\n");
		sb.append ("    ").append (N)      .append (",    // N      (structure)\n");
		sb.append ("    ").append (Cab)    .append (",   // Cab    (µg/cm²)\n");
		sb.append ("    ").append (Car)    .append (",   // Car    (µg/cm²)\n");
		sb.append ("    ").append (Anth)   .append (",   // Anth   (µg/cm²)\n");
		sb.append ("    ").append (Cbrown) .append (",   // Cbrown (a.u.)\n");
		sb.append ("    ").append (Cw)     .append (",   // Cw     (cm)\n");
		sb.append ("    ").append (Cm)     .append (",   // Cm     (g/cm²)\n");
		sb.append ("    ").append (fqe)    .append ("); // fqe    (fluorescence quantum efficiency)\n\n");
		sb.append ("// fr.lrt[i][0] = wavelength (nm), fr.lrt[i][1] = refl, fr.lrt[i][2] = tran\n");
		sb.append ("// fr.Mb[f][e]  = backward SIF  (emission index f, excitation index e)\n");
		// Fixed descriptive text; these grid sizes are not read from the computed result.
		sb.append ("// fr.wlF[f]    = emission wavelength  (640:4:848 nm, 53 values)\n");
		sb.append ("// fr.wlE[e]    = excitation wavelength (400:5:750 nm, 71 values)\n\n");
		sb.append ("// Total backward SIF spectrum:\n");
		// The sample sums the backward SIF matrix over all excitation indices e for each emission
		// index f.
		sb.append ("double[] sif = new double[fr.wlF.length];\n");
		sb.append ("for (int e = 0; e < fr.wlE.length; e++)\n");
		sb.append ("    for (int f = 0; f < fr.wlF.length; f++)\n");
		sb.append ("        sif[f] += fr.Mb[f][e];\n");
		return sb.toString ();
	}

	private static String fluspectInterpCode (FluspectPreset from, FluspectPreset to,
			FluspectPreset mid, double t, InterpolationMode mode)
	{
		// Unlike the other two generators, this sample passes the interpolated preset into
		// Fluspect.compute instead of using a compute overload with presets and t.
		StringBuilder sb = new StringBuilder ();
		String fromN = fluspectConstName (from);
		String toN   = fluspectConstName (to);
		String tStr  = String.format (Locale.ROOT, "%.3f", t);
		String modeN = mode.name ();
		sb.append ("import de.bramelin.rtmodelslibrary.*;\n\n");
		// 3-point mode adds mid as the second of three presets.
		if (mid != null) {
			String midN = fluspectConstName (mid);
			sb.append ("// 3-point interpolation (t=").append (tStr).append ("):\n");
			sb.append ("FluspectResult fr = Fluspect.compute(\n");
			sb.append ("    FluspectPreset.interpolate(\n");
			sb.append ("        FluspectPreset.").append (fromN).append (",\n");
			sb.append ("        FluspectPreset.").append (midN) .append (",\n");
			sb.append ("        FluspectPreset.").append (toN)  .append (",\n");
			sb.append ("        ").append (tStr).append (", InterpolationMode.").append (modeN).append ("));\n");
		} else {
			sb.append ("// 2-point interpolation (t=").append (tStr).append ("):\n");
			sb.append ("FluspectResult fr = Fluspect.compute(\n");
			sb.append ("    FluspectPreset.interpolate(\n");
			sb.append ("        FluspectPreset.").append (fromN).append (",\n");
			sb.append ("        FluspectPreset.").append (toN)  .append (",\n");
			sb.append ("        ").append (tStr).append (", InterpolationMode.").append (modeN).append ("));\n");
		}
		sb.append ("\n// User-defined preset (public constructor):\n");
		sb.append ("FluspectPreset myLeaf = new FluspectPreset(\n");
		// Fixed custom preset sample computed on its own, without interpolation.
		sb.append ("    \"My Leaf\", 1.5, 42.0, 10.0, 0.0, 0.0, 0.014, 0.009, 0.01);\n");
		sb.append ("FluspectResult fr2 = Fluspect.compute(myLeaf);\n");
		return sb.toString ();
	}

	private static boolean fluspectPresetMatches (FluspectPreset p, double N, double Cab,
			double Car, double Anth, double Cbrown, double Cw, double Cm, double fqe)
	{
		// Exact == comparison on all eight values; a single differing bit in any field gives
		// false.
		return p.N == N && p.Cab == Cab && p.Car == Car && p.Anth == Anth &&
		       p.Cbrown == Cbrown && p.Cw == Cw && p.Cm == Cm && p.fqe == fqe;
	}

	private static String fluspectConstName (FluspectPreset p)
	{
		// Finds the preset by identity in ALL and converts its display name to a constant-style
		// name: uppercase, spaces and parentheses to underscores, runs of underscores collapsed,
		// one trailing underscore removed.
		for (FluspectPreset c : FluspectPreset.ALL)
			if (c == p)
				return c.name.toUpperCase (Locale.ROOT)
					.replace (' ', '_').replace ('(', '_').replace (')', '_')
					.replaceAll ("_+", "_").replaceAll ("_$", "");
		// Returned when the preset is not in ALL, including null.
		return "DEFAULT_HEALTHY";
	}

	private static boolean prospectPresetMatches (ProspectDPreset p, double N, double Cab,
			double Car, double Anth, double Cbrown, double Cw, double Cm)
	{
		// Exact == comparison over the seven leaf parameters, used by prospectCode.
		return p.N == N && p.Cab == Cab && p.Car == Car && p.Anth == Anth &&
		       p.Cbrown == Cbrown && p.Cw == Cw && p.Cm == Cm;
	}

	private static String prospectConstName (ProspectDPreset p)
	{
		// Identity search, so an equal but distinct preset object falls through to the fallback.
		for (ProspectDPreset c : ProspectDPreset.ALL) {
			if (c == p) {
				// For a name such as "Leaf (Dry)": "LEAF (DRY)", then "LEAF__DRY_", then
				// "LEAF_DRY_", then "LEAF_DRY".
				return c.name.toUpperCase (Locale.ROOT)
					.replace (' ', '_').replace ('(', '_').replace (')', '_')
					.replaceAll ("_+", "_").replaceAll ("_$", "");
			}
		}
		// Fallback name when the preset is not found.
		return "DEFAULT";
	}

	private static String marmitConstName (Marmit2Preset p)
	{
		// Same identity search and name conversion as for the other preset types; two display
		// names are shortened, so their missing words are put back first.
		for (Marmit2Preset c : Marmit2Preset.ALL) {
			if (c == p) {
				return c.name.toUpperCase (Locale.ROOT)
					.replace ("(RAIN)", "AFTER RAIN").replace ("(SAT.)", "SATURATED")
					.replace (' ', '_').replace ('(', '_').replace (')', '_')
					.replaceAll ("_+", "_").replaceAll ("_$", "");
			}
		}
		// Fallback name when the soil preset is not found.
		return "MOIST_LOAM";
	}

	// =========================================================================
	// Shared Swing helpers
	// =========================================================================

	private static JTextField field (String val)
	{
		// Seven columns set the field's preferred width; the starting text is the given value.
		JTextField tf = new JTextField (val, 7);
		// Caps height at the preferred height so a vertical BoxLayout stretches the field only
		// horizontally.
		tf.setMaximumSize (new Dimension (Integer.MAX_VALUE, tf.getPreferredSize ().height));
		return tf;
	}

	private static JLabel label (String text)
	{
		// Left alignment keeps the label in line with the other sidebar children in the vertical
		// BoxLayout.
		JLabel l = new JLabel (text);
		l.setAlignmentX (Component.LEFT_ALIGNMENT);
		return l;
	}

	private static JPanel paramRow (String name, String unit, JTextField tf)
	{
		// The label shows the name and unit, for example "Cw (cm)", on the left, with the field
		// taking the rest of the row.
		JPanel row = new JPanel (new BorderLayout (4, 0));
		row.setMaximumSize (new Dimension (Integer.MAX_VALUE, tf.getPreferredSize ().height + 4));
		JLabel lbl = new JLabel (name + " " + unit);
		lbl.setFont (lbl.getFont ().deriveFont (Font.PLAIN, 11f));
		row.add (lbl, BorderLayout.WEST);
		row.add (tf,  BorderLayout.CENTER);
		return row;
	}

	private static JTextArea buildCodeArea ()
	{
		// Shared by all three tabs; only the generators' setText calls change its content.
		JTextArea ta = new JTextArea ();
		ta.setFont (new Font (Font.MONOSPACED, Font.PLAIN, 11));
		ta.setEditable (false);
		// Without wrapping, long sample lines stay intact and the enclosing scroll pane scrolls
		// horizontally.
		ta.setLineWrap (false);
		ta.setBorder (BorderFactory.createEmptyBorder (4, 6, 4, 6));
		return ta;
	}

	private static void wireField (JTextField tf, Runnable action)
	{
		// Enter in the field triggers the action listener.
		tf.addActionListener (e -> action.run ());
		// Leaving the field also renders, so typed values apply without pressing Enter; pressing
		// Enter and then leaving renders twice with the same values.
		tf.addFocusListener (new FocusAdapter () {
			@Override
			public void focusLost (FocusEvent e) { action.run (); }
		});
	}

	/** Formats a double for display: rounded to 5 significant digits, plain notation. */
	private static String fmt (double v)
	{
		// Zero is handled before building the BigDecimal and always shows as "0".
		if (v == 0.0) return "0";
		// Rounds the exact binary value to 5 significant digits (half-up) and prints it without
		// exponent: 0.0123456 gives "0.012346", 30.0 gives "30", 0.015 gives "0.015".
		return new BigDecimal (v)
			.round (new MathContext (5))
			.stripTrailingZeros ()
			.toPlainString ();
	}
}

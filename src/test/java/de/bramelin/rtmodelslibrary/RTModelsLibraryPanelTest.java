/*
 * Builds the panel as the host does, through createPanel with the stub Context and Map, and sizes
 * it to 875 x 520 without a window. Every control is driven through edt, so listeners run on the
 * event thread. The tests check the tab titles, the field texts and the generated sample code
 * after a change of preset, field or slider, and the plotted pixels. Several steps run under a
 * Turkish default locale, so that locale-dependent number formatting or case mapping would show up
 * in the texts.
 */
package de.bramelin.rtmodelslibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bramelin.pf.ui.Context;
import de.bramelin.pf.ui.swing.SwingPanel;
import de.bramelin.util.Map;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Builds the panel as the host does and works its tabs on the event thread. */
class RTModelsLibraryPanelTest
{
	/**
	 * host and tabs are rebuilt before each test by buildAsTheHostDoes.
	 */
	private SwingPanel host;
	private JTabbedPane tabs;

	private interface EdtAction
	{
		void run () throws Exception;
	}

	/** Runs the action on the event thread, after all events queued before it. */
	private static void edt (EdtAction action) throws Throwable
	{
		// The InvocationTargetException is unwrapped so that a failed assertion reaches JUnit as
		// itself. An AssertionError passes the catch of Exception untouched, while checked
		// exceptions arrive wrapped in RuntimeException.
		try {
			SwingUtilities.invokeAndWait (() -> {
				try {
					action.run ();
				} catch (Exception ex) {
					throw new RuntimeException (ex);
				}
			});
		} catch (InvocationTargetException ex) {
			throw ex.getCause ();
		}
	}

	/**
	 * Search is depth-first with a parent before its children. Indices such as get(0) and get(3)
	 * therefore follow the panel's tree order.
	 */
	private static <T> List<T> find (Component c, Class<T> type)
	{
		List<T> out = new ArrayList<> ();
		if (type.isInstance (c)) out.add (type.cast (c));
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents ()) out.addAll (find (child, type));
		}
		return out;
	}

	/** Lays out the tree as a shown window would; without a window, validate does nothing. */
	private static void layOut (Component c)
	{
		// Layout runs top-down, so each container has its size before its children lay themselves
		// out.
		if (c instanceof Container) {
			((Container) c).doLayout ();
			for (Component child : ((Container) c).getComponents ()) layOut (child);
		}
	}

	private static List<String> texts (List<JTextField> fields)
	{
		List<String> out = new ArrayList<> ();
		for (JTextField f : fields) out.add (f.getText ());
		return out;
	}

	/** Runs the action in a Turkish locale, which upper-cases i to İ and writes 0.5 as 0,5. */
	private static void inTurkish (EdtAction action) throws Exception
	{
		// The old default is restored in finally, so a failed assertion cannot leave the Turkish
		// locale set for the tests that follow.
		Locale locale = Locale.getDefault ();
		Locale.setDefault (new Locale ("tr", "TR"));
		try {
			action.run ();
		} finally {
			Locale.setDefault (locale);
		}
	}

	private static AbstractButton button (Component tab, String text)
	{
		// The first button whose text matches exactly is returned.
		for (AbstractButton b : find (tab, AbstractButton.class))
			if (text.equals (b.getText ())) return b;
		throw new AssertionError ("no button " + text);
	}

	@BeforeEach
	void buildAsTheHostDoes () throws Throwable
	{
		edt (() -> {
			host = RTModelsLibraryPanel.createPanel (new Context (), new Map ()).getComponent ();
			host.setSize (875, 520);
			tabs = find (host.getContentPane (), JTabbedPane.class).get (0);
		});
		// invokeAndWait runs only after everything queued earlier, so this empty action waits for
		// the work that construction deferred to the event thread.
		edt (() -> { }); // the tabs' deferred first renders have run
	}

	@Test
	void hostPanelHoldsTheThreeTabs ()
	{
		assertEquals (3, tabs.getTabCount ());
		assertEquals ("Leaf (PROSPECT-D)", tabs.getTitleAt (0));
		assertEquals ("Soil (MARMIT-2)", tabs.getTitleAt (1));
		assertEquals ("Fluorescence (FLUSPECT)", tabs.getTitleAt (2));
	}

	@Test
	void leafTabFollowsPresetAndFields () throws Throwable
	{
		Component tab = tabs.getComponentAt (0);
		JComboBox<?> preset = find (tab, JComboBox.class).get (0);
		List<JTextField> fields = find (tab, JTextField.class);
		JTextArea code = find (tab, JTextArea.class).get (0);
		edt (() -> {
			inTurkish (() -> preset.setSelectedItem (ProspectDPreset.RICE_FRESH));
			// The fields run N, Cab, Car, Anth, Cbrown, Cw, Cm. Each text uses '.' even under the
			// Turkish locale, which would write a comma.
			assertEquals (Arrays.asList ("2.275", "23.7", "5.0", "0.5", "0.0", "0.012", "0.007"), texts (fields));
			assertTrue (code.getText ().contains ("ProspectD.compute(ProspectDPreset.RICE_FRESH)"));

			fields.get (1).setText ("33.5");
			// postActionEvent fires the field's action listeners as Enter would. Once Cab is
			// edited, the code lists explicit values and no longer names RICE_FRESH.
			fields.get (1).postActionEvent ();
			assertTrue (code.getText ().contains ("    33.5,  // Cab"));
			assertFalse (code.getText ().contains ("RICE_FRESH"));

			String before = code.getText ();
			// An unparseable value such as "3x" must leave the generated code unchanged.
			fields.get (1).setText ("3x");
			fields.get (1).postActionEvent ();
			assertEquals (before, code.getText ());
		});
	}

	@Test
	void soilTabFollowsPresetAndInterpolation () throws Throwable
	{
		Component tab = tabs.getComponentAt (1);
		List<JComboBox> combos = find (tab, JComboBox.class);
		// The second combo is the soil selector; the test expects FIELD_AFTER_RAIN to select soil
		// index 2.
		JComboBox<?> preset = combos.get (0), soil = combos.get (1);
		List<JTextField> fields = find (tab, JTextField.class);
		JTextArea code = find (tab, JTextArea.class).get (0);
		JSlider slider = find (tab, JSlider.class).get (0);
		edt (() -> {
			inTurkish (() -> preset.setSelectedItem (Marmit2Preset.FIELD_AFTER_RAIN));
			assertEquals (2, soil.getSelectedIndex ());
			assertEquals (Arrays.asList ("0.01", "0.8", "0.005"), texts (fields));
			assertTrue (code.getText ().contains ("Marmit2.compute(Marmit2Preset.FIELD_AFTER_RAIN)"));

			// DRY to FIELD_SATURATED, smoothstep: t = 0.5 is halfway and takes the end's soil;
			// the sample code is Java source whatever the locale
			inTurkish (() -> slider.setValue (500));
			// At t = 0.5 the soil is already the end preset's, matching the two-point threshold in
			// PresetInterpolationTest.
			assertEquals (Marmit2Preset.FIELD_SATURATED.soilIndex, soil.getSelectedIndex ());
			assertEquals (Arrays.asList ("0.02", "0.5", "0.005"), texts (fields));
			assertTrue (code.getText ().contains ("// 2-point interpolation (t=0.500)"));
			assertTrue (code.getText ().contains ("    0.500, InterpolationMode.SMOOTHSTEP);"));
			assertTrue (code.getText ().contains ("Marmit2Preset.FIELD_SATURATED"));
		});
	}

	@Test
	void fluorescenceTabResetsAndInterpolatesThroughThreePoints () throws Throwable
	{
		Component tab = tabs.getComponentAt (2);
		JComboBox<?> preset = find (tab, JComboBox.class).get (0);
		// The fourth combo is the mid preset selector. It stays disabled until the three-point
		// checkbox is ticked.
		JComboBox<?> mid = find (tab, JComboBox.class).get (3);
		List<JTextField> fields = find (tab, JTextField.class);
		JTextArea code = find (tab, JTextArea.class).get (0);
		edt (() -> {
			inTurkish (() -> preset.setSelectedItem (FluspectPreset.HIGH_SIF));
			assertTrue (code.getText ().contains ("Fluspect.compute(FluspectPreset.HIGH_SIF)"));
			List<String> presetTexts = texts (fields);
			// Cab is changed to 12 before Reset, so the later checks show that Reset restores
			// every preset text, with Cab back at "50.0".
			fields.get (1).setText ("12");
			fields.get (1).postActionEvent ();
			button (tab, "Reset").doClick ();
			assertEquals (presetTexts, texts (fields));
			assertEquals ("50.0", fields.get (1).getText ());

			assertFalse (mid.isEnabled ());
			// Ticking the box enables mid and switches the code to 3-point interpolation, naming
			// WATER_STRESSED as its middle preset.
			find (tab, JCheckBox.class).get (0).doClick ();
			assertTrue (mid.isEnabled ());
			assertTrue (code.getText ().contains ("// 3-point interpolation"));
			assertTrue (code.getText ().contains ("FluspectPreset.WATER_STRESSED,"));
		});
	}

	private static BufferedImage paint (SpectralPlotView view)
	{
		// The view is painted at its current size. A zero width or height would make the
		// BufferedImage constructor throw, which is why the test asserts the size first.
		BufferedImage img = new BufferedImage (view.getWidth (), view.getHeight (), BufferedImage.TYPE_INT_RGB);
		view.paint (img.getGraphics ());
		return img;
	}

	/**
	 * Only pixels with exactly the given RGB are counted.
	 */
	private static int count (BufferedImage img, Color c)
	{
		int n = 0;
		for (int y = 0; y < img.getHeight (); y++)
			for (int x = 0; x < img.getWidth (); x++)
				if (img.getRGB (x, y) == c.getRGB ()) n++;
		return n;
	}

	@Test
	void plotsDrawEachSeriesAndRedraw () throws Throwable
	{
		// The number of series to expect in each tab: reflectance and transmittance, wet and dry
		// soil, and backward SIF.
		int[] series = { 2, 2, 1 };
		for (int t = 0; t < 3; t++) {
			int shown = t;
			edt (() -> {
				tabs.setSelectedIndex (shown);
				// There is no window, so sizes stay zero until layOut gives each component its
				// bounds.
				layOut (host);
			});
			SpectralPlotView view = find (tabs.getComponentAt (t), SpectralPlotView.class).get (0);
			assertTrue (view.getWidth () > 200 && view.getHeight () > 100, "laid out");
			BufferedImage img = paint (view);
			for (int s = 0; s < series[t]; s++) {
				// More than 200 pixels of each series colour must appear, so a series drawn as a
				// bare dot or a blank plot fails.
				assertTrue (count (img, SpectralPlotView.SERIES_COLORS[s]) > 200, "tab " + t + " series " + s);
			}
		}
		Component leaf = tabs.getComponentAt (0);
		SpectralPlotView view = find (leaf, SpectralPlotView.class).get (0);
		BufferedImage before = paint (view);
		// A new preset must repaint with new data, so the whole pixel array of the plot must
		// differ from before.
		edt (() -> find (leaf, JComboBox.class).get (0).setSelectedItem (ProspectDPreset.SENESCENT));
		BufferedImage after = paint (view);
		assertFalse (Arrays.equals (before.getRGB (0, 0, before.getWidth (), before.getHeight (), null, 0, before.getWidth ()),
			after.getRGB (0, 0, after.getWidth (), after.getHeight (), null, 0, after.getWidth ())));
	}
}

/*
 * Stand-in for the host platform's UI toolkit (the host is not available here): it always hands
 * out Swing panels.
 */
package de.bramelin.pf.ui;

import de.bramelin.pf.ui.swing.SwingPanel;
import de.bramelin.util.Map;

public class UIToolkit
{
	public static UIToolkit get (Context ctx)
	{
		return new UIToolkit ();
	}

	/** Creates an empty panel; parent and params are not used by this stand-in. */
	public Panel createPanel (Context ctx, Panel parent, Map params)
	{
		return new Panel (new SwingPanel ());
	}
}

/*
 * Stand-in for the host platform's panel (the host is not available here): a handle on the Swing
 * component that the host shows.
 */
package de.bramelin.pf.ui;

import de.bramelin.pf.ui.swing.SwingPanel;

public class Panel
{
	private final SwingPanel component;

	Panel (SwingPanel component)
	{
		this.component = component;
	}

	public SwingPanel getComponent ()
	{
		return component;
	}
}

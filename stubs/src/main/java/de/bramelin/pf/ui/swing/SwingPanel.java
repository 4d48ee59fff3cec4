/*
 * Stand-in for the host platform's Swing panel (the host is not available here): a component the
 * host can show, which is its own content pane.
 */
package de.bramelin.pf.ui.swing;

import java.awt.Container;

import javax.swing.JPanel;

public class SwingPanel extends JPanel
{
	public Container getContentPane ()
	{
		return this;
	}
}

/*
 * Stand-in for the host platform's start (the host is not available here): shows the library's
 * panel in a window, as the host would.
 */
package de.bramelin.pf;

import de.bramelin.pf.ui.Context;
import de.bramelin.pf.ui.Panel;
import de.bramelin.rtmodelslibrary.RTModelsLibraryPanel;
import de.bramelin.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class Launcher
{
	public static void main (String[] args)
	{
		SwingUtilities.invokeLater (() -> {
			Panel panel = RTModelsLibraryPanel.createPanel (new Context (), new Map ());
			JFrame frame = new JFrame ("RT Models Library");
			frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
			frame.add (panel.getComponent ());
			frame.pack ();
			frame.setVisible (true);
		});
	}
}

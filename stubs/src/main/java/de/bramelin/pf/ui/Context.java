/*
 * Stand-in for the host platform's UI context (the host is not available here). The panel only
 * hands it on to UIToolkit, so it holds nothing.
 */
package de.bramelin.pf.ui;

public class Context
{
}

/*
 * Stand-in for the host platform's parameter map (the host is not available here). The panel only
 * hands it on to the toolkit, so it holds nothing.
 */
package de.bramelin.util;

public class Map
{
}

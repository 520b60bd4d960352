/*
 * Defines four public static AWT colors as a shared palette; UI_GREEN and UI_YELLOW_DARK hold
 * identical RGB values.
 */
package nl.quarara.lookandfeel;

import java.awt.Color;

public class ColorSchema
{
	public static Color UI_GREEN = new Color(231, 227, 148);
	public static Color UI_YELLOW = new Color(255,251,231);
	public static Color UI_YELLOW_DARK = new Color(231, 227, 148);
	public static Color UI_BLUE = new Color(41,97,165);
}

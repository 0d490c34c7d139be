/*
 * Holds a color either as a direct int or, when indexed, as an index that Display.getColor
 * resolves through Theme.display. getColorObject keeps the first resolved value for later calls.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class ColorValue {
	private int value;
	private boolean indexed;
	private transient Integer cachedColor;
	
	public ColorValue(int value, boolean indexed) {
		this.value = value;
		this.indexed = indexed;
	}
	
	public ColorValue() {
		// Empty default constructor
	}
	
	public final Integer getColorObject() {
		if (this.cachedColor == null) {
			this.cachedColor = new Integer(resolveColor());
		}
		return this.cachedColor;
	}
	
	public final int resolveColor() {
		if (!this.indexed) {
			return this.value;
		}
		// An indexed -1 is returned unchanged, so it needs no display.
		if (this.value == -1) {
			return -1;
		}
		Display display = Theme.display;
		if (display == null) {
			throw new IllegalStateException();
		}
		return display.getColor(this.value);
	}

	public final String toString() {
		try
		{
			return "" + resolveColor();
		}
		catch (IllegalStateException e)
		{
			return super.toString();
		}
	}
}

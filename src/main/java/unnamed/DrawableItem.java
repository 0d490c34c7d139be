/*
 * Abstract base for an item's drawn form: subclasses supply render and tick, and applyAttributes
 * copies size and flag values from an Attributes record.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * Base class for all kinds of item visual representation.
 */
public abstract class DrawableItem
{
	public int offsetX;
	
	public int offsetY;
	
	public int width;
	
	public int height;
	
	public int flags;
	
	public boolean visible;
	
	public boolean editable;
	
	public Item2 owner;
	
	public abstract void render(int x, int y, int width, int height, Graphics g);
	public abstract void tick(Item2 owner, int slideX, int slideY);
	
	public void applyAttributes(Attributes attr)
	{
		height = attr.gravity;
		width = attr.trackWidth;
		flags = attr.lineHeight;
		
		// Both low bits set gives visible and not editable; otherwise hidden, editable only with
		// bit value 2, e.g. flags 2 is hidden and editable.
		if ((flags & 3) == 3) {
			visible = true;
			editable = false;
		} else {
			visible = false;
			if ((flags & 2) == 2)
				editable = true;
			else
				editable = false;
		}
	}
	
	public boolean canFocus()
	{
		return false;
	}	
}

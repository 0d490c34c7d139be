/*
 * Base for drawing into a given rectangle, with priority defaulting to 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Painter
{
  public int priority = 1;

  public abstract void paint(int x, int y, int width, int height, Graphics graphics);
}

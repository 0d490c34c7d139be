/*
 * Draws a rounded-rectangle outline in fillColor with the given arc sizes, using priority as the
 * line thickness: each extra outline is inset one more pixel per side, so priority 3 draws
 * outlines at insets 0, 1 and 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RoundRectBorder extends Painter {

	private int fillColor;
    private int arcWidth;
    private int arcHeight;
    
    public RoundRectBorder() {
		
	}
	
    public RoundRectBorder(int color, int i, int width, int height) {    
		fillColor = color;
        priority = i;
        arcWidth=width;
        arcHeight=height;
	}

    
	public final void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(fillColor);
		g.drawRoundRect(x, y, width, height,arcWidth,arcHeight);
        if (priority > 1)
        {
        for (int i=priority-1; i>0; i--)
            g.drawRoundRect(x+i,y+i, width - 2 * i, height - 2 * i,arcWidth,arcHeight);
        }
	}
}

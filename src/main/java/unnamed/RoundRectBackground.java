/*
 * Fills the given rectangle with one color and rounded corners, using the arc width and height
 * fixed at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Background filled as a rounded rectangle of one color.
 */
public final class RoundRectBackground extends Widget {
    private final int color;
    private final int arcWidth;
    private final int arcHeight;

    public RoundRectBackground(int color, int arcWidth, int arcHeight) {
        this.color = color;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    public final void paint(int x, int y, int width, int height, Graphics g) {
        g.setColor(color);
        // The rectangle is only filled; no outline is drawn.
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }
}

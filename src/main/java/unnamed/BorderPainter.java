/*
 * Draws a rectangular outline in one colour; when priority is above 1, it thickens the border
 * inward by drawing extra inset rectangles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 边界画笔
 */
public final class BorderPainter extends Painter {
    private int color;

    public BorderPainter(int color, int priority) {
        this.color = color;
        this.priority = priority;
    }

    public final void paint(int xOffset, int yOffset, int w, int h, Graphics graphics) {
        graphics.setColor(color);
        graphics.drawRect(xOffset, yOffset, w, h);
        if (priority <= 1) return;
        // With priority 3, this draws rectangles inset by 2 and then 1 pixel, which with the outer
        // one gives a three-pixel border.
        for (int i = priority - 1; i > 0; i--) graphics.drawRect(xOffset + i, yOffset + i, w - 2
                * i, h - 2 * i);

    }

    public BorderPainter() {
    }
}

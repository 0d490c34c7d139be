package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fills its whole area with one color.
 */
public final class SolidFill extends Widget {

    private int color;
    // resolved into color on first paint, then released
    private ColorValue colorSource;
    private boolean resolved;

    public SolidFill(ColorValue color) {
        this.colorSource = color;
        resolved = false;
    }

    public final void paint(int x, int y, int w, int h, Graphics g) {
        // The color is resolved once on the first paint. Later changes to the ColorValue are not
        // seen.
        if (!resolved) {
            color = colorSource.resolveColor();
            resolved = true;
            colorSource = null;
        }

        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public SolidFill() {
        // no color source: paints the default color 0
        resolved = true;
    }
}

/*
 * Displays an image as a list item, or one line of text when there is no image. layout measures
 * the content into x and y and lets a fixed height override the measured one. paintContent then
 * draws the image at the alignment chosen by the inherited flags, offset down by topPadding, or
 * draws the text at the top left. applyStyle supplies the text color and font that both methods
 * use, and layout falls back to the default font when none came.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Item showing an image, or a text line when there is none
public final class PictureItem extends Item2 {

    public Image image;
    private String text;
    private int textColor;
    private Font font;
    /**
     * Only the constructor assigns this field, and it sets it to -1, so layout keeps the measured
     * height.
     */
    private int fixedHeight;
    private int topPadding;

    public PictureItem(String label, Image image, int layout, String altText) {
        this(label, image, layout, altText, 0, null);
    }

    public PictureItem(String label, Image image, int layout, String altText, Attributes attrs) {
        this(label, image, layout, altText, 0, attrs);
    }

    /**
     * Both public constructors pass mode 0, and the first one passes a null attrs to the
     * superclass.
     */
    private PictureItem(String label, Image image, int layout, String altText, int mode, Attributes attrs) {
        super(label, layout, mode, attrs);
        // -1 means no fixed height, so layout uses the measured height.
        fixedHeight = -1;
        this.image = image;
        text = altText;
    }

    public final void setImage(Image img) {
        image = img;
        // Invalidates only when a layout was flagged as pending, then clears the flag so it
        // happens once.
        if (needsLayout) {
            needsLayout = false;
            invalidate();
        }
    }

    public final void paintContent(int x, int y, int width, int height, Graphics g) {
        if (image != null) {
            int iy = y + topPadding;
            // Without fillWidth the image is always left-aligned at x, whatever centered or
            // rightAligned say.
            if (fillWidth) {
                if (centered) {
                    // width is treated as the right edge here, e.g. x 10 and width 110 centre the
                    // image at 60.
                    g.drawImage(image, x + (width - x) / 2, iy, Graphics.HCENTER | Graphics.TOP);
                } else if (rightAligned) {
                    g.drawImage(image, width, iy, Graphics.RIGHT | Graphics.TOP);
                } else {
                    g.drawImage(image, x, iy, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                g.drawImage(image, x, iy, Graphics.LEFT | Graphics.TOP);
            }
        } else if (text != null) {
            g.setColor(textColor);
            g.setFont(font);
            g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * x and y receive the content width and height, not a position.
     */
    public final void layout(int width, int height) {
        if (image != null) {
            y = image.getHeight();
            x = image.getWidth();
        } else if (text != null) {
            // Falls back to the default font when no style has supplied one.
            if (font == null) {
                font = Font.getDefaultFont();
            }
            y = font.getHeight();
            x = font.stringWidth(text);
        } else {
            y = 0;
            x = 0;
        }
        // A fixed height overrides only the height; the width stays as measured.
        if (fixedHeight != -1) {
            y = fixedHeight;
        }
    }

    /**
     * The superclass applies attrs first, then the color and font are read from it. A null
     * attrs.font leaves layout to pick the default font.
     */
    public final void applyStyle(Attributes attrs) {
        super.applyStyle(attrs);
        textColor = attrs.getColor();
        font = attrs.font;
    }
}

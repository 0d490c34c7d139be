/*
 * A two-phase item. layout wraps both text blocks to the width left after the image and stores the
 * content size, and paintContent draws from that stored state. The setters only call invalidate(),
 * so the wrapped lines change at the next layout call.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row with an icon on the left and text to its right: text first, then an optional second line
 * (recipient, e.g. the recipients under "To:"). Focusable; used for menu rows, the title and info
 * bars and list cells.
 */
public class IconTextItem extends Item2 {
    public String text;
    public String recipient;
    public Image image;
    private String[] lines = new String[0];
    private String[] recipientLines = new String[0];

    public IconTextItem(String text, Image image, Attributes style) {
        super(null, 0, 3, style);
        this.text = text;
        this.image = image;
    }

    public void setText(String s) {
        text = s;
        changed();
    }

    /** Sets the second text line. */
    public void setRecipient(String s) {
        recipient = s;
        changed();
    }

    public void setTitle(String s) {
        setText(s);
    }

    public void setImage(Image img) {
        image = img;
        changed();
    }

    public void setIcon(Image img) {
        setImage(img);
    }

    private void changed() {
        needsLayout = false;
        invalidate();
    }

    private int imageSpace() {
        // Image width plus the border gap, or 0 with no image; a 16-pixel icon with a border of 2
        // leaves the width minus 18 for text.
        return (image == null) ? 0 : image.getWidth() + borderWidth;
    }

    public void layout(int width, int height) {
        Font f = currentFont();
        int textWidth = width - imageSpace();
        lines = ScrollingText.wrap(text, f, textWidth);
        recipientLines = ScrollingText.wrap(recipient, f, textWidth);
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, f.stringWidth(lines[i]));
        }
        for (int i = 0; i < recipientLines.length; i++) {
            w = Math.max(w, f.stringWidth(recipientLines[i]));
        }
        // The inherited x and y hold the content width and height here, not a position.
        x = imageSpace() + w;
        // Height is the larger of the image and the text block; a 16-pixel icon beside 2 lines of
        // a 12-pixel font gives 24.
        y = Math.max((image == null) ? 0 : image.getHeight(),
            (lines.length + recipientLines.length) * f.getHeight());
    }

    public void paintContent(int x, int y, int left, int right, Graphics g) {
        if (centered) {
            // Centering uses the laid-out width and never starts to the left of the left edge.
            x = Math.max(left, left + (right - left - this.x) / 2);
        } else if (rightAligned) {
            x = right - this.x;
        }
        if (image != null) {
            g.drawImage(image, x, y + (this.y - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            x += imageSpace();
        }
        Font f = currentFont();
        g.setFont(f);
        g.setColor(color);
        // The text block is centred vertically in the stored height, as the image is above.
        int ty = y + (this.y - (lines.length + recipientLines.length) * f.getHeight()) / 2;
        for (int i = 0; i < lines.length; i++, ty += f.getHeight()) {
            g.drawString(lines[i], x, ty, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < recipientLines.length; i++, ty += f.getHeight()) {
            g.drawString(recipientLines[i], x, ty, Graphics.TOP | Graphics.LEFT);
        }
    }
}

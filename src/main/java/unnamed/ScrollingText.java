/*
 * Holds a label and a text, wraps the text into lines in layout and draws those lines in
 * paintContent, so layout must run after each text change before painting shows it. wrap splits at
 * line breaks and hands each piece to wrapLine, which breaks it to the width and prefers spaces.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text item: a label and a text that is word-wrapped to the available width. InputField builds
 * on it and keeps what it shows in text.
 */
public class ScrollingText extends Item2 {
    public String text;
    /**
     * Result of the last layout; starts empty, so painting before any layout draws nothing.
     */
    private String[] lines = new String[0];

    public ScrollingText(String label, String text) {
        this(label, text, 0, null);
    }

    public ScrollingText(String label, String text, Attributes style) {
        this(label, text, 0, style);
    }

    /** mode 3 makes the item focusable (InputField). */
    public ScrollingText(String label, String text, int mode, Attributes style) {
        super(label, 0, mode, style);
        this.text = text;
    }

    public void setText(String s) {
        text = s;
        needsLayout = false;
        invalidate();
    }

    public void layout(int width, int height) {
        Font f = currentFont();
        lines = wrap(text, f, width);
        // w ends as the pixel width of the widest wrapped line; the line product below gives, for
        // example, 42 for 3 lines at font height 14.
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, f.stringWidth(lines[i]));
        }
        x = w;
        y = lines.length * f.getHeight();
    }

    public void paintContent(int x, int y, int left, int right, Graphics g) {
        Font f = currentFont();
        g.setFont(f);
        g.setColor(color);
        for (int i = 0; i < lines.length; i++) {
            // Lines start at the given x unless centered or rightAligned is set, which place each
            // line inside left..right by its own width.
            int lx = x;
            if (centered) {
                lx = left + (right - left - f.stringWidth(lines[i])) / 2;
            } else if (rightAligned) {
                lx = right - f.stringWidth(lines[i]);
            }
            g.drawString(lines[i], lx, y, Graphics.TOP | Graphics.LEFT);
            y += f.getHeight();
        }
    }

    /**
     * Splits s at line breaks, then between words so each line fits width; a word wider than
     * width is cut. null or "" gives no lines.
     */
    static String[] wrap(String s, Font f, int width) {
        Vector out = new Vector();
        if (s != null) {
            int start = 0;
            // Each piece between breaks is wrapped on its own; a trailing '\n' yields a final
            // empty line, so "ab\n" gives "ab" and "".
            while (start <= s.length()) {
                int nl = s.indexOf('\n', start);
                int end = (nl < 0) ? s.length() : nl;
                wrapLine(s.substring(start, end), f, width, out);
                start = end + 1;
                if (nl < 0) {
                    break;
                }
            }
            // wrapLine always adds at least one entry, so "" would otherwise give one empty line.
            if (s.length() == 0) {
                out.removeAllElements();
            }
        }
        String[] a = new String[out.size()];
        out.copyInto(a);
        return a;
    }

    private static void wrapLine(String line, Font f, int width, Vector out) {
        // The loop stops at one character, so a single glyph wider than width is still emitted as
        // its own line.
        while (f.stringWidth(line) > width && line.length() > 1) {
            int cut = line.length();
            while (cut > 1 && f.substringWidth(line, 0, cut) > width) {
                cut--;
            }
            // Backs up to the last space at or before the fit point; that space starts the
            // remainder and trim drops it. A space at index 0 is ignored, so the fitting prefix is
            // cut mid-word.
            int space = line.lastIndexOf(' ', cut);
            if (space > 0) {
                cut = space;
            }
            out.addElement(line.substring(0, cut));
            line = line.substring(cut).trim();
        }
        out.addElement(line);
    }
}

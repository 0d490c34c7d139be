/*
 * Abstract base of every drawable item. init() applies the style lazily, takes margins, padding
 * and the label out of the available width, lets the subclass measure its content through
 * layout(), and then builds the outer width and height. paint() uses the same box arithmetic:
 * background, theme outline and label, then the painter or paintContent. onEdit and onBlur swap in
 * the focused style and later restore it. invalidate() and startEditing() walk the parent chain up
 * to the Screen. A measurement cached by init() stays in use until setFlags, setLabel or a style
 * change clears needsLayout.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of everything a Screen, an ItemGroup or a popup draws. The box of an item is, from outside
 * in: margins, the style's background and border, padding, then the label and the content.
 * layout() measures the content into x/y (ProgressBar uses extraWidth/extraHeight); width/height
 * are the whole box and absX/absY its place in the parent. needsLayout is true while that
 * measurement is valid. focusMode != 0 makes the item focusable; styleApplied is true while it
 * has the focus (and its focused style, key 1, is applied).
 */
public abstract class Item2 {
    /** The running animation thread (set by Screen.showNotify); items register with it. */
    public static AnimationThread animationThread;

    /**
     * Drawn before the content, to its left or above it; change it through setLabel so the box is
     * measured again.
     */
    public String label;
    public Attributes style;
    public Screen screen;
    public ItemGroup parent;
    /**
     * flags holds the raw layout bits that setFlags decodes into fillWidth, centered and
     * rightAligned.
     */
    public int focusMode, flags;
    /**
     * x and y are the content size from layout(), width and height the full box from init(); absX
     * and absY are written by the enclosing group.
     */
    public int x, y, width, height, absX, absY;
    public int extraWidth, extraHeight, contentX, contentY, borderWidth;
    public int minWidth, minHeight, color;
    public Font font;
    public boolean fillWidth, centered, rightAligned, needsLayout, styleApplied;
    /** FIRE sends command to listener; commands go on the soft keys while the item has focus. */
    public Command command;
    public CommandHandler listener;
    public Vector commands;
    /** When set, draws the content instead of paintContent. */
    public DrawableItem painter;

    /**
     * False until applyStyle first runs; init and onEdit apply the constructor's style on first
     * use while it is false.
     */
    private boolean styled;
    /**
     * normalStyle keeps the pre-focus style between onEdit and onBlur; labelStyle is the sub-style
     * under key 3, null when the style has none.
     */
    private Attributes normalStyle, labelStyle;
    private int marginLeft, marginRight, marginTop, marginBottom;
    /**
     * boxHeight is a lower bound for height; slack is how far height exceeds the natural height,
     * split above and below the content in paint.
     */
    private int padLeft, padRight, padTop, padBottom, boxHeight;
    /** Gap between the label and the content, and between the items of a group. */
    int padVertical;
    /**
     * captionWidth/captionHeight are the measured label size; laidOutWidth is the width the cached
     * measurement was made for.
     */
    private int captionWidth, captionHeight, laidOutWidth, slack;
    private boolean captionAbove;

    /**
     * mode is the focus mode kept in focusMode (0 plain, 3 interactive). The style is applied
     * on the first layout, after the subclass has initialised its own fields.
     */
    public Item2(String label, int layout, int mode, Attributes style) {
        this.label = label;
        this.focusMode = mode;
        this.style = style;
        setFlags(layout);
    }

    /** Measures the content for the given width into x/y (content size, not a position). */
    public abstract void layout(int width, int height);

    /** Draws the content at x/y; left and right bound the content area. */
    public abstract void paintContent(int x, int y, int left, int right, Graphics g);

    public void applyStyle(Attributes s) {
        style = s;
        styled = true;
        // Theme lists the margins as left, right, top, bottom and the paddings as left, right,
        // top, bottom, vertical, horizontal (tileStyle's 20,20,1,1 insets a field from both
        // sides).
        marginLeft = s.marginLeft;
        marginRight = s.marginRight;
        marginTop = s.marginTop;
        marginBottom = s.marginBottom;
        padLeft = s.padLeft;
        padRight = s.padRight;
        padTop = s.padTop;
        padBottom = s.padBottom;
        // Style fields are read under other names: trackWidth gives the vertical gap, gravity the
        // gap between label and content, lineHeight the layout bits.
        padVertical = s.trackWidth;
        borderWidth = s.gravity;
        // Every applyStyle resets the layout bits and so clears needsLayout; the next init
        // measures again.
        setFlags(s.lineHeight);
        // A style without a font keeps whatever font the item already had.
        if (s.font != null) {
            font = s.font;
        }
        color = s.getColor();
        labelStyle = subStyle(s, 3);
        // Key 144 is the height of the whole box (30 for the title bar, 20 for the info bar).
        Integer h = s.getInt(144);
        boxHeight = (h == null) ? 0 : h.intValue();
    }

    /** Layout bits: &3 alignment (2 right, 3 centre), 0x800 take the full width. */
    public void setFlags(int f) {
        flags = f;
        // Example: f = 0x803 gives fillWidth and centered; f = 2 gives rightAligned only; f = 1
        // sets neither alignment.
        fillWidth = (f & 0x800) != 0;
        centered = (f & 3) == 3;
        rightAligned = (f & 3) == 2;
        // Clearing needsLayout makes the next init measure again, even at the same width.
        needsLayout = false;
    }

    static Attributes subStyle(Attributes s, int key) {
        // A null style, a missing key or a value that is not Attributes all yield null.
        Object o = (s == null) ? null : s.getObject(key);
        return (o instanceof Attributes) ? (Attributes) o : null;
    }

    final Font currentFont() {
        return (font != null) ? font : Font.getDefaultFont();
    }

    /**
     * Lays the item out for availWidth unless it already is. The label sits left of the content,
     * or above it when its style (key 3) breaks the line (0x200) or it takes over half the width.
     */
    final void init(int availWidth) {
        // The cached measurement is reused only when it is valid and made for this same width.
        if (needsLayout && availWidth == laidOutWidth) {
            return;
        }
        if (!styled && style != null) {
            applyStyle(style);
        }
        int sides = marginLeft + marginRight + padLeft + padRight;
        int inner = availWidth - sides;
        int contentWidth = inner;
        captionWidth = captionHeight = 0;
        captionAbove = false;
        if (label != null) {
            Font lf = labelFont();
            captionWidth = lf.stringWidth(label);
            captionHeight = lf.getHeight();
            // Example: availWidth 176, no margins and padding 2+2 give inner 172; a 50-pixel label
            // stays beside the content (50 <= 86), and with a gap of 2 the content gets 120.
            captionAbove = (labelStyle != null && (labelStyle.lineHeight & 0x200) != 0)
                || captionWidth > inner / 2;
            if (!captionAbove) {
                contentWidth = inner - captionWidth - borderWidth;
            }
        }
        // Keeps layout from getting zero or a negative width when the label and insets use up the
        // row.
        if (contentWidth < 1) {
            contentWidth = 1;
        }
        // The subclass receives the content width for both arguments.
        layout(contentWidth, contentWidth);
        // The content extent is the larger of the measured size and extraWidth/extraHeight, so
        // either can decide it.
        int cw = (x > extraWidth) ? x : extraWidth;
        int ch = (y > extraHeight) ? y : extraHeight;
        if (label != null) {
            if (captionAbove) {
                cw = Math.max(cw, captionWidth);
                ch += captionHeight + padVertical;
            } else {
                cw += captionWidth + borderWidth;
                ch = Math.max(ch, captionHeight);
            }
        }
        // fillWidth takes the whole row; otherwise the box shrinks to its content but never
        // exceeds the row.
        width = fillWidth ? availWidth : Math.min(availWidth, cw + sides);
        int natural = ch + marginTop + marginBottom + padTop + padBottom;
        // Example: boxHeight 30 and a natural height of 24 give height 30 and slack 6, so paint
        // moves the content down by 3.
        height = Math.max(boxHeight, natural);
        slack = height - natural;
        laidOutWidth = availWidth;
        // Set last, once every measured field agrees with laidOutWidth.
        needsLayout = true;
    }

    /** Item width in a row of availWidth; items always start a fresh line, so firstWidth is only a hint. */
    public int measureWidth(int firstWidth, int availWidth) {
        init(availWidth);
        return width;
    }

    /**
     * Shares the cache with measureWidth, so asking for both at one width lays out only once.
     */
    public int measureHeight(int firstWidth, int availWidth) {
        init(availWidth);
        return height;
    }

    /** x offset that aligns this laid-out item in a row of availWidth. */
    final int offsetIn(int availWidth) {
        if (centered) {
            // Example: a 100-wide item in a 176 row is offset 38 when centered and 76 when
            // right-aligned.
            return (availWidth - width) / 2;
        }
        return rightAligned ? availWidth - width : 0;
    }

    private Font labelFont() {
        return (labelStyle != null && labelStyle.font != null) ? labelStyle.font : currentFont();
    }

    /** Draws the whole box with its top-left corner at px/py, clipped on the right at right. */
    public void paint(int px, int py, int left, int right, Graphics g) {
        // The box is cut at right even when width would reach past it, and the right margin is
        // taken from that cut edge.
        int boxRight = Math.min(right, px + width) - marginRight;
        int bx = px + marginLeft;
        int by = py + marginTop;
        int bw = boxRight - bx;
        int bh = height - marginTop - marginBottom;
        if (style != null) {
            if (style.background != null) {
                style.background.paint(bx, by, bw, bh, g);
            }
            if (style.theme != null) {
                // The theme gets the box size less one pixel in each direction.
                style.theme.paint(bx, by, bw - 1, bh - 1, g);
            }
        }
        int cx = bx + padLeft;
        // Half the slack goes above the content, so a box stretched by boxHeight keeps its content
        // vertically centred.
        int cy = by + padTop + slack / 2;
        int cr = boxRight - padRight;
        if (label != null) {
            g.setFont(labelFont());
            g.setColor(labelStyle != null ? labelStyle.getColor() : color);
            g.drawString(label, cx, cy, Graphics.TOP | Graphics.LEFT);
            // Moves the content start below or beside the label with the same offsets init used to
            // measure.
            if (captionAbove) {
                cy += captionHeight + padVertical;
            } else {
                cx += captionWidth + borderWidth;
            }
        }
        if (painter != null) {
            // The painter gets the rest of the content rectangle, down to the bottom padding.
            painter.render(cx, cy, cr - cx, by + bh - padBottom - cy, g);
        } else {
            paintContent(cx, cy, cx, cr, g);
        }
    }

    /** FIRE (not the 5 key) sends the item's command to its listener. */
    public boolean handleKey(int keyCode, int gameAction) {
        // Only a game FIRE from a key other than 5 counts; returning true tells the caller the key
        // was consumed.
        if (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && command != null
            && listener != null) {
            listener.onCommand(command, this);
            return true;
        }
        return false;
    }

    /** True when the item changed and needs a repaint on this animation tick. */
    public boolean isSpecial() {
        if (painter == null) {
            return false;
        }
        // Each call advances the painter once and always reports a change while a painter is set.
        painter.tick(this, 0, 0);
        return true;
    }

    /** Hook: the item's screen became visible. */
    public void onShow() {
    }

    /** Hook: the item's screen was hidden. */
    public void onHide() {
    }

    /**
     * Gives the item the focus: applies focusStyle, or its own focused style (key 1), and
     * returns the style it had before.
     */
    public Attributes onEdit(Attributes focusStyle, int direction) {
        // Same lazy style application as init, so focusing before the first layout still starts
        // from the item's own style.
        if (!styled && style != null) {
            applyStyle(style);
        }
        Attributes old = style;
        if (focusStyle == null) {
            focusStyle = subStyle(style, 1);
        }
        // Set even when no focused style exists and the look does not change.
        styleApplied = true;
        // When the focused style is already in use, normalStyle stays unset and onBlur restores
        // nothing.
        if (focusStyle != null && focusStyle != old) {
            normalStyle = old;
            applyStyle(focusStyle);
        }
        // The focused style can change the size, so the next init measures again.
        needsLayout = false;
        return old;
    }

    /** Takes the focus away and restores the style the item had before onEdit. */
    public void onBlur() {
        styleApplied = false;
        // Only a style swapped in by onEdit is restored; it is then dropped so a second onBlur
        // changes nothing more.
        if (normalStyle != null) {
            applyStyle(normalStyle);
            normalStyle = null;
        }
        needsLayout = false;
    }

    public Screen findScreen() {
        // The nearest item up the parent chain that has a screen decides; null when none has one.
        for (Item2 i = this; i != null; i = i.parent) {
            if (i.screen != null) {
                return i.screen;
            }
        }
        return null;
    }

    /** Requests a repaint; when the item must be laid out again, so must its groups. */
    public void invalidate() {
        // An item whose measurement was cleared also clears that of every enclosing group, so
        // sizes are recomputed upward on the next layout.
        if (!needsLayout) {
            for (ItemGroup p = parent; p != null; p = p.parent) {
                p.needsLayout = false;
            }
        }
        Screen s = findScreen();
        if (s != null) {
            s.repaint();
        }
    }

    /** The user changed the item's value: its form queues it for the change listener. */
    public void startEditing() {
        Screen s = findScreen();
        // Only an ItemForm queues the item; on any other screen the change only triggers a
        // repaint.
        if (s instanceof ItemForm) {
            ((ItemForm) s).queueItem(this);
        }
        invalidate();
    }

    /** The first command added is also the FIRE command. */
    public void addCommand(Command c) {
        if (commands == null) {
            commands = new Vector();
        }
        // A command already listed is not added again, but it can still become the FIRE command
        // below.
        if (!commands.contains(c)) {
            commands.addElement(c);
        }
        if (command == null) {
            command = c;
        }
    }

    /** The label (InputField keeps its value apart, see getValue). */
    public String getText() {
        return label;
    }

    public void setLabel(String s) {
        label = s;
        // A new label changes the box size, so the measurement is cleared before invalidate passes
        // that up to the groups.
        needsLayout = false;
        invalidate();
    }
}

/*
 * Keeps all popup state in static fields, so only one popup exists at a time and each show
 * replaces the previous one. Every show first cancels any pending timer task and resets message,
 * panel and next, then marks the popup active and repaints Theme.currentScreen. Screen.paint calls
 * paint last, so the box lies over everything else. All delayed popups share one lazily created
 * Timer, and hide clears the state before it makes the remembered next screen current.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The modal popup that every Screen draws on top: a message box, or an ItemGroup panel that
 * places itself by its style. MessengerCanvas.keyPressed answers it while active: FIRE hides it
 * and sends the command that currentType calls for; LEFT/RIGHT set ready (yes/OK or no/cancel) and
 * swap the button image in buttonRow. A delayed popup hides itself after the given time (a
 * DelayedTask on a Timer) and then shows the screen it was given.
 */
public final class Popup {
    /** Wait message ("Connecting..."); FIRE backs out with backAlt/backMain. */
    public static final int TYPE_WAIT = 1;
    /** Yes/no question. */
    public static final int TYPE_YES_NO = 2;
    /** OK/cancel question. */
    public static final int TYPE_OK_CANCEL = 3;
    /** Message with OK. */
    public static final int TYPE_MESSAGE = 4;
    /** Fatal message; FIRE quits. */
    public static final int TYPE_FATAL = 5;
    /** The yes/no "login now?" question. */
    public static final int loginAction = TYPE_YES_NO;

    /**
     * Screen reads this flag to decide whether to draw the popup and whether the screen counts as
     * busy.
     */
    public static boolean active;
    /** The answer selected: true for yes/OK. */
    public static boolean ready;
    /** Type of the popup on display (0: plain message, FIRE only hides it). */
    public static int currentType;
    /** The button row of a question; its image is one of Icons.j6Frames. */
    public static final IconTextItem buttonRow = new IconTextItem(null, null, Theme.hintStyle);

    /**
     * The text of a message box. It is null while a panel is shown, because paint draws the panel
     * instead.
     */
    public static String message;
    private static ItemGroup panel;
    private static Displayable next;
    private static DelayedTask pending;
    private static Timer timer;

    /** ready: the answer selected at first (true: yes/OK). */
    public static void show(String msg, boolean ready, int type) {
        cancelPending();
        message = msg;
        panel = null;
        next = null;
        Popup.ready = ready;
        currentType = type;
        // Only question types get a button image, chosen by ready: index 2 or 3 for yes/no, 0 or 1
        // for OK/cancel. Other types leave buttonRow unchanged, and paint draws it only for the
        // two question types.
        if (type == TYPE_YES_NO) {
            buttonRow.setIcon(Icons.j6Frames[ready ? 2 : 3]);
        } else if (type == TYPE_OK_CANCEL) {
            buttonRow.setIcon(Icons.j6Frames[ready ? 0 : 1]);
        }
        active = true;
        repaint();
    }

    public static void show(String msg, boolean ready, int type, BaseScreen owner,
        Displayable next, long ms) {
        showDelayed(msg, ready, type, owner, next, ms);
    }

    /** Shows msg over owner; after ms it hides and next (if not null) is shown. */
    public static void showDelayed(String msg, boolean ready, int type, BaseScreen owner,
        Displayable next, long ms) {
        show(msg, ready, type);
        // next is assigned after show, because show resets it to null.
        Popup.next = next;
        pending = new DelayedTask(7);
        pending.enqueue(next);
        // One Timer serves every delayed popup. cancelPending stops an older task so that it
        // cannot close a newer popup.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(pending, ms);
        if (owner != null) {
            owner.repaint();
        }
    }

    /** Shows next (if not null) with the message over it. */
    public static void showMessage(String msg, boolean ready, int type, Displayable next) {
        if (next != null) {
            // next is made current before the popup is marked active, so the box is drawn over
            // next rather than over the old screen.
            Theme.display.setCurrent(next);
        }
        show(msg, ready, type);
    }

    /** Shows a panel (e.g. upload progress) over screen, which repaints as its items change. */
    public static void showPanel(ItemGroup group, boolean ready, int type, BaseScreen screen) {
        show(null, ready, type);
        group.screen = screen;
        panel = group;
        if (screen != null) {
            screen.repaint();
        }
    }

    /** Closes the popup; a delayed popup's next screen is shown now. */
    public static void hide() {
        cancelPending();
        active = false;
        message = null;
        panel = null;
        // next is read and cleared before setCurrent, so a second hide has no screen left to show.
        Displayable n = next;
        next = null;
        if (n != null) {
            Theme.display.setCurrent(n);
        }
        repaint();
    }

    private static void cancelPending() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }

    private static void repaint() {
        Screen s = Theme.currentScreen;
        if (s != null) {
            s.repaint();
        }
    }

    /** Draws the popup over a screen of w x h (called at the end of Screen.paint). */
    static void paint(Graphics g, int w, int h) {
        ItemGroup p = panel;
        if (p != null) {
            // A panel replaces the message box entirely. It is measured at full width, drawn at y
            // 0 with its x from offsetIn, and the box code below is skipped.
            p.measureHeight(w, w);
            p.paint(p.offsetIn(w), 0, 0, w, g);
            return;
        }
        Attributes ps = Theme.panelStyle;
        Font f = (ps.font != null) ? ps.font : Font.getDefaultFont();
        int pad = 6;
        // The box is inset 8 pixels at each side with 6 pixels of inner padding. For w 240, bw is
        // 224 and the text wraps at 212.
        int bw = w - 16;
        int inner = bw - 2 * pad;
        String[] lines = ScrollingText.wrap(message, f, inner);
        boolean buttons = currentType == TYPE_YES_NO || currentType == TYPE_OK_CANCEL;
        int buttonHeight = buttons ? buttonRow.measureHeight(inner, inner) : 0;
        int boxHeight = pad + lines.length * f.getHeight() + (buttons ? pad + buttonHeight : 0) + pad;
        int bx = 8;
        // The box is centred vertically but never placed above the top. Two lines of height 14 and
        // no buttons give 6+28+6 = 40, so on an h of 320 the box starts at 140.
        int by = Math.max(0, (h - boxHeight) / 2);
        if (ps.background != null) {
            ps.background.paint(bx, by, bw, boxHeight, g);
        }
        if (ps.theme != null) {
            // The frame is painted one pixel smaller, so its right and bottom edges fall inside
            // the background.
            ps.theme.paint(bx, by, bw - 1, boxHeight - 1, g);
        }
        g.setFont(f);
        g.setColor(ps.getColor());
        int ty = by + pad;
        for (int i = 0; i < lines.length; i++, ty += f.getHeight()) {
            g.drawString(lines[i], bx + bw / 2, ty, Graphics.TOP | Graphics.HCENTER);
        }
        if (buttons) {
            // After the loop ty has moved past the last text line, so the buttons start pad pixels
            // below the text.
            buttonRow.paint(bx + pad, ty + pad, bx + pad, bx + pad + inner, g);
        }
    }
}

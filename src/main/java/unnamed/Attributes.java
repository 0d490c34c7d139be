package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Margins and font metrics stay mutable while the rest is final. Extra properties are looked up by
 * short key in parallel arrays.
 */
public final class Attributes {

    public final Widget background;

    public int marginTop, marginBottom,
            marginLeft, marginRight;


    public final Font font;
    public final int fallback;
    public static final Boolean TRUE = Boolean.TRUE;
    public static final Boolean FALSE = Boolean.FALSE;
    public final Painter theme;
    public int baseline, ascent, descent;
    public int leading, trackWidth, gravity;
    public final int lineHeight;
    /**
     * keys and values are parallel: values[i] belongs to keys[i], so values must be at least as
     * long as keys.
     */
    private final short[] keys;
    private final Object[] values;
    private final ColorValue sizeSource;

    public Attributes(int marginTop,
                      int marginBottom,
                      int marginLeft,
                      int marginRight,

                      int baseline,
                      int descent,
                      int ascent,
                      int leading,
                      int trackWidth,
                      int gravity,
                      int lineHeight,
                      int fallback,
                      Font font,
                      Widget background,
                      Painter theme,
                      short[] keys,
                      Object[] values) {

        // No sizeSource is given, so getSize() always returns fallback.
        this(marginTop, marginBottom, marginLeft, marginRight,
                baseline, descent, ascent, leading, trackWidth, gravity, lineHeight,
                fallback, null, font, background, theme, keys, values);
    }


    public Attributes(int marginTop,
                      int marginBottom,
                      int marginLeft,
                      int marginRight,
                      int baseline,
                      int descent,
                      int ascent,
                      int leading,
                      int trackWidth,
                      int gravity,
                      int lineHeight,
                      int fallback,
                      ColorValue sizeSource,
                      Font font,
                      Widget background,
                      Painter theme,
                      short[] keys,
                      Object[] values) {

        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.baseline = baseline;
        this.descent = descent;
        this.ascent = ascent;
        this.leading = leading;
        this.trackWidth = trackWidth;
        this.gravity = gravity;
        this.lineHeight = lineHeight;
        this.fallback = fallback;
        this.sizeSource = sizeSource;
        this.font = font;
        this.background = background;
        this.theme = theme;
        this.values = values;
        this.keys = keys;
    }

    /**
     * Linear scan where the first matching key wins. Returns null when there are no keys, the key
     * is absent or the value is null.
     */
    public final String getString(int key) {
        if (keys == null) return null;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                Object tmp = values[i];
                if (tmp != null) return tmp.toString();
                return null;
            }
        }
        return null;
    }

    public final Object getObject(int key) {
        if (keys == null) return null;
        for (int i = 0; i < keys.length; i++) { if (keys[i] == key) { return values[i]; } }
        return null;
    }

    public final Integer getInt(int key) {
        if (keys == null) return null;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                Object tmp = values[i];
                // ColorValue entries are resolved through getColorObject. Any other non-Integer
                // value throws ClassCastException.
                if (tmp instanceof ColorValue) return ((ColorValue)tmp).getColorObject();
                return (Integer)tmp;
            }
        }
        return null;
    }

    public final Boolean getBoolean(int key) {
        if (keys == null) return null;
        // A value that is not a Boolean throws ClassCastException.
        for (int i = 0; i < keys.length; i++) { if (keys[i] == key) return (Boolean)values[i]; }
        return null;
    }

    public final int getSize() {
        // sizeSource takes precedence, and fallback is used only when it is null.
        if (sizeSource != null) return sizeSource.resolveColor();
        return fallback;
    }
}

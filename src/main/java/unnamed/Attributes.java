/*
 * Carries one widget's style: margins, paddings, track width, gravity, line height, colour, font,
 * a background widget, a painter, and a set of extra properties. The margins and the paddings,
 * along with trackWidth and gravity, are plain public ints that can be changed after construction.
 * Each extra-property getter scans keys from the start and reads the value at the same index. The
 * first match wins, so a repeated key hides the later ones. getColor asks the optional ColorValue
 * each time it is called and falls back to the fixed colour only when there is no ColorValue.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Margins and paddings stay mutable while the rest is final. Extra properties are looked up by
 * short key in parallel arrays.
 */
public final class Attributes {

    public final Widget background;

    public int marginLeft, marginRight,
            marginTop, marginBottom;


    public final Font font;
    public final int color;
    public static final Boolean TRUE = Boolean.TRUE;
    public static final Boolean FALSE = Boolean.FALSE;
    public final Painter theme;
    public int padLeft, padTop, padRight;
    public int padBottom, trackWidth, gravity;
    public final int lineHeight;
    /**
     * The key parameter of the getters is an int and is compared with these widened shorts, so a
     * key outside the short range never matches. values must be at least as long as keys, or a
     * match past its end throws.
     */
    private final short[] keys;
    private final Object[] values;
    private final ColorValue colorSource;

    public Attributes(int marginLeft,
                      int marginRight,
                      int marginTop,
                      int marginBottom,

                      int padLeft,
                      int padRight,
                      int padTop,
                      int padBottom,
                      int trackWidth,
                      int gravity,
                      int lineHeight,
                      int color,
                      Font font,
                      Widget background,
                      Painter theme,
                      short[] keys,
                      Object[] values) {

        // No colorSource is given, so getColor() always returns color.
        this(marginLeft, marginRight, marginTop, marginBottom,
                padLeft, padRight, padTop, padBottom, trackWidth, gravity, lineHeight,
                color, null, font, background, theme, keys, values);
    }


    /**
     * keys and values are stored as given rather than copied, so later changes the caller makes to
     * either array show through the getters.
     */
    public Attributes(int marginLeft,
                      int marginRight,
                      int marginTop,
                      int marginBottom,
                      int padLeft,
                      int padRight,
                      int padTop,
                      int padBottom,
                      int trackWidth,
                      int gravity,
                      int lineHeight,
                      int color,
                      ColorValue colorSource,
                      Font font,
                      Widget background,
                      Painter theme,
                      short[] keys,
                      Object[] values) {

        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.padLeft = padLeft;
        this.padRight = padRight;
        this.padTop = padTop;
        this.padBottom = padBottom;
        this.trackWidth = trackWidth;
        this.gravity = gravity;
        this.lineHeight = lineHeight;
        this.color = color;
        this.colorSource = colorSource;
        this.font = font;
        this.background = background;
        this.theme = theme;
        this.values = values;
        this.keys = keys;
    }

    /**
     * Returns the matched value's toString(). It returns null when keys is null, when no key
     * matches, or when the first matching value is null.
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

    /**
     * Returns the raw value for the first matching key, which may be null even when the key is
     * present.
     */
    public final Object getObject(int key) {
        if (keys == null) return null;
        for (int i = 0; i < keys.length; i++) { if (keys[i] == key) { return values[i]; } }
        return null;
    }

    /**
     * A ColorValue is unwrapped through getColorObject. Any other value that is not an Integer
     * throws ClassCastException.
     */
    public final Integer getInt(int key) {
        if (keys == null) return null;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                Object tmp = values[i];
                if (tmp instanceof ColorValue) return ((ColorValue)tmp).getColorObject();
                return (Integer)tmp;
            }
        }
        return null;
    }

    /**
     * A value that is not a Boolean throws ClassCastException instead of returning null.
     */
    public final Boolean getBoolean(int key) {
        if (keys == null) return null;
        for (int i = 0; i < keys.length; i++) { if (keys[i] == key) return (Boolean)values[i]; }
        return null;
    }

    public final int getColor() {
        // colorSource takes precedence, and color is used only when it is null.
        if (colorSource != null) return colorSource.resolveColor();
        return color;
    }
}

/*
 * Defines the program's fixed visual styles as static Attributes objects, a table that maps
 * one-character string keys to thirty of them, two shared dialog Commands, static slots for the
 * current Display, Screen and AnimationThread, and a lazily created image cache. Static fields and
 * static blocks run once, in textual order, when the class is first used. So a style that passes
 * another style as a value (gridStyle passing plainStyle, for instance) must sit below the style
 * it names, or it would receive null. keyStyles is filled after every field it reads. loadImage
 * checks imageCache before loading a resource and stores the result only on request;
 * clearImageCache empties that cache but keeps the table.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Every member is static and reached by class name, so no instance of this class is ever needed.
 */
public final class Theme {
    /**
     * Starts null and is created by the first loadImage call that passes cache as true; it maps
     * each resource name string to the Image loaded for it. Both methods below test it for null
     * before use, and it is public and non-final, so other code may also read, replace or null it.
     */
    public static Hashtable imageCache;

    /**
     * Face 0 and style 0 are MIDP's FACE_SYSTEM and STYLE_PLAIN, here at medium size. Many styles
     * below pass this same Font object in the font slot instead of calling getFont again.
     */
    public static final Font defaultFont = Font.getFont(0, 0, Font.SIZE_MEDIUM);
    /**
     * A typed null. blankStyle passes it in the first of the two slots after the Font, a slot
     * other styles fill with a SolidFill or RoundRectBackground.
     */
    public static final Widget emptySkin = null;
    /**
     * A typed null passed by blankStyle in the second slot after the Font, which other styles fill
     * with a BorderPainter or RoundRectBorder.
     */
    public static final Painter emptyBackdrop = null;

    /**
     * Uses the 18-argument constructor form: twelve ints, then a ColorValue slot (null here), the
     * Font, two painter slots, and a short key array with a matching Object value array (both null
     * here, so no keyed values).
     */
    public static final Attributes blankStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    0, 0, null, defaultFont, emptySkin, emptyBackdrop, null, null);

    /**
     * Uses the 17-argument form, which has no ColorValue slot: the Font follows directly after the
     * twelve ints. The two forms are told apart only by argument count and types, so adding or
     * dropping an argument when editing a style can silently select the other overload.
     */
    public static final Attributes titleStyle =
            new Attributes(25, 3, 3, 3,
                    1, 1, 1, 1,
                    1, 1,
                    0, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null, null, null);

    /**
     * First style with keyed values. In every style in this class the short array and the Object
     * array have the same length and pair by index. Here that gives 58 with Integer 160, 144 with
     * 100, 59 with 160 and 7 with 3. Keep both arrays in step when adding or removing a key.
     */
    public static final Attributes listStyle =
            new Attributes(0, 0, 70, 0,
                    6, 6, 6, 6,
                    6, 6,
                    3, 0, Font.getFont(0, 0, Font.SIZE_SMALL), new SolidFill(new ColorValue(15658734, false)), new BorderPainter(12240857, 3),
                    new short[] { 58, 144, 59, 7 },
                    new Object[] { new Integer(160), new Integer(100), new Integer(160), new Integer(3) });

    /**
     * A blank final, so the static block below must assign it exactly once before class
     * initialization ends.
     */
    public static final Attributes stepperStyle;
    // Styles that are built but not kept in a field
    static {
        // Key/value pairs by index: 155 with "/left.png", 157 with 3, 156 with "/right.png", 158
        // with Attributes.TRUE and 59 with 200. The values mix resource path strings, Integers and
        // a Boolean-like constant, so each key's value type varies.
        stepperStyle = new Attributes(60, 2, 0, 0,
                1, 1, 1, 0,
                1, 1,
                1, 0, null, defaultFont, null, null,
                new short[] { 155, 157, 156, 158, 59 },
                new Object[] { "/left.png", new Integer(3), "/right.png", Attributes.TRUE, new Integer(200) });
    }

    /**
     * The same arguments as titleStyle except that the first four ints are zero.
     */
    public static final Attributes buttonStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    0, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null, null, null);

    public static final Attributes toggleStyle;
    static {
        // The value under key 39 is a FlowLayout object. It is created once here, so that single
        // object is shared by everything that uses toggleStyle.
        toggleStyle = new Attributes(0, 0, 0, 0,
                1, 1, 1, 1,
                1, 1,
                0, 0, null, defaultFont, null, null, new short[] { 39 },
                new Object[] { new FlowLayout() });
    }

    /**
     * The twelfth int and the ColorValue hold the same number, 7126255. Every style here that
     * passes a ColorValue before the Font repeats the twelfth int inside it, so change the two
     * together.
     */
    public static final Attributes focusButtonStyle =
            new Attributes(30, 0, 0, 5,
                    1, 1, 1, 1,
                    1, 1,
                    0, 7126255, new ColorValue(7126255, false), Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 150 }, new Object[] { Attributes.TRUE });

    /**
     * Reuses listStyle's fill and border arguments and its keys 58, 59 and 7 with the same values
     * 160, 160 and 3, but leaves out key 144. The six spacing ints are 2 instead of 6.
     */
    public static final Attributes menuStyle =
            new Attributes(0, 0, 70, 0,
                    2, 2, 2, 2,
                    2, 2,
                    51, 0, Font.getFont(0, 0, Font.SIZE_SMALL), new SolidFill(new ColorValue(15658734, false)), new BorderPainter(12240857, 3),
                    new short[] { 58, 59, 7 },
                    new Object[] { new Integer(160), new Integer(160), new Integer(3) });

    /**
     * All ten leading spacing ints are zero, and it is the only style here that asks for
     * FACE_PROPORTIONAL.
     */
    public static final Attributes highlightStyle =
            new Attributes(0, 0, 0, 0,
                    0, 0, 0, 0,
                    0, 0,
                    2051, 0, new ColorValue(0, false), Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL),
                    new SolidFill(new ColorValue(11456767, false)), null,
                    new short[] { 150 }, new Object[] { Attributes.TRUE });

    static {
        new Attributes(4, 4, 10, 4,
                1, 1, 1, 1,
                1, 1,
                0, 0, null, defaultFont, null, null, null, null);
    }

    /**
     * Key 7 with Integer 3 matches the key 7 entry in listStyle and menuStyle.
     */
    public static final Attributes iconStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    3, 0, null, defaultFont, null, null, new short[] { 7 },
                    new Object[] { new Integer(3) });

    /**
     * The 17-argument form with only the first int set.
     */
    public static final Attributes captionStyle =
            new Attributes(3, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    0, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null, null, null);

    /**
     * Key 144 appears in several styles with different Integers: 100 in listStyle, 30 here, and 20
     * in errorStyle and tabStyle.
     */
    public static final Attributes hintStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    2051, 0, null, defaultFont, null, null,
                    new short[] { 150, 144 },
                    new Object[] { Attributes.FALSE, new Integer(30) });

    /**
     * Same arguments as radioStyle below: four 4s, six 1s, then 3 and 0.
     */
    public static final Attributes tightStyle =
            new Attributes(4, 4, 4, 4,
                    1, 1, 1, 1,
                    1, 1,
                    3, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null, null, null);

    /**
     * The 17-argument form; only the first and third ints differ from the all-zero start.
     */
    public static final Attributes inputStyle =
            new Attributes(20, 0, 2, 0,
                    1, 1, 1, 1,
                    1, 1,
                    0, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null, null, null);

    /**
     * The only ColorValue in this class built with true as its second argument. Its keyed values
     * mix two resource path strings, two Integers and a ColorValue.
     */
    public static final Attributes panelStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    0, 0, null, defaultFont, new SolidFill(new ColorValue(-1, true)), new BorderPainter(13619151, 1),
                    new short[] { 125, 123, 120, 124, 119 },
                    new Object[] { "/j8.png", new Integer(2), new ColorValue(15379494, false), "/j7.png", new Integer(6) });

    /**
     * A blank final assigned in the static block that follows.
     */
    public static final Attributes radioStyle;
    static {
        new Attributes(2, 2, 0, 1,
                3, 3, 3, 3,
                3, 3, 0, 8421504, new ColorValue(8421504, false),
                Font.getFont(0, 0, Font.SIZE_SMALL),
                new RoundRectBackground(12632256, 12, 12), null, null, null);

        // The same argument list as tightStyle, but built as a separate object, so identity checks
        // tell the two apart.
        radioStyle = new Attributes(
                4, 4, 4, 4,
                1, 1, 1, 1,
                1, 1, 3, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null, null, null);
    }

    /**
     * The 17-argument form with a small-size Font and no keyed values.
     */
    public static final Attributes labelStyle =
            new Attributes(5, 2, 2, 2,
                    1, 1, 1, 1,
                    1, 1,
                    0, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null, null, null);

    static {
        new Attributes(0, 0, 0, 1,
                3, 3, 3, 3,
                3, 3, 0, 0, new ColorValue(0, false), Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_SMALL),
                new RoundRectBackground(7500532, 12, 12), null, null, null);
    }

    /**
     * Sets a SolidFill but leaves the second painter slot null, so only the first painter slot
     * carries an object.
     */
    public static final Attributes errorStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    2051, 0, null, defaultFont,
                    new SolidFill(new ColorValue(13421772, false)), null,
                    new short[] { 144 },
                    new Object[] { new Integer(20) });

    /**
     * Seven keys pair with a ColorValue, four Integers and Attributes.FALSE. The first painter
     * slot is null while the second holds a BorderPainter.
     */
    public static final Attributes scoreStyle =
            new Attributes(4, 4, 4, 4,
                    1, 1, 1, 1,
                    1, 1,
                    3, 0, null, defaultFont, null, new BorderPainter(0, 1),
                    new short[] { 18, 24, 19, 20, 25, 21, 23 },
                    new Object[] {
                            new ColorValue(5678591, false),
                            new Integer(2),
                            new Integer(130),
                            new Integer(8),
                            Attributes.FALSE,
                            new Integer(0),
                            new Integer(0)
                    });

    /**
     * Base style named under key 1 by eight later styles: gridStyle, gridRowStyle, narrowStyle,
     * gridWideStyle, gridSpacerStyle, captionPlainStyle, plainCellStyle and fallbackStyle. It must
     * stay declared above all of them.
     */
    public static final Attributes plainStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    2048, 0, Font.getFont(0, 0, Font.SIZE_SMALL),
                    new SolidFill(new ColorValue(15658734, false)), new BorderPainter(12240857, 1),
                    null, null);

    /**
     * Same as plainStyle except the first int is 19 and key 150 is paired with Attributes.FALSE.
     */
    public static final Attributes selectedStyle =
            new Attributes(19, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    2048, 0, Font.getFont(0, 0, Font.SIZE_SMALL),
                    new SolidFill(new ColorValue(15658734, false)), new BorderPainter(12240857, 1),
                    new short[] { 150 },
                    new Object[] { Attributes.FALSE });

    /**
     * Keys 9 and 10 pair with "/f1.png" and "/f2.png"; pulseStyle, carouselStyle and bannerStyle
     * repeat that same pair.
     */
    public static final Attributes animatedStyle =
            new Attributes(79, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    1, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null,
                    new BorderPainter(16737792, 1), new short[] { 9, 10 },
                    new Object[] { "/f1.png", "/f2.png" });

    /**
     * Key 209 is paired with Attributes.FALSE in every style in this class that uses it.
     */
    public static final Attributes linkStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    0, 16711680, new ColorValue(16711680, false), Font.getFont(0, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM), null,
                    null, new short[] { 209 },
                    new Object[] { Attributes.FALSE });

    /**
     * Like neutralStyle below, except its eleventh int is 1 rather than 2048.
     */
    public static final Attributes boldStyle =
            new Attributes(1, 1, 1, 1,
                    1, 1, 1, 1,
                    1, 1,
                    1, 0, Font.getFont(0, 0, Font.SIZE_SMALL), new SolidFill(new ColorValue(15658734, false)), new BorderPainter(12240857, 1),
                    null, null);

    /**
     * Differs from linkStyle only in the font style, which is bold without italic.
     */
    public static final Attributes linkFocusStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    0, 16711680, new ColorValue(16711680, false), Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null,
                    null, new short[] { 209 },
                    new Object[] { Attributes.FALSE });

    /**
     * Its argument list is identical to neutralStyle's. It is still a separate object, and it is
     * the style tooltipStyle names under key 1.
     */
    public static final Attributes disabledStyle =
            new Attributes(1, 1, 1, 1,
                    1, 1, 1, 1,
                    1, 1,
                    2048, 0, Font.getFont(0, 0, Font.SIZE_SMALL),
                    new SolidFill(new ColorValue(15658734, false)), new BorderPainter(12240857, 1),
                    null, null);

    /**
     * Combines plainStyle's fill and border arguments with the image pair under keys 9 and 10 that
     * animatedStyle uses.
     */
    public static final Attributes pulseStyle =
            new Attributes(5, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    2049, 0, Font.getFont(0, 0, Font.SIZE_SMALL),
                    new SolidFill(new ColorValue(15658734, false)), new BorderPainter(12240857, 1),
                    new short[] { 9, 10 },
                    new Object[] { "/f1.png", "/f2.png" });

    /**
     * Uses 513 as its eleventh int; gridRowStyle, gridCellStyle and narrowStyle use the same
     * value.
     */
    public static final Attributes headerStyle =
            new Attributes(20, 1, 5, 1,
                    1, 1, 1, 1,
                    1, 1,
                    513, 0, null, defaultFont, null, null,
                    null, null);

    /**
     * The fifth int is 20 where compactStyle has 10; the other arguments match.
     */
    public static final Attributes footerStyle =
            new Attributes(0, 0, 0, 0,
                    20, 2, 2, 2,
                    2, 2,
                    2048, 0, Font.getFont(0, 0, Font.SIZE_SMALL),
                    new SolidFill(new ColorValue(15658734, false)), new BorderPainter(12240857, 1),
                    null, null);

    /**
     * Referenced as a value by checkboxStyle under key 117, so it must stay declared above that
     * field.
     */
    public static final Attributes tabStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    0, 0, null, defaultFont, null, null,
                    new short[] { 144 },
                    new Object[] { new Integer(20) });

    /**
     * Uses the platform's default Font and a RoundRectBorder in the second painter slot. It is the
     * only named style here with both a ColorValue and key 209 whose font is the default font.
     */
    public static final Attributes warningStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    2049, 16711680, new ColorValue(16711680, false), Font.getDefaultFont(), null,
                    new RoundRectBorder(1321040, 2, 10, 10),
                    new short[] { 209 },
                    new Object[] { Attributes.FALSE });

    /**
     * Referenced under key 1 by compactIconStyle.
     */
    public static final Attributes compactStyle =
            new Attributes(0, 0, 0, 0,
                    10, 2, 2, 2,
                    2, 2,
                    2048, 0, Font.getFont(0, 0, Font.SIZE_SMALL),
                    new SolidFill(new ColorValue(15658734, false)), new BorderPainter(12240857, 1),
                    null, null);

    /**
     * Keys 148, 147 and 149 pair with 10, a ColorValue and 10. mutedFrameStyle repeats these three
     * pairs and also names this style under key 1.
     */
    public static final Attributes dialogStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    1, 0, new ColorValue(0, false), Font.getFont(0, 0, Font.SIZE_SMALL),
                    new SolidFill(new ColorValue(15987699, false)), null,
                    new short[] { 148, 147, 149 },
                    new Object[] { new Integer(10), new ColorValue(16737792, false), new Integer(10) });

    /**
     * Built with exactly the same arguments as mutedStyle, yet the two are distinct objects;
     * keyStyles stores them under different keys.
     */
    public static final Attributes dimStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    2048, 0, Font.getFont(0, 0, Font.SIZE_SMALL),
                    new SolidFill(new ColorValue(15658734, false)), new BorderPainter(12240857, 1),
                    new short[] { 150 },
                    new Object[] { Attributes.FALSE });

    /**
     * Referenced under key 1 by sidebarStyle.
     */
    public static final Attributes neutralStyle =
            new Attributes(1, 1, 1, 1,
                    1, 1, 1, 1,
                    1, 1,
                    2048, 0, Font.getFont(0, 0, Font.SIZE_SMALL),
                    new SolidFill(new ColorValue(15658734, false)), new BorderPainter(12240857, 1),
                    null, null);

    /**
     * Referenced under key 1 by sliderStyle.
     */
    public static final Attributes mutedStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    2048, 0, Font.getFont(0, 0, Font.SIZE_SMALL),
                    new SolidFill(new ColorValue(15658734, false)), new BorderPainter(12240857, 1),
                    new short[] { 150 },
                    new Object[] { Attributes.FALSE });

    /**
     * Differs from linkStyle only in the font style, which is italic without bold.
     */
    public static final Attributes alertLinkStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    0, 16711680, new ColorValue(16711680, false), Font.getFont(0, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), null,
                    null, new short[] { 209 },
                    new Object[] { Attributes.FALSE });

    /**
     * Same as alertLinkStyle but with the platform's default Font.
     */
    public static final Attributes alertStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    0, 16711680, new ColorValue(16711680, false), Font.getDefaultFont(), null,
                    null, new short[] { 209 },
                    new Object[] { Attributes.FALSE });

    /**
     * Has the same arguments as linkFocusStyle, yet it is a separate object under a different
     * keyStyles key.
     */
    public static final Attributes alertBoldStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    0, 16711680, new ColorValue(16711680, false), Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null,
                    null, new short[] { 209 },
                    new Object[] { Attributes.FALSE });

    /**
     * The first style whose keyed value is another style. In every style here, keys 1 and 3 are
     * paired with an Attributes field, so each such field must be initialized earlier in the file.
     */
    public static final Attributes gridStyle =
            new Attributes(5, 1, 1, 1,
                    1, 1, 1, 1, 1, 1,
                    1, 0, new ColorValue(0, false), Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 1 },
                    new Object[] { plainStyle });

    /**
     * Named under key 1 by gridCellStyle and under key 3 by wideStyle, rowStyle and wideRowStyle.
     */
    public static final Attributes gridRowStyle =
            new Attributes(20, 1, 3, 1,
                    1, 1, 1, 1, 1, 1,
                    513, 0, new ColorValue(0, false), Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 1 },
                    new Object[] { plainStyle });

    /**
     * Forms a chain: this style names gridRowStyle, which names plainStyle, so the three must stay
     * declared in that order.
     */
    public static final Attributes gridCellStyle =
            new Attributes(20, 1, 3, 1,
                    1, 1, 1, 1, 1, 1,
                    513, 0, new ColorValue(0, false), Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 1 },
                    new Object[] { gridRowStyle });

    /**
     * Four keys pair by index: 150 with TRUE, 27 with 150, 59 with 200, and 3 with gridRowStyle.
     */
    public static final Attributes wideStyle =
            new Attributes(50, 2, 2, 2,
                    1, 1, 1, 1, 1, 1,
                    10241, 7126255, new ColorValue(7126255, false), Font.getFont(0, 0, Font.SIZE_SMALL), null,
                    new BorderPainter(16737792, 1),
                    new short[] { 150, 27, 59, 3 },
                    new Object[] {
                            Attributes.TRUE,
                            new Integer(150),
                            new Integer(200),
                            gridRowStyle });

    /**
     * The fifth int is 15; the other spacing ints are 1.
     */
    public static final Attributes narrowStyle =
            new Attributes(0, 0, 0, 0,
                    15, 1, 1, 1,
                    1, 1,
                    513, 0, new ColorValue(0, false), Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 1 },
                    new Object[] { plainStyle });

    /**
     * Named under key 1 by chipSelectedStyle, which also repeats this style's key 3 pairing with
     * gridStyle.
     */
    public static final Attributes chipStyle =
            new Attributes(1, 1, 1, 1,
                    1, 1, 1, 1, 1, 1,
                    0, 7126255, new ColorValue(7126255, false), Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 3 },
                    new Object[] { gridStyle });

    /**
     * Named under key 3 by pillStyle.
     */
    public static final Attributes gridWideStyle =
            new Attributes(5, 2, 2, 2,
                    1, 1, 1, 1, 1, 1,
                    1, 0, new ColorValue(0, false), Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 1 },
                    new Object[] { plainStyle });

    /**
     * Named under key 3 by sidebarStyle; its own key 1 points at boldStyle.
     */
    public static final Attributes smallStyle =
            new Attributes(2, 2, 2, 2,
                    1, 1, 1, 1, 1, 1,
                    1, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 1 },
                    new Object[] { boldStyle });

    /**
     * Named under key 1 by tileActiveStyle, tileStyle and wideTileActiveStyle, so it must precede
     * all three.
     */
    public static final Attributes rowStyle =
            new Attributes(20, 20, 1, 1,
                    1, 1, 1, 1,
                    1, 1,
                    10241, 7126255, new ColorValue(7126255, false), Font.getFont(0, 0, Font.SIZE_SMALL),
                    null,
                    new BorderPainter(16737792, 1),
                    new short[] { 3 },
                    new Object[] { gridRowStyle });

    /**
     * Built with the same arguments as wideStyle but as a separate object. wideTileStyle names
     * this one under key 1, while wideTileAltStyle names wideStyle.
     */
    public static final Attributes wideRowStyle =
            new Attributes(50, 2, 2, 2,
                    1, 1, 1, 1, 1, 1,
                    10241, 7126255, new ColorValue(7126255, false), Font.getFont(0, 0, Font.SIZE_SMALL), null,
                    new BorderPainter(16737792, 1),
                    new short[] { 150, 27, 59, 3 },
                    new Object[] {
                            Attributes.TRUE,
                            new Integer(150),
                            new Integer(200),
                            gridRowStyle });

    /**
     * All ten leading spacing ints are zero.
     */
    public static final Attributes gridSpacerStyle =
            new Attributes(0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0,
                    0, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 1 },
                    new Object[] { plainStyle });

    /**
     * Names animatedStyle under key 1 and also repeats animatedStyle's image pair under keys 9 and
     * 10.
     */
    public static final Attributes carouselStyle =
            new Attributes(80, 1, 1, 1,
                    1, 1, 1, 1, 1, 1,
                    1, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 1, 9, 10 },
                    new Object[] {
                            animatedStyle,
                            "/f1.png",
                            "/f2.png" });

    /**
     * Pairs key 150 with FALSE and key 1 with mutedStyle.
     */
    public static final Attributes sliderStyle =
            new Attributes(1, 1, 1, 1,
                    1, 1, 1, 1, 1, 1,
                    0, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 150, 1 },
                    new Object[] {
                            Attributes.FALSE,
                            mutedStyle });

    /**
     * Keys 83, 132 and 1 pair with 10, TRUE and footerStyle. compactIconStyle has the same keys
     * with compactStyle in place of footerStyle.
     */
    public static final Attributes progressStyle =
            new Attributes(1, 1, 1, 1,
                    20, 2, 2, 2, 2, 2,
                    0, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 83, 132, 1 },
                    new Object[] {
                            new Integer(10),
                            Attributes.TRUE,
                            footerStyle });

    /**
     * The 17-argument form with plainStyle under key 1 and no other keyed values.
     */
    public static final Attributes captionPlainStyle = new Attributes(
            0, 0, 0, 0,
            1, 1, 1, 1, 1, 1,
            0, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null, new short[]{1},
            new Object[]{plainStyle});

    static {
        new Attributes(0, 0, 0, 0,
                2, 2, 2, 2, 2, 2,
                2049, 0, new ColorValue(0, false), Font.getDefaultFont(), null,
                new RoundRectBorder(1987926, 1, 10, 10), new short[] { 209, 1 },
                new Object[] { Attributes.FALSE, warningStyle });
    }

    /**
     * The ColorValue under key 16 repeats the BorderPainter's number, 14606046.
     */
    public static final Attributes checkboxStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1, 1, 1,
                    0, 0, new ColorValue(0, false), Font.getFont(0, 0, Font.SIZE_SMALL), new SolidFill(new ColorValue(15987699, false)), new BorderPainter(14606046, 1),
                    new short[] { 16, 117 },
                    new Object[] { new ColorValue(14606046, false), tabStyle });

    /**
     * Names headerStyle under key 3.
     */
    public static final Attributes headerCellStyle =
            new Attributes(20, 3, 3, 3,
                    1, 1, 1, 1, 1, 1,
                    0, 0, null, defaultFont, null, null,
                    new short[] { 3 },
                    new Object[] { headerStyle });

    /**
     * Repeats the 7126255 pairing between the twelfth int and the ColorValue, and names
     * narrowStyle under key 3.
     */
    public static final Attributes narrowCellStyle =
            new Attributes(3, 3, 3, 3,
                    15, 1, 1, 1, 1, 1,
                    1, 7126255, new ColorValue(7126255, false), Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 3 },
                    new Object[] { narrowStyle });

    /**
     * Pairs key 150 with FALSE and key 1 with selectedStyle.
     */
    public static final Attributes tagStyle =
            new Attributes(20, 1, 1, 1,
                    1, 1, 1, 1, 1, 1, 0, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[]{150, 1}, new Object[]{
                    Attributes.FALSE, selectedStyle});

    /**
     * Repeats the image pair under keys 9 and 10 and names pulseStyle under key 1.
     */
    public static final Attributes bannerStyle =
            new Attributes(6, 1, 1, 1,
                    1, 1, 1, 1, 1, 1, 2049, 0, Font.getFont(0, 0, Font.SIZE_SMALL),
                    null, null, new short[] { 9, 10, 1 },
                    new Object[] {
                            "/f1.png",
                            "/f2.png",
                            pulseStyle });

    /**
     * Five keys: 83 with 3, 150 with FALSE, 132 with TRUE, 3 with smallStyle and 1 with
     * neutralStyle.
     */
    public static final Attributes sidebarStyle =
            new Attributes(2, 2, 2, 2,
                    1, 1, 1, 1, 1, 1, 0, 0, Font.getFont(0, 0, Font.SIZE_SMALL),
                    null, null, new short[]{83, 150, 132, 3, 1}, new Object[]{
                    new Integer(3), Attributes.FALSE,
                    Attributes.TRUE, smallStyle,
                    neutralStyle});

    /**
     * Pairs key 3 with gridStyle and key 1 with chipStyle.
     */
    public static final Attributes chipSelectedStyle = new Attributes(
            1, 1, 1, 1,
            1, 1, 1, 1, 1, 1,
            0, 7126255, new ColorValue(7126255, false),
            Font.getFont(0, 0, Font.SIZE_SMALL), null, null, new short[]{3, 1}, new Object[]{
            gridStyle, chipStyle});

    static {
        new Attributes(0, 0, 0, 0,
                1, 1, 1, 1, 1, 1,
                0, 0, new ColorValue(0, false), Font.getFont(0, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM), null, null,
                new short[] { 209, 1 },
                new Object[] { Attributes.FALSE, linkStyle });
    }

    /**
     * Key 1 with rowStyle and key 3 with gridCellStyle lead, through those styles, to gridRowStyle
     * and then plainStyle.
     */
    public static final Attributes tileActiveStyle =
            new Attributes(20, 20, 1, 1,
                    1, 1, 1, 1,
                    1, 1,
                    10241, 7126255, new ColorValue(7126255, false), Font.getFont(0, 0, Font.SIZE_SMALL),
                    null,
                    new BorderPainter(0, 1),
                    new short[] { 83, 150, 132, 1, 3 },
                    new Object[] {
                            new Integer(3),
                            Attributes.TRUE,
                            Attributes.FALSE,
                            rowStyle,
                            gridCellStyle
                    });

    /**
     * Names disabledStyle under key 1.
     */
    public static final Attributes tooltipStyle =
            new Attributes(2, 2, 2, 2,
                    1, 1, 1, 1, 1, 1,
                    0, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 1 },
                    new Object[] { disabledStyle });

    static {
        new Attributes(0, 0, 0, 0,
                1, 1, 1, 1, 1, 1,
                0, 0, new ColorValue(0, false), Font.getFont(0, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), null, null,
                new short[] { 209, 1 },
                new Object[] { Attributes.FALSE, alertLinkStyle });

        new Attributes(0, 0, 0, 0,
                1, 1, 1, 1, 1, 1,
                0, 0, new ColorValue(0, false), Font.getDefaultFont(), null, null,
                new short[] { 209, 1 },
                new Object[] { Attributes.FALSE, alertStyle });
    }

    /**
     * Identical to tileActiveStyle except that key 150 is paired with FALSE instead of TRUE.
     */
    public static final Attributes tileStyle =
            new Attributes(20, 20, 1, 1,
                    1, 1, 1, 1, 1, 1,
                    10241, 7126255, new ColorValue(7126255, false), Font.getFont(0, 0, Font.SIZE_SMALL),
                    null,
                    new BorderPainter(0, 1),
                    new short[] { 83, 150, 132, 1, 3 },
                    new Object[] {
                            new Integer(3),
                            Attributes.FALSE,
                            Attributes.FALSE,
                            rowStyle,
                            gridCellStyle
                    });

    /**
     * Has the same arguments as captionPlainStyle but is a separate object.
     */
    public static final Attributes plainCellStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1, 1, 1,
                    0, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 1 },
                    new Object[] { plainStyle });

    static {
        new Attributes(0, 0, 0, 0,
                1, 1, 1, 1, 1, 1,
                0, 0, new ColorValue(0, false), Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null, null,
                new short[] { 209, 1 },
                new Object[] { Attributes.FALSE, alertBoldStyle });
    }

    /**
     * Mirrors progressStyle except for the fifth int (10 here) and compactStyle under key 1.
     */
    public static final Attributes compactIconStyle =
            new Attributes(1, 1, 1, 1,
                    10, 2, 2, 2, 2, 2, 0, 0,
                    Font.getFont(0, 0, Font.SIZE_SMALL),
                    null, null, new short[] { 83, 132, 1 },
                    new Object[] {
                            new Integer(10),
                            Attributes.TRUE,
                            compactStyle });

    /**
     * Carries dialogStyle's three keyed pairs itself and names dialogStyle under key 1.
     */
    public static final Attributes mutedFrameStyle =
            new Attributes(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 9868950,
                    new ColorValue(9868950, false), Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                    new short[] { 1, 148, 147, 149 },
                    new Object[] {
                            dialogStyle,
                            new Integer(10),
                            new ColorValue(16737792, false),
                            new Integer(10)
                    });

    /**
     * Eight keys pair by index. For example, 28 is paired with 80, 1 with wideRowStyle and 3 with
     * gridCellStyle.
     */
    public static final Attributes wideTileStyle =
            new Attributes(50, 2, 2, 2,
                    1, 1, 1, 1, 1, 1,
                    10241, 7126255, new ColorValue(7126255, false),
                    Font.getFont(0, 0, Font.SIZE_SMALL),
                    null, new BorderPainter(0, 1),
                    new short[]{ 83, 150, 27, 28, 59, 1, 132, 3 }, new Object[]{
                    new Integer(3),
                    Attributes.TRUE,
                    new Integer(150),
                    new Integer(80),
                    new Integer(200),
                    wideRowStyle,
                    Attributes.FALSE,
                    gridCellStyle});

    /**
     * Differs from wideTileStyle only in key 28 (30 instead of 80) and key 1 (wideStyle instead of
     * wideRowStyle).
     */
    public static final Attributes wideTileAltStyle =
            new Attributes(50, 2, 2, 2,
                    1, 1, 1, 1, 1, 1,
                    10241, 7126255, new ColorValue(7126255, false),
                    Font.getFont(0, 0, Font.SIZE_SMALL),
                    null, new BorderPainter(0, 1),
                    new short[]{ 83, 150, 27, 28, 59, 1, 132, 3 }, new Object[]{
                    new Integer(3),
                    Attributes.TRUE,
                    new Integer(150),
                    new Integer(30),
                    new Integer(200),
                    wideStyle,
                    Attributes.FALSE,
                    gridCellStyle});

    static {
        new Attributes(1, 1, 1, 1,
                1, 1, 1, 1, 1, 1,
                0, 0, Font.getFont(0, 0, Font.SIZE_SMALL), null, null,
                new short[] { 150, 1 },
                new Object[] { Attributes.FALSE, dimStyle });

        new Attributes(0, 0, 0, 0,
                1, 1, 1, 1, 1, 1,
                0, 255, new ColorValue(255, false), Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null, null,
                new short[] { 209, 1 },
                new Object[] { Attributes.FALSE, linkFocusStyle });
    }

    /**
     * Names gridWideStyle under key 3.
     */
    public static final Attributes pillStyle = new Attributes(
            2, 2, 2, 2,
            1, 1, 1, 1,
            1, 1,
            0, 0, Font.getFont(0, 0, Font.SIZE_SMALL),
            null, null, new short[] { 3 },
            new Object[] { gridWideStyle });

    /**
     * Has six keys, with key 28 paired with 50, and it drops keys 27 and 59.
     */
    public static final Attributes wideTileActiveStyle =
            new Attributes(20, 20, 1, 1,
                    1, 1, 1, 1, 1, 1,
                    10241, 7126255, new ColorValue(7126255, false), Font.getFont(0, 0, Font.SIZE_SMALL),
                    null,
                    new BorderPainter(0, 1),
                    new short[] { 83, 150, 28, 132, 1, 3 },
                    new Object[] {
                            new Integer(3),
                            Attributes.TRUE,
                            new Integer(50),
                            Attributes.FALSE,
                            rowStyle,
                            gridCellStyle
                    });

    /**
     * Names plainStyle under key 1; it is not entered in keyStyles.
     */
    public static final Attributes fallbackStyle =
            new Attributes(0, 0, 0, 0,
                    1, 1, 1, 1,
                    1, 1,
                    1, 0, new ColorValue(0, false),
                    Font.getFont(0, 0, Font.SIZE_SMALL),
                    null, null,
                    new short[]{1},
                    new Object[]{plainStyle});

    // Styles looked up by a one-character key
    public static final Hashtable keyStyles;

    static {
        // Fills thirty entries, under the keys "0" to "9" and "A" to "T". Keys are case-sensitive
        // strings, so get("a") or any other unlisted key returns null. Hashtable.put throws
        // NullPointerException on a null value, which would make class initialization fail, so
        // this block must stay below every field it reads. As an example, get("5") returns
        // mutedStyle and get("R") returns dimStyle: same arguments, different objects.
        keyStyles = new Hashtable(82);
        keyStyles.put("0", Theme.plainStyle);
        keyStyles.put("1", Theme.gridRowStyle);
        keyStyles.put("2", Theme.gridStyle);
        keyStyles.put("3", Theme.boldStyle);
        keyStyles.put("4", Theme.animatedStyle);
        keyStyles.put("5", Theme.mutedStyle);
        keyStyles.put("6", Theme.footerStyle);
        keyStyles.put("7", Theme.warningStyle);
        keyStyles.put("8", Theme.tabStyle);
        keyStyles.put("9", Theme.headerStyle);
        keyStyles.put("A", Theme.narrowStyle);
        keyStyles.put("B", Theme.selectedStyle);
        keyStyles.put("C", Theme.pulseStyle);
        keyStyles.put("D", Theme.smallStyle);
        keyStyles.put("E", Theme.neutralStyle);
        keyStyles.put("F", Theme.chipStyle);
        keyStyles.put("G", Theme.linkStyle);
        keyStyles.put("H", Theme.rowStyle);
        keyStyles.put("I", Theme.gridCellStyle);
        keyStyles.put("J", Theme.disabledStyle);
        keyStyles.put("K", Theme.alertLinkStyle);
        keyStyles.put("L", Theme.alertStyle);
        keyStyles.put("M", Theme.alertBoldStyle);
        keyStyles.put("N", Theme.compactStyle);
        keyStyles.put("O", Theme.dialogStyle);
        // "P" and "Q" map to wideRowStyle and wideStyle, two separate objects built from identical
        // arguments.
        keyStyles.put("P", Theme.wideRowStyle);
        keyStyles.put("Q", Theme.wideStyle);
        keyStyles.put("R", Theme.dimStyle);
        keyStyles.put("S", Theme.linkFocusStyle);
        keyStyles.put("T", Theme.gridWideStyle);
    }

    /**
     * A MIDP Command labelled "OK" of type Command.OK with priority 2. A lower priority number
     * ranks as more important, so this sorts ahead of cancelCommand.
     */
    public static final Command okCommand = new Command("OK", Command.OK, 2);

    /**
     * A Command of type Command.CANCEL with priority 3.
     */
    public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 3);

    /**
     * Null until assigned; this class never sets it.
     */
    public static Screen currentScreen;

    /**
     * Null until assigned; this class never sets it.
     */
    public static AnimationThread currentCanvas;

    /**
     * Null until assigned; this class never sets it.
     */
    public static Display display;

    /**
     * Returns the cached Image for name when one exists, whatever the cache flag says. Otherwise
     * it loads the resource and stores it only when cache is true. Trace: loadImage("/f1.png",
     * true) finds no table, loads, creates the table, stores and returns the image. A later
     * loadImage("/f1.png", false) returns that same object without reloading. With cache false and
     * no earlier entry, each call loads a new Image.
     */
    public static Image loadImage(String name, boolean cache) throws IOException {
        // The table is read even when cache is false, so an earlier cached load still satisfies
        // the call.
        if (imageCache != null) {
            Image i = (Image) imageCache.get(name);
            if (i != null) return i;
        }
        // Image.createImage(String) loads a resource by name and throws IOException when it
        // cannot. The exception leaves this method before anything is cached.
        Image i = Image.createImage(name);
        if (cache) {
            // Creates the table only on the first cached load, so callers that never cache never
            // allocate it.
            if (imageCache == null) {
                imageCache = new Hashtable();
            }
            // The name was not found above, so this adds a new entry rather than replacing one.
            imageCache.put(name, i);
        }
        return i;
    }

    /**
     * Empties the table but keeps it, so the next cached load reuses it; it does nothing when the
     * table was never created. After clearing, loadImage reloads each resource on its next call.
     */
    public static void clearImageCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
    }
}

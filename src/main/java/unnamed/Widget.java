package unnamed;

/**
 * A style's background: paints a rectangle behind an item (Attributes.background).
 */
public abstract class Widget extends Painter {
}

/*
 * Plain data holder with four public fields describing one shareable item; it has no methods.
 */
package unnamed;

/**
 * Content offered for sharing by SMS: extension is the item's name (used verbatim when code is
 * 1, otherwise put into the sharing sentence); when label is set, mimeType holds the link shown
 * after "URL:".
 */
public final class MediaType {
    public String extension;
    public int code;
    public String label;
    public String mimeType;
}

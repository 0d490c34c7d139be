package unnamed;

import java.util.Date;

/**
 * Bare minimum that every type of database entry requires.
 *
 */
public abstract class BaseEntry {
	/**
	 * <i>int</i><br>
	 * Defines the kind of entry referenced by this object.
	 */
	public int kind;
	/**
	 * <i>String (plain text)</i><br>
	 * The label of the database item.
	 */
	public String label;
	/**
	 * <i>String</i><br>
	 * A link associated with the entry.
	 */
	public String link;
	/**
	 * <i>Timestamp</i><br>
	 * A date stamp of this entry.
	 */
	public Date created;
	// Data kept in this entry
	/**
	 * <i>String<i>
	 * Holds the text set during <code>setText</code>.
	 */
	public String text;
	
	/**
	 * Sets the text of the entry, removing a leading CDATA wrapper.
	 * 
	 * @param t The text content.
	 */
	public final void setText(final String t) {
		text=t;
		// Null and empty text are stored as given.
		if(text==null || text.equals("")) {
			return;
		}
		// Remove the CDATA section from the text of the Entry.
		if(text.startsWith("<![CDATA[")) {
			// Drops the first 9 and last 3 characters without checking the end, e.g.
			// "<![CDATA[hi]]>" gives "hi"; shorter than 12 characters throws.
			text=text.substring("<![CDATA[".length(),text.length() -
					"]]>".length());
		}
	}
}

/*
 * A BaseEntry whose kind field is set to 1 on construction.
 */
package unnamed;

public final class TypedItem extends BaseEntry {

	public TypedItem() {

              kind = 1;

        }

}

/*
 * Holds a message being composed and its recipients, kept as comma-separated entry strings.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class Draft {
   public String text;
   public String name;
   public String code;
   public boolean loaded = false;
   public Vector entries = new Vector();

   public final int entryCount() {
      return this.entries == null?0:this.entries.size();
   }

   public final void addEntries(Vector newEntries) {
      // When the draft is empty it adopts the caller's Vector itself rather than copying it, so
      // later changes to either one show in both.
      if(this.entries.size() > 0){
         for(int i = 0; i < newEntries.size(); ++i) {
            this.entries.addElement(newEntries.elementAt(i));
         }
      } else {
         this.entries = newEntries;
      }

   }

   public final Vector getValues() {
      Vector result = new Vector();
      Enumeration src = this.entries.elements();

      while(src.hasMoreElements()) {
         String value = src.nextElement().toString();
         String[] names = StringUtils.split(value, ",");
         // Takes the third comma part of each entry, so "S,N,A" gives "A"; an entry with fewer
         // than three parts throws.
         String name = names[2];
         result.addElement(name);
      }

      return result;
   }
}

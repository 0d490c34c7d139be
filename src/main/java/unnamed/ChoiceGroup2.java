/*
 * Keeps a list of CheckBoxItem rows inside an ItemGroup and turns key presses into selections,
 * either one checked row at a time or any number of rows toggled independently. Construction maps
 * the choice type onto the multiSelect and autoCommand flags, then appends every prepared row
 * through appendItem. handleKey lets the group handle a key first and only then reads FIRE or a
 * digit key as a selection. Single-select changes go through setSelected, which moves the check
 * mark and then either redraws the row or records it for a later update.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ChoiceGroup2 extends ItemGroup {

   public static final int EXCLUSIVE = 1;
   public static final int MULTIPLE = 2;
   public static final int POPUP = 3;
   private Command selectCommand;
   /**
    * Row that holds the check mark in single-select mode; setSelected unchecks this row before
    * checking the new one, and skips that step only when the value is -1.
    */
   private int selectedIndex;
   private boolean multiSelect;
   /**
    * Set only for POPUP; it makes every selection add a select command to the enclosing screen.
    */
   private boolean autoCommand;
   private int choiceType;


   public ChoiceGroup2(String label, int type) {
      // Starts with no rows, no images and no scheme; auto is passed as false, so POPUP is
      // rejected on this path and only EXCLUSIVE or MULTIPLE succeed.
      this(label, type, new String[0], null, null, false);
   }

   private ChoiceGroup2(String label, int choiceType, String[] choices, Image[] images, Attributes scheme, boolean auto) {
      this(label, choiceType, createItems(choices, images, choiceType, scheme), scheme, auto);
   }

   private ChoiceGroup2(String label, int choiceType, CheckBoxItem[] items, Attributes scheme, boolean auto) {
      super(label, false, scheme, -1);
      switch(choiceType) {
      case EXCLUSIVE:
         break;
      case MULTIPLE:
         this.multiSelect = true;
         break;
      case POPUP:
         // POPUP is valid only together with auto, which also marks the group for a pending
         // update.
         if(!auto) {
            throw new IllegalArgumentException();
         }

         this.autoCommand = true;
         this.pendingUpdate = true;
         break;
      default:
         throw new IllegalArgumentException();
      }

      this.choiceType = choiceType;
      for(int i = 0; i < items.length; ++i) {
         this.appendItem(items[i]);
      }

   }

   private static CheckBoxItem[] createItems(String[] labels, Image[] images, int type, Attributes scheme) {
      // Images are optional, but when an array is given it must hold exactly one entry per label;
      // each row takes the image at its own index, or null when there is no array.
      if(images != null && images.length != labels.length) {
         throw new IllegalArgumentException();
      } else {
         CheckBoxItem[] items = new CheckBoxItem[labels.length];

         for(int i = 0; i < labels.length; ++i) {
            Image image = null;
            if(images != null) {
               image = images[i];
            }

            items[i] = new CheckBoxItem(labels[i], image, type, scheme);
         }

         return items;
      }
   }

   public final int appendItem(CheckBoxItem item) {
      return this.addItem(item, null);
   }

   private int addItem(CheckBoxItem item, Attributes scheme) {
      this.append(item);

      if (scheme != null) {
         item.applyStyle(scheme);
      }


      // Returns the new row's index, which is the last one after append; appendItem passes a null
      // scheme, so the style step is skipped on that path.
      return this.items.count - 1;
   }

   public final boolean isSelected(int index) {
      CheckBoxItem item = (CheckBoxItem)this.items.getItem(index);
      return item.checked;
   }

   private void setSelected(int index, boolean selected) {
      // In multi-select mode each row is checked or unchecked on its own, and selectedIndex is
      // left untouched.
      if (multiSelect){
         CheckBoxItem item = (CheckBoxItem)this.items.getItem(index);
         item.setChecked(selected);
      } else {
         // Single-select mode can only move the selection: a request to clear it is ignored, so a
         // row stays checked once one has been chosen.
         if(!selected) {
            return;
         }

         if(this.selectedIndex != -1) {
            CheckBoxItem item = (CheckBoxItem)this.items.getItem(this.selectedIndex);
            item.setChecked(false);
         }

         CheckBoxItem item = (CheckBoxItem)this.items.getItem(index);
         item.setChecked(true);
         this.selectedIndex = index;

         // While the group is shown, the row is redrawn at once if needsLayout is set; otherwise
         // its index is stored in pendingIndex for a later update.
         if(shown){
            if(needsLayout){
               updateItem(index, item, 0);
            } else {
               pendingUpdate = true;
               pendingIndex = index;
            }
         }
      }

      if(this.needsLayout) {
         this.needsLayout = false;
         invalidate();
      }

   }

   public final boolean handleKey(int keyCode, int gameAction) {
      if(this.items.count == 0) {
         return super.handleKey(keyCode, gameAction);
      } else {
         // The group gets the key first; only keys it leaves unhandled are read as selections.
         boolean handled = super.handleKey(keyCode, gameAction);
         if(!handled) {
            // KEY_NUM5 is excluded even when it maps to FIRE, so it falls through to the digit
            // branch: pressing 5 selects row index 4, not the focused row.
            if(gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && this.focusedIndex != -1) {
               if(this.multiSelect) {
                  CheckBoxItem item = (CheckBoxItem)this.focusedItem;
                  // FIRE in multi-select mode flips the focused row, so a second press unchecks
                  // it.
                  item.toggle();
               } else {
                  this.setSelected(this.focusedIndex, true);
               }

               if(this.choiceType != POPUP && this.findScreen() instanceof ItemForm) {
                  this.refreshForm();
               }
               Screen screen;

               if(this.autoCommand) {
                  screen = this.findScreen();
                  if(screen != null) {
                     // Uses the group's own select command when one is set, otherwise the shared
                     // SelectCommandScreen.selectCommand.
                     Command addCmd = this.selectCommand != null?this.selectCommand:SelectCommandScreen.selectCommand;
                     screen.addCommand(addCmd);
                  }
               }
               handled = true;
            } else if(keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
               // Digits map to rows from zero: KEY_NUM1 gives 0 and KEY_NUM9 gives 8. A digit past
               // the last row leaves the key unhandled, and in multi-select mode this path only
               // checks a row, never unchecks it.
               int index = keyCode - Canvas.KEY_NUM1;
               if(index < this.items.count) {
                  this.setSelected(index, true);
                  if(this.choiceType != POPUP && this.findScreen() instanceof ItemForm) {
                     this.refreshForm();
                  }

                  if(this.autoCommand) {
                     Screen screen = this.findScreen();
                     if(screen != null) {
                        Command command = this.selectCommand != null?this.selectCommand:SelectCommandScreen.selectCommand;
                        screen.addCommand(command);
                     }
                  }
                  handled = true;
               }
            }
         }

         return handled;
      }
   }

   public final void showIn(Attributes scheme, boolean top) {
      super.showIn(scheme, top);
   }
}

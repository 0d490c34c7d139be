/*
 * A text entry item drawn inside a custom canvas. It shows its value as scrolling text, edits
 * digits in place when the constraints are NUMERIC without DECIMAL, and otherwise hands editing to
 * a native TextBox built on first need. For PASSWORD constraints the real value lives in
 * maskedText, while the displayed text holds one star per character. isSpecial toggles a blinking
 * cursor that paintContent draws after the text, and commandAction copies the TextBox result back
 * and returns to the saved screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class InputField extends ScrollingText implements CommandListener {
	private TextBox textBox;
	public String title;
	private int constraints;
	private int maxLength;
	private boolean numericOnly;
	/**
	 * Real value of a masked field; super.text then holds only stars of the same length.
	 */
	private String maskedText;
	
	/**
	 * Clock time of the last cursor toggle, compared with the current time in isSpecial.
	 */
	private long lastBlinkTime;
	public boolean blinkEnabled = true;
	public boolean cursorVisible;
	public char cursorChar = '|';
	/**
	 * Natural content width recorded by layout, used as the cursor's offset after the text.
	 */
	private int cursorWidth;
	/**
	 * Content height before padding to minHeight; the cursor is drawn on its last font line.
	 */
	private int contentHeight;
	
	public boolean uneditable;
	private boolean masked;

	static {
		new Command("Clear", Command.ITEM, 2);
	}
	
	public InputField(String name, String value, int maxLength, int constraints) {
		this(name, value, maxLength, constraints, null);
	}

	public InputField(String name, String value, int maxLength, int constraints, Attributes styleAttributes) {
		super(name, value, 3, styleAttributes);
		this.constraints = constraints;
		this.maxLength = maxLength;
		if (name != null) {
			this.title = name;
		} else {
			this.title = "Input";
		}
		if ((constraints & TextField.PASSWORD) == TextField.PASSWORD) {
			// masked must be set before setValue so the initial value is stored and then starred.
			this.masked = true;
			this.setValue(value);
		}
		// Only pure NUMERIC input is edited in place; NUMERIC|DECIMAL still goes through the
		// TextBox.
		if ((constraints & TextField.CONSTRAINT_MASK) == TextField.NUMERIC &&
		    (constraints & TextField.DECIMAL) != TextField.DECIMAL) {
			this.numericOnly = true;
		}
		// Sets uneditable from the UNEDITABLE flag; textBox is still null at this point, so no
		// TextBox is touched.
		applyConstraints(constraints);
	}

	private void createTextBox() {
		// The TextBox starts from the real value, never the stars, and offers Cancel only when the
		// field is editable.
		String value = (this.masked ? this.maskedText : super.text);
		this.textBox = new TextBox(this.title, value, this.maxLength, this.constraints);
		this.textBox.addCommand(Theme.okCommand);
		if (!this.uneditable) {
			this.textBox.addCommand(Theme.cancelCommand);
		}
		this.textBox.setCommandListener(this);
	}

	public final String getValue() {
		if (this.masked) {
			return (this.maskedText == null ? "" : this.maskedText);
		} else {
			return (super.text == null ? "" : super.text);
		}
	}

	/**
	 * The TextBox, if present, gets the real value first; for a masked field the value is then
	 * replaced by stars before reaching the displayed text, so "abc" stores maskedText "abc" and
	 * shows "***". A null value stays null.
	 */
	public final void setValue(String value) {
		if (this.textBox != null) {
			this.textBox.setString(value == null ? "" : value);
		}
		if (this.masked) {
			this.maskedText = value;
			if (value != null) {
				int len = value.length();
				StringBuffer buffer = new StringBuffer(len);
				for (int i = 0; i < len; i++) {
					buffer.append('*');
				}
				value = buffer.toString();
			}
		}
		super.setText(value);
	}

	/**
	 *  Retrieves the content-length in characters
	 * @return length of the value, 0 when the value is null
	 */
	private int getTextLength() {
		return (super.text == null ? 0 : super.text.length());
	}
	
	private void applyConstraints(int constraints) {
		this.constraints = constraints;
		this.uneditable = ((constraints & TextField.UNEDITABLE) == TextField.UNEDITABLE);
		if (this.textBox != null) {
			this.textBox.setConstraints(constraints);
		}
	}

	/**
	 * Creates the TextBox if needed so the requested input mode applies to later editing.
	 */
	public final void setInputMode(String mode) {
		if (this.textBox == null) {
			createTextBox();
		}
		this.textBox.setInitialInputMode(mode);
	}

	/**
	 * The cursor is drawn only for styled, editable fields and only while cursorVisible is on.
	 */
	public final void paintContent(int topX, int topY, int leftX, int rightX, Graphics g) {
		if (this.styleApplied && !this.uneditable) {
			super.paintContent(topX, topY, leftX, rightX, g);
			if (this.cursorVisible && this.styleApplied) {
				if (this.text == null) { 
					g.setFont(this.font);
					g.setColor(this.color);
				}
				// Moves the cursor down to the last line of content; for example, content 30 high
				// with a 15-pixel font puts it 15 below topY.
				if (this.contentHeight > 0) {
					topY += this.contentHeight - this.font.getHeight();
				}
				if (this.centered) {
					// Centered text: the cursor goes half the text width right of the middle, plus
					// a 2-pixel gap.
					topX = leftX + ((rightX - leftX) / 2) + (this.cursorWidth / 2) + 2;
					g.drawChar(this.cursorChar, topX, topY, Graphics.TOP | Graphics.LEFT);
				} else if (this.rightAligned) {
					g.drawChar(this.cursorChar, rightX, topY, Graphics.TOP | Graphics.RIGHT);
				} else {
					// Left-aligned text: the cursor sits 2 pixels after the text's width.
					topX += this.cursorWidth + 2;
					g.drawChar(this.cursorChar, topX, topY, Graphics.TOP | Graphics.LEFT);
				}
			}
		} else {
			super.paintContent(topX, topY, leftX, rightX, g);
		}
	}

	/**
	 * Records the natural size before widening it to minWidth and minHeight, so the cursor follows
	 * the text rather than the padded box. A height that is at least minHeight but under one font
	 * line is raised to that line and counted as content height.
	 */
	public final void layout(int width, int height) {
		super.layout(width, height);
		if (super.font == null) {
			super.font = Font.getDefaultFont();
		}
		this.cursorWidth = super.x;
		this.contentHeight = super.y;
		if (super.x < this.minWidth) {
			super.x = this.minWidth;
		}
		if (super.y < this.minHeight) {
			super.y = this.minHeight;
		} else if (super.y < super.font.getHeight()) {
			super.y = super.font.getHeight();
			this.contentHeight = super.y;
		}
	}

	public final void applyStyle(Attributes parentStyle) {
		super.applyStyle(parentStyle);
		Integer value = parentStyle.getInt(27);
		if (value != null) {
			this.minWidth = value.intValue();
		}
		value = parentStyle.getInt(28);
		if (value != null) {
			minHeight = value.intValue();
		}
	}
	
	/**
	 * Returns true at most once per 500 ms, flipping cursorVisible each time, so the caller can
	 * repaint. With blinking disabled or an uneditable field it always returns false.
	 */
	public final boolean isSpecial() {
		if (!this.styleApplied) {
			return false;
		}
		long cur = System.currentTimeMillis();
		if (this.blinkEnabled && !this.uneditable) {
			if (cur - this.lastBlinkTime > 500L) {
				this.lastBlinkTime = cur;
				this.cursorVisible = !this.cursorVisible;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false so the container can use the key for arrows (unless they came from digit keys
	 * 2, 4, 6 or 8) and for soft keys. FIRE with a command and listener fires that command before
	 * any editing. In a non-numeric field FIRE opens the TextBox only when no command is set.
	 */
	public final boolean handleKey(int keyCode, int gameAction) {
		// -6 and -7 are the soft keys
		if ((gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) ||
		    (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) ||
		    (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) ||
		    (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) ||
		    keyCode == -6 || keyCode == -7)
		{
			return false;
		} else if (gameAction == Canvas.FIRE &&
		          (keyCode != Canvas.KEY_NUM5) &&
		            this.command != null &&
		            this.listener != null)
		{
			this.listener.onCommand(this.command, this);
			return true;
		}
		
		String oldValue = (this.masked ? this.maskedText : super.text);
		// Digits append while under maxLength, and at the limit the key is still consumed. For
		// example, with maxLength 4 and "123", key 5 gives "1235" and any further digit is
		// swallowed.
		if (this.numericOnly) {
			int oldLength = (super.text == null ? 0 : super.text.length());
			if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
				if (oldLength < this.maxLength) {
					int digit = keyCode - Canvas.KEY_NUM0;
					setValue(
							new StringBuffer().append(oldValue == null ? "" : oldValue).append(digit).toString());
					// Inside an ItemForm, startEditing follows every in-place change.
					Object parent = findScreen();
					if (parent instanceof ItemForm) {
						startEditing();
					}
					return true;
				} else {
					return true;
				}
			} else if (oldLength > 0 &&
					   (keyCode == -8 || gameAction == Canvas.LEFT)) 
			{
				// -8 is the clear key
				setValue(oldValue.substring(0, oldLength - 1));
				// Deletion comes from the clear key or from LEFT, which reaches this point only
				// via key 4 because other LEFT presses returned false earlier.
				Object parent = findScreen();
				if (parent instanceof ItemForm) {
					startEditing();
				}
				
				return true;
			} else {
				return false;
			}
		} else if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) ||
				   keyCode == -8 ||
				   gameAction == Canvas.FIRE)
		{
			// Digits, the clear key and FIRE all open the native editor.
			showTextBox();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Saves the screen to return to: Theme.currentScreen if set, otherwise the already saved
	 * screen, otherwise findScreen().
	 */
	private void showTextBox() {
		if (this.textBox == null) {
			createTextBox();
		}
		if (Theme.currentScreen != null) {
			this.screen = Theme.currentScreen;
		} else if (this.screen == null) {
			this.screen = findScreen();
		}
		Theme.display.setCurrent(this.textBox);
	}
	
	/**
	 * Cancel resets the TextBox to the stored value. OK on an editable field stores the TextBox
	 * text, while an uneditable field keeps its value. Either way the saved screen is shown again.
	 */
	public final void commandAction(Command cmd, Displayable screen) {
		if (cmd == Theme.cancelCommand) {
			this.textBox.setString(this.masked ? this.maskedText : super.text);
		} else if (!this.uneditable) {
			setValue(this.textBox.getString());
			getTextLength();
			if (this.screen instanceof ItemForm) {
				startEditing();
			}
		}

		Theme.display.setCurrent(this.screen);
	}

	public final Attributes onEdit(Attributes focusStyle, int direction) {
		return super.onEdit(focusStyle, direction);
	}
	

}

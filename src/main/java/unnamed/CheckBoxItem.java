package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An IconTextItem with either a checkbox or a radio button to its left.
 *
 * @see IconTextItem
 */
public class CheckBoxItem extends IconTextItem {
	/**
	 * Shared by every instance; each image is drawn once, the first time any item needs it, and
	 * reused after that.
	 */
	private static Image radioSelectedImage,radioImage,
	checkSelectedImage, checkImage;
	
	/**
	 * True if this item is using a check style.  False if this item is
	 * using a radio style.
	 */
	private boolean squareStyle;
	// Image to display when this item is checked.
	private Image on;
	// Image to display when this item is not checked.
	private Image off;
	/**
	 * boolean true if this item is checked or "on"
	 */
	public boolean checked;
	// Image this object is currently displaying, either on or off.
	private Image src;
	/**
	 * The screen-space used by the image graphic.
	 */
	private int imageSpace;
	/**
	 * Extra height added above the text when the image is taller than it.
	 */
	private int contentYOffset;
	/**
	 * Y-axis offset used to align the graphic.
	 */
	private int imageYOffset;
	/**
	 * True if this item has an image.
	 */
	public boolean usesImage;
	/**
	 * Store the original <code>type</code> parameter from the constructor.
	 */
	private int itemType;
	/**
	 * Color used for drawing the outline of the checkbox or edge of the radio
	 * button.
	 */
	private int foregroundColor;
	/**
	 * True if the style sets "none" as the unchecked image.  (Only the checked
	 * image is then measured.)
	 */
	private boolean noImage;
	
	/**
	 * @param type 1 for radio buttons, 2 for check boxes, anything else for
	 * no image
	 */
	public CheckBoxItem(final String label,final Image img,final int type,
			final Attributes style) {
		super(label,img,style);
		
		// Only types 1 and 2 get a graphic; any other type lays out and paints exactly as a plain
		// IconTextItem.
		usesImage=(type==1 || type==2);
		itemType=type;
		squareStyle=(type==2);
		focusMode=3;
	}
	
	public final void layout(int w,int h) {
		if(!usesImage) {
			super.layout(w,h);
			return;
		}
		
		// Images loaded by applyStyle are kept; only a missing one is drawn here.
		if(on==null) {
			on=createSelectedImage();
		}
		// With noImage set, off stays null, so an unchecked item has a null src and paintContent
		// draws no graphic.
		if(off==null && !noImage) {
			off=createDeselectedImage();
		}
		
		// The reserved width is the wider of the two images plus borderWidth, e.g. a 12-pixel
		// checkbox with borderWidth 2 reserves 14.
		int graphicWidth=on.getWidth();
		if(!noImage && off.getWidth()>graphicWidth) {
			graphicWidth=off.getWidth();
		}
		graphicWidth+=borderWidth;
		imageSpace=graphicWidth;

		int iHeight=on.getHeight();
		if(!noImage && off.getHeight()>iHeight) {
			iHeight=off.getHeight();
		}
		
		// The content is laid out in what is left after the graphic, then x grows by the same
		// amount so the reported width includes it.
		super.layout(w - graphicWidth,h - graphicWidth);
		x+=graphicWidth;
		
		// If the content is shorter than the graphic, the height is raised to the graphic's and
		// the content is pushed down by the difference, e.g. y=8 and iHeight=12 give
		// contentYOffset=4.
		if(y<iHeight) {
			// Stretch the image down the edge, as needed.
			contentYOffset=iHeight-y;
			y=iHeight;
			imageYOffset=0;
		} else {
			// Flag 0x10 puts the graphic at the top and 0x20 at the bottom; otherwise it is
			// centred, e.g. y=20 and iHeight=12 give an offset of 4.
			if((flags & 0x30)==0x10) {
				imageYOffset=0;
			} else {
				if((flags & 0x30)==0x20) {
					imageYOffset=y-iHeight;
				} else {
					// Center the icon vertically.
					imageYOffset=(y - iHeight)/2;
				}
			}
			contentYOffset=0;
		}
		
		// src is picked after on and off may have just been created above.
		if(checked) {
			src=on;
		} else {
			src=off;
		}
	}

	/**
	 * Create an image object for this checkbox/radiobox's selected image.
	 */
	private Image createSelectedImage() {
		if(squareStyle) {
			// Draw a crossed checkbox.
			if(checkSelectedImage==null) {
				// The checkbox images are 12x12 and the radio images 11x11, so layout must measure
				// rather than assume a size.
				checkSelectedImage=Image.createImage(12,12);
				final Graphics g=checkSelectedImage.getGraphics();
				g.setColor(foregroundColor);
				g.drawRect(0,0,11,11);
				g.drawRect(1,1,9,9);
				g.drawLine(0,0,11,11);
				g.drawLine(11,0,0,11);
			}
			return checkSelectedImage;
		} else {
			// Draw a filled radio button.
			if(radioSelectedImage==null) {
				radioSelectedImage=Image.createImage(11,11);
				final Graphics g=radioSelectedImage.getGraphics();
				g.setColor(foregroundColor);
				g.fillRect(0,0,12,12);
				g.setColor(0xFFFFFF);
				g.fillArc(1,1,9,9,0,360);
				g.setColor(foregroundColor);
				g.fillArc(3,3,5,5,0,360);
			}
		}
		return radioSelectedImage;
	}
	
	/**
	 * Create an image object for this checkbox/radiobox's deselected image.
	 */	
	private Image createDeselectedImage() {
		if(squareStyle) {
			// Draw an empty checkbox.
			if(checkImage==null) {
				checkImage=Image.createImage(12,12);
				final Graphics g=checkImage.getGraphics();
				g.setColor(foregroundColor);
				g.drawRect(0,0,11,11);
				g.drawRect(1,1,9,9);
			}
			return checkImage;
		} else {
			// Draw an empty radio button.
			if(radioImage==null) {
				radioImage=Image.createImage(11,11);
				final Graphics g=radioImage.getGraphics();
				g.setColor(foregroundColor);
				g.fillRect(0,0,12,12);
				g.setColor(0xFFFFFF);
				g.fillArc(1,1,9,9,0,360);
			}
		}
		
		return radioImage;
	}
	
	public final void paintContent(int xOffset,int yOffset,int w,int h,Graphics g) {
		// Render an image when applicable:
		if(usesImage) {
			if(src!=null) {
				g.drawImage(src,xOffset,yOffset + imageYOffset,
						Graphics.LEFT | Graphics.TOP);
			}
			// Content is drawn after the graphic and below contentYOffset, matching the offsets
			// layout applied.
			xOffset+=imageSpace;
			w+=imageSpace;
			yOffset+=contentYOffset;
		}
		
		super.paintContent(xOffset,yOffset,w,h,g);
	}
	public final void applyStyle(final Attributes style) {
		super.applyStyle(style);
				
		if(usesImage) {
			// A key missing from this item's style falls back to the parent's style; keys 11 and
			// 12 are used for radios, 9 and 10 for checkboxes.
			final Attributes parentStyle=(parent==null)?(null):
				(parent.style);
			
			// Apply style parameters for this element
			if(itemType==1) {
				// Read images for when the radio button is selected and
				// deselected, falling back to the parent's style.
				String src=style.getString(11);
				if(src==null && parentStyle!=null) {
					src=parentStyle.getString(11);
				}
				loadImage(src,false);
			}
			if(itemType==1) {
				String src=style.getString(12);
				// "none" as the unchecked image sets noImage and loads nothing; nothing here sets
				// noImage back to false.
				if("none".equals(src)) {
					noImage=true;
				} else {
					if(src==null && parentStyle!=null) {
						src=parentStyle.getString(12);
					}
					loadImage(src,true);
				}
			}
			if(itemType==2) {
				// Read images for when the checkbox is selected and
				// deselected, falling back to the parent's style.
				String src=style.getString(9);
				if(src==null && parentStyle!=null) {
					src=parentStyle.getString(9);
				}
				loadImage(src,false);
			}
			if(itemType==2) {
				String src=style.getString(10);
				if("none".equals(src)) {
					noImage=true;
				} else {
					if(src==null && parentStyle!=null) {
						src=parentStyle.getString(10);
					}
					loadImage(src,true);
				}
			}
		}
	}
	
	private void loadImage(final String name,final boolean assignToOff) {
		// A null name keeps the current image, and a failed load also leaves it as it was, so
		// layout may draw the default instead.
		if(name==null) {
			return;
		}
		// Load the image by name.
		try {
			if(assignToOff) {
				off=Theme.loadImage(name,true);
			} else {
				on=Theme.loadImage(name,true);
			}
		} catch (IOException e) {
			// Exits silently when an error occurs
			return;
		}
	}
	
	/**
	 * Sets the checked status of this checkbox.
	 * @param turnOn false to make the checkbox re-appear as deselected.
	 */
	public final void setChecked(final boolean turnOn) {
		checked=turnOn;
		// Only swaps the image; before the first layout on and off may still be null, so nothing
		// is drawn.
		if(turnOn) {
			src=on;
		} else {
			src=off;
		}
	}
	
	/**
	 * Toggles the current selection status on this checkbox.
	 */
	public final void toggle() {
		setChecked(!checked);
	}
}

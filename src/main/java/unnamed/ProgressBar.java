/*
 * A gauge-style item that draws either a determinate bar for a value from 0 to maxValue, or an
 * indefinite bar whose value is one of four states, 0 to 3. layout sizes the item and builds
 * barImage, setValue clamps or checks the value and redraws that image, and paintContent draws the
 * bar plus an optional numeric label on the left or right. Editable bars move their value with the
 * left and right keys. In state 2 an indefinite bar animates: it registers with animationThread
 * while shown, and each isSpecial call shifts the pattern by one pixel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends Item2 {
    private int value;
    private String valueText;
    private int maxValue;
    private boolean editable;
    private int fillColor = 0x000000FF;
    private int barStyle = 1; // 1=striped, 0=solid
    private int stripeGap = 6;
    private int stripeWidth = 3;
    private int stripeColor = 0x00FFFFFF;
    private Image fillImage;
    private int imageOffsetY;
    private Image barImage;
    private boolean indefinite;
    /**
     * Animation position in pixels for state 2, or a step count for state 3 that wraps after
     * maxValue.
     */
    private int animationOffset;
    private boolean showLabel = true;
    private boolean labelLeft = true;
    private int labelColor = 0x00000000;
    private Font labelFont;
    /**
     * Horizontal space that layout reserves for the value label; zero when no label is shown.
     */
    private int labelWidth;
    /**
     * Tracks visibility between onShow and onHide, so setValue starts the animation only for a bar
     * that is on screen.
     */
    private boolean shown;

    public ProgressBar(final String label, final boolean editable, final int maxValue, final int value,
        final Attributes attrs) {
        super(label, 0, 0, attrs);

        // Editable and plain determinate bars need 0 <= value <= maxValue. Only a non-editable bar
        // accepts maxValue -1, which makes it indefinite and limits its value to states 0 to 3.
        if (editable) {
            if (maxValue < 0) {
                throw new IllegalArgumentException();
            }
            if (value < 0 || value > maxValue) {
                throw new IllegalArgumentException();
            }
        } else if (maxValue == -1) {
            this.indefinite = true;
            this.maxValue = 20;
            if (value != 0 && value != 2 && value != 1 && value != 3) {
                throw new IllegalArgumentException();
            }
        } else {
            if (maxValue < 0) {
                throw new IllegalArgumentException();
            }
            if (value < 0 || value > maxValue) {
                throw new IllegalArgumentException();
            }
        }

        this.editable = editable;
        if (editable) {
            this.focusMode = 3;
        }
        this.maxValue = maxValue;
        this.indefinite = (maxValue == -1);
        this.setValue(value);
    }

    /**
     * For determinate bars the value is clamped: with maxValue 10, 15 becomes 10 and -3 becomes 0.
     * For indefinite bars the value is a state, and anything outside 0 to 3 throws.
     */
    public final void setValue(int val) {
        if (this.indefinite) {
            // this.value still holds the old state here, so leaving state 2 stops the animation
            // before the new state is stored.
            if (this.value == 2 && val != 2) {
                animationThread.unregister(this);
            }
            if (val == 0) {
                this.animationOffset = 0;
            } else if (val == 2) {
                if (this.shown && this.value != 2) {
                    animationThread.register(this);
                }
            } else if (val == 1) {
                this.animationOffset = 0;
            } else if (val == 3) {
                // State 3 advances one step per call and wraps after maxValue: with maxValue 20,
                // step 21 resets to 0.
                this.animationOffset++;
                if (this.animationOffset > this.maxValue) {
                    this.animationOffset = 0;
                }
            } else {
                throw new IllegalArgumentException();
            }
        } else if (val < 0) {
            val = 0;
        } else if (val > this.maxValue) {
            val = this.maxValue;
        }

        this.value = val;
        this.valueText = "" + val;

        // An indefinite bar redraws into its existing barImage. A determinate bar with a fillImage
        // needs no image, because paintContent clips fillImage instead.
        if (this.needsLayout) {
            if (this.indefinite) {
                this.buildIndefiniteBar();
            } else if (this.fillImage == null) {
                this.buildBar();
            }
        }

        if (this.needsLayout) {
            this.invalidate();
        }
    }

    private void buildBar() {
        // Integer percentage of the value, e.g. value 3 of 10 gives 30; a maxValue of 0 gives 0
        // instead of dividing by zero.
        final int percent = (this.maxValue == 0) ? 0 : this.value * 100 / this.maxValue;
        // Only the width left after the label is filled: with extraWidth 110 and labelWidth 10, 30
        // percent fills 30 pixels.
        int fillWidth = percent * (this.extraWidth - this.labelWidth) / 100;
        // Image.createImage rejects a zero width, so an empty bar still gets a 1-pixel image.
        if (fillWidth == 0) {
            fillWidth = 1;
        }
        this.barImage = Image.createImage(fillWidth, this.extraHeight);
        final Graphics g = this.barImage.getGraphics();

        if (this.fillImage != null) {
            final int imgWidth = this.fillImage.getWidth();
            for (int x = 0; x < fillWidth; x += imgWidth) {
                g.drawImage(this.fillImage, x, 0, 20);
            }
        } else if (this.barStyle == 1) {
            g.setColor(this.fillColor);
            g.fillRect(0, 0, fillWidth, this.extraHeight);
            g.setColor(this.stripeColor);
            // Stripes start one gap in and repeat every stripeWidth plus stripeGap pixels; with
            // the defaults of 3 and 6 they fall at 6, 15, 24 and so on.
            for (int x = this.stripeGap; x < fillWidth; x += this.stripeWidth + this.stripeGap) {
                g.fillRect(x, 0, this.stripeWidth, this.extraHeight);
            }
        } else {
            g.setColor(this.fillColor);
            g.fillRect(0, 0, fillWidth, this.extraHeight);
        }
    }

    private void buildIndefiniteBar() {
        // Draws into the barImage made by layout, so layout must have run before this is called.
        final Graphics g = this.barImage.getGraphics();
        if (this.value == 0 || this.value == 1) {
            g.setColor(this.stripeColor);
            g.fillRect(0, 0, this.extraWidth, this.extraHeight);
        } else if (this.value == 2) {
            g.setColor(this.fillColor);
            g.fillRect(0, 0, this.extraWidth, this.extraHeight);
            g.setColor(this.stripeColor);
            final int stripeSum = this.stripeGap + this.stripeWidth;
            // Starting one period to the left of animationOffset fills the left edge with a
            // partial stripe as the pattern slides right.
            for (int x = this.animationOffset - stripeSum; x < this.extraWidth; x += stripeSum) {
                g.fillRect(x, 0, this.stripeWidth, this.extraHeight);
            }
        } else {
            // State 3 fills in proportion to the step: step 10 of maxValue 20 on a 100-pixel bar
            // gives 50 percent, so bars stripeGap wide are drawn across the first 50 pixels.
            final int percent = this.animationOffset * 100 / this.maxValue;
            final int fillWidth = percent * this.extraWidth / 100;
            g.setColor(this.stripeColor);
            g.fillRect(0, 0, this.extraWidth, this.extraHeight);
            g.setColor(this.fillColor);
            final int stripeSum = this.stripeGap + this.stripeWidth;
            for (int x = 0; x < fillWidth; x += stripeSum) {
                g.fillRect(x, 0, this.stripeGap, this.extraHeight);
            }
        }
    }

    /**
     * Draws at the given origin; the anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    @Override
    public final void paintContent(int x, final int y, final int width, final int right, final Graphics g) {
        if (this.showLabel && this.labelLeft) {
            g.setFont(this.labelFont);
            g.setColor(this.labelColor);
            // The bar is shifted right by the space reserved for the label.
            g.drawString(this.valueText, x, y, Graphics.TOP | Graphics.LEFT);
            x += this.labelWidth;
        }
        if (this.indefinite) {
            if (this.fillImage != null) {
                g.drawImage(this.fillImage, x + this.animationOffset, y + this.imageOffsetY, 20);
            } else if (this.barImage != null) {
                g.drawImage(this.barImage, x, y + this.imageOffsetY, 20);
            }
        } else if (this.fillImage != null) {
            if (this.value != 0) {
                // Shows only the part of fillImage that matches the value: an 80-pixel image at
                // value 5 of 20 shows 20 pixels. The previous clip is saved and restored around
                // the draw.
                final int fillWidth = this.fillImage.getWidth() * this.value / this.maxValue;
                final int clipX = g.getClipX();
                final int clipY = g.getClipY();
                final int clipW = g.getClipWidth();
                final int clipH = g.getClipHeight();
                g.clipRect(x, clipY, fillWidth, clipH);
                g.drawImage(this.fillImage, x, y + this.imageOffsetY, 20);
                g.setClip(clipX, clipY, clipW, clipH);
            }
        } else {
            g.drawImage(this.barImage, x, y, 20);
        }

        if (this.showLabel && !this.labelLeft) {
            g.setFont(this.labelFont);
            g.setColor(this.labelColor);
            // A right-side label ends at the given right edge.
            g.drawString(this.valueText, right, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    @Override
    public final void layout(final int defaultWidth, final int availableWidth) {
        int labelHeight = 0;
        this.labelWidth = 0;
        // Indefinite bars never show a label, so their labelWidth stays 0 and the bar image spans
        // the full extraWidth.
        if (this.indefinite) {
            this.showLabel = false;
        }
        if (this.showLabel) {
            if (this.labelFont == null) {
                this.labelFont = Font.getDefaultFont();
            }
            labelHeight = this.labelFont.getHeight();
            // Sizing the label to maxValue's digits leaves room for the widest value, e.g. "100"
            // when maxValue is 100, plus the border width.
            this.labelWidth = this.labelFont.stringWidth("" + this.maxValue) + this.borderWidth;
        }

        if (this.contentY > 0) {
            this.extraHeight = this.contentY;
            if (this.fillImage != null) {
                final int imgHeight = this.fillImage.getHeight();
                // Bits 0x30 of flags align fillImage within contentY: 0x20 puts it at the bottom,
                // 0x30 centres it, and any other value leaves the offset unchanged.
                if ((this.flags & 0x30) == 0x20) {
                    this.imageOffsetY = this.contentY - imgHeight;
                } else if ((this.flags & 0x30) == 0x30) {
                    this.imageOffsetY = (this.contentY - imgHeight) / 2;
                }
            }
        } else if (this.fillImage != null) {
            this.extraHeight = this.fillImage.getHeight();
        } else {
            this.extraHeight = 10;
        }

        if (this.extraHeight < labelHeight) {
            this.extraHeight = labelHeight;
        }

        // Width is chosen in priority order. First comes fillImage's own width for a determinate
        // bar without contentX, then contentX, then the full available width. Next, when flag
        // 0x400 is set, comes a third of the available width with a minimum of 10, so 240 gives 80
        // and 24 gives 10. Otherwise the default width is used, and label space is added only in
        // the first two cases.
        if (this.fillImage != null && !this.indefinite && this.contentX == 0) {
            this.extraWidth = this.fillImage.getWidth() + this.labelWidth;
        } else if (this.contentX > 0) {
            this.extraWidth = this.contentX + this.labelWidth;
        } else if (this.fillWidth) {
            this.extraWidth = availableWidth;
        } else if ((this.flags & 0x400) == 0x400) {
            this.extraWidth = Math.max(availableWidth / 3, 10);
        } else {
            this.extraWidth = defaultWidth;
        }

        if (this.indefinite) {
            // Indefinite bars recompute maxValue. With a custom image it is the pixel width for
            // states 0 and 2, or otherwise the number of image widths that fit; without an image
            // it is 20.
            if (this.fillImage != null) {
                if (this.value == 0 || this.value == 2) {
                    this.maxValue = this.extraWidth;
                } else {
                    this.maxValue = this.extraWidth / this.fillImage.getWidth();
                }
            } else {
                this.maxValue = 20;
            }
            final int barWidth = this.extraWidth - this.labelWidth;
            final int barHeight = this.extraHeight;
            // A non-positive size would make Image.createImage throw, so it is rejected here
            // first.
            if (barWidth <= 0 || barHeight <= 0) {
                throw new IllegalArgumentException();
            }
            this.barImage = Image.createImage(barWidth, barHeight);
            this.buildIndefiniteBar();
        } else if (this.fillImage == null) {
            this.buildBar();
        }
    }

    @Override
    public final void applyStyle(final Attributes attrs) {
        super.applyStyle(attrs);

        final Integer fillColorAttr = attrs.getInt(18);
        if (fillColorAttr != null) {
            this.fillColor = fillColorAttr;
        }

        final Integer contentXAttr = attrs.getInt(19);
        if (contentXAttr != null) {
            this.contentX = contentXAttr;
        }

        final Integer contentYAttr = attrs.getInt(20);
        if (contentYAttr != null) {
            this.contentY = contentYAttr;
        }

        final Integer barStyleAttr = attrs.getInt(21);
        if (barStyleAttr != null) {
            // Attribute 21 is inverted: 0 selects striped (1) and any other value selects solid
            // (0).
            this.barStyle = ((barStyleAttr == 0) ? 1 : 0);
        }

        final Integer stripeColorAttr = attrs.getInt(22);
        if (stripeColorAttr != null) {
            this.stripeColor = stripeColorAttr;
        }

        final Integer stripeWidthAttr = attrs.getInt(23);
        if (stripeWidthAttr != null) {
            this.stripeWidth = stripeWidthAttr;
        }

        final Integer stripeGapAttr = attrs.getInt(24);
        if (stripeGapAttr != null) {
            this.stripeGap = stripeGapAttr;
        }

        // Label attributes are skipped while maxValue holds -1, the marker the constructor stores
        // for indefinite bars.
        if (this.maxValue != -1) {
            final Boolean showLabelAttr = attrs.getBoolean(25);
            if (showLabelAttr != null) {
                this.showLabel = showLabelAttr;
            }

            if (attrs.font != null) {
                this.labelFont = attrs.font;
            }

            // The label colour is taken from attrs.getColor() on every call, even when no other
            // label attribute is present.
            this.labelColor = attrs.getColor();
        }
    }

    @Override
    public final boolean handleKey(final int keyCode, final int gameAction) {
        if (!this.editable) {
            return false;
        }

        // Right and left move the value by one within 0 to maxValue. At a limit the key is still
        // consumed, and any other action is left to the caller.
        if (gameAction == Canvas.RIGHT) {
            if (this.value < this.maxValue) {
                this.setValue(++this.value);
                this.startEditing();
                return true;
            }
            return true;
        } else {
            if (gameAction == Canvas.LEFT) {
                if (this.value > 0) {
                    this.setValue(--this.value);
                    this.startEditing();
                    return true;
                }
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean isSpecial() {
        final boolean result = super.isSpecial();
        if (this.painter != null) {
            return result;
        }
        // Advances the state-2 animation by one pixel per call when needsLayout is set and no
        // painter is set. Without fillImage the offset wraps after one stripe period (10 becomes 0
        // with the defaults) and the bar is redrawn. With fillImage the offset restarts one image
        // width left of the origin once it passes maxValue.
        if (this.indefinite && this.value == 2 && this.needsLayout) {
            ++this.animationOffset;
            if (this.fillImage == null) {
                if (this.animationOffset > this.stripeGap + this.stripeWidth) {
                    this.animationOffset = 0;
                }
                this.buildIndefiniteBar();
            } else if (this.animationOffset > this.maxValue) {
                this.animationOffset = -this.fillImage.getWidth();
            }
            return true;
        }
        return result;
    }

    @Override
    public final void onHide() {
        super.onHide();
        // Only a bar in state 2 is registered, so hiding and showing pair up with the
        // registrations that setValue makes.
        if (this.indefinite && this.value == 2) {
            animationThread.unregister(this);
        }
        this.shown = false;
    }

    @Override
    public final void onShow() {
        super.onShow();
        if (this.indefinite && this.value == 2) {
            animationThread.register(this);
        }
        this.shown = true;
    }
}

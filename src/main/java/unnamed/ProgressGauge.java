/*
 * Draws and drives a horizontal progress bar item that is either determinate, clamping its value
 * to 0..maxValue, or indefinite, where a maxValue of -1 makes the value one of four state codes, 0
 * to 3, and animates an offset. The constructor, applyAttributes and applyStyle set colours,
 * images and bar style. layout sizes the item and prebuilds an off-screen buffer, which paint then
 * draws with an optional numeric label. setValue, handleKey and traverse change the value or
 * offset and redraw that buffer. While an indefinite gauge holds code 2 and is shown, it is
 * registered as a RenderThread hook, and traverse advances its offset each time it runs.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressGauge
extends Item
{
	/**
	 * Compared with animationMode in traverse; only this mode makes an icon bounce back and forth
	 * instead of wrapping round.
	 */
	private static int CONTINUOUS_MODE = 1;
	private int value;
	private String valueText;
	private int maxValue;
	private boolean interactive;
	private int fillColor;
	private boolean hasFillColor;
	/**
	 * Set from style attribute 353 but never read by the drawing code here.
	 */
	private int backColor;
	private int style;
	private int gapWidth;
	private int barWidth;
	private int barColor;
	private Image icon;
	private boolean iconIsTiled;
	/**
	 * Pixels a tiled icon can move across the bar; paint scales it by value/maxValue to place the
	 * icon.
	 */
	private int iconTravel;
	private Image backgroundImage;
	/**
	 * Vertical offset of the icon inside the item, set by layout from the alignment bits when a
	 * preferred height is given.
	 */
	private int iconY;
	/**
	 * Off-screen image holding the prerendered bar: the filled part in determinate mode, the whole
	 * animated strip in indefinite mode.
	 */
	private Image buffer;
	private boolean indefinite;
	/**
	 * Animation position in indefinite mode: a pixel shift for stripes or an icon, or a step count
	 * for code 3.
	 */
	private int offset;
	private boolean showLabel;
	private int labelColor;
	private Font labelFont;
	/**
	 * Horizontal space kept for the label, sized for the digits of maxValue plus padding, so the
	 * bar does not shift as the value grows.
	 */
	private int labelWidth;
	/**
	 * Pixels the offset moves per traverse call, taken from style attribute 129.
	 */
	private int step;
	private int animationMode;
	/**
	 * True while a bouncing icon is moving left, toward offset 0.
	 */
	private boolean reversing;
	private boolean percentLabel;

	// 0 = left, 1 = right, 2 = center
	private int labelPosition;

	/**
	 * Interactive gauges need 0 <= initialValue <= maxValue. Non-interactive ones accept maxValue
	 * -1 with a state code of 0 to 3, or the same range check.
	 */
	public ProgressGauge(String label, boolean interactive, int maxValue, int initialValue, AttributeMap style)
	{
		super(label, 0, 0, style);
		this.backColor = 0xFFFFFF;
		this.style = 1;
		this.fillColor = 0xFF;
		this.gapWidth = 6;
		this.barWidth = 3;
		this.barColor = 0xFFFFFF;
		this.showLabel = true;
		this.labelPosition = 0;
		this.step = 1;

		if (interactive)
		{
			if (maxValue < 0)
			{
				throw new IllegalArgumentException();
			}

			if ((initialValue < 0) || (initialValue > maxValue))
			{
				throw new IllegalArgumentException();
			}
		}
		else
		{
			if (maxValue == -1)
			{
				this.indefinite = true;
				this.maxValue = 20;

				if ((initialValue != 0) && (initialValue != 2) && (initialValue != 1) && (initialValue != 3))
				{
					throw new IllegalArgumentException();
				}
			}
			else
			{
				if (maxValue < 0)
				{
					throw new IllegalArgumentException();
				}

				if ((initialValue < 0) || (initialValue > maxValue))
				{
					throw new IllegalArgumentException();
				}
			}
		}

		this.interactive = interactive;

		if (interactive)
		{
			this.interactionType = 3;
		}

		// The real maxValue and the indefinite flag are fixed here, after validation, so setValue
		// below sees the final mode.
		this.maxValue = maxValue;
		this.indefinite = maxValue == -1;
		this.setValue(initialValue);
	}

	/**
	 * In determinate mode the value is clamped, so with maxValue 10 an input of 15 becomes 10 and
	 * -3 becomes 0. In indefinite mode the value must be a state code, and any other number
	 * throws.
	 */
	public void setValue(int value)
	{
		// The tests below compare the new value with this.value, which still holds the old one, so
		// the assignment further down must stay after them.
		if (this.indefinite)
		{
			// Leaving code 2 stops the animation hook, so traverse no longer moves the offset.
			if ((this.value == 2) && (value != 2))
			{
				RenderThread.removeHook(this);
			}

			if (value == 0)
			{
				this.offset = 0;
			}
			else if (value == 2)
			{
				// The hook is only added when the gauge is visible and was not already running;
				// otherwise showNotify adds it later.
				if ((this.visible) && (this.value != 2))
				{
					RenderThread.addHook(this);
				}
			}
			else if (value == 1)
			{
				this.offset = 0;
			}
			else if (value == 3)
			{
				// Code 3 moves the offset one step per call and wraps to 0 once it passes
				// maxValue.
				this.offset++;

				if (this.offset > this.maxValue)
				{
					this.offset = 0;
				}
			}
			else
			{
				throw new IllegalArgumentException();
			}
		}
		else
		{
			if (value < 0)
			{
				value = 0;
			}
			else if (value > this.maxValue)
			{
				value = this.maxValue;
			}
		}

		this.value = value;
		this.valueText = Integer.toString(value);

		if (this.percentLabel)
		{
			this.valueText = (new StringBuffer()).append(this.valueText).append('%').toString();
		}

		// The buffer is only rebuilt here when the item has no owner form and is active; otherwise
		// the next layout rebuilds it.
		if ((this.ownerForm == null) && this.isActive())
		{
			if (this.indefinite)
			{
				this.drawIndefinite();
			}
			else if ((this.icon == null) && (this.style != 0))
			{
				this.createFilledBuffer();
			}
		}

		if (this.visible)
		{
			this.repaint();
		}
	}

	/**
	 * The fill width is computed through a whole percent, which truncates. With value 3, maxValue
	 * 7, width 100 and labelWidth 20: 3*100/7 = 42, then 42*80/100 = 33 pixels. A width of 0 is
	 * raised to 1 because Image.createImage rejects zero sizes.
	 */
	private void createFilledBuffer()
	{
		int fillWidth = this.maxValue == 0 ? 0 : (this.value * 100 / this.maxValue) * (this.width - this.labelWidth) / 100;

		if (fillWidth == 0)
		{
			fillWidth = 1;
		}

		this.buffer = Image.createImage(fillWidth, this.height);
		Graphics g = this.buffer.getGraphics();

		if (this.icon != null)
		{
			int iconWidth = this.icon.getWidth();
			int x = 0;

			while (x < fillWidth)
			{
				g.drawImage(this.icon, x, 0, Graphics.TOP | Graphics.LEFT);
				x += iconWidth;
			}
		}
		else if (this.style == 1)
		{
			g.setColor(this.fillColor);
			g.fillRect(0, 0, fillWidth, this.height);
			g.setColor(this.barColor);
			int stepSize = this.gapWidth + this.barWidth;
			int x = this.gapWidth;

			// Bars start one gap in. With the default gap 6 and bar 3 they fall at x = 6, 15, 24
			// in a 33-pixel fill.
			while (x < fillWidth)
			{
				g.fillRect(x, 0, this.barWidth, this.height);
				x += stepSize;
			}
		}
		else
		{
			g.setColor(this.fillColor);
			g.fillRect(0, 0, fillWidth, this.height);
		}
	}

	/**
	 * Draws into the buffer layout created. Code 2 draws stripes shifted by offset, and code 3
	 * draws gaps up to a length scaled by offset/maxValue.
	 */
	private void drawIndefinite()
	{
		Graphics g = this.buffer.getGraphics();

		if ((this.value == 0) || (this.value == 1))
		{
			g.setColor(this.barColor);
			g.fillRect(0, 0, this.width, this.height);
		}
		else if (this.value == 2)
		{
			g.setColor(this.fillColor);
			g.fillRect(0, 0, this.width, this.height);
			g.setColor(this.barColor);
			int stepSize = this.gapWidth + this.barWidth;

			// Starting one period left of the offset keeps the left edge covered as the offset
			// grows from 0 to a full period.
			for (int x = this.offset - stepSize; x < this.width; x += stepSize)
			{
				g.fillRect(x, 0, this.barWidth, this.height);
			}
		}
		else
		{
			// Example: offset 5, maxValue 20, width 80 gives 5*100/20 = 25 and 25*80/100 = 20, so
			// gaps are drawn at x = 0, 9, 18.
			int length = this.offset * 100 / this.maxValue * this.width / 100;
			g.setColor(this.barColor);
			g.fillRect(0, 0, this.width, this.height);
			g.setColor(this.fillColor);
			int stepSize = this.gapWidth + this.barWidth;

			for (int x = 0; x < length; x += stepSize)
			{
				g.fillRect(x, 0, this.gapWidth, this.height);
			}
		}
	}

	/**
	 * A new maxValue of -1 switches to indefinite mode. A determinate value is reset to 0 so that
	 * it is a valid state code.
	 */
	public void setMaxValue(int maxValue)
	{
		this.invalidate(false);

		if (maxValue == -1)
		{
			if (!this.indefinite)
			{
				this.value = 0;
			}

			this.indefinite = true;
		}
		else
		{
			if (maxValue < 0)
			{
				throw new IllegalArgumentException();
			}

			this.indefinite = false;

			// Leaving indefinite mode while animating removes the hook, which would otherwise keep
			// calling traverse.
			if (this.value == 2)
			{
				RenderThread.removeHook(this);
			}
		}

		this.maxValue = maxValue;
		this.invalidate(false);
	}

	public int getMaxValue()
	{
		// Reports -1 in indefinite mode because layout replaces maxValue with an internal
		// animation span.
		return this.indefinite ? -1 : this.maxValue;
	}

	public void paint(int x, int y, int invalidLeft, int invalidRight, Graphics g)
	{
		if (this.showLabel && (this.labelPosition == 0))
		{
			g.setFont(this.labelFont);
			g.setColor(this.labelColor);
			g.drawString(this.valueText, x, y, Graphics.TOP | Graphics.LEFT);
			x += this.labelWidth;
		}

		if (this.indefinite)
		{
			if (this.icon != null)
			{
				// An icon in indefinite mode is drawn shifted right by the current offset.
				g.drawImage(this.icon, x + this.offset, y + this.iconY, Graphics.TOP | Graphics.LEFT);
			}
			else if (this.buffer != null)
			{
				g.drawImage(this.buffer, x, y + this.iconY, Graphics.TOP | Graphics.LEFT);
			}
		}
		else if (this.icon != null)
		{
			if ((this.value != 0) || this.iconIsTiled)
			{
				if (this.backgroundImage != null)
				{
					g.drawImage(this.backgroundImage, x, y + (this.height / 2), Graphics.LEFT | Graphics.VCENTER);
				}

				if (this.iconIsTiled)
				{
					// Example: iconTravel 100, value 1 and maxValue 4 place the icon 25 pixels in.
					int xadj = this.maxValue == 0 ? 0 : this.iconTravel * this.value / this.maxValue;
					g.drawImage(this.icon, x + xadj, y + this.iconY, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					int iconWidth = this.icon.getWidth();
					// A non-tiled icon is revealed by clipping it to the filled fraction of its
					// own width; the old clip is restored afterwards.
					int fillWidth = iconWidth * this.value / this.maxValue;
					int clipX = g.getClipX();
					int clipY = g.getClipY();
					int clipWidth = g.getClipWidth();
					int clipHeight = g.getClipHeight();
					g.clipRect(x, clipY, fillWidth, clipHeight);
					g.drawImage(this.icon, x, y + this.iconY, Graphics.TOP | Graphics.LEFT);
					g.setClip(clipX, clipY, clipWidth, clipHeight);
				}
			}
		}
		else
		{
			if (this.style == 0)
			{
				int fillWidth = this.width;

				if (this.showLabel && (this.labelPosition != 2))
				{
					fillWidth -= this.labelWidth;
				}

				// Style 0 paints the fill directly instead of using the buffer, leaving out the
				// label width unless the label is centred over the bar.
				fillWidth = this.maxValue == 0 ? 0 : fillWidth * this.value / this.maxValue;
				g.setColor(this.fillColor);
				g.fillRect(x, y, fillWidth + 1, this.height);
			}
			else
			{
				g.drawImage(this.buffer, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}

		if (this.showLabel)
		{
			if (this.labelPosition == 1)
			{
				g.setFont(this.labelFont);
				g.setColor(this.labelColor);
				// A right label is aligned to invalidRight rather than to the bar's width.
				g.drawString(this.valueText, invalidRight, y, Graphics.TOP | Graphics.RIGHT);
			}
			else if (this.labelPosition == 2)
			{
				g.setFont(this.labelFont);
				g.setColor(this.labelColor);
				// The shift halves the invalid span to centre the label in it.
				g.drawString(this.valueText, invalidLeft + ((invalidRight - invalidLeft) >> 1), y, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	protected void layout(int parentWidth, int displayWidth, int displayHeight)
	{
		this.labelWidth = 0;
		int labelHeight = 0;

		if (this.indefinite)
		{
			// Indefinite gauges have no number to show, so the label is turned off for good.
			this.showLabel = false;
		}

		if (this.showLabel)
		{
			if (this.labelFont == null)
			{
				this.labelFont = Font.getDefaultFont();
			}

			labelHeight = this.labelFont.getHeight();
			this.labelWidth = this.labelFont.stringWidth((new StringBuffer()).append("").append(this.maxValue).toString()) + this.padding;
		}

		if (this.preferredHeight > 0)
		{
			this.height = this.preferredHeight;

			if (this.icon != null)
			{
				int iconHeight = this.icon.getHeight();

				// Bits 0x30 choose the icon alignment: 0x20 puts it flush with the bottom of the
				// preferred height, 0x30 centres it, and any other value keeps the top.
				if ((this.layoutFlags & 0x30) == 0x20)
				{
					this.iconY = this.preferredHeight - iconHeight;
				}
				else if ((this.layoutFlags & 0x30) == 0x30)
				{
					this.iconY = (this.preferredHeight - iconHeight) / 2;
				}
			}
		}
		else
		{
			if (this.icon != null)
			{
				this.height = this.icon.getHeight();
			}
			else
			{
				this.height = 10;
			}
		}

		// The item is never shorter than one line of label text.
		if (this.height < labelHeight)
		{
			this.height = labelHeight;
		}

		if ((this.icon != null) && !this.indefinite && (this.preferredWidth == 0))
		{
			if (this.iconIsTiled)
			{
				if (this.backgroundImage != null)
				{
					this.width = this.backgroundImage.getWidth() + this.labelWidth;
					this.iconTravel = this.backgroundImage.getWidth() - this.icon.getWidth();
				}
				else
				{
					if (this.preferredWidth > 0)
					{
						this.width = this.preferredWidth + this.labelWidth;
					}
					else if (this.fillWidth)
					{
						this.width = displayWidth;
					}
					else
					{
						this.width = parentWidth;
					}

					this.iconTravel = this.width - (this.labelWidth + this.icon.getWidth());
				}
			}
			else
			{
				this.width = this.icon.getWidth() + this.labelWidth;
			}
		}
		else
		{
			if (this.preferredWidth > 0)
			{
				this.width = this.preferredWidth + this.labelWidth;
			}
			else if (this.fillWidth)
			{
				this.width = displayWidth;
			}
			else if ((this.layoutFlags & 0x400) == 0x400)
			{
				// Flag 0x400 takes a third of the display width, at least 10; for example, 240
				// gives 80.
				this.width = Math.max(displayWidth / 3, 10);
			}
			else
			{
				this.width = parentWidth;
			}
		}

		if (this.indefinite)
		{
			// maxValue becomes the animation span. With an icon it is the width in pixels for
			// codes 0 and 2, or the number of icon widths for the others; for example, width 100
			// and icon width 20 give 5. Without an icon it is a fixed 20.
			if (this.icon != null)
			{
				if ((this.value == 0) || (this.value == 2))
				{
					this.maxValue = this.width;
				}
				else
				{
					this.maxValue = this.width / this.icon.getWidth();
				}
			}
			else
			{
				this.maxValue = 20;
			}

			int bufferWidth = this.width - this.labelWidth;
			int bufferHeight = this.height;

			// The buffer needs a positive size, so a label as wide as the item, or a zero height,
			// is rejected.
			if ((bufferWidth <= 0) || (bufferHeight <= 0))
			{
				throw new IllegalArgumentException();
			}

			this.buffer = Image.createImage(bufferWidth, bufferHeight);
			this.drawIndefinite();
		}
		else if ((this.icon == null) && (this.style != 0))
		{
			this.createFilledBuffer();
		}
	}

	protected String getTypeName()
	{
		return "gauge";
	}

	public void applyAttributes(AttributeMap attrs)
	{
		super.applyAttributes(attrs);
		Integer integerValue = attrs.getInteger(21);

		if (integerValue != null)
		{
			// Attribute 21 equal to 0 selects the segmented style 1; any other value selects the
			// solid style 0, which paints without a buffer.
			if (integerValue.intValue() == 0)
			{
				this.style = 1;
			}
			else
			{
				this.style = 0;
			}
		}

		String url = attrs.getString(17);

		if (url != null)
		{
			try
			{
				this.icon = Styles.loadImage(url, this, false);
			}
			catch (IOException ioe)
			{
				// Drop
			}
		}

		// Label font, colour and position are only read for determinate gauges, since indefinite
		// ones hide the label.
		if (!this.indefinite)
		{
			if (attrs.getFont() != null)
			{
				this.labelFont = attrs.getFont();
			}

			this.labelColor = attrs.getColor();
			integerValue = attrs.getInteger(26);

			if (integerValue != null)
			{
				this.labelPosition = integerValue.intValue();
			}
		}

		integerValue = attrs.getInteger(130);

		if (integerValue != null)
		{
			this.animationMode = integerValue.intValue();
		}

		// An image from attribute 151 replaces any icon from attribute 17 and makes the icon move
		// along the bar instead of being clipped.
		url = attrs.getString(151);

		if (url != null)
		{
			try
			{
				this.icon = Styles.loadImage(url, this, false);
				this.iconIsTiled = true;
			}
			catch (IOException ioe)
			{
				// Drop
			}
		}

		url = attrs.getString(152);

		if (url != null)
		{
			try
			{
				this.backgroundImage = Styles.loadImage(url, this, false);
			}
			catch (IOException ioe)
			{
				// Drop
			}
		}

		Boolean booleanValue = attrs.getBoolean(252);

		if (booleanValue != null)
		{
			this.percentLabel = booleanValue.booleanValue();
		}
	}

	public void applyStyle(AttributeMap attrs, boolean addOnly)
	{
		super.applyStyle(attrs, addOnly);
		Integer integerValue = attrs.getInteger(18);

		if (integerValue != null)
		{
			this.fillColor = integerValue.intValue();
		}

		integerValue = attrs.getInteger(353);

		if (integerValue != null)
		{
			this.backColor = integerValue.intValue();
			this.hasFillColor = true;
		}

		integerValue = attrs.getInteger(20);

		if (integerValue != null)
		{
			this.preferredHeight = integerValue.intValue();
		}

		integerValue = attrs.getInteger(129);

		if (integerValue != null)
		{
			this.step = integerValue.intValue();
		}
	}

	/**
	 * Only interactive gauges use the keys. Right and left move the value one unit within
	 * 0..maxValue and notify the listener. The key is consumed even at the limits, so focus stays
	 * on the gauge.
	 */
	protected boolean handleKey(int keyCode, int gameAction)
	{
		if (!this.interactive)
		{
			return false;
		}

		if (gameAction == Canvas.RIGHT)
		{
			if (this.value < this.maxValue)
			{
				this.setValue(++this.value);
				this.notifyListener();
			}

			return true;
		}

		if (gameAction == Canvas.LEFT)
		{
			if (this.value > 0)
			{
				this.setValue(--this.value);
				this.notifyListener();
			}

			return true;
		}

		return false;
	}

	public boolean traverse()
	{
		boolean changed = super.traverse();

		if (this.ownerForm != null)
		{
			return changed;
		}

		// Animation runs only for an indefinite gauge in code 2 with no owner form. Returning true
		// reports a change so that the gauge is repainted.
		if (this.indefinite && (this.value == 2) && this.isActive())
		{
			if ((this.icon != null) && (this.animationMode == ProgressGauge.CONTINUOUS_MODE))
			{
				// A bouncing icon moves between 0 and width minus its own width. With width 100,
				// icon 20 and step 7, an offset of 77 goes to 84, is clamped to 80, and turns
				// back.
				if (this.reversing)
				{
					this.offset -= this.step;

					if (this.offset <= 0)
					{
						this.offset = 0;
						this.reversing = false;
					}
				}
				else
				{
					this.offset += this.step;

					if (this.offset >= (this.width - this.icon.getWidth()))
					{
						this.offset = this.width - this.icon.getWidth();
						this.reversing = true;
					}
				}

				return true;
			}

			this.offset += this.step;

			if (this.icon == null)
			{
				// Stripes repeat every gap plus bar pixels, so the offset is wrapped once it
				// passes one period, 9 by default.
				if (this.offset > (this.gapWidth + this.barWidth))
				{
					this.offset = 0;
				}

				this.drawIndefinite();
			}
			else if (this.offset > this.maxValue)
			{
				// Restarting at minus the icon width lets the icon slide back in from the left
				// edge.
				this.offset = -this.icon.getWidth();
			}

			return true;
		}

		return changed;
	}

	/**
	 * Hiding stops the animation hook so an unseen gauge does not keep animating.
	 */
	protected void hideNotify()
	{
		super.hideNotify();

		if (this.indefinite && (this.value == 2))
		{
			RenderThread.removeHook(this);
		}

		this.visible = false;
	}

	/**
	 * Showing restarts the hook if the gauge is still in code 2.
	 */
	protected void showNotify()
	{
		super.showNotify();

		if (this.indefinite && (this.value == 2))
		{
			RenderThread.addHook(this);
		}

		this.visible = true;
	}
}

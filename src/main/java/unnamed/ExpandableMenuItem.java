/*
 * Implements a menu entry that either fires its command or, when expanded, draws a right-pointing
 * arrow and opens a submenu popup beside itself. Layout reserves room for the arrow, and paint
 * positions the open submenu inside the clip rectangle. While the submenu is open, key presses and
 * releases go to it first: number keys 1–9 select its items by index, and left closes it. The
 * submenu opens on key release, not on press, and closing it resets its scroll offset and
 * selection.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ExpandableMenuItem extends Component
{
	public ExpandableMenuItem(Command command, ParentMenu layeredMenu, Style style)
	{
		super(null, command.getLabel(), null, style);
		state = 3;
		this.command = command;
		parentMenu = layeredMenu;
	}

	/**
	 * When expanded, the label is laid out in a space narrowed by the arrow and padding, and that
	 * width is added back afterwards.
	 */
	protected void layout(int availableWidth, int availableHeight)
	{
		if(expanded)
		{
			availableWidth -= arrowPadding + padding;
			availableHeight -= arrowPadding + padding;
		}
		super.layout(availableWidth, availableHeight);
		if(expanded)
		{
			contentWidth += arrowPadding + padding;
			if(arrowSize > contentHeight) {
				contentHeight = arrowSize;
				return;
			}
			// Centres the arrow vertically; when the arrow is taller than the content, the height
			// grows to fit it and the offset keeps its previous value.
			arrowOffset = (contentHeight - arrowSize) / 2;
		}
	}

	public void paint(int x, int y, int left, int right, Graphics g)
	{
		super.paint(x, y, left, right, g);
		if(expanded)
		{
			int arrowX = right - arrowPadding;
			int arrowY = y + arrowOffset;
			// The triangle's flat side lies arrowPadding to the left of the right edge, and its
			// tip touches the right edge at mid-height.
			g.fillTriangle(arrowX, arrowY, right, arrowY + arrowSize / 2, arrowX, arrowY + arrowSize);
			if(open)
			{
				int originalY = y;
				int clipX = g.getClipX();
				int clipWidth = g.getClipWidth();
				int clipTop = g.getClipY() - 1;
				int clipHeight = g.getClipHeight();
				// The submenu is measured against two thirds of the clip width; a clip 240 wide
				// allows 160.
				int maxWidth = (clipWidth * 2) / 3;
				int submenuWidth = submenu.measure(maxWidth, maxWidth);
				int submenuHeight = submenu.measuredHeight;
				int preferredX = right + padding;
				int submenuX;
				// The submenu goes right of the item if it fits, otherwise flush with the clip's
				// right edge if that keeps it more than 10 pixels right of the item's left, and
				// otherwise left of the item but not past the clip's left edge.
				if(preferredX + submenuWidth < clipX + clipWidth)
				{
					submenuX = preferredX;
				} else
				{
					if((clipX + clipWidth) - submenuWidth > left + 10) {
						submenuX = (clipX + clipWidth) - (submenuWidth + 1);
					} else {
						submenuX = Math.max(left - submenuWidth, clipX);
					}
				}
				// keep the submenu inside the clip area vertically
				if(y + submenuHeight > clipTop + clipHeight)
				{
					// Shifts the popup up by its overflow, but never above the clip top.
					y -= (y + submenuHeight) - (clipTop + clipHeight);
					if(y < clipTop) {
						y = clipTop;
					}
				}
				// The stored position is relative to the item, while painting uses absolute
				// coordinates.
				submenu.x = submenuX - left;
				submenu.y = y - originalY;
				submenu.setMaxHeight(clipHeight);
				submenu.paintPopup(submenuX, y, submenuX, submenuX + submenuWidth, g);
			}
		}
	}

	protected boolean handleKeyPress(int keyCode, int gameAction)
	{
		boolean selectPressed = getContainer().isSelectKey(keyCode, gameAction);
		if(open)
		{
			// Left closes the submenu, except key '4' (code 52), which falls through so it can
			// select the fourth item.
			if(gameAction == 2 && keyCode != 52) {
				activate();
			} else if(!submenu.handleKeyPress(keyCode, gameAction))
			{
				if(keyCode >= 49 && keyCode <= 57)
				{
					// Key '1' (code 49) maps to index 0, so key '3' picks index 2.
					int index = keyCode - 49;
					if(index <= submenu.getLastIndex())
					{
						ExpandableMenuItem layeredMenuItem = (ExpandableMenuItem)submenu.getItem(index);
						return layeredMenuItem.activate();
					}
				}
				activate();
			}
			return true;
		}
		if(expanded && state != 0)
		{
			// Select, or right except on key '6', activates the entry; state 0 blocks activation.
			if(selectPressed || gameAction == 5 && keyCode != 54) {
				return activate();
			}
		} else
		if(selectPressed && state != 0) {
			return activate();
		}
		return super.handleKeyPress(keyCode, gameAction);
	}

	protected boolean handleKeyRelease(int keyCode, int gameAction)
	{
		if(!pressed && !open) {
			return super.handleKeyRelease(keyCode, gameAction);
		}
		if(open)
		{
			if(gameAction == 2 && keyCode != 52)
			{
				setOpen(false);
				invalidate();
			} else if(!submenu.handleKeyRelease(keyCode, gameAction))
			{
				if(keyCode >= 49 && keyCode <= 57)
				{
					int index = keyCode - 49;
					if(index <= submenu.getLastIndex())
					{
						ExpandableMenuItem layeredMenuItem = (ExpandableMenuItem)submenu.getItem(index);
						if(layeredMenuItem.state != 0)
						{
							layeredMenuItem.invalidate();
							// Sends a FIRE game action with no key code, so that the chosen item
							// runs its own release handling.
							layeredMenuItem.handleKeyRelease(0, 8);
							return true;
						}
					}
					return false;
				}
				// Up and down return false so they reach the container; other unhandled keys close
				// the submenu.
				if(gameAction != 1 && gameAction != 6)
				{
					setOpen(false);
					invalidate();
				} else {
					return false;
				}
			}
			return true;
		}
		boolean selectPressed = getContainer().isSelectKey(keyCode, gameAction);
		if(expanded && state != 0)
		{
			if(selectPressed || gameAction == 5 && keyCode != 54)
			{
				invalidate();
				setOpen(true);
				return true;
			}
		} else if(selectPressed && state != 0)
		{
			invalidate();
			getContainer().fireCommand(command);
			return true;
		}
		return super.handleKeyRelease(keyCode, gameAction);
	}

	protected void setOpen(boolean open)
	{
		this.open = open;
		if(open)
		{
			submenu.prepare();
			// The submenu is prepared before show is called, so it is ready to paint at the
			// anchor.
			submenu.show(getAnchor(), 0);
		} else
		if(submenu != null)
		{
			submenu.collapse();
			submenu.setScrollOffset(0);
			submenu.setSelectedIndex(0);
		}
	}

	public void setStyle(Style style)
	{
		super.setStyle(style);
		if(font == null) {
			font = Font.getDefaultFont();
		}
		// The arrow size and padding both follow the font height, with the default font used when
		// the style leaves none.
		arrowSize = arrowPadding = font.getHeight();
	}

	public void handleEvent(long timestamp, Event event)
	{
		super.handleEvent(timestamp, event);
		// Events reach the submenu only while it is open and visible.
		if(open && visible) {
			submenu.handleEvent(timestamp, event);
		}
	}

	/**
	 * Closes the nested levels before this item collapses itself.
	 */
	protected void collapse()
	{
		if(expanded)
		{
			submenu.collapse();
			if(open) {
				setOpen(false);
			}
		}
		super.collapse();
	}

	protected final Command command;
	private Menu submenu;
	protected boolean expanded;
	private int arrowPadding = 5;
	private int arrowOffset;
	private int arrowSize = 5;
	private boolean open;
}

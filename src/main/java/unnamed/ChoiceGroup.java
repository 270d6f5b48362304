/*
 * Shows a labelled list of ChoiceItem children inside a Container and tracks which are selected.
 * Type 1 keeps one selection in selectedIndex, and type 2 lets each item toggle on its own. Type 3
 * is a popup that runs a select command when an item is chosen. Type 4 is an implicit group: while
 * expanded it paints only a single IconItem showing the chosen text beside a check image, and when
 * collapsed it shows the full list with OK and Cancel commands. Select presses, digit keys, focus
 * and style calls switch between these views, and each selection change marks the layout invalid
 * and revalidates it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A group of choice items laid out in a container.
 * Supports exclusive, multiple, popup and implicit (collapsible) choice types.
 */

public class ChoiceGroup extends Container {
	/**
	 * Index of the single chosen item, or -1 when there is none. It is kept for every type except
	 * 2, which tracks selection in each item, and delete shifts it.
	 */
	private int selectedIndex=-1;
	private boolean multiple;
	protected int choiceType;
	private boolean popUp;
	private MenuCommand selectCommand;
	/**
	 * Static, so the first group to draw it fixes its colors for every instance.
	 */
	private static Image checkImage;
	private boolean implicit;
	private int foregroundColor=0x0;
	private int backgroundColor=0xffffff;
	/**
	 * One-line view painted in place of the list while an implicit group is expanded; its text
	 * follows the selected item.
	 */
	private IconItem popupList;
	/**
	 * Here, expanded means the compact one-line view; collapsing opens the full list for choosing.
	 */
	private boolean expanded;
	private int parentFocus; // parent focus index saved when collapsing
	/**
	 * Content size of the full list, recorded by layout while collapsed and used by adjustPosition
	 * to grow the box to it.
	 */
	private int baseWidth, baseHeight;
	/**
	 * Height including padding and a label placed above, computed in layout and assigned to
	 * boxHeight when collapsing.
	 */
	private int expandedHeight;
	
	/**
	 * Builds one ChoiceItem per string, pairing images by index.
	 */
	public ChoiceGroup(String label, int choiceType_, String [] elements, Image [] images, AttributeMap style, boolean ordered) {
		this(label, choiceType_, createItems(elements, images, choiceType_, style), style, ordered);
	}
	
	/**
	 * Only types 1 to 4 are accepted; any other type, or type 3 with ordered false, throws
	 * IllegalArgumentException. Items are appended after choiceType is set, because append reads
	 * it.
	 */
	public ChoiceGroup(String label, int choiceType_, ChoiceItem [] items, AttributeMap style, boolean ordered) {
		super(label, false, style, -1);
		switch(choiceType_) {
			case 1:
				break;
			case 2:
				multiple=true;
				break;
			case 3:
				if(!ordered) {
					throw new IllegalArgumentException();
				}
				popUp=true;
				focusPending=true;
				break;
			case 4:
				implicit=true;
				expanded=true; // a new ChoiceGroup with implicit behaviour starts expanded
				popupList=new IconItem(null, null, style);
				popupList.setAlignment(8);
				popupList.setPluggable(2);
				popupList.parent=this;
				break;
			default:
				throw new IllegalArgumentException();
		}
		choiceType=choiceType_;
		if(items!=null) {
			for(int i=0; i<items.length; i++) {
				append(items[i]);
			}
		}
	}
	
	/**
	 * images must be null or exactly as long as elements. For example, elements {"A","B"} with
	 * null images give two items without images, while images of length 1 throw.
	 */
	protected static ChoiceItem [] createItems(String [] elements, Image [] images, int choiceType, AttributeMap style) {
		if(images!=null && images.length!=elements.length) {
			throw new IllegalArgumentException();
		}
		ChoiceItem [] items=new ChoiceItem[elements.length];
		for(int i=0; i<elements.length; i++) {
			Image image=null;
			if(images!=null) {
				image=images[i];
			}
			items[i]=new ChoiceItem(elements[i], image, choiceType, style);
		}
		return items;
	}
	
	/**
	 * Drawn once into a 9 by 12 image and cached; later calls return the cached image unchanged,
	 * even if colors differ.
	 */
	protected Image createCheckImage() {
		if(checkImage==null) {
			checkImage=Image.createImage(9, 12);
			
			Graphics g=checkImage.getGraphics();
			g.setColor(backgroundColor);
			g.fillRect(0, 0, 10, 13);
			g.setColor(foregroundColor);
    		g.drawLine(0, 0, 9, 0);
    		g.drawLine(3, 3, 3, 9);
    		g.drawLine(4, 3, 4, 10);
    		g.drawLine(5, 3, 5, 9);
    		g.drawLine(2, 8, 6, 8);
    		g.drawLine(1, 7, 7, 7);
		}
		return checkImage;
	}
	
	public String getItemText(int index) {
		return ((ChoiceItem)children.get(index)).getText();
	}
	
	public ChoiceItem getItemAt(int index) {
		return (ChoiceItem)children.get(index);
	}
	
	/**
	 * Builds the item with this group's type and returns its index from the styled append.
	 */
	public int append(String text, Image image, AttributeMap style) {
		return append(new ChoiceItem(text, image, choiceType, style), style);
	}
	
	/**
	 * Appends an already-created Item to the end of the list.
	 * @param item The Item to append
	 * @return The index of the newly-added item.
	 */
	public int append(ChoiceItem item) {
		return append(item, null);
	}
	
	/**
	 * Appends the option, selected or not.
	 */
	public void add(ChoiceItem item, boolean selected) {
		append(item);
		// The new item is last, so size()-1 is its index. In a group other than type 2, false
		// changes nothing, because setSelected ignores false there.
		setSelected(size()-1, selected);
	}
	
	/**
	 * Adds the item, applies the style if one is given, and returns the last position. In type 1,
	 * an item that arrives selected takes over, and the previous selection is cleared. An expanded
	 * implicit group with nothing selected shows the appended item's text and sets selectedIndex
	 * to 0.
	 */
	public int append(ChoiceItem item, AttributeMap style) {
		addItem(item);
		if(style!=null) {
			item.applyStyle(style);
		}
		
		int index=children.size()-1;
		
		if(choiceType==1) {
			if(item.selected) {
				if(selectedIndex!=-1) {
					((ChoiceItem)getChild(selectedIndex)).setSelected(false);
				}
				selectedIndex=index;
			}
		}
		
		if(implicit && expanded && selectedIndex==-1) {
			popupList.setText(item.text);
			selectedIndex=0;
		}
		
		return index;
	}
	
	public void set(int index, ChoiceItem item) {
		replaceItem(index, item);
	}
	
	/**
	 * Sets the text of an option and optionally its image and style.
	 * The state of selected is not changed.
	 * @param index the index of the option to change
	 * @param label the new text of the option
	 * @param image the new image, or null to keep the current one
	 * @param style the new style, or null to keep the current one
	 */
	public void setItem(int index, String label, Image image, AttributeMap style) {
		// Changes the item in place. Layout is redone only if it was valid; an invalid layout is
		// left for its pending relayout.
		ChoiceItem item=(ChoiceItem)children.get(index);
		item.setText(label);
		if(image!=null) {
			item.setImage(image);
		}
		if(style!=null) {
			item.applyStyle(style);
		}
		
		if(isValid()) {
			setValid(false);
			revalidate();
		}
	}
	
	/**
	 * Returns the index of the first option exactly matching this string,
	 * or 0 if none is found or there is no options.
	 * @param text the string to look for
	 * @return the index of the match, 0 if no match or no options
	 */
	public int indexOf(String text) {
		Object options[]=children.toArray();
		int n=options.length;
		for(int i=0; i<n; i++) {
			if(((ChoiceItem)options[i]).getText().equals(text)) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Keeps selectedIndex on the same item: for example, with selection 3, deleting 1 moves it to
	 * 2, and deleting the selected item clears it. An expanded implicit group that still has items
	 * then selects index 0, so its one-line view keeps showing a choice.
	 */
	public void delete(int index) {
		removeItem(index);
		
		if(implicit) {
			if(selectedIndex==index) {
				if(children.size()>0) {
					selectedIndex=-1;
					if(expanded) {
						setSelected(0, true);
					}
				} else {
					selectedIndex=-1;
				}
			} else if(index < selectedIndex) {
				selectedIndex--;
			}
		} else {
			if(selectedIndex==index) {
				selectedIndex=-1;
			} else if(index < selectedIndex) {
				selectedIndex--;
			}
		}
	}
	
	public void clearItems() {
		clear();
	}
	
	public void clear() {
		// Selection is cleared first so no old index refers to removed children.
		selectedIndex=-1;
		super.clear();
	}
	
	/**
	 * A method only for <code>MULTIPLE</code> ChoiceGroups.
	 */
	public boolean isSelected(int index) {
		return ((ChoiceItem)children.get(index)).selected;
	}
	
	/**
	 * Returns -1 for multiple choice groups or when there are no options.
	 * Popup groups return the focused option if there is one.
	 */
	public int getSelectedIndex() {
		if(multiple || children.size()==0) {
			return -1;
		} else {
			if(popUp && focusedIndex!=-1) {
				return focusedIndex;
			} else {
				return selectedIndex;
			}
		}
	}
	
	/**
	 * Type 2 only sets the item's flag. The other types act only on true: the old item is
	 * unselected and the new one selected. Focus then moves to it at once, or waits until layout
	 * is valid, and an implicit group's one-line text is updated.
	 */
	public void setSelected(int index, boolean selected) {
		if(multiple) {
			setItemSelected((ChoiceItem)children.get(index), selected);
		} else {
			if(selected==false) {
				return;
			}
			
			if(selectedIndex!=-1) {
				((ChoiceItem)children.get(selectedIndex)).setSelected(false);
			}
			if(index!=-1) {
				selectedIndex=index;
				
				ChoiceItem item=(ChoiceItem)children.get(index);
				item.setSelected(true);
				
				if(hasFocus) {
					if(isValid()) {
						focusItem(index, item, 0, true);
					} else {
						// Deferred because item positions are only known after the next layout.
						focusPending=true;
						pendingFocusIndex=index;
					}
				}
				if(implicit) {
					popupList.setText(item.getText());
				}
			}
		}
		
		if(isValid()) {
			setValid(false);
			revalidate();
		}
	}
	
	protected void onFocusGained() {
		// Gaining focus turns a collapsed implicit group back into its one-line view.
		if(implicit && !expanded) {
			expand();
		}
	}
	
	public void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		if(customView!=null) {
			super.paintContent(x, y, leftBorder, rightBorder, g);
			return;
		}
		
		if(implicit && expanded) {
			popupList.paintContent(x, y, leftBorder, rightBorder, g);
		} else {
			super.paintContent(x, y, leftBorder, rightBorder, g);
		}
	}
	
	protected void adjustPosition(int firstLineWidth, int availWidth, int availHeight) {
		super.adjustPosition(firstLineWidth, availWidth, availHeight);
		if(customView!=null) {
			return;
		}
		
		// While the full list is shown, the box grows by the difference between the list's
		// recorded size and the one-line content size that layout leaves in contentWidth and
		// contentHeight.
		if(implicit && !expanded) {
			boxWidth+=baseWidth-contentWidth;
			boxHeight+=baseHeight-contentHeight;
		}
	}
	
	protected void layout(int firstLineWidth, int availWidth, int availHeight) {
		super.layout(firstLineWidth, availWidth, availHeight);
		if(customView!=null) {
			return;
		}
		
		if(implicit) {
			// The check image is attached to the one-line view once, on the first layout.
			if(popupList.icon==null) {
				popupList.setImage(createCheckImage());
			}
			
			if(expanded) {
				if(popupList.getText()==null && children.size()>0) {
					ChoiceItem item=(ChoiceItem)children.get(0);
					popupList.setText(item.getText());
				}
				focusX=-9999; // force recalculation of the focus rectangle
			} else {
				// The list's size is recorded before contentWidth and contentHeight are replaced
				// by the one-line view's below.
				baseWidth=contentWidth;
				baseHeight=contentHeight;
			}
			
			// The one-line view is laid out with the full width, adding back this group's margins,
			// borders and padding, passed as both first-line and available width.
			int offset=availWidth+paddingLeft+getBorderLeft()+marginLeft+paddingRight+getBorderRight()+marginRight;
			popupList.layout(offset, offset, availHeight);
			// Taken while contentHeight still holds the list's height.
			expandedHeight=contentHeight+paddingTop+paddingBottom;
			if(!labelInline && label!=null) {
				expandedHeight+=label.height+labelSpacing;
			}
			
			if(popupList.contentWidth>contentWidth) {
				contentWidth=popupList.contentWidth;
			}
			// From here on, the content size is the one-line view's height, and its width only
			// where it is wider.
			contentHeight=popupList.contentHeight;
		}
	}
	
	protected void attachTo(Item item) {
		// An expanded implicit group asks its parent Container to attach it, instead of attaching
		// the given item.
		if(implicit && expanded) {
			if(parent instanceof Container) {
				focusX=-9999; // force recalculation of the focus rectangle
				((Container)parent).attachTo(this);
			}
		} else {
			super.attachTo(item);
		}
	}
	
	protected String getStyleClass() {
		return "choicegroup";
	}
	
	/**
	 * Switches to the one-line view: clears commands, restores the parent's focus index saved by
	 * collapse, and invalidates layout. Returns at once if already expanded.
	 */
	private void expand() {
		if(expanded) {
			return;
		}
		
		getController().clearCommands();
		expanded=true;
		
		focusX=-9999; // force recalculation of the focus rectangle
		
		if(parent instanceof Container) {
			((Container)parent).setFocus(parentFocus, false);
		}
		setValid(false);
	}
	
	/**
	 * Opens the full list: shows OK and Cancel, saves the parent's focus index for expand, focuses
	 * the selected item and copies its bounds into the focus rectangle. boxHeight takes
	 * expandedHeight at once, before the next layout.
	 */
	private void collapse() {
		if(!expanded) {
			return;
		}
		
		getController().setCommands(new MenuCommand [] {Styles.okCommand, Styles.cancelCommand});
		
		if(parent instanceof Container) {
			parentFocus=((Container)parent).getFocusIndex();
		}
		expanded=false;
		setFocusIndex(selectedIndex);
		if(selectedIndex!=-1) {
			Item item=(Item)children.get(selectedIndex);
			focusY=item.y;
			focusHeight=item.height;
			focusX=item.x;
			focusWidth=item.width;
		}
		
		setValid(false);
		
		boxHeight=expandedHeight;
	}
	
	/**
	 * Empty groups leave keys to Container. The one-line view skips Container's key handling and
	 * only repaints on select; in the list, select repaints the focused item. Digit keys then pick
	 * an item when not in the one-line view.
	 */
	protected boolean handleKey(int code, int action) {
		if(children.size()==0) {
			return super.handleKey(code, action);
		}
		
		boolean selectPressed=getController().isSelectEvent(code, action);
		
		boolean handled=false;
		
		if(!implicit || !expanded) {
			handled=super.handleKey(code, action);
		}
		
		if(!handled) {
			ChoiceItem li=(ChoiceItem)focusedItem;
			
			if(implicit && expanded) {
				if(selectPressed) {
					repaint();
					return true;
				}
			} else {
				if(selectPressed && li!=null) {
					li.repaint();
					return true;
				}
			}
			
			// digit keys select an option directly
			if(code>='1' && code<='9') {
				// For example, key '3' gives index 2; only items that exist and have a non-zero
				// state are chosen.
				int index=code-'1';
				if(index < children.size()) {
					Item item=getItemAt(index);
					if((!implicit || !expanded) && item.state!=0) {
						setSelected(index, true);
						
						// An implicit group returns to its one-line view after a digit choice.
						if(implicit) {
							expand();
						}
						
						// Popup groups run the select command, defaulting to
						// ChoiceList.SELECT_COMMAND; the other types send a state change notice.
						if(popUp) {
							// execute the select command
							Controller c=getController();
							if(c!=null) {
								MenuCommand mi=selectCommand;
								if(mi==null) {
									mi=ChoiceList.SELECT_COMMAND;
								}
								c.executeCommand(mi);
							}
						} else {
							notifyStateChanged();
						}
						
						repaint();
						return true;
					}
				}
			}
		}
		
		return handled;
	}
	
	/**
	 * In the one-line view, pointer hits never land inside this group.
	 */
	protected boolean isPointerInside(int x, int y) {
		if(implicit && expanded) {
			return false;
		}
		
		return super.isPointerInside(x, y);
	}
	
	protected void setItemSelected(ChoiceItem item, boolean selected) {
		item.setSelected(selected);
	}
	
	/**
	 * Handles only select events; other keys go to Container. For a focused item outside the
	 * one-line view, type 2 toggles it, and the other types select it if it is not already
	 * selected. An implicit group then switches views: from the one-line view it commits and opens
	 * the list, otherwise it returns to one line. Returns whether anything changed.
	 */
	protected boolean handlePress(int keyCode, int gameAction) {
		boolean wasExpanded=this.expanded;
		if(getController().isSelectEvent(keyCode, gameAction)) {
			ChoiceItem li=(ChoiceItem)focusedItem;
			
			boolean processed=false;
			if(li!=null && (!implicit || !wasExpanded)) {
				if(multiple) {
					setItemSelected(li, !li.selected);
					processed=true;
				} else if(selectedIndex!=focusedIndex) {
					setSelected(focusedIndex, true);
					processed=true;
				}
				
				// Popup groups (type 3) skip the state change notice; they run the select command
				// for every option.
				if(choiceType!=3) {
					notifyStateChanged();
				}
				
				// Items with a command, and every popup item, are committed; popups then run the
				// select command.
				if(li.hasCommand || popUp) {
					li.commit();
					if(popUp) {
						// execute the select command
						Controller c=getController();
						if(c!=null) {
							MenuCommand mi=selectCommand;
							if(mi==null) {
								mi=ChoiceList.SELECT_COMMAND;
							}
							c.executeCommand(mi);
						}
					}
				}
			}
			
			if(implicit) {
				if(wasExpanded) {
					commit();
					collapse();
				} else {
					expand();
				}
				processed=true;
			}
			
			return processed;
		}
		
		return super.handlePress(keyCode, gameAction);
	}
	
	// command executed by popup choice groups when an option is chosen
	protected void setSelectCommand(MenuCommand selectCommand) {
		this.selectCommand=selectCommand;
	}
	
	/**
	 * For implicit groups, the one-line view takes the style, or a collapsed group is expanded
	 * first. The group then restyles itself, asks the controller to refresh it, gives its label
	 * the style's entry 3 or Styles.fallbackStyle, and drops focus. The other types use
	 * Container's behaviour.
	 */
	public void restoreStyle(AttributeMap style) {
		if(implicit) {
			if(expanded) {
				popupList.applyStyle(style);
			} else {
				expand();
			}
			applyStyle(style);
			
			Controller c=getController();
			if(c!=null) {
				c.refreshItem(this);
			}
			
			AttributeMap labelStyle=null;
			if(style!=null) {
				labelStyle=(AttributeMap)style.getValue(3);
			}
			if(labelStyle==null) {
				labelStyle=Styles.fallbackStyle;
			}
			if(label!=null && labelStyle!=null && label.currentStyle!=labelStyle) {
				label.applyStyle(labelStyle);
			}
			
			hasFocus=false;
		} else {
			super.restoreStyle(style);
		}
	}
	
	/**
	 * In the one-line view, the focus style, when set, replaces the given one and goes to both the
	 * view and the group. Entry 3 goes to the label with its old style saved, and focus is set.
	 * The group's previous style is returned.
	 */
	protected AttributeMap resolveStyle(AttributeMap style, int direction) {
		if(implicit && expanded) {
			if(focusStyle!=null) {
				style=focusStyle;
			}
			
			AttributeMap old=this.currentStyle;
			
			popupList.applyStyle(style);
			applyStyle(style);
			clearColors();
			
			if(label!=null) {
				AttributeMap labelStyle=(AttributeMap)style.getValue(3);
				if(labelStyle!=null) {
					savedLabelStyle=label.currentStyle;
					label.applyStyle(labelStyle);
				}
			}
			
			hasFocus=true;
			
			return old;
		}
		
		return super.resolveStyle(style, direction);
	}
	
	/**
	 * Styles the one-line view too, then calls setStyle with selected true, so setStyle's own view
	 * update is skipped here.
	 */
	public void applyStyleAndRefresh(AttributeMap style, boolean selected) {
		super.applyStyleAndRefresh(style, selected);
		if(implicit && popupList!=null) {
			popupList.applyStyle(style);
		}
		setStyle(style, true);
	}
	
	public void setStyle(AttributeMap style, boolean selected) {
		super.setStyle(style, selected);
		// Only an unselected style is passed on to the one-line view.
		if(!selected && implicit && popupList!=null) {
			popupList.setStyle(style, selected);
		}
	}
	
	public void resetState(ObjectList handler) {
		// Cleared before Container resets its children.
		selectedIndex=-1;
		super.resetState(handler);
	}
}

/*
 * Presents a ChoiceGroup as a list screen: the constructors build the group and install it as the
 * screen body, and the list operations delegate to it. When the list goes from empty to non-empty
 * or back, an implicit list with a select command adds or removes that command, and any other list
 * attaches or detaches the group instead. In auto-select mode items are forced unselected and the
 * screen label shows an item's text.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Image;

public class ChoiceList extends Controller {

	/**
	 * Shared default select command; each list starts with it until setSelectCommand or
	 * removeCommand replaces it.
	 */
	public static final MenuCommand SELECT_COMMAND = new MenuCommand("Select", MenuCommand.ITEM, 3);
	/**
	 * While null, an implicit list attaches and detaches its group like the other list types.
	 */
	private MenuCommand selectCommand = SELECT_COMMAND;
	protected int listType;
	protected ChoiceGroup model;
	/**
	 * Set only by applyAttributes; when true, items are kept unselected and setLabel receives item
	 * text.
	 */
	private boolean autoSelect;

	public ChoiceList(String title, int listType, AttributeMap attrs) {
		this(title, listType, new String[0], new Image[0], attrs);
	}
	
	public ChoiceList(String title, int listType, String[] text, Image[] icons, AttributeMap attrs) {
		this(title, listType, ChoiceGroup.createItems(text, icons, listType, attrs), attrs);
	}	
	
	/**
	 * Types other than EXCLUSIVE, MULTIPLE and IMPLICIT throw IllegalArgumentException after the
	 * superclass is built but before the model exists.
	 */
	public ChoiceList(String title, int listType, ChoiceItem[] items, AttributeMap attrs) {
		super(title, attrs, false);
		if (listType != Choice.EXCLUSIVE && 
				listType != Choice.MULTIPLE && 
				listType != Choice.IMPLICIT) { 
			throw new IllegalArgumentException();
		}
		this.listType = listType;
		model = new ChoiceGroup(null, this.listType, items, attrs, true);
		model.inList = true;
		model.owner = this;
		model.compact = true;
		body = model;		
	}
	
	public int size() {
		return body.size();
	}
	
	public String getItemText(int index) {
		return getItem(index).getText();
	}
	
	public ChoiceItem getItem(int index) {
		return (ChoiceItem) model.getItem(index);
	}
	

	public int append(String text, Image image, AttributeMap attrs)
    {
		return appendItem(new ChoiceItem(text, image, listType, attrs));
    }
	
	public int appendItem(ChoiceItem item)
    {
        // In auto-select mode the item is unselected, and the first item added to an empty list
        // supplies the label.
        if(autoSelect)
        {
        	item.setSelected(false);
        	String text = item.getText();
        	if(model.size() == 0)
        		setLabel(text);
        }
        int result = model.append(item);
        // A result of 0 is treated as the first item, so the command or the group is installed
        // only once, not on each append.
        if(result == 0) {
        	if (listType == Choice.IMPLICIT && selectCommand != null) {
        		addCommand(selectCommand);
        	} else {
        		attachItem(model.wrapper, model);
        	}
        }
        return result;
    }
	
	public void insert(int index, ChoiceItem item)
    {
        if(autoSelect)
        {
        	item.setSelected(false);
        	String text = item.getText();
        	if(model.size() == 0)
        		setLabel(text);
        }
        model.insert(index, item);
        // A size of 1 after the insert means the list was empty before it.
        if(model.size() == 1)
        	if (listType == Choice.IMPLICIT && selectCommand != null) {
        		addCommand(selectCommand);
        	} else {
        		attachItem(model.wrapper, model);
        	}
    }

    public void set(int index, ChoiceItem item)
    {
        model.replace(index, item);
        if(autoSelect)
        {
        	item.setSelected(false);
        	String s = item.getText();
        	// The label changes only when the replaced item is the focused one.
        	if(index == model.getFocusedIndex())
        		setLabel(s);
        }
    }

    public void delete(int index)
    {
        model.delete(index);
        // Mirrors appendItem: removing the last item takes down what adding the first one
        // installed.
        if(model.size() == 0) {
        	if (listType == Choice.IMPLICIT && selectCommand != null) {
        		super.removeCommand(selectCommand);
        	} else {
        		removeItem(model);
        	}
        }
    }
    
    public void deleteAll()
    {
        model.clearItems();
    	// Runs even if the list was already empty.
    	if (listType == Choice.IMPLICIT && selectCommand != null) {
    		super.removeCommand(selectCommand);
    	} else {
            removeItem(model);
    	}
    }
	

    public boolean isSelected(int index)
    {
        return model.isSelected(index);
    }
    
    public int getSelectedIndex()
    {
        return model.getSelectedIndex();
    }

    public void setSelected(int index, boolean selected)
    {
        model.setSelected(index, selected);
    }
	
    
    public void removeCommand(MenuCommand cmd)
    {
    	// Forgetting the select command means a later first append attaches the group instead of
    	// re-adding this command.
    	if(cmd == selectCommand)
    		selectCommand = null;
        super.removeCommand(cmd);
    }

	public void setSelectCommand(MenuCommand cmd) {
    	// For non-implicit lists the call has no effect.
    	if (listType == Choice.IMPLICIT) {
	    	if(selectCommand != null) {
	    		super.removeCommand(selectCommand);
	    	}
	    	selectCommand = cmd;
	    	// The command is shown only while items exist; an empty list only records it.
	    	if (model.size() > 0 && cmd != null) {
	    		addCommand(cmd);		    		
	    	}
	    	model.setSelectCommand(cmd);
    	}
    }
	
	
	protected String getTypeName() {
		return "list";
	}
	
	public void applyAttributes(AttributeMap attrs) {
		super.applyAttributes(attrs);
	  // Only a Boolean stored under key 37 changes auto-select; a missing key keeps the current
	  // mode.
	  Boolean b = attrs.getBoolean(37);
	  if (b != null) {
		  autoSelect = b.booleanValue();
		  if (autoSelect) {
			  Item[] items = model.getItems();
			  for (int i = 0; i < items.length; i++) ((ChoiceItem)items[i]).setSelected(false);
			  // The label comes from the focused item if there is one, otherwise from the first
			  // item; an empty list leaves the label alone.
			  if (model.getFocusedIndex() != -1) {
				  setLabel(((ChoiceItem) items[model.getFocusedIndex()]).getText());
			  } else if (items.length > 0) {
				  setLabel(((ChoiceItem) items[0]).getText());
			  }
		  }
	  }
	}

	protected boolean handlePointer(int x, int y) {
        // Passes the pointer coordinates to the model's handleKey; if it reports handling and
        // auto-select is on, the selected item's text becomes the label.
        boolean result = model.handleKey(x, y);
        if (result && autoSelect) {
			int index = model.getSelectedIndex();
			if (index != -1) setLabel(getItemText(index));
        }
        return result;
	}

}

/*
 * Holds one content node: its id, title, type, flags, link, entry, option and child vectors,
 * labels and icon. It saves and restores itself through the Storable read/write pair, with
 * Serializer handling the nested objects. Among the setters, only setLabels, setHidden and
 * setLocked raise the dirty flag, and clearDirty lowers it. read must take fields in exactly the
 * order write emits them. children stays null until resetChildren, so addChild needs that call
 * first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ContentItem implements Storable {
	private int id;
	private String title;
	private int type;
	private Vector links;
	private Vector entries;
	private String[] labels;
	private Image icon;
	private boolean dirty = false;
	private boolean selectable = false;
	private boolean expandable = false;

	private Vector parents;
	private Vector options;
	private Vector children = null;
	private int mode = 0;
	private boolean hidden = false;
	private boolean locked = false;

	public ContentItem(int id, String title, int type, boolean selectable, boolean expandable) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.selectable = selectable;
		this.expandable = expandable;
	}

	public Vector getEntries() {
		return entries;
	}

	public Image getIcon() {
		return icon;
	}

	public String[] getLabels() {
		return labels;
	}

	public Vector getLinks() {
		return links;
	}

	public int getType() {
		return type;
	}

	public void setEntries(Vector entries) {
		this.entries = entries;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
		dirty = true;
	}

	public void setLinks(Vector links) {
		this.links = links;
	}
	
	public boolean isDirty() {
		return dirty;
	}

	public void clearDirty() {
		dirty = false;
	}

	public boolean isSelectable() {
		return selectable;
	}
	
	public boolean isExpandable() {
		return expandable;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setParents(Vector parents) {
		this.parents = parents;
	}

	public void setOptions(Vector options) {
		this.options = options;
		// Labels are copied from the options only when none exist yet, so labels set earlier win.
		// When labels is null, options must be non-null and hold only Strings; each element is
		// cast. Unlike setLabels, this path leaves dirty untouched.
		if (labels == null) {
			int size = options.size();
			labels = new String[size];
			for (int i = 0; i < size; i++) {
				labels[i] = (String) options.elementAt(i);
			}
		}
	}

	public void setSelectable(boolean select) {
		selectable = select;
	}

	public Vector getOptions() {
		return options;
	}

	public Vector getChildren() {
		return children;
	}

	/**
	 * Replaces any earlier children with a fresh empty Vector, discarding them.
	 */
	public void resetChildren() {
		children = new Vector();
	}

	/**
	 * Requires resetChildren (or read) to have set children first, since the field starts as null.
	 */
	public void addChild(LabeledCount lc) {
		children.addElement(lc);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int m) {
		mode = m;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hide) {
		hidden = hide;
		dirty = true;
	}

	public boolean isLocked() {
		return locked;
	}
	
	public void setLocked(boolean lock){
		locked = lock;
		dirty = true;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setExpandable(boolean expand) {
		expandable = expand;
	}
	
	// Default constructor for instanciating without arguments
	public ContentItem() {
	}

	/**
	 * Mirrors write field for field. Reading any value out of order would shift every value after
	 * it, including the Serializer-encoded objects.
	 */
	public void read(DataInputStream in) throws IOException {
		parents = (Vector) Serializer.readObject(in);
		dirty = in.readBoolean();
		type = in.readInt();
		selectable = in.readBoolean();
		id = in.readInt();
		icon = (Image) Serializer.readObject(in);
		entries = (Vector) Serializer.readObject(in);
		links = (Vector) Serializer.readObject(in);
		// A false marker leaves labels as it was, which is null on a freshly constructed item; a
		// true marker is followed by a count and that many serialized strings.
		boolean hasLabels = in.readBoolean();
		if (hasLabels) {
			int size = in.readInt();
			labels = new String[size];
			for (int i = 0; i < size; i++){
				labels[i] = (String) Serializer.readObject(in);
			}
		}
		expandable = in.readBoolean();
		mode = in.readInt();
		locked = in.readBoolean();
		title = (String) Serializer.readObject(in);
		options = (Vector) Serializer.readObject(in);
		hidden = in.readBoolean();
		children = (Vector) Serializer.readObject(in);		
	}

	public void write(DataOutputStream out) throws IOException {
		Serializer.writeObject(parents, out);
		out.writeBoolean(dirty);
		out.writeInt(type);
		out.writeBoolean(selectable);
		out.writeInt(id);
		Serializer.writeObject(icon, out); // Can be null
		Serializer.writeObject(entries, out);
		Serializer.writeObject(links, out);
		// Labels are framed by hand because the array is not a Vector: for example, {"a","b"}
		// writes true, then 2, then each string through Serializer.
		if (labels != null) {
			out.writeBoolean(true); // array is not null
			int size = labels.length;
			out.writeInt(size);
			for (int i = 0; i < size; i++) {
				Serializer.writeObject(labels[i], out);
			}
		} else {
			out.writeBoolean(false); // array is null
		}		
		out.writeBoolean(expandable);
		out.writeInt(mode);
		out.writeBoolean(locked);
		Serializer.writeObject(title, out); // Can be null
		Serializer.writeObject(options, out);
		out.writeBoolean(hidden);		
		Serializer.writeObject(children, out);
	}
}

/*
 * Holds a name with an index and two counters, both raised on every getName call. readData and
 * writeData use the same field order (index, name, loadCount, hitCount), so data written by one
 * reads back through the other.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NamedItem implements Persistable {

	private String name;
	private int index;
	private int hitCount;
	private int loadCount;
	
	public NamedItem() {
		loadCount = 0;
	}

	public NamedItem(String name, int index) {
		this.name = name;
		this.index = index;
		this.hitCount = 0;
		this.loadCount = 0;
	}

	public String getName() {
		loadCount++;
		hitCount++;
		return name;
	}

	public void readData(DataInputStream dis) throws IOException {
		this.index = dis.readInt();
		this.name = (String) Serializer.read(dis);
		this.loadCount = dis.readInt();
		this.hitCount = dis.readInt();
	}
	
	public void writeData(DataOutputStream dos) throws IOException {
		dos.writeInt(index);
		Serializer.write(name, dos);
		dos.writeInt(loadCount);
		dos.writeInt(hitCount);
	}
}

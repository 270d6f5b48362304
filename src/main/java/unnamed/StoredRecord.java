/*
 * A record with an id, name, kind, description, rank and a Vector of entries, persisted through
 * the Storable read and write pair. write emits a leading int 0, then the fields in a fixed order,
 * with entries last through Serializer; read must consume them in exactly the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class StoredRecord implements Storable {
    protected long id;
    protected String name;
    protected Vector entries;
    protected int kind;
    protected String description;
    protected int status;
    protected int rank;

    public StoredRecord() {
        this.id = 0L;
        this.name = null;
        this.kind = 0;
        this.description = null;
        this.status = 0;
        this.rank = 0;
        this.entries = null;
    }

    /**
     * Sets id, name and entries; every other field keeps its default of 0 or null.
     */
    public StoredRecord(long id, String name, Vector entries) {
        this.id = 0L;
        this.name = null;
        this.kind = 0;
        this.description = null;
        this.status = 0;
        this.rank = 0;
        this.entries = null;
        this.id = id;
        this.name = name;
        this.entries = entries;
    }

    public Vector getEntries() {
        return this.entries;
    }

    public String getDescription() {
        return this.description;
    }

    public void read(DataInputStream input) throws IOException {
        // The leading int that write stores as 0 is read and discarded.
        input.readInt();
        this.id = input.readLong();
        this.name = input.readUTF();
        this.kind = input.readInt();
        this.description = input.readUTF();
        // An empty description is read back as null, matching write, which stores null as an empty
        // string.
        if (this.description.length() == 0) {
            this.description = null;
        }

        this.rank = input.readInt();
        this.entries = (Vector)Serializer.readObject(input);
    }

    public void write(DataOutputStream output) throws IOException {
        output.writeInt(0);
        output.writeLong(this.id);
        output.writeUTF(this.name);
        output.writeInt(this.kind);
        output.writeUTF(this.description == null ? "" : this.description);
        output.writeInt(this.rank);
        // Entries are written last, so a reader can skip them only after reading every fixed-size
        // field before them.
        Serializer.writeObject(this.entries, output);
    }
}

package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * The contacts backup status that the Quit reminder reads: the date the pending backup was last
 * cleared, by a successful backup or by showing the reminder; null (unknown) before either. Kept by
 * SaveData in the record store "accountStatus".
 */
public class AccountStatus implements Storable {

    private Calendar expiry;

    private transient boolean dirty = false;

    public Calendar getExpiry() {
        return expiry;
    }

    /** The backup is no longer pending: the reminder waits from now. */
    public void clearPending() {
        expiry = Calendar.getInstance();
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    public void write(DataOutputStream dos) throws IOException {
        Serializer.writeObject(expiry, dos);
    }

    public void read(DataInputStream dis) throws IOException {
        expiry = (Calendar) Serializer.readObject(dis);
    }
}

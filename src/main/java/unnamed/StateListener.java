/*
 * Callback interface for transfer progress: bytes, text with sent flag, state changes, messages,
 * records.
 */
package unnamed;

public interface StateListener {
    void onStateByte(byte value);
    void onStateText(String value, boolean fileSent);
    void onStateChange(FileTransfer provider, byte state);

    void onStateMessage(String status);
    void onStateObject(StoredRecord object);
}

/*
 * Byte source and sink: writes single bytes or ranges, reads into buffers, reports availability.
 */
package unnamed;

public interface ByteStream {
    public int available();
    public void writeByte(byte b);
    public void writeBytes(byte[] b, int off, int len);
    public int readBytes(byte[] buf, int len);
}

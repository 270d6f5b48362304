/*
 * Converts values to and from a tagged binary stream built on DataOutputStream and
 * DataInputStream. writeObject emits a version byte, a null flag, then a one-byte type tag
 * followed by that type's payload, recursing into Object arrays, Hashtables and Vectors;
 * readObject reads the same sequence and switches on the tag to rebuild the value. Storable
 * objects are stored under their class name, recreated by reflection after storableClass checks
 * that name, and then read and write their own fields, so each Storable's read must consume
 * exactly the bytes its write produced. Checked exceptions leave both public methods without being
 * declared, through sneakyThrow.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Serializer {

    /**
     * Tag values are part of the stored format: readObject maps each stored byte back through
     * these same constants, so changing one makes earlier data unreadable.
     */
    private static final byte TYPE_SERIALIZABLE     = 0x00;
    private static final byte TYPE_SERIALIZABLE_ARR = 0x01;
    private static final byte TYPE_OBJECT_ARR       = 0x02;
    private static final byte TYPE_BYTE             = 0x03;
    private static final byte TYPE_SHORT            = 0x04;
    private static final byte TYPE_INT              = 0x05;
    private static final byte TYPE_LONG             = 0x06;
    private static final byte TYPE_FLOAT            = 0x07;
    private static final byte TYPE_DOUBLE           = 0x08;
    private static final byte TYPE_STRING           = 0x09;
    private static final byte TYPE_STRINGBUFFER     = 0x0A;
    private static final byte TYPE_CHARACTER        = 0x0B;
    private static final byte TYPE_BOOLEAN          = 0x0C;
    private static final byte TYPE_DATE             = 0x0D;
    private static final byte TYPE_CALENDAR         = 0x0E;
    private static final byte TYPE_RANDOM           = 0x0F;
    private static final byte TYPE_HASHTABLE        = 0x10;
    private static final byte TYPE_STACK            = 0x11;
    private static final byte TYPE_VECTOR           = 0x12;
    private static final byte TYPE_IMAGE            = 0x13;
    private static final byte TYPE_FONT             = 0x14;
    private static final byte TYPE_MENUCOMMAND      = 0x15;
    private static final byte TYPE_BYTEARR          = 0x16;
    private static final byte TYPE_SHORTARR         = 0x17;
    private static final byte TYPE_INTARR           = 0x18;
    private static final byte TYPE_LONGARR          = 0x19;
    private static final byte TYPE_FLOATARR         = 0x1A;
    private static final byte TYPE_DOUBLEARR        = 0x1B;
    private static final byte TYPE_CHARARR          = 0x1C;
    private static final byte TYPE_BOOLEANARR       = 0x1D;
    private static final byte TYPE_STRINGARR        = 0x1E;

    /**
     * Written in front of every value, nested ones included.
     */
    private static final byte CURRENT_VERSION = 0x01;

    private Serializer() {
        //may not be instantiated
    }

    /**
     * Supported inputs are null, Storable objects and arrays, the wrappers, strings, the java.util
     * types and arrays listed below, Image, Font and MenuCommand; anything else ends in an
     * IOException thrown unchecked.
     */
    public static void writeObject(Object o, DataOutputStream dos) {
        try {
            // Every value starts with these two bytes, so a null costs exactly the version byte
            // and a true flag, with no type tag after it.
            dos.writeByte(CURRENT_VERSION);
            dos.writeBoolean(o == null);
            if (o == null) {
                return;
            }
            // Storable is tested first, so an object that is both Storable and one of the types
            // further down is written through its own write method.
            if (o instanceof Storable) {
                dos.writeByte(TYPE_SERIALIZABLE);
                // The reader needs the full class name to create the instance before calling read.
                dos.writeUTF(o.getClass().getName());
                ((Storable) o).write(dos);
            } else if (o instanceof Storable[]) {
                // Must come before the Object[] branch, since a Storable array also matches
                // instanceof Object[].
                dos.writeByte(TYPE_SERIALIZABLE_ARR);
                //storing type and size
                String className = o.getClass().getName();
                // An array class name looks like "[Lunnamed.Contact;": skipping past the last '['
                // plus the 'L' and dropping the trailing ';' leaves "unnamed.Contact".
                dos.writeUTF(className.substring(
                        className.lastIndexOf('[') + 2,
                        className.length() - 1));
                Storable[] arr = (Storable[]) o;
                dos.writeInt(arr.length);
                //storing datas with type info
                Hashtable typeMap = new Hashtable();
                Class lastType = null;
                byte typeIndex = 0;
                byte typeCounter = 0;
                for (int i = 0; i < arr.length; i++) {
                    Storable obj = arr[i];
                    Class currentType = obj.getClass();

                    //to save time and bytes (optimization)
                    //instead of writing out the class name again and again
                    //write it out only once and store an index
                    //then later only use the index (1 byte instead of several bytes)
                    //it's good for arrays containing items of the same type

                    //don't have to look at the type map if the same type goes
                    //after type
                    if (currentType == lastType) {
                        // Same class as the element just before it: the remembered index is
                        // written without a table lookup.
                        dos.writeByte(typeIndex);
                    } else {
                        // A class met earlier but not directly before: its stored index is reused.
                        Byte b = (Byte) typeMap.get(currentType);
                        if (b != null) {
                            dos.writeByte(b.byteValue());
                        } else {
                            // First element of a new class: a 0 marker, then the name, and the
                            // class gets the next index. For [A, A, B, A] the tags are 0 "A", 1, 0
                            // "B", 1.
                            dos.writeByte(0);
                            typeCounter++;
                            dos.writeUTF(currentType.getName());
                            lastType = currentType;
                            typeIndex = typeCounter;
                            b = new Byte(typeIndex);
                            typeMap.put(currentType, b);
                        }
                    }
                    // Each element's own fields follow its tag directly, with no version byte or
                    // null flag of their own.
                    obj.write(dos);
                }
            } else if (o instanceof Object[] && !(o instanceof String[])) {
                // String[] is excluded here so it reaches the compact TYPE_STRINGARR branch;
                // Storable[] was already taken above.
                dos.writeByte(TYPE_OBJECT_ARR);
                Object[] arr = (Object[]) o;
                dos.writeInt(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    // Each element is written with its own version byte, null flag and tag, so
                    // mixed element types and null elements round-trip.
                    writeObject(arr[i], dos);
                }
            } else if (o instanceof Byte) {
                dos.writeByte(TYPE_BYTE);
                dos.writeByte(((Byte) o).byteValue());
            } else if (o instanceof Short) {
                dos.writeByte(TYPE_SHORT);
                dos.writeShort(((Short) o).shortValue());
            } else if (o instanceof Integer) {
                dos.writeByte(TYPE_INT);
                dos.writeInt(((Integer) o).intValue());
            } else if (o instanceof Long) {
                dos.writeByte(TYPE_LONG);
                dos.writeLong(((Long) o).longValue());
            } else if (o instanceof Float) {
                dos.writeByte(TYPE_FLOAT);
                dos.writeFloat(((Float) o).floatValue());
            } else if (o instanceof Double) {
                dos.writeByte(TYPE_DOUBLE);
                dos.writeDouble(((Double) o).doubleValue());
            } else if (o instanceof String) {
                dos.writeByte(TYPE_STRING);
                dos.writeUTF((String) o);
            } else if (o instanceof StringBuffer) {
                dos.writeByte(TYPE_STRINGBUFFER);
                dos.writeUTF(((StringBuffer) o).toString());
            } else if (o instanceof Character) {
                dos.writeByte(TYPE_CHARACTER);
                dos.writeChar(((Character) o).charValue());
            } else if (o instanceof Boolean) {
                dos.writeByte(TYPE_BOOLEAN);
                dos.writeBoolean(((Boolean) o).booleanValue());
            } else if (o instanceof Date) {
                dos.writeByte(TYPE_DATE);
                // Only the millisecond instant is stored.
                dos.writeLong(((Date) o).getTime());
            } else if (o instanceof Calendar) {
                dos.writeByte(TYPE_CALENDAR);
                // Only the instant is stored; the reader rebuilds the Calendar from
                // Calendar.getInstance, so any other zone or settings are not carried over.
                dos.writeLong(((Calendar) o).getTime().getTime());
            } else if (o instanceof Random) {
                // Only the tag is written, so the reader returns a new Random and the generator's
                // state is not kept.
                dos.writeByte(TYPE_RANDOM);
            } else if (o instanceof Hashtable) {
                dos.writeByte(TYPE_HASHTABLE);
                Hashtable ht = (Hashtable) o;
                // Entry count first, then each key followed by its value, each as a full nested
                // value.
                dos.writeInt(ht.size());
                Enumeration e = ht.keys();
                while (e.hasMoreElements()) {
                    Object key = e.nextElement();
                    writeObject(key, dos);
                    writeObject(ht.get(key), dos);
                }
            } else if (o instanceof Vector) {
                // Stack extends Vector, so the check for Stack must happen inside the Vector
                // branch to keep the subtype distinct on reading.
                if (o instanceof Stack) {
                    dos.writeByte(TYPE_STACK);
                } else {
                    dos.writeByte(TYPE_VECTOR);
                }
                Vector v = (Vector) o;
                int size = v.size();
                dos.writeInt(size);
                for (int i = 0; i < size; i++) {
                    writeObject(v.elementAt(i), dos);
                }
            } else if (o instanceof Image) {
                dos.writeByte(TYPE_IMAGE);
                Image image = (Image) o;
                //0: raw ARGB pixels follow
                dos.writeByte(0);
                int width = image.getWidth();
                int height = image.getHeight();
                dos.writeInt(width);
                dos.writeInt(height);
                // One int per pixel: a 2 x 3 image writes 6 ints, 24 bytes, after the 8 bytes of
                // width and height.
                int[] argb = new int[width * height];
                image.getRGB(argb, 0, width, 0, 0, width, height);
                for (int i = 0; i < argb.length; i++) {
                    dos.writeInt(argb[i]);
                }
            } else if (o instanceof Font) {
                dos.writeByte(TYPE_FONT);
                Font font = (Font) o;
                // The font is stored as its face, style and size ints and rebuilt with
                // Font.getFont from the same three values.
                dos.writeInt(font.getFace());
                dos.writeInt(font.getStyle());
                dos.writeInt(font.getSize());
            } else if (o instanceof MenuCommand) {
                dos.writeByte(TYPE_MENUCOMMAND);
                MenuCommand cmd = (MenuCommand) o;
                // Type and priority are stored before the label; readObject reads them in this
                // order.
                dos.writeInt(cmd.getCommandType());
                dos.writeInt(cmd.getPriority());
                dos.writeUTF(cmd.getLabel());
            } else if (o instanceof byte[]) {
                dos.writeByte(TYPE_BYTEARR);
                byte[] arr = (byte[]) o;
                dos.writeInt(arr.length);
                // Length prefix, then the raw bytes in one write.
                dos.write(arr, 0, arr.length);
            } else if (o instanceof short[]) {
                dos.writeByte(TYPE_SHORTARR);
                short[] arr = (short[]) o;
                dos.writeInt(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    dos.writeShort(arr[i]);
                }
            } else if (o instanceof int[]) {
                dos.writeByte(TYPE_INTARR);
                int[] arr = (int[]) o;
                dos.writeInt(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    dos.writeInt(arr[i]);
                }
            } else if (o instanceof long[]) {
                dos.writeByte(TYPE_LONGARR);
                long[] arr = (long[]) o;
                dos.writeInt(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    dos.writeLong(arr[i]);
                }
            } else if (o instanceof float[]) {
                dos.writeByte(TYPE_FLOATARR);
                float[] arr = (float[]) o;
                dos.writeInt(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    dos.writeFloat(arr[i]);
                }
            } else if (o instanceof double[]) {
                dos.writeByte(TYPE_DOUBLEARR);
                double[] arr = (double[]) o;
                dos.writeInt(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    dos.writeDouble(arr[i]);
                }
            } else if (o instanceof char[]) {
                dos.writeByte(TYPE_CHARARR);
                char[] arr = (char[]) o;
                dos.writeInt(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    dos.writeChar(arr[i]);
                }
            } else if (o instanceof boolean[]) {
                dos.writeByte(TYPE_BOOLEANARR);
                boolean[] arr = (boolean[]) o;
                dos.writeInt(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    dos.writeBoolean(arr[i]);
                }
            } else if (o instanceof String[]) {
                dos.writeByte(TYPE_STRINGARR);
                String[] arr = (String[]) o;
                dos.writeInt(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    // writeUTF throws a NullPointerException on a null element and a
                    // UTFDataFormatException for a string longer than 65535 encoded bytes; the
                    // same limits apply to every writeUTF above.
                    dos.writeUTF(arr[i]);
                }
            } else {
                // Unsupported types end here; the IOException is rethrown through sneakyThrow
                // below like any stream failure.
                throw new IOException("Cannot serialize "
                        + o.getClass().getName());
            }
        } catch (Throwable e) {
            // Rethrows the original exception unchanged, so callers can catch IOException even
            // though the method declares none.
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads one value in the layout writeObject produces and returns null when the null flag is
     * set; a truncated stream or an unknown tag leaves through sneakyThrow.
     */
    public static Object readObject(DataInputStream dis) {
        try {
            // The version byte is consumed so that the null flag after it lines up.
            dis.readByte();
            if (dis.readBoolean()) {
                return null;
            }
            byte type = dis.readByte();
            switch (type) {
            case TYPE_SERIALIZABLE: {
                String className = dis.readUTF();
                // The name from the stream is checked to be a Storable class before newInstance is
                // called on it.
                Class cls = storableClass(className);
                Storable obj = null;
                try {
                    // Needs an accessible no-argument constructor; any reflection failure becomes
                    // an IOException carrying the cause's text.
                    obj = (Storable) cls.newInstance();
                } catch (Exception e) {
                    throw new IOException(e.toString());
                }
                obj.read(dis);
                return obj;
            }
            case TYPE_SERIALIZABLE_ARR: {
                // Consumed to keep the stream aligned; the array is always created as Storable[]
                // whatever element name was stored.
                String className = dis.readUTF();
                int size = dis.readInt();

                Storable[] arr = new Storable[size];
                // Starts with at most 7 slots and grows by 7 whenever a new class needs a slot
                // past the end, so a 3-element array starts with 3 slots.
                Class[] typeMap = new Class[Math.min(size, 7)];
                byte typeCounter = 0;

                for (int i = 0; i < arr.length; i++) {
                    Class type2;
                    byte b = dis.readByte();
                    if (b == 0) {
                        String className2 = dis.readUTF();
                        type2 = storableClass(className2);
                        if (typeCounter >= typeMap.length) {
                            Class[] newMap = new Class[typeMap.length + 7];
                            System.arraycopy(typeMap, 0, newMap, 0,
                                    typeMap.length);
                            typeMap = newMap;
                        }
                        typeMap[typeCounter] = type2;
                        typeCounter++;
                    } else {
                        // A non-zero tag must name a class already read in this array: with two
                        // names seen, only 1 and 2 are accepted, and slot b - 1 holds the class.
                        if (b < 1 || b > typeCounter) {
                            throw new IOException("Unknown type index: " + b);
                        }
                        type2 = typeMap[b - 1];
                    }
                    try {
                        Storable obj = (Storable) type2.newInstance();
                        obj.read(dis);
                        arr[i] = obj;
                    } catch (Exception e) {
                        throw new IOException(e.toString());
                    }
                }
                return arr;
            }
            case TYPE_OBJECT_ARR: {
                int length = dis.readInt();
                Object[] arr = new Object[length];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = readObject(dis);
                }
                return arr;
            }
            case TYPE_BYTE: {
                return new Byte(dis.readByte());
            }
            case TYPE_SHORT: {
                return new Short(dis.readShort());
            }
            case TYPE_INT: {
                return new Integer(dis.readInt());
            }
            case TYPE_LONG: {
                return new Long(dis.readLong());
            }
            case TYPE_FLOAT: {
                return new Float(dis.readFloat());
            }
            case TYPE_DOUBLE: {
                return new Double(dis.readDouble());
            }
            case TYPE_STRING: {
                return dis.readUTF();
            }
            case TYPE_STRINGBUFFER: {
                return new StringBuffer(dis.readUTF());
            }
            case TYPE_CHARACTER: {
                return new Character(dis.readChar());
            }
            case TYPE_BOOLEAN: {
                return new Boolean(dis.readBoolean());
            }
            case TYPE_DATE: {
                return new Date(dis.readLong());
            }
            case TYPE_CALENDAR: {
                // Calendar.getInstance supplies the zone and settings; only the stored instant is
                // applied.
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(dis.readLong()));
                return cal;
            }
            case TYPE_RANDOM: {
                return new Random();
            }
            case TYPE_HASHTABLE: {
                int size = dis.readInt();
                Hashtable ht = new Hashtable(size);
                for (int i = 0; i < size; i++) {
                    Object key = readObject(dis);
                    Object value = readObject(dis);
                    ht.put(key, value);
                }
                return ht;
            }
            case TYPE_STACK:
            case TYPE_VECTOR: {
                int size = dis.readInt();
                Vector v;
                // A Stack is made with the no-argument constructor, while a Vector is pre-sized to
                // the stored count.
                if (type == TYPE_STACK) {
                    v = new Stack();
                } else {
                    v = new Vector(size);
                }
                for (int i = 0; i < size; i++) {
                    v.addElement(readObject(dis));
                }
                return v;
            }
            case TYPE_IMAGE: {
                // Format 0 is the raw ARGB layout writeObject produces; any other format is read
                // as a length followed by encoded image bytes.
                int rgb = dis.readByte();
                if (rgb == 0) {
                    int width = dis.readInt();
                    int height = dis.readInt();
                    int[] argb = new int[width * height];
                    for (int i = 0; i < argb.length; i++) {
                        argb[i] = dis.readInt();
                    }
                    // processAlpha is true, so the stored alpha bits of each pixel are kept.
                    return Image.createRGBImage(argb, width, height, true);
                } else {
                    int size = dis.readInt();
                    byte[] codec = new byte[size];
                    dis.readFully(codec);
                    return Image.createImage(codec, 0, codec.length);
                }
            }
            case TYPE_FONT: {
                // Java evaluates arguments left to right, so face, style and size are read in the
                // order writeObject wrote them.
                return Font.getFont(dis.readInt(), dis.readInt(), dis.readInt());
            }
            case TYPE_MENUCOMMAND: {
                int commandType = dis.readInt();
                int priority = dis.readInt();
                String label = dis.readUTF();
                // Fields are read in stored order, then passed as label, type and priority.
                return new MenuCommand(label, commandType, priority);
            }
            case TYPE_BYTEARR: {
                byte[] arr = new byte[dis.readInt()];
                // readFully blocks until the whole array is filled and throws EOFException if the
                // stream ends first.
                dis.readFully(arr);
                return arr;
            }
            case TYPE_SHORTARR: {
                int length = dis.readInt();
                short[] arr = new short[length];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = dis.readShort();
                }
                return arr;
            }
            case TYPE_INTARR: {
                int length = dis.readInt();
                int[] arr = new int[length];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = dis.readInt();
                }
                return arr;
            }
            case TYPE_LONGARR: {
                int length = dis.readInt();
                long[] arr = new long[length];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = dis.readLong();
                }
                return arr;
            }
            case TYPE_FLOATARR: {
                int length = dis.readInt();
                float[] arr = new float[length];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = dis.readFloat();
                }
                return arr;
            }
            case TYPE_DOUBLEARR: {
                int length = dis.readInt();
                double[] arr = new double[length];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = dis.readDouble();
                }
                return arr;
            }
            case TYPE_CHARARR: {
                int length = dis.readInt();
                char[] arr = new char[length];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = dis.readChar();
                }
                return arr;
            }
            case TYPE_BOOLEANARR: {
                int length = dis.readInt();
                boolean[] arr = new boolean[length];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = dis.readBoolean();
                }
                return arr;
            }
            case TYPE_STRINGARR: {
                int length = dis.readInt();
                String[] arr = new String[length];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = dis.readUTF();
                }
                return arr;
            }
            default:
                // An unknown tag ends reading, because its payload length cannot be known.
                throw new IOException("Unknown type: " + type);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // resolves a class name and requires it to implement Storable
    private static Class storableClass(String className) throws IOException {
        // Resolves a class by name and throws IOException when it is missing or does not implement
        // Storable; both read paths call it before any instance is created.
        Class cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IOException(e.toString());
        }
        if (!Storable.class.isAssignableFrom(cls)) {
            throw new IOException("Not a Storable class: " + className);
        }
        return cls;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked at run time, so any Throwable is rethrown as
        // is; the RuntimeException return type lets callers write throw sneakyThrow(e), although
        // the method never returns.
        throw (T) thrown;
    }
}

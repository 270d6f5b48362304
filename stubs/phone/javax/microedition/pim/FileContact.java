/*
 * STAND-IN for the phone's address book (JSR-75 PIM API): a contact of a FileContactList.
 * In the list's file it is one line: its id, then one entry per value, separated by tabs:
 * "field.attributes=text" for a string, "field.attributes:part;part;..." for a string array.
 * In texts and parts, \ tab newline return and ; are written \\ \t \n \r \s; a missing array
 * element is \0. Example: 1<TAB>106.0:Smith;John<TAB>115.16=+4471234
 */
package javax.microedition.pim;

import java.util.Vector;

/**
 * Parses one tab-separated line of the list file into field, attribute and value entries, writes
 * them back with format(), and has commit() hand itself to its FileContactList to store.
 */
class FileContact implements Contact {

    private final FileContactList list;
    int id;
    /** Each value as {Integer field, Integer attributes, String or String[] value}. */
    private final Vector values = new Vector();

    FileContact(FileContactList list, String line) {
        this.list = list;
        if (line == null) {
            return;
        }
        String[] entries = line.split("\t");
        id = Integer.parseInt(entries[0]);
        for (int i = 1; i < entries.length; i++) {
            String entry = entries[i];
            int dot = entry.indexOf('.');
            int end = dot + 1;
            while (Character.isDigit(entry.charAt(end))) {
                end++;
            }
            Object value;
            if (entry.charAt(end) == '=') {
                value = unescape(entry.substring(end + 1));
            } else {
                String[] parts = entry.substring(end + 1).split(";", -1);
                for (int j = 0; j < parts.length; j++) {
                    parts[j] = unescape(parts[j]);
                }
                value = parts;
            }
            add(Integer.parseInt(entry.substring(0, dot)), Integer.parseInt(entry.substring(dot + 1, end)), value);
        }
    }

    static int idOf(String line) {
        int tab = line.indexOf('\t');
        return Integer.parseInt(tab < 0 ? line : line.substring(0, tab));
    }

    String format() {
        StringBuffer line = new StringBuffer().append(id);
        for (int i = 0; i < values.size(); i++) {
            Object[] entry = (Object[]) values.elementAt(i);
            line.append('\t').append(entry[0]).append('.').append(entry[1]);
            if (entry[2] instanceof String) {
                line.append('=').append(escape((String) entry[2]));
            } else {
                String[] parts = (String[]) entry[2];
                line.append(':');
                for (int j = 0; j < parts.length; j++) {
                    line.append(j > 0 ? ";" : "").append(escape(parts[j]));
                }
            }
        }
        return line.toString();
    }

    private static String escape(String text) {
        if (text == null) {
            return "\\0";
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int special = "\\\t\n\r;".indexOf(c);
            out.append(special < 0 ? String.valueOf(c) : "\\" + "\\tnrs".charAt(special));
        }
        return out.toString();
    }

    private static String unescape(String text) {
        if (text.equals("\\0")) {
            return null;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
                c = "\\tnrs".indexOf(c) < 0 ? c : "\\\t\n\r;".charAt("\\tnrs".indexOf(c));
            }
            out.append(c);
        }
        return out.toString();
    }

    private void add(int field, int attributes, Object value) {
        values.addElement(new Object[] {Integer.valueOf(field), Integer.valueOf(attributes), value});
    }

    private Vector valuesOf(int field) {
        Vector found = new Vector();
        for (int i = 0; i < values.size(); i++) {
            Object[] entry = (Object[]) values.elementAt(i);
            if (((Integer) entry[0]).intValue() == field) {
                found.addElement(entry[2]);
            }
        }
        return found;
    }

    /**
     * Any field is accepted and an unknown one counts 0, unlike JSR-75, which throws
     * IllegalArgumentException for an unsupported field.
     */
    public int countValues(int field) {
        return valuesOf(field).size();
    }

    /**
     * A string-array field gives ClassCastException here, unlike JSR-75, which throws
     * IllegalArgumentException for a field not of string type.
     */
    public String getString(int field, int index) {
        return (String) valuesOf(field).elementAt(index);
    }

    public void addString(int field, int attributes, String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        add(field, attributes, value);
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) ((String[]) valuesOf(field).elementAt(index)).clone();
    }

    public void commit() throws PIMException {
        list.store(this);
    }
}

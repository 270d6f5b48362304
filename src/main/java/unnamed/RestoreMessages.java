/*
 * Builds restore and backup status texts by interleaving fixed template pieces with caller values.
 * Codes 0 to 3 each have a template, and a per-code shuffle table, when present, reorders the
 * values first.
 */
package unnamed;

public final class RestoreMessages {
    private static short[][] shuffles = new short[4][];
    private static String[][] templates = new String[4][];
    public static final String restoreStart = null;
    public static final String restoreInvalid = null;
    public static final String restoreDone = null;
    public static final String backupDone = null;

    /**
     * Emits template[0], values[0], template[1], values[1] and so on, then any leftover template
     * pieces. For example, code 0 with {"12","40"} yields text ending "Contacts imported 12 /
     * 40.". Values must not outnumber template pieces, and code must be 0 to 3.
     */
    public static final String format(int code, String[] values) {
        String[] shuffledValues;
        short[] shuffle = shuffles[code];
        if (shuffle != null) {
            shuffledValues = new String[shuffle.length];
            // shuffledValues[i] takes values[shuffle[i]], so the shuffle's length decides how many
            // values are used.
            for (int i=0; i < shuffledValues.length; i++) {
                shuffledValues[i] = values[shuffle[i]];
            }
        } else {
            shuffledValues = values;
        }

        String[] template = templates[code];
        StringBuffer buf = new StringBuffer();
        for (int i=0; i < shuffledValues.length; i++) {
            buf.append(template[i]).append(shuffledValues[i]);
        }
        for (int i=shuffledValues.length; i < template.length; i++) {
            buf.append(template[i]);
        }
        return buf.toString();
    }

    static {
        templates[0] = new String[] {
            "Restoring your address book...\nContacts imported ",
            " / ",
            "."
        };

        templates[1] = new String[] {
            "For compatibility reasons, your address book could not be fully restored.\n",
            " contacts out of ",
            " have been processed.\nPlease contact us on vaultservice.example."
        };

        templates[2] = new String[]{
            "Your address book has been restored.\nYou have restored ",
            " contacts. ",
            " contacts could not be restored."
        };

        templates[3] = new String[]{
            "",
            " contacts backed-up.\nYou have earned ",
            " Vaultos."
        };
    }
}

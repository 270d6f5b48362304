/*
 * Holds a length either as a plain pixel count or as a percentage that resolve scales against a
 * given dimension. A decimal percentage is kept as an integer value over a power-of-ten divisor.
 * Text in rawText is parsed on first use by resolve, isPercent or write, and the parsed result
 * replaces it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Length implements Storable {
    private int value;

    private boolean percent;

    /**
     * Power of ten that value is divided by, so 12.5% is value 125 over divisor 10.
     */
    private int divisor;

    private String rawText;

    public Length(int value) {
        this(value, false);
    }

    public Length(int value, boolean percent) {
        this.value = value;
        this.percent = percent;
        divisor = 1;
    }

    public int resolve(int dimension) {
        if (rawText != null) parseRawText();

        if (percent) {
            // 12.5% of 200 gives 125 * 200 / (100 * 10) = 25; integer division rounds toward zero.
            return (value * dimension) / (100 * divisor);
        } else {
            return value;
        }
    }

    public void set(int value, boolean percent) {
        this.value = value;
        this.percent = percent;
    }

    public boolean isPercent() {
        if (rawText != null) parseRawText();
        return percent;
    }

    public void read(DataInputStream in) throws IOException {
        // The leading int that write puts first is read and dropped.
        in.readInt();
        value = in.readInt();
        divisor = in.readInt();
        percent = in.readBoolean();
    }

    public void write(DataOutputStream out) throws IOException {
        if (rawText != null) parseRawText();

        out.writeInt(100);
        out.writeInt(value);
        out.writeInt(divisor);
        out.writeBoolean(percent);
    }

    private void parseRawText() {
        String str = rawText;
        int len = str.length();
        // The last character picks the unit; an empty string throws here.
        char postfix = str.charAt(len - 1);
        char ch;
        if (postfix == '%') {
            boolean decimalPoint = false;
            int div = 1;
            StringBuffer intPart = new StringBuffer(len);
            for (int i = 0; i < len - 1; i++) {
                ch = str.charAt(i);
                if (ch == '.') {
                    // A second point or any non-digit ends parsing, and the digits read so far are
                    // kept.
                    if (decimalPoint) {
                        break; // invalid number, abort
                    } else {
                        decimalPoint = true;
                    }
                } else if (Character.isDigit(ch)) {
                    intPart.append(ch);
                    // Each digit after the point multiplies the divisor by ten, so "2.25%" gives
                    // value 225 and divisor 100.
                    if (decimalPoint) div *= 10;
                } else {
                    break; // invalid number, abort
                }
            }
            percent = true;
            divisor = div;
            value = Integer.parseInt(intPart.toString());
            rawText = null;
        } else if (str.endsWith("em")) {
            // em units are not supported
        } else {
            if (str.endsWith("px")) {
                str = str.substring(0, len - 2).trim();
            }

            try {
                value = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                // When the whole string is not a number, its leading digits are used, so "12pt"
                // gives 12.
                StringBuffer intPart = new StringBuffer(len);
                for (int i = 0; i < len - 1; i++) {
                    ch = str.charAt(i);
                    if (!Character.isDigit(ch)) {
                        break;
                    }
                    intPart.append(ch);
                }
                value = Integer.parseInt(intPart.toString());
            }
            percent = false;
            divisor = 1;
            rawText = null;
        }
    }
}

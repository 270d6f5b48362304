/*
 * Text helpers: splitting on a character, wrapping text into lines that fit the pixel widths of a
 * Font, XML escaping and literal substring replacement. wrap splits the text at line breaks and
 * passes each paragraph that is too wide to wrapLine, which appends into the same shared list. It
 * then shortens the last allowed line through trimText, adding a trailing or leading ending
 * marker.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class StringUtil {
    /**
     * Empty pieces are kept: "a,,b" with ',' gives ["a", "", "b"], and "a," gives ["a", ""];
     * without any separator the array holds s itself.
     */
    public static String[] split(String s, char c) {
        char[] chars = s.toCharArray();

        ObjectList strings = null;
        int start = 0;

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                if (strings == null) {
                    strings = new ObjectList();
                }

                strings.add(new String(chars, start, i - start));
                start = i + 1;
            }
        }

        if (strings == null) {
            return new String[]{s};
        }

        strings.add(new String(chars, start, chars.length - start));

        return (String[]) strings.toArray(new String[strings.size()]);
    }

    /**
     * width applies to the first line and width2 to every later one, and maxLines caps the result.
     * align 0 cuts overflowing text at its end and align 1 at its start, with nextLineText
     * (default "...") marking the cut.
     */
    public static String[] wrap(String text,
                                Font font,
                                int width,
                                int width2,
                                int maxLines,
                                String nextLineText,
                                int align) {
        if (width <= 0 || width2 <= 0) {
            return new String[]{text};
        }

        boolean isMultiline = text.indexOf('\n') != -1;
        int textWidth = font.stringWidth(text);
        if (textWidth <= width && !isMultiline) {
            return new String[]{text};
        }

        ObjectList lines = new ObjectList();

        if (isMultiline) {
            char[] chars = text.toCharArray();

            int start = 0;
            int count = 0;
            char lastChar = ' ';

            for (int i = 0; i < chars.length; i++) {
                lastChar = chars[i];

                // A "\r\n" pair counts as one break; the '\n' is skipped below.
                boolean newline = lastChar == '\r'
                        && i < chars.length - 1
                        && chars[i + 1] == '\n';

                if (lastChar == '\n' || i == chars.length - 1 || newline) {
                    boolean addLine;
                    String line = null;
                    count++;

                    // Only the final chunk, when it isn't a '\n', includes its last character;
                    // other chunks end before the break character.
                    if (i == chars.length - 1 && lastChar != '\n') {
                        line = new String(chars, start, i + 1 - start);
                    }
                    else {
                        line = new String(chars, start, i - start);
                    }

                    int lineWidth = font.stringWidth(line);
                    // A paragraph that fits is added whole. A wider one is broken by wrapLine,
                    // which sees the lines already added and so counts them toward maxLines.
                    addLine = lineWidth <= width;

                    if (addLine) {
                        lines.add(line);

                        if (lines.size() == maxLines) {
                            break;
                        }
                    }
                    else {
                        wrapLine(line, font, lineWidth, width, width2, lines, maxLines, align);
                    }

                    if (newline) {
                        i++;
                    }

                    start = i + 1;
                    // Every paragraph after the first is measured against width2.
                    width = width2;
                }
            }

            // A trailing break after two or more paragraphs adds an empty last line, so "a\nb\n"
            // gives ["a", "b", ""], while "a\n" gives just ["a"].
            if (count > 1
                    && (lastChar == '\n' || lastChar == '\r')
                    && lines.size() != maxLines) {
                lines.add("");
            }
        }
        else {
            wrapLine(text, font, textWidth, width, width2, lines, maxLines, align);
        }

        // Once the cap is reached, the last kept line is shortened with the ending if it is still
        // too wide, and the surplus lines are dropped.
        if (lines.size() >= maxLines) {
            String curText = (String) lines.get(maxLines - 1);

            if (nextLineText == null) {
                nextLineText = "...";
            }

            lines.set(maxLines - 1, trimText(curText, font, width, nextLineText, align));

            while (lines.size() > maxLines) {
                lines.removeAt(lines.size() - 1);
            }
        }

        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * Breaks text by summing character widths, preferring to break after the last space or tab
     * seen and otherwise breaking mid-word; any '\n' forces a break.
     */
    public static void wrapLine(String text,
                                Font font,
                                int curWidth,
                                int width1,
                                int width2,
                                ObjectList lines,
                                int maxLines,
                                int align) {
        // With align 1 and a single line, the text goes in unbroken so that trimText can cut it
        // from the front.
        if (align == 1 && maxLines == 1) {
            lines.add(text);
            return;
        }

        // When lines already hold maxLines - 1 entries, the whole remaining text becomes one final
        // line for trimText to shorten.
        int maxLineCount = maxLines - 1;

        char[] chars = text.toCharArray();

        int start = 0;
        int encounteredSpace = -1;
        int spaceWidth = 0;

        int curCharWidth = 0;

        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];

            curCharWidth = curCharWidth + font.charWidth(c);

            if (c == '\n') {
                lines.add(new String(chars, start, i - start));

                width1 = width2;
                encounteredSpace = -1;
                start = i + 1;

                curCharWidth = 0;
            }
            else if (curCharWidth >= width1 && i > 0) {
                if (lines.size() == maxLineCount) {
                    String line = new String(chars, start, chars.length - start);
                    lines.add(line);

                    break;
                }

                if (c == ' ' || c == '\t') {
                    String line = new String(chars, start, i - start);
                    int len = font.stringWidth(line);

                    if (encounteredSpace != -1 && len > curCharWidth) {
                        if (i > start + 1) {
                            i--;
                        }

                        lines.add(new String(chars, start, encounteredSpace - start));

                        start = encounteredSpace;
                        curCharWidth -= spaceWidth;

                        encounteredSpace = i;
                        spaceWidth = curCharWidth;
                    }
                    else {
                        // If the overflowing character is itself whitespace, the line ends before
                        // it and that character is skipped.
                        lines.add(line);
                        i++;
                        start = i;
                        curCharWidth = 0;
                        encounteredSpace = -1;
                    }
                }
                else {
                    // With no space on this line, the break falls just before the current
                    // character, which starts the next line with its own width.
                    if (encounteredSpace == -1) {
                        lines.add(new String(chars, start, i - start));
                        start = i;
                        curCharWidth = font.charWidth(chars[i]);
                    }
                    else {
                        // Otherwise the line ends at the remembered space, the next line starts
                        // after it, and the width measured up to that space is taken off.
                        curCharWidth = curCharWidth - spaceWidth;
                        lines.add(new String(chars, start, encounteredSpace - start));
                        start = encounteredSpace + 1;
                        encounteredSpace = -1;
                    }
                }

                // After any break, later lines use width2.
                width1 = width2;
            }
            else if (c == ' ' || c == '\t') {
                // The position and running width at the latest space are kept as the preferred
                // break point.
                encounteredSpace = i;
                spaceWidth = curCharWidth;
            }
        }

        // The rest of the text is added unless the cap has already been filled.
        if (lines.size() != maxLines) {
            lines.add(new String(chars, start, chars.length - start));
        }
    }

    private static String trimText(String text,
                                   Font font,
                                   int width,
                                   String lineEnding,
                                   int align) {
        try {
            int ebw = font.stringWidth(lineEnding);
            int plainWidth = font.stringWidth(text);
            int textWidth = plainWidth + ebw;

            // If even the ending does not fit, the ending itself is cut down from the end (align
            // 0) or the start (align 1) and returned alone.
            if (width < ebw) {
                String temp = lineEnding;
                int tempWidth = ebw;

                while (tempWidth > width) {
                    if (align == 0) {
                        temp = temp.substring(0, temp.length() - 1);
                    }
                    else if (align == 1) {
                        temp = temp.substring(1);
                    }

                    tempWidth = font.stringWidth(temp);
                }

                return temp;
            }

            // Text that fits gets no ending.
            if (plainWidth <= width) {
                return text;
            }
            else {
                // Characters are removed one at a time from the aligned side until the text plus
                // the ending fit, then the ending is attached on that side.
                while (textWidth > width) {
                    if (align == 0) {
                        text = text.substring(0, text.length() - 1);
                    }
                    else if (align == 1) {
                        text = text.substring(1);
                    }

                    textWidth = font.stringWidth(text) + ebw;
                }

                if (align == 0) {
                    return text + lineEnding;
                }
                else {
                    return lineEnding + text;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return "";
        }
    }

    /** The text with & and < written as XML entities. */
    public static String escapeXml(String text) {
        // Ampersands go first so that the '&' of each inserted "&lt;" is not escaped again.
        return replace(replace(text, "&", "&amp;"), "<", "&lt;");
    }

    /**
     * Every non-overlapping match is replaced left to right: replace("aaa", "aa", "b") gives "ba".
     * With no match, str itself is returned.
     */
    public static String replace(String str, String match, String replacement) {
        int pos = str.indexOf(match);

        if (pos != -1) {
            StringBuffer buf = new StringBuffer();
            int start = 0;

            do {
                buf.append(str.substring(start, pos)).append(replacement);

                start = pos + match.length();
                pos = str.indexOf(match, start);
            } while (pos != -1);

            buf.append(str.substring(start));
            str = buf.toString();
        }

        return str;
    }
}

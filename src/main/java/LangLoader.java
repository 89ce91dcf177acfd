/*
 * Loads a numbered language resource into a static string table and serves entries by index.
 * loadLang decodes the bytes itself, one entry per non-empty line, and replaces the table only
 * when reading ends at end of file or at the string limit. getString then looks entries up and
 * reports bad indexes through AppCore.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

public final class LangLoader {

    private static String[] strings = null;

    // Reads a UTF-8 resource "/<id>.lng", one string per non-empty line.
    public static boolean loadLang(final int id, final int maxStrings, final boolean showErrors) {
        int b = 0;
        final StringBuffer sb = new StringBuffer();
        final Vector strs = new Vector();

        // utf8Length is the sequence length read from the lead byte, utf8Count the bytes read so
        // far and utf8Char the code point being built.
        boolean utf8 = false;
        int utf8Count = 0;
        int utf8Char = 0;
        int utf8Length = 0;

        int count = 0;

        DataInputStream dis = null;
        try {
            dis =
                    new DataInputStream(AppCore.getInstance().getClass()
                            .getResourceAsStream("/" + String.valueOf(id) + ".lng"));
            // maxStrings 0 means no limit; otherwise reading stops once that many lines are
            // stored.
            while ((count < maxStrings) || (maxStrings == 0)) {
                b = dis.readUnsignedByte();
                if (utf8) {
                    utf8Count++;
                    if (utf8Count >= utf8Length) {
                        utf8 = false;
                        // For lead byte 0xD0 then 0xB0: the lead sets utf8Char to 0x10 << 6 =
                        // 0x400, and this step completes it as 0x400 + 0x30 = 0x430, appended
                        // below as one char.
                        b = utf8Char + (b & 0x3F);
                    } else {
                        utf8Char += ((b & 0x3F) << 6);
                    }
                } else if ((b & 0x80) != 0) {
                    utf8 = true;
                    utf8Count = 1;
                    if ((b & 0xE0) == 192) {
                        utf8Length = 2;
                    } else if ((b & 0xF0) == 224) {
                        utf8Length = 3;
                    } else if ((b & 0xF8) == 240) {
                        utf8Length = 4;
                    }
                    // The lead byte's bits come before those of all its continuation bytes.
                    utf8Char = (b & 0x1F) << (6 * (utf8Length - 1));
                }
                // CR and LF both end a line and empty lines are dropped, so CRLF endings and blank
                // lines add no entries.
                if ((b == 10) || (b == 13)) {
                    if (sb.length() > 0) {
                        strs.addElement(sb.toString());
                        sb.setLength(0);
                        count++;
                    }
                } else if (!utf8 && (b != 4799)) {
                    sb.append((char) b);
                }
            }
        } catch (final EOFException e) {
            // A last line with no line end still counts.
            if (sb.length() > 0) {
                strs.addElement(sb.toString());
            }
        } catch (final Exception e) {
            if (showErrors) {
                AppCore.getInstance().showError("Lang::readLang() - " + e);
            }
            return false;
        } finally {
            try {
                dis.close();
            } catch (final Exception e) {
            }
        }
        // Indexes in the new table follow the order of the non-empty lines in the file.
        strings = new String[strs.size()];
        strs.copyInto(strings);
        System.gc();
        return true;
    }

    /**
     * Returns null before any successful load and for out-of-range ids, which also records an
     * error; -1 is reserved for the empty string.
     */
    public static String getString(final int id) {
        if (strings == null) {
            return null;
        }
        if (id == -1) {
            return "";
        }
        if ((id < 0) || (id >= strings.length)) {
            AppCore.getInstance().showError(String.valueOf(id) + " lang string is not exist");

            return null;
        }
        return strings[id];
    }
}

/*
 * Collects stateless helpers plus one piece of shared state, the clock-based counter behind
 * nextId. readInt and toBytes are inverses over four big-endian bytes. The check methods return
 * codes or booleans and never touch the UI; drawWrappedText is the only drawing helper. The URL
 * builders read MessageService's session and AppConfig at call time.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static string, number and byte helpers: splitting, 4-byte big-endian ints, input checks,
 * error texts, feed and share URLs.
 */
public final class StringUtils {
    /**
     * Last id handed out; only nextId touches it, under the class lock.
     */
    private static long lastId;

    /** Splits on the literal sep, keeping empty tokens ("a,,b" gives 3); "" or null gives none. */
    public static String[] split(String s, String sep) {
        if (s == null || s.length() == 0) return new String[0];
        Vector parts = new Vector();
        int start = 0, i;
        // Example: "a,b," with "," gives "a", "b" and a final ""; the remainder after the last
        // match is always added.
        while ((i = s.indexOf(sep, start)) >= 0) {
            parts.addElement(s.substring(start, i));
            start = i + sep.length();
        }
        parts.addElement(s.substring(start));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    /** Big-endian int at b[off..off+3]; c is the format tag, always '1'. Inverse of toBytes. */
    public static int readInt(byte[] b, int off, char c) {
        // The & 0xFF masks stop sign extension: bytes 00 00 01 FF give 511, while an unmasked FF
        // would become -1 and set every high bit. Four bytes from off must exist.
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8)
                | (b[off + 3] & 0xFF);
    }

    public static byte[] toBytes(int v) {
        // 511 gives 00 00 01 FF; >>> keeps each byte's bits, so negative values round-trip through
        // readInt too.
        return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
    }

    public static byte[] concat(byte[] a, byte[] b) {
        return Encoder.concat(a, b);
    }

    /** Server error code "1".."16" → ErrorMessages text in field order; otherwise unknownError. */
    public static String errorMessage(String code) {
        int n;
        try {
            // Non-numeric or null codes throw here and give unknownError; code 4 maps to the same
            // text.
            n = Integer.parseInt(code);
        } catch (Exception e) {
            return ErrorMessages.unknownError;
        }
        switch (n) {
            case 1: return ErrorMessages.noSuchUser;
            case 2: return ErrorMessages.sessionExpired;
            case 3: return ErrorMessages.unknownData;
            case 4: return ErrorMessages.unknownError;
            case 5: return ErrorMessages.userIdInUse;
            case 6: return ErrorMessages.incorrectPassword;
            case 7: return ErrorMessages.incorrectUserId;
            case 8: return ErrorMessages.incorrectPasswordLogin;
            case 9: return ErrorMessages.incorrectOldPassword;
            case 10: return ErrorMessages.actionNotAllowed;
            case 11: return ErrorMessages.actionNotAllowedAlt;
            case 12: return ErrorMessages.actionNotAllowedOther;
            case 13: return ErrorMessages.commentNotAllowed;
            case 14: return ErrorMessages.uploadPrivate;
            case 15: return ErrorMessages.subscriptionUnavailable;
            case 16: return ErrorMessages.serverBusy;
            default: return ErrorMessages.unknownError;
        }
    }

    /**
     * 0 ok; 3 when empty; 2 when not 4-20 characters of letters, digits, '.', '-' or '_'.
     */
    public static int checkUsername(String s) {
        // The empty check comes first, so "" gives 3 rather than 2. Only ASCII letters pass: "ab"
        // gives 2 by length, and "ab c" gives 2 for the space.
        if (s == null || s.length() == 0) return 3;
        if (s.length() < 4 || s.length() > 20) return 2;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(Character.isDigit(c) || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || c == '.' || c == '-' || c == '_')) return 2;
        }
        return 0;
    }

    /** Replaces each "%S" in turn with the next arg; once args run out, with missing (if set). */
    public static String format(String pattern, String[] args, String missing) {
        StringBuffer sb = new StringBuffer();
        int start = 0, i, n = 0;
        while ((i = pattern.indexOf("%S", start)) >= 0) {
            sb.append(pattern.substring(start, i));
            // Example: "%S of %S" with args {"3"} and missing "?" gives "3 of ?"; with missing
            // null, the second "%S" stays as written.
            if (args != null && n < args.length) sb.append(args[n++]);
            else sb.append(missing != null ? missing : "%S");
            start = i + 2;
        }
        return sb.append(pattern.substring(start)).toString();
    }

    public static boolean isHttpUrl(String s) {
        if (s == null) return false;
        String l = s.toLowerCase();
        return (l.startsWith("http://") && l.length() > 7) || (l.startsWith("https://") && l.length() > 8);
    }

    /** One or more comma-separated numbers, each an optional '+' and 3-20 digits. */
    public static boolean isPhoneNumber(String s) {
        String[] nums = split(s, ",");
        // null and "" split to nothing and return false.
        if (nums.length == 0) return false;
        for (int k = 0; k < nums.length; k++) {
            String n = nums[k].trim();
            if (n.startsWith("+")) n = n.substring(1);
            // Checked after trimming and dropping one leading '+': "+123, 4567" passes, while "12"
            // or the empty segment in "1234,,5678" fails.
            if (n.length() < 3 || n.length() > 20) return false;
            for (int i = 0; i < n.length(); i++) {
                if (!Character.isDigit(n.charAt(i))) return false;
            }
        }
        return true;
    }

    /** name@domain.tld: one '@' with text before it and a '.' inside the domain, no spaces. */
    public static boolean isEmail(String s) {
        if (s == null || s.indexOf(' ') >= 0) return false;
        int at = s.indexOf('@');
        if (at <= 0 || at != s.lastIndexOf('@')) return false;
        int dot = s.lastIndexOf('.');
        return dot > at + 1 && dot < s.length() - 1;
    }

    /** At most max characters; null gives "". */
    public static String truncate(String s, int max) {
        if (s == null) return "";
        return s.length() > max ? s.substring(0, max) : s;
    }

    /**
     * Share link: the service base (the CG endpoint up to its last '/') + "/b/" (batch) or
     * "/s/" + id.
     */
    public static String buildUrlPath(String id, boolean batch) {
        String note = MessageService.getInstance().session.note;
        // note must contain '/', since otherwise lastIndexOf gives -1 and substring throws; note
        // "a/b/c" with id "42" gives "a/b/s/42".
        return note.substring(0, note.lastIndexOf('/')) + (batch ? "/b/" : "/s/") + id;
    }

    public static String buildPageUrl(String url, int page, int count) {
        // "list" with page 2 and count 20 gives "list?page=2&count=20"; a url that already has '?'
        // gets '&' instead.
        return url + (url.indexOf('?') < 0 ? '?' : '&') + "page=" + page + "&count=" + count;
    }

    /** Server page (from 1) holding the item at offset, with itemLimit items per page. */
    public static int pageCount(int offset) {
        // With itemLimit 20, offsets 0-19 give page 1 and offset 20 gives page 2; itemLimit 0
        // throws ArithmeticException.
        return offset / AppConfig.itemLimit + 1;
    }

    /** Case-insensitive compare; null sorts first. */
    public static int safeCompare(String a, String b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return a.toLowerCase().compareTo(b.toLowerCase());
    }

    /**
     * RMS store name (at most 32 chars) for a user's data: "IM_", up to 20 letters/digits of
     * the lower-cased e-mail (others become '_'), '_' and its hash in hex.
     */
    public static String deriveUserName(String email) {
        String e = email.toLowerCase();
        StringBuffer sb = new StringBuffer("IM_");
        // Length worked out: 3 for "IM_", at most 20 copied characters, 1 for '_' and at most 8
        // hex digits make 32. A negative hash still prints as 8 hex digits. "Bob.X@y" starts
        // "IM_bob_x_y_".
        for (int i = 0; i < e.length() && i < 20; i++) {
            char c = e.charAt(i);
            sb.append(Character.isDigit(c) || (c >= 'a' && c <= 'z') ? c : '_');
        }
        return sb.append('_').append(Integer.toHexString(e.hashCode())).toString();
    }

    public static void closeQuietly(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (Exception e) {
        }
    }

    /** "HP" photo, "HM" music, "HV" video or "OTH", from the file name's extension. */
    public static String getFileType(String fileName) {
        // With no '.', lastIndexOf gives -1 and the whole name becomes the extension. "song.MP3"
        // yields "mp3", which gives "HM".
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        // Commas on both sides make matches whole-entry, so "mp" does not match inside "mp3".
        if (",jpg,jpeg,png,gif,bmp,".indexOf("," + ext + ",") >= 0) return "HP";
        if (",mp3,mid,midi,wav,amr,aac,m4a,".indexOf("," + ext + ",") >= 0) return "HM";
        if (",3gp,mp4,avi,mpg,mpeg,".indexOf("," + ext + ",") >= 0) return "HV";
        return "OTH";
    }

    /** Unique, increasing id from the clock. */
    public static synchronized long nextId() {
        long id = System.currentTimeMillis();
        // Two calls in the same millisecond give t and t+1, and a clock that moves back still
        // yields increasing ids.
        if (id <= lastId) id = lastId + 1;
        lastId = id;
        return id;
    }

    /**
     * Draws text word-wrapped to width, centred in [x, x+width], at most maxLines lines with
     * lineGap pixels between them; the last line's bottom is at y.
     */
    public static void drawWrappedText(int x, int y, String text, int width, Font font, Graphics g,
                                       int maxLines, int lineGap) {
        Vector lines = new Vector();
        String[] paras = split(text, "\n");
        for (int p = 0; p < paras.length; p++) {
            String rest = paras[p];
            do {
                int end = rest.length();
                // Shrinks end to the last space before it, or by one character when there is none,
                // until the prefix fits or one character is left; that character is kept even if
                // it is wider than width.
                while (end > 1 && font.stringWidth(rest.substring(0, end)) > width) {
                    int sp = rest.lastIndexOf(' ', end - 1);
                    end = sp > 0 ? sp : end - 1;
                }
                lines.addElement(rest.substring(0, end));
                // trim drops the space the line broke at. An empty paragraph, as in "a\n\nb",
                // still adds one empty line because the do loop runs once.
                rest = rest.substring(end).trim();
            } while (rest.length() > 0);
        }
        // Only the first maxLines lines are drawn and the rest are dropped; null or empty text
        // draws nothing.
        int n = Math.min(lines.size(), maxLines);
        int h = font.getHeight() + lineGap;
        g.setFont(font);
        for (int i = 0; i < n; i++) {
            String line = (String) lines.elementAt(i);
            g.drawString(line, x + (width - font.stringWidth(line)) / 2, y - (n - i) * h + lineGap,
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Resource loading, text helpers and the random source.
 */
public final class GameUtils {

    private static final Random rnd = new Random();

    /**
     * Loads /name.png, or gives null when it cannot be read.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
        } catch (IOException e) {
            Display.debug.log(new StringBuffer("no image ").append(name).toString());
            return null;
        }
    }

    /**
     * The UTF-8 text of resource /name, or "" when it cannot be read.
     */
    public static String loadText(String name) {
        InputStream in = GameUtils.class.getResourceAsStream(new StringBuffer("/").append(name).toString());
        if (in == null)
            return "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The text after the first marker at or after from, up to the end mark (or the end of text).
     */
    public static String extractSection(String text, String marker, String endMark, int from) {
        int start = text.indexOf(marker, from);
        if (start < 0)
            return "";
        start += marker.length();
        int end = text.indexOf(endMark, start);
        return text.substring(start, end < 0 ? text.length() : end).trim();
    }

    /**
     * Splits text into lines no wider than width, breaking at spaces and at "\n". A word wider
     * than width stands on a line of its own.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int nl = text.indexOf('\n', start);
            String para = text.substring(start, nl < 0 ? text.length() : nl).trim();
            StringBuffer line = new StringBuffer();
            int pos = 0;
            while (pos < para.length()) {
                int space = para.indexOf(' ', pos);
                String word = para.substring(pos, space < 0 ? para.length() : space);
                pos = space < 0 ? para.length() : space + 1;
                if (word.length() == 0)
                    continue;
                if (line.length() > 0 && font.stringWidth(new StringBuffer(line.toString()).append(' ').append(word).toString()) > width) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0)
                    line.append(' ');
                line.append(word);
            }
            if (line.length() > 0)
                lines.addElement(line.toString());
            if (nl < 0)
                break;
            start = nl + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * A number from 0 to n - 1.
     */
    public static int random(int n) {
        return rnd.nextInt(n);
    }
}

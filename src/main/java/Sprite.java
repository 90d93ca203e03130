import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image, and animations as lists of frames, read from a .sprite text file:
 * "f X Y W H DX DY" adds a frame (the region X, Y, W, H drawn with its top-left at x + DX, y + DY),
 * "a I J ..." adds an animation of those frame indices, one per draw. Lines starting with # are
 * comments.
 */
public final class Sprite {

    Image image;
    int[][] frames;
    int[][] animations;

    public Sprite(String path, Image image) {
        this.image = image;
        Vector frameList = new Vector();
        Vector animationList = new Vector();
        String text = GameUtils.loadText(path.startsWith("/") ? path.substring(1) : path);
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.startsWith("f "))
                frameList.addElement(parseNumbers(line));
            else if (line.startsWith("a "))
                animationList.addElement(parseNumbers(line));
        }
        frames = new int[frameList.size()][];
        frameList.copyInto(frames);
        animations = new int[animationList.size()][];
        animationList.copyInto(animations);
    }

    private static int[] parseNumbers(String line) {
        Vector numbers = new Vector();
        int pos = 2;
        while (pos < line.length()) {
            int space = line.indexOf(' ', pos);
            if (space < 0)
                space = line.length();
            if (space > pos)
                numbers.addElement(Integer.valueOf(line.substring(pos, space)));
            pos = space + 1;
        }
        int[] result = new int[numbers.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = ((Integer) numbers.elementAt(i)).intValue();
        return result;
    }

    /**
     * Draws the first frame.
     */
    public final void draw(Graphics g, int x, int y) {
        drawFrame(g, 0, x, y, 0);
    }

    final void drawFrame(Graphics g, int frame, int x, int y, int transform) {
        int[] f = frames[frame];
        if (image != null)
            g.drawRegion(image, f[0], f[1], f[2], f[3], transform, x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
    }
}

/*
 * Static helpers around lcdui Graphics calls. Each one sets the colour, and for text the shared
 * Display font, right before it draws, so no caller depends on earlier Graphics state.
 * drawOutlinedString and drawNumber are built on drawString and drawRegion. fillTranslucentRect
 * builds a new one-colour ARGB image on every call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers. Colours are 0xRRGGBB and anchors are the lcdui Graphics ones.
 */
public final class DrawUtil {

    /**
     * A null image, which GameUtils.loadImage returns for an unreadable file, is skipped instead
     * of drawn.
     */
    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        if (img != null)
            g.drawImage(img, x, y, anchor);
    }

    public static void drawString(Graphics g, String s, int x, int y, int color, int anchor) {
        g.setFont(Display.font);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public static void drawOutlinedString(Graphics g, String s, int x, int y, int color, int outlineColor, int anchor) {
        // Four copies in outlineColor, shifted one pixel left, right, up and down, are drawn
        // first, so the last copy in color lands on top of them.
        drawString(g, s, x - 1, y, outlineColor, anchor);
        drawString(g, s, x + 1, y, outlineColor, anchor);
        drawString(g, s, x, y - 1, outlineColor, anchor);
        drawString(g, s, x, y + 1, outlineColor, anchor);
        drawString(g, s, x, y, color, anchor);
    }

    /**
     * Draws value with digits cut from a strip of 0 to 9, each digitW by digitH, gap pixels apart.
     * Every caller passes false for the flag, which changes nothing.
     */
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int digitW, int digitH, int gap, boolean flag, int anchor) {
        // The sign is dropped, so -42 draws as 42. Each character minus '0' picks its cell in the
        // strip.
        String s = String.valueOf(Math.abs(value));
        // Example: value 125 with digitW 5 and gap 1 is 3 * 6 - 1 = 17 pixels wide, with no gap
        // after the last digit. Only the RIGHT and HCENTER bits of anchor shift x, and every digit
        // is then drawn top-left.
        int width = s.length() * (digitW + gap) - gap;
        if ((anchor & Graphics.RIGHT) != 0)
            x -= width;
        else if ((anchor & Graphics.HCENTER) != 0)
            x -= width / 2;
        for (int i = 0; i < s.length(); i++)
            g.drawRegion(digits, (s.charAt(i) - '0') * digitW, 0, digitW, digitH, 0, x + i * (digitW + gap), y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Fills the rectangle with color at alpha 0 (clear) to 255 (solid).
     */
    public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int color, int alpha) {
        // Empty or negative sizes return early, since createRGBImage rejects a zero-sized image.
        if (w <= 0 || h <= 0)
            return;
        int[] pixels = new int[w * h];
        // Alpha goes into the top byte unmasked, so it must stay within 0 to 255.
        int argb = (alpha << 24) | (color & 0xffffff);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = argb;
        g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }
}

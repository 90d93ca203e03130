import javax.microedition.lcdui.Font;

/**
 * The text font of every screen and the debug console.
 */
public final class Display {

    public static final Display debug = new Display();
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int fontHeight = font.getHeight();

    public final void log(String line) {
        System.out.println(line);
    }
}

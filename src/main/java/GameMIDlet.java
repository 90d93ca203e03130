import javax.microedition.midlet.MIDlet;

/**
 * The class the phone starts: shows the game's canvas and runs its loop.
 */
public final class GameMIDlet extends MIDlet {

    private GameCanvas canvas;

    protected final void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(new GameContext());
            canvas.start();
        }
        javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        canvas.stop();
    }
}

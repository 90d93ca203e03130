import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The game as the MIDlet starts it, in-process on MicroEmulator's large device: keys go in, the
 * canvas ticks and paints into a 240 x 320 image.
 */
final class Phone {

    private static RecordStoreManager records;

    final GameCanvas canvas;
    final GameContext context;
    final Image screen = Image.createImage(240, 320);

    static {
        EmulatorContext emulator = new EmulatorContext() {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        try {
            DeviceFactory.setDevice(DeviceImpl.create(emulator, Phone.class.getClassLoader(), "org/microemu/device/large/device.xml", J2SEDevice.class));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        records = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return records; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { }
            public void destroyMIDletContext(MIDletContext c) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
        // Images load through the current MIDlet, which is the game's own, never started here.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDletBridge.setCurrentMIDlet(new GameMIDlet());
    }

    /**
     * A phone whose record store is kept from the last one (keepSaves), or wiped.
     */
    Phone(boolean keepSaves) {
        if (!keepSaves) {
            records = new MemoryRecordStoreManager();
            GameContext quiet = new GameContext();
            quiet.soundOn = false;
            quiet.saveRecord((byte) 1);
        }
        context = new GameContext();
        canvas = new GameCanvas(context);
    }

    /**
     * Runs n ticks of the game loop: update, then paint.
     */
    Phone tick(int n) {
        for (int i = 0; i < n; i++) {
            canvas.update();
            paint();
        }
        return this;
    }

    void paint() {
        Graphics g = screen.getGraphics();
        g.setClip(0, 0, 240, 320);
        canvas.paint(g);
    }

    /**
     * Presses and releases each key, with a tick after each.
     */
    Phone press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            canvas.keyReleased(keys[i]);
            tick(1);
        }
        return this;
    }

    /**
     * The battle as the canvas holds it.
     */
    GameStage stage() {
        return (GameStage) field(canvas, "stage");
    }

    /**
     * A private field of the game's code, read for the assertions.
     */
    static Object field(Object owner, String name) {
        try {
            return find(owner, name).get(owner instanceof Class ? null : owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(name, e);
        }
    }

    static void setField(Object owner, String name, Object value) {
        try {
            find(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /**
     * The declared field name of owner's class, or of owner itself when it is a class.
     */
    private static java.lang.reflect.Field find(Object owner, String name) {
        try {
            java.lang.reflect.Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(name, e);
        }
    }

    byte screen() {
        return ((Byte) field(canvas, "screen")).byteValue();
    }

    /**
     * GameStage's state: 0 play, 1 arsenal, 2 picker, 3 tower panel, 4 failed, 5 success, 9 menu,
     * 10 supply instructions, 11 population purchase.
     */
    static byte state() {
        return ((Byte) field(GameStage.class, "state")).byteValue();
    }

    Object of(String name) {
        return field(stage(), name);
    }

    boolean flag(String name) {
        return ((Boolean) of(name)).booleanValue();
    }

    /**
     * Plays the profile on to progress (clearing stages 0 to progress - 1) with this loadout,
     * saved, as the main menu will put it back.
     */
    Phone campaign(int progress, byte[] slots) {
        for (int i = 0; i < progress; i++) {
            GameStage.currentStage = (byte) i;
            context.profile.nextStage();
        }
        context.profile.setLoadout(slots);
        context.profile.save();
        context.profile.restore();
        return this;
    }

    /**
     * From the main menu through the world map into stage id's arsenal.
     */
    Phone enterStage(int id) {
        press('5').tick(2);
        for (int i = 0; i < 7; i++)
            press('4');
        for (int i = 0; i < id; i++)
            press('6');
        return press('5').tick(2);
    }

    /**
     * From the arsenal, with the saved loadout in place: to the OK box and into live play.
     */
    Phone confirmLoadout() {
        return press('4', '5', '5');
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}

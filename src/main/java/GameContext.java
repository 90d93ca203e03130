import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * What the screens share: the profile, the menu page, the tick count, sound, and the game's
 * RecordStore, where record 1 holds the settings and record 2 the profile as last saved.
 */
public final class GameContext {

    /**
     * GameCanvas.nextMode when a battle is left: loading releases the battle's resources first.
     */
    public static final byte returnMode = 1;
    private static final String STORE = "game";

    public Profile profile = new Profile();
    public int page;
    public int tickCount;
    public boolean soundOn = true;
    private Player player;

    public GameContext() {
        byte[] settings = readRecord(1);
        if (settings != null)
            soundOn = settings[0] != 0;
        byte[] saved = readRecord(2);
        if (saved != null)
            profile.load(saved);
    }

    private static byte[] readRecord(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            byte[] data = store.getNumRecords() >= id ? store.getRecord(id) : null;
            store.closeRecordStore();
            return data == null || data.length == 0 ? null : data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes record 1 (the settings) or 2 (the profile's last save).
     */
    public final void saveRecord(byte id) {
        byte[] data = id == 1 ? new byte[]{(byte) (soundOn ? 1 : 0)} : profile.getSave();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            while (store.getNumRecords() < 2)
                store.addRecord(new byte[0], 0, 0);
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            Display.debug.log("record not saved");
        }
    }

    /**
     * Plays track id, looped, while sound is on.
     */
    public final void playMusic(byte id) {
        if (!soundOn || player != null)
            return;
        try {
            InputStream in = getClass().getResourceAsStream(new StringBuffer("/music/").append(id).append(".mid").toString());
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            player = null;
            Display.debug.log("no music");
        }
    }

    public final void stopMusic(byte id) {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * Switches the music to track id.
     */
    public final void setMusic(byte id) {
        stopMusic(id);
        playMusic(id);
    }
}

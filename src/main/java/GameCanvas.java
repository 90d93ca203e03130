/*
 * Runs the game on its own thread. Each pass of run() calls update, then repaint and
 * serviceRepaints, then sleeps for whatever is left of 100 ms. update, paint and the key handlers
 * are synchronized on the canvas, so painting and key input never interleave with a tick. The
 * screen byte decides what each of them does. The battle hands all three to GameStage, while the
 * menu, world map, loading and ending screens are drawn and handled here. Moving to the world map
 * or a battle goes through LOADING: nextScreen is set, and load() builds that screen on a later
 * tick.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: runs the loop of ten ticks a second, paints the current screen and routes
 * the keys to it. Screens: 2 main menu, 8 world map, 16 loading, 6 the battle, 19 the ending.
 */
public final class GameCanvas extends Canvas implements Runnable {

    static final byte MAIN_MENU = 2;
    static final byte BATTLE = 6;
    static final byte WORLD_MAP = 8;
    static final byte LOADING = 16;
    static final byte ENDING = 19;

    private GameContext gameContext;
    private GameStage stage;
    private byte screen;
    /**
     * The screen that loading builds, and whether the battle left before it is released first.
     */
    public byte nextScreen;
    public byte nextMode;
    /**
     * Index into worldMapPoints and the cleared flags: 0 to 7 in the campaign, and 8 for the
     * endless stage chosen from the main menu.
     */
    private byte selectedStage;
    /**
     * Reset by setScreen. LOADING waits until it passes 1, so "Loading..." is painted once before
     * the heavy load runs. The ending screen uses it to scroll its text.
     */
    private int screenTicks;
    /**
     * Cleared by stop() or by an interrupt. The loop checks it once per pass, so the thread ends
     * after its current tick.
     */
    private boolean running;

    public GameCanvas(GameContext gameContext) {
        this.gameContext = gameContext;
        setFullScreenMode(true);
        stage = new GameStage(this, gameContext);
        setScreen(MAIN_MENU);
        gameContext.playMusic((byte) 1);
    }

    public final GameContext getContext() {
        return gameContext;
    }

    /**
     * Opening the main menu puts the profile back to its last save and highlights its first entry.
     */
    public final void setScreen(byte id) {
        screen = id;
        screenTicks = 0;
        if (id == MAIN_MENU) {
            gameContext.profile.restore();
            gameContext.page = 0;
        }
    }

    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void stop() {
        running = false;
    }

    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            // Example: a 30 ms pass sleeps 70 ms. A 120 ms pass sleeps 1 ms instead of a negative
            // time, which Thread.sleep rejects.
            long rest = 100 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    final synchronized void update() {
        gameContext.tickCount++;
        screenTicks++;
        if (screen == BATTLE)
            stage.update();
        else if (screen == LOADING && screenTicks > 1)
            load();
    }

    private void load() {
        // The battle's resources are released only when nextMode marks a battle as left. nextMode
        // is then cleared, so a later load does not release them again.
        if (nextMode == GameContext.returnMode)
            stage.releaseResources();
        nextMode = 0;
        if (nextScreen == BATTLE) {
            // Each endless run starts its score from zero.
            if (selectedStage == 8)
                gameContext.profile.setEndlessScore(0);
            // GameStage is rebuilt for selectedStage in a fixed sequence: the stage number, then
            // the map, images, UI resources, sprites, animators and map state. The help popup
            // opens only on the first stage of a new game.
            stage.initStage(selectedStage);
            stage.loadMap();
            stage.loadTowerImages();
            stage.loadImages();
            stage.loadUiResources();
            stage.loadSprites();
            stage.initAnimators();
            stage.initMap();
            stage.setPopupOpen(selectedStage == 0 && gameContext.profile.isNewGame());
        }
        // The screen changes only after loading is done, so the battle is never updated or painted
        // half built.
        setScreen(nextScreen);
    }

    protected final synchronized void paint(Graphics g) {
        if (screen == BATTLE) {
            stage.paint(g);
            return;
        }
        // Screens other than the battle are laid out for a fixed 240 by 320 area over this
        // background.
        DrawUtil.fillRect(g, 0, 0, 240, 320, 0x102030);
        switch (screen) {
            case MAIN_MENU:
                DrawUtil.drawString(g, "MAIN MENU", 120, 60, 0xffff00, 17);
                DrawUtil.drawString(g, "Campaign", 120, 130, gameContext.page == 0 ? 0xffffff : 0x808080, 17);
                if (gameContext.profile.isEndlessUnlocked())
                    DrawUtil.drawString(g, new StringBuffer("Endless (best ").append(gameContext.profile.getEndlessBest()).append(")").toString(), 120, 160, gameContext.page == 1 ? 0xffffff : 0x808080, 17);
                DrawUtil.drawString(g, "2/8 choose, 5 start", 120, 290, 0xffff, 17);
                break;
            case WORLD_MAP:
                DrawUtil.drawString(g, "WORLD MAP", 120, 10, 0xffff00, 17);
                // Only stages up to progress are listed, which matches the range the keys below
                // allow for selectedStage.
                for (int i = 0; i <= gameContext.profile.getProgress(); i++) {
                    int[] p = GameStage.worldMapPoints[i];
                    DrawUtil.fillRect(g, p[0] - 4, p[1] - 4, 9, 9, gameContext.profile.cleared[i] ? 0x00c000 : 0xc0c000);
                    DrawUtil.drawString(g, String.valueOf(i + 1), p[0] + 7, p[1] - 6, 0xffffff, 20);
                    if (i == selectedStage)
                        DrawUtil.drawRect(g, p[0] - 7, p[1] - 7, 14, 14, 0xffffff);
                }
                DrawUtil.drawString(g, new StringBuffer("Stage ").append(selectedStage + 1).append(gameContext.profile.cleared[selectedStage] ? " (cleared)" : "").toString(), 120, 250, 0xffffff, 17);
                DrawUtil.drawString(g, "4/6 choose, 5 start, right soft key back", 120, 290, 0xffff, 17);
                break;
            case LOADING:
                DrawUtil.drawString(g, "Loading...", 120, 150, 0xffffff, 17);
                break;
            case ENDING:
                drawTextBox(g, "Congratulations! The aliens are beaten back and the campaign is won. The endless stage is open in the main menu.", 20, 100, 200, 120, screenTicks, 0xffffff);
                DrawUtil.drawString(g, "Press any key", 120, 290, 0xffff, 17);
                break;
        }
    }

    protected final synchronized void keyPressed(int key) {
        switch (screen) {
            case BATTLE:
                stage.keyPressed(key);
                break;
            case MAIN_MENU:
                // Keys -1 and -2, or digits 2 and 8, toggle between the two entries. page stays 0
                // while endless is locked.
                if (key == -1 || key == -2 || key == '2' || key == '8') {
                    if (gameContext.profile.isEndlessUnlocked())
                        gameContext.page = 1 - gameContext.page;
                } else if (key == -5 || key == '5') {
                    // Campaign opens the world map on the furthest stage, capped at 7; for
                    // example, progress 3 selects stage 3. Endless goes straight to battle on
                    // stage 8.
                    selectedStage = (byte) (gameContext.page == 1 ? 8 : Math.min(gameContext.profile.getProgress(), 7));
                    // Both assignments run under the canvas lock, so no tick can see LOADING
                    // before nextScreen is set.
                    setScreen(LOADING);
                    nextScreen = gameContext.page == 1 ? BATTLE : WORLD_MAP;
                }
                break;
            case WORLD_MAP:
                if (key == -3 || key == -1 || key == '4' || key == '2') {
                    if (selectedStage > 0)
                        selectedStage--;
                } else if (key == -4 || key == -2 || key == '6' || key == '8') {
                    if (selectedStage < gameContext.profile.getProgress())
                        selectedStage++;
                } else if (key == -5 || key == '5') {
                    setScreen(LOADING);
                    nextScreen = BATTLE;
                } else if (key == -7) {
                    setScreen(MAIN_MENU);
                }
                break;
            case ENDING:
                // Any key leaves the ending, and setScreen then returns the profile to its last
                // save.
                setScreen(MAIN_MENU);
                break;
        }
    }

    protected final synchronized void keyReleased(int key) {
        if (screen == BATTLE)
            stage.keyReleased(key);
    }

    /**
     * A framed box; anchor as in lcdui Graphics places x, y.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int anchor) {
        // The anchor bits move x and y to the top-left corner. Example: HCENTER with x 120 and w
        // 200 starts the box at 20.
        if ((anchor & Graphics.HCENTER) != 0)
            x -= w / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= w;
        if ((anchor & Graphics.VCENTER) != 0)
            y -= h / 2;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= h;
        DrawUtil.fillTranslucentRect(g, x, y, w, h, 0x102040, 200);
        // drawRect covers w + 1 by h + 1 pixels, so the frame uses w - 1 and h - 1 to stay inside
        // the box. The inner line sits 2 pixels further in.
        DrawUtil.drawRect(g, x, y, w - 1, h - 1, 0xffffff);
        DrawUtil.drawRect(g, x + 2, y + 2, w - 5, h - 5, 0x4080c0);
    }

    /**
     * Text wrapped to w from x, y. When it has more lines than fit in h, it scrolls up one line
     * every 8 ticks after the first 16, and stops at its last line; a reset tick restarts it.
     */
    public static void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int tick, int color) {
        // The text is wrapped again on every call, which means every frame.
        String[] lines = GameUtils.wrapText(text, Display.font, w);
        int visible = h / Display.fontHeight;
        int first = Math.max(0, Math.min(lines.length - visible, (tick - 16) / 8));
        for (int i = first; i < lines.length && i < first + visible; i++)
            DrawUtil.drawString(g, lines[i], x, y + (i - first) * Display.fontHeight, color, 20);
    }
}

/*
 * Runs one battle stage as a state machine: outside code calls paint, update, keyPressed and
 * keyReleased, and the static state and subState fields pick which branch of each one runs. Setup
 * happens in steps. The constructor calls initStage, then the loaders run: loadSprites wraps
 * images set by loadTowerImages, loadUiResources and loadImages, and initMap needs the map that
 * loadMap picks. During play, update advances waves, towers, effects, projectiles, crate drops and
 * birds, while keyPressed moves the cursor and camera in 32-pixel tile steps and pays through the
 * Wallet. Tiles that a tower or crate covers are written as 15 on the base map layer; isBlocked
 * and isOccupied read that marker, and selling or picking up a crate writes 0 back. Towers,
 * effects, crates, birds and the wave manager are all built with a reference to this stage and
 * share its object lists.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One battle stage: picking towers in the arsenal, the deployment picker, live play, the pause
 * menu and the end screens, all switched through the static state and subState fields. Tower types
 * come in three footprints, and every placement, sell and minimap branch repeats them. Types 0 to
 * 4, 10 and 11 take one tile. Types 5, 7, 8 and 9 take a 2 by 2 block reaching right and down.
 * Type 6 takes its tile and the one below. Type 12 is the supply crate. Stage 8 is handled apart
 * in many places.
 */
public final class GameStage {

    /**
     * Used to switch screens when the stage is left or finished; paintArsenal also reads the slot
     * count through it.
     */
    private GameCanvas canvas; //游戏运行的画布
    private GameContext gameContext; //当前玩家数据
    /**
     * While true, keyPressed offers each key to popup first. Update also stops calling
     * waves.update and stops the crate timer and the bird drop check. It is set from outside
     * through setPopupOpen.
     */
    private boolean popupOpen;
    /**
     * Only loadMap creates this, and only for stage 0; paint draws it only while popupOpen is
     * true.
     */
    private TutorialScreen popup;
    /**
     * 1 is up, 2 down, 3 left, 4 right and 0 none. The first press of a direction key in GAME sets
     * it, and only when it is 0, so a second held key is ignored. keyReleased clears it, and
     * update repeats the move while it is nonzero.
     */
    private byte scrollDirection; //按住方向键时的滚动方向
    /**
     * Counts update ticks while a direction is held. Moves repeat on every tick once it reaches 5,
     * and it returns to 0 on any tick where scrollDirection is 0.
     */
    private int scrollTicks;
    /**
     * Starts at 20 in initStage. loseLifePoints lowers it, and a hit as large as what is left sets
     * it to 0 and ends the stage as FAILED.
     */
    private int lifePoints; //基地剩余生命

    public static final int[][] worldMapPoints = {
            {106, 92}, {74, 105}, {33, 127}, {13, 141}, {25, 173}, {59, 189},
            {124, 188},
            {85, 146}};

    /**
     * Static, so every GameStage shares it. Stage 8 brings the endless rules: preset profile
     * values, score instead of medals, buying population with '*', and saving through saveEndless.
     */
    public static byte currentStage; //当前所在的关卡
    /**
     * Static like subState, so the whole program has one state pair. setState writes both this and
     * previousState; the menu's continue option reads previousState.
     */
    private static byte state; //当前游戏状态
    private static byte previousState; //上一个游戏状态
    /**
     * Only read in GAME. SELECTING_TOWER moves a plain cursor, and DEPLOYING_TOWER carries the
     * chosen tower and checks its footprint under the cursor.
     */
    private static byte subState; //子状态

    /**
     * Top-left corner of the 240 by 320 view in map pixels. Cursor movement shifts it in 32-pixel
     * steps, and map objects read it through the getters; birds read the field directly.
     */
    private int cameraX; //地图视角的偏移位置
    private int cameraY;
    /**
     * Cursor position in map pixels. It starts at (96, 160) and only moves by 32, so dividing by
     * 32 gives the tile under it.
     */
    private int cursorX; //光标位置
    private int cursorY;
    /**
     * The value of gameContext.tickCount when the minimap started opening or closing. update
     * finishes that animation once tickCount is 3 or more past it.
     */
    private int lastTick;
    /**
     * Set by initMap to 40 minus the map's column count (rows for offsetY). This centres the map,
     * drawn at 2 pixels per tile, in an 80-pixel box; a 30-column map gives 10, so its columns
     * span x 15 to 75.
     */
    private int offsetX; //小地图偏移
    private int offsetY;

    /**
     * Index 0 to 11 into the arsenal grid of 3 rows by 4 columns laid out row by row, so index =
     * row * 4 + column; type 6 is row 1, column 2.
     */
    private byte selectedTower; //装备界面中选中的防御塔
    private byte selectedSlot; //从0 - 5 插槽,如果所有插槽都被占用则到插槽6
    /**
     * Highlighted entry of the current menu mode. In the main mode, 0 is continue, 1 restart, 2
     * help, 3 options and 4 quit, the same top-to-bottom order paintMenu draws.
     */
    private byte menuIndex;
    /**
     * Number of entries the default up/down handling cycles through: 5 in the main mode, 0 in help
     * mode, where up and down scroll text instead.
     */
    private byte menuCount;
    private byte helpPage; //当前帮助信息页面: 0 到 2
    /**
     * First wrapped line of the current help page shown on screen. Scrolling down is accepted only
     * while helpScroll plus helpLines stays below the page's line count.
     */
    private byte helpScroll;
    /**
     * Number of help lines that fit in the box: 155 divided by the font height, so a 16-pixel font
     * gives 9.
     */
    private byte helpLines;
    /**
     * Tower type in each of the six arsenal slots, or -1 for an empty slot. Only the first profile
     * slot-count entries can be filled; the others draw a lock.
     */
    private byte[] deckSlots; //存储装备数据的数组
    /**
     * Indexed by tower type. It is true when that type is in deckSlots, and the arsenal key
     * handling keeps the two in step whenever a slot changes.
     */
    private boolean[] equipped;
    /**
     * Equipped tower types in ascending type order, padded with -1. Confirming the arsenal fills
     * it; the deployment grid shows it, and placement reads the footprint from it.
     */
    private byte[] loadout;
    private boolean selectingSlot;
    /**
     * Ranges 0 to 5 over a grid of 2 columns by 3 rows, with index = column + 2 * row.
     */
    private byte loadoutIndex; //待部署数组中的选中项(loadout[])
    /**
     * 0 is sell, 1 upgrade, 2 info. setState(POPUP) starts it at 1, and up and down wrap it within
     * 0 to 2.
     */
    private byte buyTab; //出售/升级/信息菜单中所选的选项卡
    /**
     * Copied from Tower.getRange when deployment starts, and passed to paintRangeGrid while the
     * ghost tower follows the cursor.
     */
    private byte pendingRange; //打算建筑的防御塔的射程

    /**
     * Each show flag below is set when an action is refused, and paint draws a centred message
     * panel while it is true; the paired counter clears it.
     */
    private boolean showNoMoney; //是否展示金钱不够提示
    private boolean showAlreadyOpen;
    private boolean showSelected;
    private byte noMoneyTicks;
    private byte alreadyOpenTicks;
    private byte selectedTicks;
    private boolean showPopulationFull;
    private byte populationFullTicks;
    /**
     * While true, keyPressed handles keys only for this dialog. Confirming it in ARSENAL frees
     * unused tower art and starts play.
     */
    private boolean showReadyDialog; //是否确定已部署
    /**
     * Counter passed to GameCanvas.drawTextBox. Each paint call that draws a text box adds one to
     * it; key handling and several setState cases set it back to 0.
     */
    private int textLine;
    /**
     * Toggled by '7' during play. paint rebuilds the wave summary text each call while it is true.
     */
    private boolean showWaveInfo; //是否显示波数信息
    /**
     * Copied from the profile on each GAME tick and read by others through isInstantHelp.
     */
    private boolean instantHelp;
    /**
     * Set with flashTicks at 0 when the base takes a hit that it survives; paint fades a red
     * overlay over 10 calls and then clears it.
     */
    private boolean flashing; //屏幕的闪光效果
    private byte flashTicks;
    /**
     * 0 main list, 1 restart confirmation, 2 quit confirmation, 3 help pages, 4 options;
     * setMenuMode sets the counters each mode needs.
     */
    private byte menuMode;

    /**
     * Holds the player's towers and also the dropped supply crates, which are Towers of type 12.
     */
    private ObjectList units; //己方单位数组
    private ObjectList enemies; //敌方单位数组
    private ObjectList projectiles;
    private ObjectList effects;
    /**
     * Created by initMap. paintHud and update read it without a null check, so initMap must run
     * before either handles GAME.
     */
    private WaveManager waves; //敌人波数管理
    /**
     * Package-private; initStage replaces it with a fresh Wallet on every stage.
     */
    Wallet wallet;

    /**
     * Counts unpaused GAME ticks up to crateInterval and stops there; a crate drops on the tick
     * when the two are equal.
     */
    private int crateTicks; //补给物资计时
    /**
     * Set only when crates are enabled, meaning profile progress above 0 or stage 8. It is 900
     * plus random(200), which is 900 to 1099 with random(n) giving 0 to n - 1, and it is redrawn
     * after each drop.
     */
    private int crateInterval;
    /**
     * Bird spawns happen when this equals birdInterval. The first interval is 100 to 199 ticks,
     * and later ones are 300 to 599.
     */
    private int birdTicks; //飞鸟计时
    private int birdInterval;
    /**
     * Advanced once per GAME tick; paintTicker converts it to a pixel shift and wraps it at
     * tickerCycle.
     */
    private int tickerOffset; //底部滚动文本的偏移
    /**
     * Whatever waves.update returned on the last unpaused GAME tick. paint shows the air warning
     * for values 1 to 40 and the arrival countdown from 50 up.
     */
    private int waveCountdown;

    private Image menuButtonImage;
    private Image buildButtonImage;
    private Image modifyButtonImage;
    private Image[] arsenalIcons;
    private Image statusBarBottom; //底部状态栏
    private Image shadowImage;
    private Image selectorRedImage;
    private Image selectorBlueImage;
    private Image selectorGreenImage;
    private Sprite selectorGreenSprite;
    private Animator selectorAnimator;
    private Image frameImage; //弹出框
    private Sprite frameSprite;
    private Animator frameAnimator;
    private Image hpAndScoreImage;
    private Image monitorImage;
    private Image lockImage; //插槽锁图标
    private Image okImage;
    private Sprite okSprite;
    private Animator okAnimator;
    private Image uncertainImage;
    private Image[] mapImages;
    private TileMap map;
    private Image mapFrameImage;
    private Sprite mapFrameSprite;
    private Animator mapFrameAnimator;
    private Image statusBarUp1Image;
    private Image statusBarUp2Image;
    private Image mapCursorImage;
    private Sprite mapCursorSprite;
    private Animator mapCursorAnimator;
    private Image fireRangeImage; //射程范围图片
    private Image updatingImage;
    private Image updateImage;
    private Image levelImage;
    private Image rankImage;
    private Image sellImage;
    private Image informationImage;
    private Image teleporterImage;
    private Image parachuteImage;
    public Sprite teleporterSprite;
    public Sprite parachuteSprite;
    private Image buildingImage;
    public Sprite buildingSprite;
    public Sprite updatingSprite;
    public Sprite levelSprite;
    private Image statusBarSecondImage;
    private Image flyingPuppyImage;
    private Sprite flyingPuppySprite;
    private Animator flyingPuppyAnimator;
    private Image puppyAppearImage;
    private Sprite puppyAppearSprite;
    private Animator puppyAppearAnimator;
    private Image numImage;
    public Image yellowNumImage;
    public Image plusImage;
    private Image[] towerImages;
    private Image[] projectileImages;
    private Image[] explosionImages;
    private Image enemyStopImage;
    private Image enemySlowdownImage;
    private Image endImage;
    private Image menuContinueImage;
    private Image menuRestartImage;
    private Image menuHelpImage;
    private Image menuOptionsImage;
    private Image menuQuitImage;
    private Image menuCursorImage;
    private Image upArrowImage;
    private Image downArrowImage;
    private Image leftArrowImage;
    private Image rightArrowImage;
    public Sprite[] towerSprites;
    public Sprite[] projectileSprites;
    public Sprite[] explosionSprites;
    public Sprite enemyStopSprite;
    public Sprite enemySlowdownSprite;
    private Sprite endSprite;
    /**
     * Built when deployment begins from the tower sprite of the chosen type, and dropped after a
     * placement attempt.
     */
    private Animator towerAnimator; //部署时光标处的防御塔
    private Animator previewAnimator; //防御塔预览
    private Animator messageAnimator;
    /**
     * The first tower in units whose isSelected is true, refreshed on each GAME tick. It keeps its
     * old value on ticks when no tower reports selection.
     */
    private Tower selectedUnit; //当前选中的防御塔
    private Image stageSelectImage;
    private Sprite stageSelectSprite;
    private Animator supplyAnimator;
    private Image priceImage;
    private Image largeNumbersImage; //大数字图像
    private Image[] towerTextImages;
    private Image[] birdImages;
    private Sprite[] birdSprites;
    public ObjectList birds;
    private Image flagImage;

    /**
     * Raw help text. loadUiResources cuts it into helpSections and wraps each section into
     * helpTexts, one array per help page.
     */
    private String helpDataFile;
    private String[] helpSections;
    private String[][] helpTexts; //帮助文本
    private String[] tips; //指南
    /**
     * All tips joined in shuffled order, each followed by a run of spaces, drawn as one scrolling
     * string.
     */
    private String tickerText;
    private int tickerWidth;
    /**
     * Number of ticks after which the ticker restarts, computed once in initStage from the text
     * width and tickerSpeed.
     */
    private int tickerCycle;
    /**
     * Pixels the ticker moves per tick.
     */
    private int tickerSpeed;

    private Image pressFiveImage;
    private Sprite pressFiveSprite;
    private Animator pressFiveAnimator;
    private Image buyPopulationImage;
    private Sprite buyPopulationSprite;
    private Animator buyPopulationAnimator;

    // 游戏主状态
    private static final int GAME = 0;
    private static final int ARSENAL = 1;
    private static final int BUILD_DEPLOYMENT = 2;
    private static final int POPUP = 3;
    private static final int FAILED = 4;
    private static final int SUCCESS = 5;
    private static final int MENU = 9;
    private static final int INGAME_INSTRUCTION = 10;
    private static final int BUY_POPULATION_SELECTOR = 11;

    // 游戏子状态
    private static final int SELECTING_TOWER = 0;
    private static final int DEPLOYING_TOWER = 1;

    /**
     * Only prepares data by calling initStage(0); images, sprites, the map and animators come from
     * the separate load and init calls. Another stage is chosen by calling initStage again.
     */
    public GameStage(GameCanvas canvas, GameContext gameContext) {
        this.canvas = canvas;
        this.gameContext = gameContext;
        initStage((byte) 0);
        Display.debug.log("stageMachine created.");
    }

    /**
     * Resets all per-stage data for stageId without loading any resources. It sets profile presets
     * for stage 8, a new Wallet, the arsenal with slots restored from the saved loadout, empty
     * object lists, the cursor, counters and the shuffled tip ticker. It switches to ARSENAL
     * first, so play always begins with tower selection.
     */
    public final void initStage(byte stageId) {
        Display.debug.log(new StringBuffer("currentStage : ").append(currentStage).toString());
        currentStage = stageId;

        // The endless presets are written to the profile before the Wallet is created and reset,
        // so the profile already holds them by that point.
        if (stageId == 8) {
            gameContext.profile.setMedals(40);
            gameContext.profile.setPopulationLimit(50);
            gameContext.profile.setRank(8);
            gameContext.profile.setStartMoney(280);
        }

        wallet = new Wallet(this);
        wallet.reset();

        // The ARSENAL case of setState does not use messageAnimator, so it works here before
        // initAnimators has run.
        setState(ARSENAL);
        setSubState(SELECTING_TOWER);

        equipped = new boolean[12];
        deckSlots = new byte[6];
        loadout = new byte[6];
        selectedTower = 0;
        selectedSlot = 0;
        selectingSlot = true;

        for (int i = 0; i < 12; i++)
            equipped[i] = false;

        for (int i = 0; i < deckSlots.length; i++)
            deckSlots[i] = -1;

        //恢复上次保存的插槽
        if (gameContext.profile.getProgress() > 0) {
            for (int i = 0; i < gameContext.profile.getSlotCount(); i++) {
                deckSlots[i] = gameContext.profile.getLoadout()[i];
                if (deckSlots[i] >= 0)
                    equipped[deckSlots[i]] = true;
            }
        }

        for (int i = 0; i < loadout.length; i++)
            loadout[i] = -1;

        units = new ObjectList();
        enemies = new ObjectList();
        projectiles = new ObjectList();
        effects = new ObjectList();
        cameraX = 0;
        cameraY = 0;
        // The cursor starts at tile (3, 5), and the camera offset is added to keep it in map
        // coordinates.
        cursorX = 96;
        cursorY = 160;

        cursorX += cameraX;
        cursorY += cameraY;

        lifePoints = 20;
        showNoMoney = false;
        showPopulationFull = false;
        noMoneyTicks = 0;
        populationFullTicks = 0;
        waveCountdown = 0;
        showReadyDialog = false;
        showAlreadyOpen = false;
        alreadyOpenTicks = 0;
        flashing = false;
        flashTicks = 0;
        showSelected = false;
        selectedTicks = 0;
        textLine = 0;

        // Crates are enabled once the profile has progress or in stage 8; the same test guards the
        // crate images, sprites, animator, timer and supply notice.
        if (gameContext.profile.getProgress() > 0 || currentStage == 8) {
            crateInterval = 900 + GameUtils.random(200);
        }

        birdInterval = 100 + GameUtils.random(100);
        crateTicks = 0;
        birdTicks = 0;
        birds = new ObjectList();
        showWaveInfo = false;
        instantHelp = false;
        // At 3 pixels per tick the ticker moves 3 pixels on each GAME update.
        tickerSpeed = 3;
        tips = new String[16];
        tips[0] = "Click the cursor on the unit, press 5 to open the control panel, you can upgrade or sell units";
        tips[1] = "Unit upgraded to a higher attack power, attack speed and some other effects";
        tips[2] = "Click 0 to open a small map";
        tips[3] = "Every fifth wave of enemy is air units";
        tips[4] = "Tanks and grenade soldiers can not attack air units";
        tips[5] = "Click 7 to view enemy status";
        tips[6] = "Starting with a machine gun and a grenade soldier soldiers will be more steady";
        tips[7] = "Place Unit in a better position to attack the enemy multiple times";
        tips[8] = "Dizziness and slow has better performance for killing";
        tips[9] = "Sniper spike probabilities is not too high, not too dependent";
        tips[10] = "The effect of anti-aircraft guns is unique";
        tips[11] = "Supply materials landing site can view in the small map";
        tips[12] = "Long time not picking up the supply of materials will be automatically destroyed";
        tips[13] = "Unit price is 50% of total amount of investment";
        tips[14] = "The higher rank of Meritorious allows you to have more control over unit population and at the same time";
        tips[15] = "Killing aliens can bring different points.";
        //打乱提示顺序
        for (int i = 0; i < tips.length; i++) {
            // Each position i swaps with a random position j anywhere in the array; j may equal i,
            // which leaves that tip in place.
            int j = GameUtils.random(tips.length);
            String outStr = tips[j];
            tips[j] = tips[i];
            tips[i] = outStr;
        }

        // Built by appending each shuffled tip followed by a run of spaces, which leaves a gap
        // between tips as the string scrolls.
        tickerText = "";

        for (int i = 0; i < tips.length; i++) {
            //拼接到底部滚动文本
            tickerText = new StringBuffer(String.valueOf(tickerText)).append(tips[i]).append("                 ").toString();
        }

        // Measured once with the game font, so the scroll length is fixed for the whole stage.
        tickerWidth = Display.font.stringWidth(tickerText);
        // The ticker draws the text at x = 240 - tickerOffset * tickerSpeed, and paintTicker wraps
        // tickerOffset here, after the text has moved tickerWidth + 120 pixels. A 3000-pixel
        // string gives (3000 + 120) / 3 = 1040 ticks.
        tickerCycle = (tickerWidth + 120) / tickerSpeed;
    }

    /**
     * Every transition records the state it leaves in previousState, which the menu's continue
     * option returns to. FAILED, SUCCESS and MENU use messageAnimator, so initAnimators must have
     * run. An id with no case leaves the state unchanged.
     */
    private void setState(int newState) {
        switch (newState) {
            case GAME:
                previousState = state;
                state = GAME;
                break;
            case ARSENAL:
                previousState = state;
                state = ARSENAL;
                textLine = 0;
                break;
            case BUILD_DEPLOYMENT:
                previousState = state;
                state = BUILD_DEPLOYMENT;
                // The preview is rebuilt only when the highlighted loadout entry holds a tower; an
                // empty -1 entry keeps the previous previewAnimator, which paintTowerPreview does
                // not draw for -1.
                if (loadoutIndex < loadout.length && loadout[loadoutIndex] >= 0)
                    previewAnimator = new Animator(towerSprites[loadout[loadoutIndex]]);
                textLine = 0;
                break;
            case POPUP:
                previousState = state;
                state = POPUP;
                // The sell/upgrade/info panel always opens on the upgrade tab.
                buyTab = 1;
                textLine = 0;
                break;
            case FAILED:
                previousState = state;
                state = FAILED;
                messageAnimator.setAnimation(0);
                break;
            case SUCCESS:
                previousState = state;
                state = SUCCESS;
                messageAnimator.setAnimation(1);
                break;
            case MENU:
                previousState = state;
                state = MENU;
                menuCount = 5;
                menuIndex = 0;
                helpPage = 0;
                helpScroll = 0;
                // Fixes how many wrapped help lines paintMenu draws and how far help can scroll;
                // with a 16-pixel font, 155 / 16 gives 9.
                helpLines = (byte) (155 / Display.fontHeight);
                menuMode = 0;
                messageAnimator.setAnimation(4);
                break;
            case INGAME_INSTRUCTION: //游戏内提示
                previousState = state;
                state = INGAME_INSTRUCTION;
                // Resets the instruction page and its tick count; paint shows a page only once
                // tickCount reaches 5.
                gameContext.page = 0;
                gameContext.tickCount = 0;
                break;
            case BUY_POPULATION_SELECTOR:
                previousState = state;
                state = BUY_POPULATION_SELECTOR;
                break;
        }
    }

    /**
     * Values without a case leave subState as it was.
     */
    private static void setSubState(int newState) {
        switch (newState) {
            case SELECTING_TOWER:
                subState = SELECTING_TOWER;
                break;
            case DEPLOYING_TOWER:
                subState = DEPLOYING_TOWER;
                break;
        }
    }

    /**
     * Modes 1 and 2 are yes/no confirmations and keep menuIndex and menuCount. Mode 3 sets
     * menuCount to 0 because its up and down keys scroll help text. Mode 4 has two rows, sound and
     * help, which it moves between directly. A value with no case leaves the mode unchanged.
     */
    private void setMenuMode(byte newMode) {
        switch (newMode) {
            case 0: // 主菜单
                menuMode = 0;
                menuCount = 5;
                menuIndex = 0;
                break;
            case 1: // 确定重新开始
                menuMode = 1;
                break;
            case 2: // 确定回到主菜单
                menuMode = 2;
                break;
            case 3: // 显示帮助文本
                menuMode = 3;
                menuCount = 0;
                menuIndex = 0;
                helpScroll = 0;
                break;
            case 4: // 选项菜单
                menuMode = 4;
                menuCount = 2;
                menuIndex = 0;
                break;
        }
    }

    /**
     * Needs map and mapImages from loadMap. It gives the map a 240 by 320 view at the camera,
     * wipes occupancy markers in the starting view, centres the minimap and creates the
     * WaveManager, which paintHud and update use.
     */
    public final void initMap() {
        map.setTiles(mapImages);
        map.setViewSize(240, 320);
        map.setPosition(cameraX, cameraY);
        //清除初始视野中的占用标记
        for (int i = cameraX / 32; i < (cameraX + 240) / 32; i++) {
            // With the camera at 0 this covers columns 0 to 6 and rows 0 to 9, exactly the tiles
            // inside a 240 by 320 view. Any 15 found there is reset to 0, the empty value
            // clearOccupied also writes.
            for (int j = cameraY / 32; j < (cameraY + 320) / 32; j++) {
                if (map.getTile(i, j) == 15)
                    map.setTile(i, j, 0);
            }
        }
        // Can go negative for a map wider or taller than 40 tiles, shifting the minimap left or
        // up.
        offsetX = 40 - map.getColumns();
        offsetY = 40 - map.getRows();
        waves = new WaveManager(this);
    }

    /**
     * Must follow loadSprites, since it wraps the sprites built there. messageAnimator, created
     * here, is what setState uses for FAILED, SUCCESS and MENU. The supply animator exists only
     * when crates are enabled.
     */
    public final void initAnimators() {
        frameAnimator = new Animator(frameSprite);
        mapFrameAnimator = new Animator(mapFrameSprite);
        mapCursorAnimator = new Animator(mapCursorSprite);
        messageAnimator = new Animator(endSprite);
        if (gameContext.profile.getProgress() > 0 || currentStage == 8) {
            supplyAnimator = new Animator(stageSelectSprite);
        }
        // The preview starts on the first saved loadout type when that type's sprite was loaded,
        // so the arsenal can show it before any key is pressed.
        if (gameContext.profile.getLoadout()[0] >= 0 && towerSprites[gameContext.profile.getLoadout()[0]] != null)
            previewAnimator = new Animator(towerSprites[gameContext.profile.getLoadout()[0]]);
    }

    /*
     * 按关卡编号加载地图
     */
    public final void loadMap() {
        switch (currentStage) {
            case 0:
                popup = new TutorialScreen(this);
                mapImages = new Image[1];
                mapImages[0] = GameUtils.loadImage("map/mapres1");
                map = new TileMap("/map/map1.sce", (byte) 0);
                break;
            case 1:
                mapImages = new Image[1];
                mapImages[0] = GameUtils.loadImage("map/mapres1");
                map = new TileMap("/map/map2.sce", (byte) 0);
                break;
            case 2:
                mapImages = new Image[1];
                mapImages[0] = GameUtils.loadImage("map/mapres1");
                map = new TileMap("/map/map3.sce", (byte) 0);
                break;
            case 3:
                mapImages = new Image[1];
                mapImages[0] = GameUtils.loadImage("map/mapres2");
                map = new TileMap("/map/map4.sce", (byte) 0);
                break;
            case 4: {
                mapImages = new Image[1];
                mapImages[0] = GameUtils.loadImage("map/mapres2");
                map = new TileMap("/map/map5.sce", (byte) 0);
                break;
            }
            case 5: {
                mapImages = new Image[1];
                mapImages[0] = GameUtils.loadImage("map/mapres2");
                map = new TileMap("/map/map6.sce", (byte) 0);
                break;
            }
            case 6: {
                mapImages = new Image[1];
                mapImages[0] = GameUtils.loadImage("map/mapres3");
                map = new TileMap("/map/map7.sce", (byte) 0);
                break;
            }
            case 7: {
                mapImages = new Image[1];
                mapImages[0] = GameUtils.loadImage("map/mapres3");
                map = new TileMap("/map/map8.sce", (byte) 0);
                break;
            }
            case 8: {
                mapImages = new Image[1];
                mapImages[0] = GameUtils.loadImage("map/mapres3");
                map = new TileMap("/map/map9.sce", (byte) 0);
                break;
            }
        }
    }

    //初始化游戏中一般的图片,素材
    public final void loadImages() {
        menuButtonImage = GameUtils.loadImage("button_menu");
        buildButtonImage = GameUtils.loadImage("button_build");
        modifyButtonImage = GameUtils.loadImage("button_modify");
        fireRangeImage = GameUtils.loadImage("game/firerange"); //射程范围
        updatingImage = GameUtils.loadImage("towers/updating");
        projectileImages = new Image[5];
        explosionImages = new Image[9];//爆炸效果
        projectileImages[0] = GameUtils.loadImage("towers/cannon_proj");
        projectileImages[1] = GameUtils.loadImage("towers/missile");
        projectileImages[3] = GameUtils.loadImage("towers/laser");
        projectileImages[2] = GameUtils.loadImage("towers/bazooka_proj");

        explosionImages[1] = GameUtils.loadImage("game/big_explode");
        explosionImages[0] = GameUtils.loadImage("game/small_explode");
        explosionImages[2] = GameUtils.loadImage("game/huge_explode");
        explosionImages[3] = GameUtils.loadImage("game/massive_explode");
        explosionImages[4] = GameUtils.loadImage("game/effect_sell");
        explosionImages[5] = GameUtils.loadImage("game/effect_enemy_die"); //敌人死亡效果
        explosionImages[7] = GameUtils.loadImage("game/laserhit");
        explosionImages[8] = GameUtils.loadImage("game/reduce_hp");
        teleporterImage = GameUtils.loadImage("game/teleporter"); //传送门
        buildingImage = GameUtils.loadImage("towers/building"); //正在建造的图片
        levelImage = GameUtils.loadImage("towers/level");
        numImage = GameUtils.loadImage("game/num");
        yellowNumImage = GameUtils.loadImage("game/yellow_num");
        plusImage = GameUtils.loadImage("game/plus");
        enemyStopImage = GameUtils.loadImage("enemy/enemy_stop");
        enemySlowdownImage = GameUtils.loadImage("enemy/enemy_slowdown"); //受减速的敌人图片
        // For rank 3 the path is game/rank3.
        rankImage = GameUtils.loadImage(new StringBuffer("game/rank").append(gameContext.profile.getRank()).toString()); //军衔图片
        endImage = GameUtils.loadImage("game/end");
        menuContinueImage = GameUtils.loadImage("menu/menu_continue");
        menuRestartImage = GameUtils.loadImage("menu/menu_restart");
        menuHelpImage = GameUtils.loadImage("menu/menu_help");
        menuOptionsImage = GameUtils.loadImage("menu/menu_options");
        menuQuitImage = GameUtils.loadImage("menu/menu_quit");
        menuCursorImage = GameUtils.loadImage("menu/menu_cursor");
        GameUtils.loadImage("menu/menu_yes");
        GameUtils.loadImage("menu/menu_no");

        if (gameContext.profile.getProgress() > 0 || currentStage == 8) {
            parachuteImage = GameUtils.loadImage("game/parachute");
            stageSelectImage = GameUtils.loadImage("worldmap/stage_select");
        }

        birdImages = new Image[2];
        birdSprites = new Sprite[2];
        birdImages[0] = GameUtils.loadImage("game/bird1");
        birdImages[1] = GameUtils.loadImage("game/bird2");
        birdSprites[0] = new Sprite("/game/bird1.sprite", birdImages[0]);
        birdSprites[1] = new Sprite("/game/bird2.sprite", birdImages[1]);

        if (currentStage == 8) {
            buyPopulationImage = GameUtils.loadImage("game/buy_population");
            buyPopulationSprite = new Sprite("/game/buy_population.sprite", buyPopulationImage);
            buyPopulationAnimator = new Animator(buyPopulationSprite);
        }
    }

    //将素材导入到相应Sprite
    public final void loadSprites() {
        frameSprite = new Sprite("/frame.sprite", frameImage);
        towerSprites = new Sprite[12];
        projectileSprites = new Sprite[5];
        explosionSprites = new Sprite[9];
        mapFrameSprite = new Sprite("/game/mapframe.sprite", mapFrameImage); //小地图边框
        mapCursorSprite = new Sprite("/game/mapcursor.sprite", mapCursorImage);
        projectileSprites[0] = new Sprite("/towers/cannon_proj.sprite", projectileImages[0]);
        projectileSprites[1] = new Sprite("/towers/missile.sprite", projectileImages[1]);
        projectileSprites[3] = new Sprite("/towers/laser.sprite", projectileImages[3]);
        projectileSprites[2] = new Sprite("/towers/bazooka_proj.sprite", projectileImages[2]);
        projectileSprites[4] = new Sprite("/towers/rocket.sprite", towerImages[9]);
        explosionSprites[1] = new Sprite("/game/big_explode.sprite", explosionImages[1]);
        explosionSprites[0] = new Sprite("/game/small_explode.sprite", explosionImages[0]);
        explosionSprites[2] = new Sprite("/game/huge_explode.sprite", explosionImages[2]);
        explosionSprites[3] = new Sprite("/game/massive_explode.sprite", explosionImages[3]);
        explosionSprites[4] = new Sprite("/game/effect_sell.sprite", explosionImages[4]);
        explosionSprites[5] = new Sprite("/game/effect_enemy_die.sprite", explosionImages[5]);
        explosionSprites[7] = new Sprite("/game/laserhit.sprite", explosionImages[7]);
        explosionSprites[8] = new Sprite("/game/reduce_hp.sprite", explosionImages[8]);

        // One sprite per tower image, with the sprite file named by the tower index, such as
        // /towers/7.sprite for type 7.
        for (int i = 0; i < towerImages.length; i++)
            towerSprites[i] = new Sprite(new StringBuffer("/towers/").append(i).append(".sprite").toString(), towerImages[i]);

        updatingSprite = new Sprite("/towers/updating.sprite", updatingImage);
        buildingSprite = new Sprite("/towers/building.sprite", buildingImage);
        teleporterSprite = new Sprite("/game/teleporter.sprite", teleporterImage);
        levelSprite = new Sprite("/towers/level.sprite", levelImage); //防御塔等级
        enemyStopSprite = new Sprite("/enemy/enemy_stop.sprite", enemyStopImage);
        enemySlowdownSprite = new Sprite("/enemy/enemy_slowdown.sprite", enemySlowdownImage);
        endSprite = new Sprite("/game/end.sprite", endImage);

        if (gameContext.profile.getProgress() > 0 || currentStage == 8) {
            parachuteSprite = new Sprite("/game/parachute.sprite", parachuteImage);
            stageSelectSprite = new Sprite("/worldmap/stage_select.sprite", stageSelectImage);
        }
    }

    /*
     * 加载塔的图片
     */
    public final void loadTowerImages() {
        towerImages = new Image[12];
        towerTextImages = new Image[12];
        arsenalIcons = new Image[12];
        for (int i = 0; i < arsenalIcons.length; i++) {
            if (gameContext.profile.getUnlocked()[i])
                arsenalIcons[i] = GameUtils.loadImage(new StringBuffer("arsenal/").append(i).toString()); //只加载已解锁的图标
        }
        for (int i = 0; i < towerImages.length; i++) {
            towerImages[i] = GameUtils.loadImage(new StringBuffer("towers/").append(i).toString());
            towerTextImages[i] = GameUtils.loadImage(new StringBuffer("towers/tower_text_").append(i).toString());
        }
    }

    /*
     * 加载界面图片以及对应的Sprite
     */
    public final void loadUiResources() {
        selectorRedImage = GameUtils.loadImage("arsenal/selector_red");
        selectorBlueImage = GameUtils.loadImage("arsenal/selector_blue");
        selectorGreenImage = GameUtils.loadImage("arsenal/selector_green");
        selectorGreenSprite = new Sprite("/arsenal/selector_green.sprite", selectorGreenImage);
        selectorAnimator = new Animator(selectorGreenSprite);
        statusBarBottom = GameUtils.loadImage("arsenal/status_bar01");
        statusBarSecondImage = GameUtils.loadImage("arsenal/status_bar02");
        hpAndScoreImage = GameUtils.loadImage("game/hp_and_score");
        statusBarUp1Image = GameUtils.loadImage("game/statusbarup1");
        statusBarUp2Image = GameUtils.loadImage("game/statusbarup2");
        mapFrameImage = GameUtils.loadImage("game/mapframe");
        mapCursorImage = GameUtils.loadImage("game/mapcursor");
        shadowImage = GameUtils.loadImage("arsenal/shadow");
        monitorImage = GameUtils.loadImage("arsenal/monitor");
        frameImage = GameUtils.loadImage("frame");
        lockImage = GameUtils.loadImage("arsenal/lock");
        okImage = GameUtils.loadImage("arsenal/ok");
        okSprite = new Sprite("/arsenal/ok.sprite", okImage);
        okAnimator = new Animator(okSprite);
        uncertainImage = GameUtils.loadImage("arsenal/uncertain");
        informationImage = GameUtils.loadImage("game/information");
        sellImage = GameUtils.loadImage("game/sell");
        updateImage = GameUtils.loadImage("game/update");
        priceImage = GameUtils.loadImage("game/price");
        largeNumbersImage = GameUtils.loadImage("game/large_numbers");
        flagImage = GameUtils.loadImage("arsenal/flag");
        helpDataFile = GameUtils.loadText("info_help.bmt");

        helpSections = new String[3];
        helpSections[0] = GameUtils.extractSection(helpDataFile, "[Explain]", "!!", 0);
        helpSections[1] = GameUtils.extractSection(helpDataFile, "[Control]", "!!", 0);
        helpSections[2] = GameUtils.extractSection(helpDataFile, "[Tips]", "!!", 0);
        helpTexts = new String[3][];
        helpTexts[0] = GameUtils.wrapText(helpSections[0], Display.font, 169);
        helpTexts[1] = GameUtils.wrapText(helpSections[1], Display.font, 169);
        helpTexts[2] = GameUtils.wrapText(helpSections[2], Display.font, 169);
        upArrowImage = GameUtils.loadImage("menu/up_arrow");
        downArrowImage = GameUtils.loadImage("menu/down_arrow");
        leftArrowImage = GameUtils.loadImage("menu/left_arrow");
        rightArrowImage = GameUtils.loadImage("menu/right_arrow");
        flyingPuppyImage = GameUtils.loadImage("game/flying_puppy");
        flyingPuppySprite = new Sprite("game/flying_puppy.sprite", flyingPuppyImage);
        flyingPuppyAnimator = new Animator(flyingPuppySprite);
        puppyAppearImage = GameUtils.loadImage("game/puppy_appear");
        puppyAppearSprite = new Sprite("game/puppy_appear.sprite", puppyAppearImage);
        puppyAppearAnimator = new Animator(puppyAppearSprite);
        pressFiveImage = GameUtils.loadImage("worldmap/five");
        pressFiveSprite = new Sprite("/worldmap/press_five.sprite", pressFiveImage);
        pressFiveAnimator = new Animator(pressFiveSprite);
    }

    /**
     * Only clears references so the art, map and lists can be garbage-collected; nothing is
     * reloaded. The load and init calls must run again before this stage is drawn.
     */
    public final void releaseResources() {
        map = null;
        mapImages = null;
        enemies = null;
        units = null;
        waves = null;
        birds = null;
        birdSprites = null;
        birdImages = null;
        previewAnimator = null;
        frameAnimator = null;
        frameSprite = null;
        mapFrameAnimator = null;
        mapFrameSprite = null;
        frameImage = null;
        mapFrameImage = null;
        selectorAnimator = null;
        selectorGreenSprite = null;
        selectorRedImage = null;
        selectorBlueImage = null;
        selectorGreenImage = null;
        statusBarBottom = null;
        shadowImage = null;
        hpAndScoreImage = null;
        monitorImage = null;
        statusBarSecondImage = null;
        arsenalIcons = null;
        lockImage = null;
        okAnimator = null;
        okSprite = null;
        okImage = null;
        uncertainImage = null;
        statusBarUp1Image = null;
        statusBarUp2Image = null;
        mapCursorAnimator = null;
        mapCursorSprite = null;
        mapCursorImage = null;
        towerImages = null;
        towerTextImages = null;
        projectileImages = null;
        explosionImages = null;
        towerSprites = null;
        projectileSprites = null;
        explosionSprites = null;
        enemyStopSprite = null;
        teleporterSprite = null;
        updatingSprite = null;
        buildingSprite = null;
        levelSprite = null;
        enemyStopImage = null;
        buildingImage = null;
        teleporterImage = null;
        updatingImage = null;
        numImage = null;
        levelImage = null;
        informationImage = null;
        updateImage = null;
        sellImage = null;
        messageAnimator = null;
        endSprite = null;
        endImage = null;
        plusImage = null;
        yellowNumImage = null;
        rankImage = null;
        fireRangeImage = null;
        menuContinueImage = null;
        menuRestartImage = null;
        menuHelpImage = null;
        menuOptionsImage = null;
        menuQuitImage = null;
        menuButtonImage = null;
        buildButtonImage = null;
        modifyButtonImage = null;
        menuCursorImage = null;
        supplyAnimator = null;
        stageSelectSprite = null;
        stageSelectImage = null;
        enemySlowdownSprite = null;
        enemySlowdownImage = null;
        parachuteImage = null;
        priceImage = null;
        largeNumbersImage = null;
        upArrowImage = null;
        downArrowImage = null;
        leftArrowImage = null;
        rightArrowImage = null;
        flyingPuppyAnimator = null;
        flyingPuppySprite = null;
        flyingPuppyImage = null;
        puppyAppearAnimator = null;
        puppyAppearSprite = null;
        puppyAppearImage = null;
        pressFiveAnimator = null;
        pressFiveSprite = null;
        pressFiveImage = null;
        flagImage = null;
        popup = null;
        selectedUnit = null;
        buyPopulationAnimator = null;
        buyPopulationSprite = null;
        buyPopulationImage = null;
    }

    /**
     * Draws back to front: map, waves, enemies, towers, effects, projectiles and birds, then the
     * state's overlay, then message panels, flash, wave info, supply notice, ready dialog, and the
     * tutorial popup last. The HUD comes before the overlay in every state except GAME, where it
     * is drawn after so it stays above the cursor and minimap.
     */
    public final void paint(Graphics g) {
        if (map != null) {
            // The map is moved to the camera on every frame, so camera changes made in update or
            // keyPressed show on the next paint.
            map.setPosition(cameraX, cameraY);
            map.paint(g);
        }

        if (waves != null)
            waves.paint(g);

        if (enemies != null && !enemies.isEmpty()) { //画敌人
            for (int i = 0; i < enemies.size(); i++)
                ((Enemy) enemies.get(i)).paint(g);
        }

        if (!units.isEmpty()) { //画我方塔
            for (int i = 0; i < units.size(); i++)
                ((Tower) units.get(i)).paint(g);
        }

        if (!effects.isEmpty()) {
            for (int i = 0; i < effects.size(); i++)
                ((Effect) effects.get(i)).paint(g);
        }

        if (!projectiles.isEmpty()) {
            for (int i = 0; i < projectiles.size(); i++) {
                ((Projectile) projectiles.get(i)).paint(g);
            }
        }

        // Birds move here, 2 pixels left per paint call rather than in update, and are removed
        // once their x drops below 0.
        if (!birds.isEmpty()) {
            for (int i = 0; i < birds.size(); i++) {
                Bird bird = (Bird) birds.get(i);
                bird.sprite.draw(g, bird.x - bird.stage.cameraX, bird.y - bird.stage.cameraY);
                bird.x = bird.x - 2;
                if (bird.x < 0)
                    bird.stage.birds.remove(bird); //飞出屏幕后移除
            }
        }

        if (state != GAME)
            paintHud(g);

        switch (state) {
            case GAME:
                switch (subState) {
                    case SELECTING_TOWER:
                        // The cursor is drawn 8 pixels above its tile's screen position; the ghost
                        // tower below uses the same offset.
                        mapCursorAnimator.draw(g, cursorX - cameraX, cursorY - cameraY - 8);
                        break;
                    case DEPLOYING_TOWER:
                        // The three footprint groups draw the same way; the footprint only shows
                        // through the range grid and the cursor animation that update picks for
                        // it.
                        switch (loadout[loadoutIndex]) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 10:
                            case 11:
                                towerAnimator.drawFrame(g, cursorX - cameraX, cursorY - cameraY - 8, 0, (byte) 0);
                                // paintRangeGrid gets the cursor in map coordinates and subtracts
                                // the camera itself.
                                paintRangeGrid(pendingRange, g, cursorX, cursorY, loadout[loadoutIndex]);
                                mapCursorAnimator.draw(g, cursorX - cameraX, cursorY - cameraY - 8);
                                break;
                            case 5:
                            case 7:
                            case 8:
                            case 9:
                                towerAnimator.drawFrame(g, cursorX - cameraX, cursorY - cameraY - 8, 0, (byte) 0);
                                paintRangeGrid(pendingRange, g, cursorX, cursorY, loadout[loadoutIndex]);
                                mapCursorAnimator.draw(g, cursorX - cameraX, cursorY - cameraY - 8);
                                break;
                            case 6:
                                towerAnimator.drawFrame(g, cursorX - cameraX, cursorY - cameraY - 8, 0, (byte) 0);
                                paintRangeGrid(pendingRange, g, cursorX, cursorY, loadout[loadoutIndex]);
                                mapCursorAnimator.draw(g, cursorX - cameraX, cursorY - cameraY - 8);
                                break;
                        }
                        break;
                }

                paintMinimap(g);

                // The tip ticker follows the profile's help setting, which the options menu
                // toggles.
                if (!gameContext.profile.isHelpOff())
                    paintTicker(g);

                // Shown while the countdown is 1 to 40 after the first wave, when waves.wave + 1
                // is a multiple of 5, such as waves.wave 4 or 9.
                if (waveCountdown > 0 && waveCountdown <= 40 && waves.wave > 0 && (waves.wave + 1) % 5 == 0)
                    DrawUtil.drawOutlinedString(g, "Note: the next wave of enemy are air units!", 120, 160 - (Display.fontHeight >> 1), 0xff0000, 0, 17);

                // 100 - waveCountdown is printed as whole and tenth digits, so a countdown of 73
                // reads 2.7. From 50 to 69 the first line is green, and from 70 it turns red.
                if (waveCountdown >= 50 && waveCountdown < 70) {
                    DrawUtil.drawOutlinedString(g, new StringBuffer("Enemies will be").append((100 - waveCountdown) / 10).append(".").append((100 - waveCountdown) % 10).append("Seconds after the arrival").toString(), 120, 160 - (Display.fontHeight >> 1), 0xff00, 0, 17);
                    DrawUtil.drawOutlinedString(g, "Add troops as soon as possible!", 120, 160 - (Display.fontHeight >> 1) + Display.fontHeight, 0xff00, 0, 17);
                } else if (waveCountdown >= 70) {
                    DrawUtil.drawOutlinedString(g, new StringBuffer("Enemies will be").append((100 - waveCountdown) / 10).append(".").append((100 - waveCountdown) % 10).append("Seconds after the arrival").toString(), 120, 160 - (Display.fontHeight >> 1), 0xff0000, 0, 17);
                    DrawUtil.drawOutlinedString(g, "Add troops as soon as possible!", 120, 160 - (Display.fontHeight >> 1) + Display.fontHeight, 0xff00, 0, 17);
                }

                break;
            case ARSENAL:
                paintArsenal(g);
                break;
            case BUILD_DEPLOYMENT:
                paintLoadout(g);
                break;
            case POPUP: {
                paintMinimap(g);

                // Frame animation 1 is the popup's panel; animation 0 is the arsenal, 3 the wave
                // info and help box, and 4 the loadout picker.
                if (frameAnimator.getAnimation() != 1)
                    frameAnimator.setAnimation(1);

                frameAnimator.draw(g, 120, 320 - statusBarBottom.getHeight());

                DrawUtil.drawImage(g, sellImage, 190, 105, 0);
                DrawUtil.drawImage(g, updateImage, 190, 137, 0);
                DrawUtil.drawImage(g, informationImage, 190, 169, 0);

                // Selector y is 97 + 32 * buyTab, giving 97, 129 and 161, each 8 pixels above the
                // tab images at 105, 137 and 169.
                selectorAnimator.draw(g, 181, 97 + 32 * buyTab);

                switch (buyTab) {
                    case 0: //出售
                    {
                        GameCanvas.drawTextBox(g, new StringBuffer("Price:").append(selectedUnit.getSellPrice()).toString(), 20, 227, 190, 56, textLine++, 0xffff);
                        break;
                    }
                    case 1: //升级
                    {
                        // The upgrade text depends on the unit's current level and type. At level
                        // 0 every type except 4 and 10 shares one text, and at level 3 only the
                        // no-further-upgrade line is shown.
                        switch (selectedUnit.getLevel()) {
                            case 0:
                                switch (selectedUnit.getType()) {
                                    case 4: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Slightly increased attack power. \n").append("Attack speed increased a little. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 10: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Slightly increased supply rate. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    default: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Slightly increased attack power. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                }
                                break;
                            case 1:
                                switch (selectedUnit.getType()) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Improve more Damage. \n").append("Attack speed increased a little. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 4:
                                    case 5: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Slightly increased attack power. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 6: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Slightly increased attack power. \n").append("Small increase attack speed. / n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 7: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Improve more Damage. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 8: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Improve more Damage. \n").append("Small increase attack speed. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 9: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Improve more Damage. \n").append("Improve more attack speed. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 10: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Improve the speed of more supplies. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 11: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Improve more Damage. \n").append("Less attack speed increase. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                }
                                break;
                            case 2:
                                switch (selectedUnit.getType()) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Improve a lot of Damage. \n").append("Attack speed increased a little. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 4:
                                    case 5: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Improve a lot of Damage. \n").append("Improve more attack speed.").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 6: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Slightly increased attack power. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 7: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Improve a lot of Damage. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 8: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Slightly increased attack power. \n").append("Small increase attack speed. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 9: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Slightly increased attack power. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 10: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Improve the speed of more supplies. \n").append("Improve a little recharge.").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                    case 11: {
                                        GameCanvas.drawTextBox(g, new StringBuffer("Upgrade Price:").append(selectedUnit.getUpgradePrice()).append(" \n").append("Improve a lot of Damage. \n").append("Less attack speed increase. \n").toString(), 20, 227, 190, 56, textLine++, 0xffff);
                                        break;
                                    }
                                }
                                break;
                            case 3:
                                GameCanvas.drawTextBox(g, "The unit has the highest level of it.", 20, 227, 190, 56, textLine++, 0xffff);
                                break;
                        }
                        break;
                    }
                    case 2: //信息
                    {
                        String infoValue;
                        // Type 10 shows supply values instead: getInterval as the supply frequency
                        // and getDamage as the recharge. Other types list damage, interval, range
                        // and population, then a single or group damage mode and any special
                        // effect of their type.
                        if (selectedUnit.getType() != 10) {
                            infoValue = new StringBuffer("Damage:").append(Tower.getDamage(selectedUnit.getType(), selectedUnit.getLevel())).append(" \n").toString();
                            infoValue = new StringBuffer(String.valueOf(infoValue)).append("Attack interval:").append(Tower.getInterval(selectedUnit.getType(), selectedUnit.getLevel())).append(" \n").toString();
                            infoValue = new StringBuffer(String.valueOf(infoValue)).append("Range:").append(Tower.getRange(selectedUnit.getType())).append(" \n").toString();
                            infoValue = new StringBuffer(String.valueOf(infoValue)).append("Take up population:").append(Tower.getPopulation(selectedUnit.getType())).append(" \n").toString();
                            switch (selectedUnit.getType()) {
                                case 0:
                                case 1:
                                case 3:
                                case 4:
                                case 7:
                                case 11:
                                    infoValue = new StringBuffer(String.valueOf(infoValue)).append("Damage mode: single \n").toString();
                                    break;
                                case 2:
                                case 5:
                                case 6:
                                case 8:
                                case 9:
                                case 10:
                                    infoValue = new StringBuffer(String.valueOf(infoValue)).append("Damage way: group \n").toString();
                                    break;
                            }
                            switch (selectedUnit.getType()) {
                                case 1:
                                    infoValue = new StringBuffer(String.valueOf(infoValue)).append("Special effects: probability of dizziness \n").toString();
                                    break;
                                case 3:
                                    infoValue = new StringBuffer(String.valueOf(infoValue)).append("Special effects: slow \n").toString();
                                    break;
                                case 4:
                                    infoValue = new StringBuffer(String.valueOf(infoValue)).append("Special effects: probability of spike \n").toString();
                                    break;
                                case 5:
                                    infoValue = new StringBuffer(String.valueOf(infoValue)).append("Special effects: reduce the armor reduction \n").toString();
                                    break;
                                case 7:
                                    infoValue = new StringBuffer(String.valueOf(infoValue)).append("Special effects: ignoring armor \n").toString();
                                    break;
                                case 11:
                                    infoValue = new StringBuffer(String.valueOf(infoValue)).append("Special effects: unlimited upgrade \n").toString();
                                    break;
                            }
                        } else {
                            infoValue = new StringBuffer("Supply frequency:").append(Tower.getInterval(selectedUnit.getType(), selectedUnit.getLevel())).append(" \n").toString();
                            infoValue = new StringBuffer(String.valueOf(infoValue)).append("Recharge:").append(Tower.getDamage(selectedUnit.getType(), selectedUnit.getLevel())).toString();
                        }
                        GameCanvas.drawTextBox(g, infoValue, 20, 227, 190, 56, textLine++, 0xffff);
                        break;
                    }
                }
                break;
            }
            case FAILED: //失败
                paintMinimap(g);
                messageAnimator.draw(g, 120, 160);
                // "Press any key" appears only after animation 2 starts and is skipped on ticks
                // where tickCount is a multiple of 5. update counts those ticks in this state, so
                // the line blinks off one tick in five.
                if (messageAnimator.getAnimation() == 2 && gameContext.tickCount % 5 != 0)
                    DrawUtil.drawString(g, "Press any key to continue", 120, 180, 0xffff, 17);
                break;
            case SUCCESS: //通关
                paintMinimap(g);
                messageAnimator.draw(g, 120, 160);
                // Same as the failure screen, with animation 3 as the settled success message.
                if (messageAnimator.getAnimation() == 3 && gameContext.tickCount % 5 != 0)
                    DrawUtil.drawString(g, "Press any key to continue", 120, 180, 0xffff, 17);
                break;
            case MENU: //菜单
                paintMenu(g);
                break;
            case INGAME_INSTRUCTION:
                paintMinimap(g);
                // keyPressed and setState reset tickCount on each page change, so each page waits
                // 5 ticks before its panel and text appear.
                if (gameContext.tickCount >= 5) {
                    switch (gameContext.page) {
                        case 0:
                            GameCanvas.drawPanel(g, 8, 97, 223, 122, 20);
                            GameCanvas.drawTextBox(g, "The Air Force will begin crossing time intervals within the delivery of materials to the battlefield.", 18, 107, 203, 102, gameContext.tickCount, 0xffffff);
                            pressFiveAnimator.draw(g, 211, 194);
                            break;
                        case 1:
                            GameCanvas.drawPanel(g, 8, 97, 223, 122, 20);
                            GameCanvas.drawTextBox(g, "Materials will be prompted to Dahouleida (top right of the screen message).", 18, 107, 203, 102, gameContext.tickCount, 0xffffff);
                            pressFiveAnimator.draw(g, 211, 194);
                            break;
                        case 2:
                            GameCanvas.drawPanel(g, 8, 97, 223, 122, 20);
                            GameCanvas.drawTextBox(g, "Materials can open a small map to see the landing site, click on the cursor 5 key to moved to the  materials to pick up supplies.", 18, 107, 203, 102, gameContext.tickCount, 0xffffff);
                            pressFiveAnimator.draw(g, 211, 194);
                            break;
                    }
                }
                break;
            case BUY_POPULATION_SELECTOR:
                paintMinimap(g);

                GameCanvas.drawPanel(g, 120, 160, 200, 150, 3);

                // The price comes from the wallet at draw time; buying in keyPressed raises the
                // cap by 5.
                DrawUtil.drawString(g, new StringBuffer("Whether takes").append(wallet.getPopulationPrice()).append("Money").toString(), 120, 131 - Display.fontHeight, 0xffffff, 17);
                DrawUtil.drawString(g, "Buy 5-point population limit?", 120, 131 + Display.fontHeight, 0xffffff, 17);
                break;
        }

        if (state == GAME)
            paintHud(g);

        // Each message panel lasts 10 paint calls, counted here rather than in update, after which
        // the flag and its counter are cleared.
        if (showNoMoney) { //金钱不足弹窗
            GameCanvas.drawPanel(g, 120, 160, 150, 47, 3);
            DrawUtil.drawString(g, "Insufficient money", 120, 160 - Display.fontHeight / 2, 0xffffff, 17);
            noMoneyTicks++;
            if (noMoneyTicks >= 10) {
                showNoMoney = false;
                noMoneyTicks = 0;
            }
        }

        if (showAlreadyOpen) {
            GameCanvas.drawPanel(g, 120, 160, 150, 47, 3);
            DrawUtil.drawString(g, "This unit has been opened", 120, 160 - Display.fontHeight / 2, 0xffffff, 17);
            alreadyOpenTicks++;
            if (alreadyOpenTicks >= 10) {
                showAlreadyOpen = false;
                alreadyOpenTicks = 0;
            }
        }

        if (showPopulationFull) {
            GameCanvas.drawPanel(g, 120, 160, 150, 47, 3);
            DrawUtil.drawString(g, "Population capacity full", 120, 160 - Display.fontHeight / 2, 0xffffff, 17);
            populationFullTicks++;
            if (populationFullTicks >= 10) {
                showPopulationFull = false;
                populationFullTicks = 0;
            }
        }

        if (showSelected) {
            GameCanvas.drawPanel(g, 120, 160, 150, 47, 3);
            DrawUtil.drawString(g, "This unit has been selected", 120, 160 - Display.fontHeight / 2, 0xffffff, 17);
            selectedTicks++;
            if (selectedTicks >= 10) {
                showSelected = false;
                selectedTicks = 0;
            }
        }

        if (flashing) { //基地受伤时的闪红屏
            // (t << 3) - (t << 1) is 6t, so alpha is 100 - 6t: 100 on the first call and 46 on the
            // tenth, when t is 9, after which the flash stops.
            DrawUtil.fillTranslucentRect(g, 0, 0, 240, 320, 0xff0000, 100 - (flashTicks << 3) + (flashTicks << 1));
            flashTicks++;
            if (flashTicks >= 10) {
                flashTicks = 0;
                flashing = false;
            }
        }

        // Rebuilt on every paint from the Enemy tables for the current wave's enemy type, using
        // the profile's HP level, HP bonus and money bonus.
        if (showWaveInfo) { //波数信息
            byte enemyType = waves.enemyType;
            String waveInfo = new StringBuffer("Current waves:").append(waves.wave + 1).append(" \n").toString();
            waveInfo = new StringBuffer(String.valueOf(waveInfo)).append("Health:").append(Enemy.getHp(enemyType, (byte) waves.wave, gameContext.profile.getHpLevel(), gameContext.profile.getHpBonus())).append(" \n").toString();
            // A negative armour value is shown as 0.
            if (Enemy.getArmor(enemyType, (byte) waves.wave) < 0)
                waveInfo = new StringBuffer(String.valueOf(waveInfo)).append("Defense: 0 \n").toString();
            else
                waveInfo = new StringBuffer(String.valueOf(waveInfo)).append("Defense:").append(Enemy.getArmor(enemyType, (byte) waves.wave)).append(" \n").toString();
            if (Enemy.isGround(enemyType))
                waveInfo = new StringBuffer(String.valueOf(waveInfo)).append("Mode of operation: ground \n").toString();
            else
                waveInfo = new StringBuffer(String.valueOf(waveInfo)).append("Mode of operation: air \n").toString();
            waveInfo = new StringBuffer(String.valueOf(waveInfo)).append("Speed\u200b\u200b:").append(Enemy.getSpeed(enemyType)).append(" \n").toString();
            if (Enemy.isSpikeImmune(enemyType))
                waveInfo = new StringBuffer(String.valueOf(waveInfo)).append("Monster features: \n Immune spike").toString();
            if (Enemy.isSlowImmune(enemyType))
                waveInfo = new StringBuffer(String.valueOf(waveInfo)).append("Alien features: \n immunity reduction").toString();
            if (Enemy.isStunImmune(enemyType))
                waveInfo = new StringBuffer(String.valueOf(waveInfo)).append("Alien features: \n immunity dizziness").toString();
            waveInfo = new StringBuffer(String.valueOf(waveInfo)).append("Providing money:").append(Enemy.getBounty(gameContext.profile.getMoneyBonus(), (byte) waves.wave)).append(" \n").toString();
            waveInfo = new StringBuffer(String.valueOf(waveInfo)).append("Export damage:").append(Enemy.getBaseDamage(waves.enemyType)).append(" \n").toString();

            if (frameAnimator.getAnimation() != 3)
                frameAnimator.setAnimation(3);
            frameAnimator.draw(g, 120, 320 - statusBarBottom.getHeight());

            GameCanvas.drawTextBox(g, waveInfo, 22, 92, 208, 199, textLine++, 0xffff);
        }

        // The supply notice is drawn only when crates are enabled.
        if (gameContext.profile.getProgress() > 0 || currentStage == 8)
            paintSupplyNotice(g);

        if (showReadyDialog) { //确定部署弹窗
            GameCanvas.drawPanel(g, 120, 160, 146, 104, 3);
            DrawUtil.drawString(g, "Are you ready?", 120, 131, 0xffffff, 17);
            DrawUtil.drawString(g, "Yes", 74, 173, 0xffffff, 20);
            DrawUtil.drawString(g, "No", 144, 173, 0xffffff, 20);
        }

        // The tutorial popup is drawn last, above every other overlay.
        if (popupOpen && popup != null)
            popup.paint(g);
    }

    /**
     * 绘制状态栏
     */
    private void paintHud(Graphics g) {
        // Status bars are placed from the screen edges by image size: the two top pieces are
        // right-aligned and stacked, the bottom bar sits flush with y 320 and the second bar sits
        // right above it.
        DrawUtil.drawImage(g, statusBarUp2Image, 240 - statusBarUp2Image.getWidth(), 0, 0);
        DrawUtil.drawImage(g, statusBarUp1Image, 240 - statusBarUp1Image.getWidth(), statusBarUp2Image.getHeight(), 0);
        DrawUtil.drawImage(g, statusBarBottom, 0, 320 - statusBarBottom.getHeight(), 0);
        DrawUtil.drawImage(g, statusBarSecondImage, 0, 320 - statusBarBottom.getHeight() - statusBarSecondImage.getHeight(), 0);
        DrawUtil.drawImage(g, hpAndScoreImage, 67, 302, 0);
        // The flying-puppy icon shows while waves.wave + 1 is a multiple of 5, except on the end
        // screens; it uses animation 1 while the wave manager reports the puppy flying and 0
        // otherwise.
        if ((waves.wave + 1) % 5 == 0 && state != FAILED && state != SUCCESS) {
            if (!waves.isPuppyFlying()) {
                if (flyingPuppyAnimator.getAnimation() != 0)
                    flyingPuppyAnimator.setAnimation(0);
            } else if (flyingPuppyAnimator.getAnimation() != 1)
                flyingPuppyAnimator.setAnimation(1);
            flyingPuppyAnimator.draw(g, 50, 295);
        }

        // The appearance effect shows for appearTimer 1 to 6 when waves.wave is above 0 and either
        // it or the next index is a multiple of 5, such as 4, 5, 9 or 10.
        if (waves.wave > 0 && (waves.wave % 5 == 0 || (waves.wave + 1) % 5 == 0) && waves.appearTimer > 0 && waves.appearTimer < 7)
            puppyAppearAnimator.draw(g, 55, 295);

        // Money, population cap and current population are drawn across the top bar; lifePoints
        // and medals or score go on the bottom bar.
        DrawUtil.drawNumber(g, numImage, wallet.getMoney(), 152, 3, 5, 7, 1, false, 24);
        DrawUtil.drawNumber(g, numImage, wallet.getPopulationCap(), 63, 3, 5, 7, 1, false, 24);
        DrawUtil.drawNumber(g, numImage, wallet.getPopulation(), 41, 3, 5, 7, 1, false, 24);

        // Stage 8 shows the endless score where other stages show medals.
        if (currentStage != 8)
            DrawUtil.drawNumber(g, numImage, gameContext.profile.getMedals(), 179, 305, 5, 7, 1, false, 24);
        else
            DrawUtil.drawNumber(g, numImage, gameContext.profile.getEndlessScore(), 179, 305, 5, 7, 1, false, 24);

        DrawUtil.drawNumber(g, numImage, lifePoints, 97, 305, 5, 7, 1, false, 24);

        if (currentStage != 8) {
            DrawUtil.drawNumber(g, numImage, waves.wave + 1, 76, 289, 5, 7, 1, false, 24);
            DrawUtil.drawNumber(g, numImage, waves.getWaveCount(), 91, 289, 5, 7, 1, false, 24);
        } else {
            // Stage 8 has no wave total, so the total's area is blanked and the current wave is
            // drawn in its place.
            DrawUtil.fillRect(g, 65, 288, 27, 10, 0);
            DrawUtil.drawNumber(g, numImage, waves.wave + 1, 91, 289, 5, 7, 1, false, 24);
        }

        if (currentStage != 8)
            DrawUtil.drawImage(g, rankImage, 199, 1, 20);
        else if (buyPopulationAnimator != null) {
            // Animation 0 when money is at least 5000, 1 otherwise; the purchase itself checks
            // getPopulationPrice.
            if (wallet.getMoney() >= 5000) {
                if (buyPopulationAnimator.getAnimation() != 0)
                    buyPopulationAnimator.setAnimation(0);
            } else if (buyPopulationAnimator.getAnimation() != 1)
                buyPopulationAnimator.setAnimation(1);
            buyPopulationAnimator.draw(g, 228, 0);
        }
        switch (state) {
            case GAME:
                // The menu and build button images show only while the plain cursor is active.
                if (subState == SELECTING_TOWER) {
                    DrawUtil.drawImage(g, menuButtonImage, 6, 320, 36);
                    DrawUtil.drawImage(g, buildButtonImage, 197, 320, 36);
                }
                break;
        }
    }

    /**
     * Draws over the minimap and, unless help is off, the ticker. Every mode except help uses
     * messageAnimator animation 4 as the backing plate; help uses frame animation 3 instead.
     */
    private void paintMenu(Graphics g) {
        paintMinimap(g);
        if (!gameContext.profile.isHelpOff())
            paintTicker(g);

        if (menuMode != 3) {
            if (messageAnimator.getAnimation() != 4)
                messageAnimator.setAnimation(4);
            messageAnimator.draw(g, 120, 160);
        } else {
            if (frameAnimator.getAnimation() != 3)
                frameAnimator.setAnimation(3);
            frameAnimator.draw(g, 120, 273);
        }

        switch (menuMode) {
            case 0:
                DrawUtil.drawImage(g, menuContinueImage, 120, 101, 17);
                DrawUtil.drawImage(g, menuRestartImage, 120, 126, 17);
                DrawUtil.drawImage(g, menuHelpImage, 120, 151, 17);
                DrawUtil.drawImage(g, menuOptionsImage, 120, 176, 17);
                DrawUtil.drawImage(g, menuQuitImage, 120, 201, 17);
                // Cursor y is 92 + 25 * menuIndex, 9 pixels above each entry drawn at 101, 126,
                // 151, 176 and 201.
                DrawUtil.drawImage(g, menuCursorImage, 120, 92 + 25 * menuIndex, 17);
                break;
            case 1:
                DrawUtil.drawString(g, "Are you sure to start", 119, 159 - (Display.fontHeight >> 1), 0xffff, 17);
                break;
            case 2:
                DrawUtil.drawString(g, "Are you sure back to the main menu", 119, 159 - (Display.fontHeight >> 1), 0xffff, 17);
                break;
            case 3:
                DrawUtil.drawImage(g, menuHelpImage, 120, 62, 17);

                // Draws helpLines wrapped lines starting at helpScroll from the current page's
                // array.
                if (helpPage < 3) {
                    for (int i = 0; i < helpLines; i++)
                        DrawUtil.drawString(g, helpTexts[helpPage][helpScroll + i], 25, 91 + i * Display.fontHeight, 0xffff, 20);
                    DrawUtil.drawLine(g, 207, 241, 207, 92, 0xffff);
                    // The scroll bar's top and height are helpScroll and helpLines scaled to a
                    // 149-pixel track; for a 20-line page, 9 visible lines and helpScroll 5, it
                    // starts at 92 + 745 / 20 = 129 and is 1341 / 20 = 67 pixels tall.
                    DrawUtil.fillRect(g, 204, 92 + helpScroll * 149 / helpTexts[helpPage].length, 7, helpLines * 149 / helpTexts[helpPage].length, 0xffff);
                    DrawUtil.drawImage(g, upArrowImage, 207, 83, 3);
                    DrawUtil.drawImage(g, downArrowImage, 207, 250, 3);
                    DrawUtil.drawImage(g, leftArrowImage, 84, 251, 3);
                    DrawUtil.drawImage(g, rightArrowImage, 131, 251, 3);

                    //页码指示点
                    switch (helpPage) {
                        // The current page's dot is a 5-pixel box; the other two are 3-pixel
                        // boxes.
                        case 0:
                            DrawUtil.drawRect(g, 95, 249, 5, 5, 0xffff);
                            DrawUtil.drawRect(g, 106, 250, 3, 3, 0xffff);
                            DrawUtil.drawRect(g, 116, 250, 3, 3, 0xffff);
                            break;
                        case 1:
                            DrawUtil.drawRect(g, 96, 250, 3, 3, 0xffff);
                            DrawUtil.drawRect(g, 105, 249, 5, 5, 0xffff);
                            DrawUtil.drawRect(g, 116, 250, 3, 3, 0xffff);
                            break;
                        case 2:
                            DrawUtil.drawRect(g, 96, 250, 3, 3, 0xffff);
                            DrawUtil.drawRect(g, 106, 250, 3, 3, 0xffff);
                            DrawUtil.drawRect(g, 115, 249, 5, 5, 0xffff);
                            break;
                    }
                }
                break;
            case 4:
                DrawUtil.drawImage(g, menuOptionsImage, 120, 99, 17);
                DrawUtil.drawImage(g, modifyButtonImage, 6, 320, 36);
                // Angle brackets mark the highlighted row, which menuIndex 0 or 1 selects.
                switch (menuIndex) {
                    case 0:
                        if (gameContext.soundOn)
                            DrawUtil.drawString(g, "<Sound: On>", 120, 140, 0xffff, 17);
                        else
                            DrawUtil.drawString(g, "<Sound: off>", 120, 140, 0xffff, 17);
                        if (!gameContext.profile.isHelpOff())
                            DrawUtil.drawString(g, "Instant help: on", 120, 160, 0xffff, 17);
                        else
                            DrawUtil.drawString(g, "Instant help: off", 120, 160, 0xffff, 17);
                        break;
                    case 1:
                        if (gameContext.soundOn)
                            DrawUtil.drawString(g, "Sound: on", 120, 140, 0xffff, 17);
                        else
                            DrawUtil.drawString(g, "Sound: off", 120, 140, 0xffff, 17);
                        if (!gameContext.profile.isHelpOff())
                            DrawUtil.drawString(g, "<Immediate help: on>", 120, 160, 0xffff, 17);
                        else
                            DrawUtil.drawString(g, "<Immediate help: off>", 120, 160, 0xffff, 17);
                        break;
                }
                break;
        }
    }

    //装备选择界面
    private void paintArsenal(Graphics g) {
        // Draws the 12-tower grid, the six-slot row with its OK cell, and either the highlighted
        // tower's preview, price, description and slot flag (tower grid active) or the slot cursor
        // and the filled slot's preview (slot row active).
        if (frameAnimator.getAnimation() != 0)
            frameAnimator.setAnimation(0);
        frameAnimator.draw(g, 120, 320 - statusBarBottom.getHeight());

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                // A cell gets the red background when its type is equipped and blue otherwise;
                // unlocked types then draw their icon, locked ones the lock image.
                if (!equipped[(i << 2) + j]) {
                    DrawUtil.drawImage(g, selectorBlueImage, 103 + 31 * j, 105 + 31 * i, 0);
                } else if (equipped[(i << 2) + j]) {
                    DrawUtil.drawImage(g, selectorRedImage, 103 + 31 * j, 105 + 31 * i, 0);
                }
                //已解锁的防御塔
                if (gameContext.profile.getUnlocked()[(i << 2) + j]) {
                    DrawUtil.drawImage(g, arsenalIcons[(i << 2) + j], 103 + 31 * j, 105 + 31 * i, 0);
                }
                //未解锁
                else {
                    DrawUtil.drawImage(g, lockImage, 103 + 31 * j, 105 + 31 * i, 0);
                }
            }
        }

        if (!selectingSlot) {
            // Grid cells are 31 pixels apart starting at (103, 105), so selectedTower 6, at row 1
            // and column 2, puts the selector at (165, 136).
            selectorAnimator.draw(g, 103 + 31 * (selectedTower % 4), 105 + 31 * (selectedTower / 4));
            paintTowerPreview(g, selectedTower, 20, 125);

            if (selectedTower >= 0) {
                DrawUtil.drawImage(g, priceImage, 55, 181, 24);
                DrawUtil.drawNumber(g, largeNumbersImage, Tower.getPrice(selectedTower), 60, 183, 8, 12, 1, false, 20);
            }
            paintTowerDescription(g, selectedTower);
            // The flag marks which slot the chosen tower will fill, at x 29 + 30 * selectedSlot
            // above the slot row.
            DrawUtil.drawImage(g, flagImage, 29 + selectedSlot * 30, 81, 33); //绘制旗帜
        }

        // Seven cells 30 pixels apart from x 14: slots 0 to 5, locked beyond the profile's slot
        // count, then the OK cell.
        for (int i = 0; i < 7; i++) {
            DrawUtil.drawImage(g, selectorBlueImage, 14 + i * 30, 46, 0);
            if (i < 6) {
                if (canvas.getContext().profile.getSlotCount() > i) {
                    if (deckSlots[i] == -1)
                        DrawUtil.drawImage(g, uncertainImage, 14 + i * 30, 46, 0);
                    else
                        DrawUtil.drawImage(g, arsenalIcons[deckSlots[i]], 14 + i * 30, 46, 0);
                } else {
                    //未开放的插槽
                    DrawUtil.drawImage(g, lockImage, 14 + i * 30, 46, 0);
                }
            } else if (i == 6) {
                // The OK cell plays its animation only when every available slot is filled;
                // otherwise it shows frame 0. With a slot count of 0 the loop finds nothing empty
                // and the cell animates.
                boolean slotsFull = true;
                for (int j = 0; j < gameContext.profile.getSlotCount(); j++)
                    if (deckSlots[j] == -1) {
                        slotsFull = false;
                        break;
                    }
                if (slotsFull) {
                    okAnimator.draw(g, 14 + i * 30, 46);
                } else {
                    okAnimator.drawFrame(g, 14 + i * 30, 46, 0, (byte) 0);
                }
            }
        }
        if (selectingSlot) {
            selectorAnimator.draw(g, 14 + selectedSlot * 30, 46);
            // In the slot row the preview needs a filled slot and an existing previewAnimator,
            // which keyPressed and initAnimators build.
            if (selectedSlot < 6 && deckSlots[selectedSlot] != -1 && previewAnimator != null) {
                paintTowerPreview(g, deckSlots[selectedSlot], 20, 125);
                if (deckSlots[selectedSlot] >= 0) {
                    DrawUtil.drawImage(g, priceImage, 55, 181, 24);
                    DrawUtil.drawNumber(g, largeNumbersImage, Tower.getPrice(deckSlots[selectedSlot]), 60, 183, 8, 12, 1, false, 20);
                }
            }

            GameCanvas.drawTextBox(g, "Press '5 ' to select", 25, 227, 190, 56, textLine++, 0xffff);
        }
    }

    //选择要部署的单位的界面
    private void paintLoadout(Graphics g) {
        // Draws the deployment picker over the minimap: a 2-column, 3-row grid of the loadout, 35
        // pixels apart from (144, 79), with the selector on loadoutIndex and the preview, price
        // and description of that tower.
        paintMinimap(g);
        if (frameAnimator.getAnimation() != 4)
            frameAnimator.setAnimation(4);
        frameAnimator.draw(g, 120, 320 - statusBarBottom.getHeight());
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                DrawUtil.drawImage(g, selectorBlueImage, 144 + 35 * i, 79 + 35 * j, 0);
                // Cells holding -1 draw a lock.
                if (loadout[i + (j << 1)] >= 0)
                    DrawUtil.drawImage(g, arsenalIcons[loadout[i + (j << 1)]], 144 + 35 * i, 79 + 35 * j, 0);
                else if (loadout[i + (j << 1)] == -1)
                    DrawUtil.drawImage(g, lockImage, 144 + 35 * i, 79 + 35 * j, 0);
                if (i + (j << 1) == loadoutIndex)
                    selectorAnimator.draw(g, 144 + 35 * i, 79 + 35 * j);
            }
        }
        // paintTowerPreview and paintTowerDescription draw nothing for -1, so an empty cell shows
        // only the grid.
        paintTowerPreview(g, loadout[loadoutIndex], 40, 110);
        if (loadout[loadoutIndex] >= 0 && loadout[loadoutIndex] < 12) {
            DrawUtil.drawImage(g, priceImage, 70, 171, 24);
            DrawUtil.drawNumber(g, largeNumbersImage, Tower.getPrice(loadout[loadoutIndex]), 80, 173, 8, 12, 1, false, 20);
        }
        paintTowerDescription(g, loadout[loadoutIndex]);
    }

    /*
     * 每帧更新
     */
    public final void update() {
        // In GAME one tick updates the cursor animation, waves, towers, effects and projectiles,
        // the selected unit, crate and bird timers, held-key scrolling and the win check. The end,
        // menu and instruction states only count gameContext.tickCount. The minimap animation is
        // finished at the end in any state.
        switch (state) {
            case GAME:
                switch (subState) {
                    case SELECTING_TOWER:
                        // Animation 1 marks buildable ground under the plain cursor and 0 anything
                        // else; isOpenGround reads the map's layer flags.
                        if (isOpenGround(cursorX, cursorY)) {
                            if (mapCursorAnimator.getAnimation() != 1)
                                mapCursorAnimator.setAnimation(1);
                        }
                        if (!isOpenGround(cursorX, cursorY)) {
                            if (mapCursorAnimator.getAnimation() != 0)
                                mapCursorAnimator.setAnimation(0);
                        }
                        break;
                    case DEPLOYING_TOWER:
                        // Placement needs every footprint tile to be open ground and none to hold
                        // the 15 marker. The valid cursor animations are 2, 5 and 8 and the
                        // invalid ones 0, 3 and 6, for the one-tile, 2 by 2 and two-tile
                        // footprints.
                        boolean canPlace = canPlaceTower(cursorX, cursorY);
                        boolean occupied = isOccupied(cursorX, cursorY);
                        if (canPlace && !occupied) { //可放置时的光标
                            switch (loadout[loadoutIndex]) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 10:
                                case 11:
                                    if (mapCursorAnimator.getAnimation() != 2)
                                        mapCursorAnimator.setAnimation(2);
                                    break;
                                case 5:
                                case 7:
                                case 8:
                                case 9:
                                    if (mapCursorAnimator.getAnimation() != 5)
                                        mapCursorAnimator.setAnimation(5);
                                    break;
                                case 6:
                                    if (mapCursorAnimator.getAnimation() != 8)
                                        mapCursorAnimator.setAnimation(8);
                                    break;
                            }
                        }
                        // A valid spot leaves the switch here, so the invalid animations below run
                        // only for a refused spot.
                        if (canPlace && !occupied)
                            break;
                        //不可放置时的光标
                        switch (loadout[loadoutIndex]) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 10:
                            case 11:
                                if (mapCursorAnimator.getAnimation() != 0)
                                    mapCursorAnimator.setAnimation(0);
                                break;
                            case 5:
                            case 7:
                            case 8:
                            case 9:
                                if (mapCursorAnimator.getAnimation() != 3)
                                    mapCursorAnimator.setAnimation(3);
                                break;
                            case 6:
                                if (mapCursorAnimator.getAnimation() != 6)
                                    mapCursorAnimator.setAnimation(6);
                                break;
                        }
                        break;
                }

                // Waves stop advancing while a popup is open, and waveCountdown then keeps its
                // last value.
                if (!popupOpen)
                    waveCountdown = waves.update();

                if (!units.isEmpty()) {
                    for (int i = 0; i < units.size(); i++)
                        ((Tower) units.get(i)).update();
                }

                if (!effects.isEmpty()) {
                    for (int i = 0; i < effects.size(); i++)
                        ((Effect) effects.get(i)).update();
                }

                if (!projectiles.isEmpty()) {
                    for (int i = 0; i < projectiles.size(); i++)
                        ((Projectile) projectiles.get(i)).update();
                }

                // Only the first selected tower is taken; when none reports selection,
                // selectedUnit keeps pointing at the previous one.
                for (int i = 0; i < units.size(); i++) {
                    Tower t;
                    if ((t = (Tower) units.get(i)).isSelected()) {
                        selectedUnit = t;
                        break;
                    }
                }

                if (!popupOpen) {
                    if (gameContext.profile.getProgress() > 0 || currentStage == 8) { //空投补给物资
                        // A crate drop fires only when crateTicks equals crateInterval exactly.
                        // The increment further down stops once crateTicks reaches the interval,
                        // so a random tile that is not open ground or is already marked leaves the
                        // counter there and the drop is retried on the next tick. The tile is
                        // drawn from 2 to columns minus 3, keeping a two-tile border; with 30
                        // columns, random(26) gives tiles 2 to 27.
                        if (crateTicks == crateInterval) {
                            int posX = 2 + GameUtils.random(map.getColumns() - 4);
                            int posY = 2 + GameUtils.random(map.getRows() - 4);
                            if (isOpenGround(posX << 5, posY << 5) && !isBlocked(posX << 5, posY << 5)) {
                                markOccupied(posX << 5, posY << 5);
                                units.add(new Tower((byte) 12, this, posX << 5, posY << 5));
                                crateTicks = 0;
                                crateInterval = 900 + GameUtils.random(200);
                            }
                        }
                    }
                    // A bird with one of the two sprites, chosen at random, is added each time
                    // birdTicks equals the interval.
                    if (birdTicks == birdInterval) {
                        birdTicks = 0;
                        birds.add(new Bird(birdSprites[GameUtils.random(2)], this));
                        birdInterval = 300 + GameUtils.random(300);
                    }
                }

                // The first press already moved once in keyPressed; this repeats the move on every
                // tick from the fifth tick of holding on.
                if (scrollDirection != 0) { //按住方向键时连续移动光标
                    if (scrollTicks >= 5) {
                        // While deploying, down and right stop one tile earlier, as in keyPressed.
                        int edge = subState == DEPLOYING_TOWER ? 64 : 32;
                        switch (scrollDirection) {
                            case 1:
                                // Up: the camera follows once the cursor is less than 64 pixels
                                // below the view's top. With cameraY 64 and cursorY 128, the
                                // cursor moves to 96, which is 32 pixels into the view, so the
                                // camera moves to 32.
                                if (cursorY >= 32) {
                                    cursorY = cursorY - 32;
                                    if (cursorY - cameraY < 64 && cameraY >= 32)
                                        cameraY = cameraY - 32;
                                }
                                break;
                            case 2:
                                // Down: the camera follows when fewer than 64 pixels remain below
                                // the cursor's tile. With cameraY 0 and the cursor moving to 256,
                                // 320 - 256 - 32 = 32, so the camera moves to 32 if the map is at
                                // least 352 pixels tall.
                                if (cursorY + 32 <= map.getHeight() - edge) {
                                    cursorY = cursorY + 32;
                                    if ((cameraY + 320) - cursorY - 32 < 64 && cameraY + 320 <= map.getHeight() - 32)
                                        cameraY = cameraY + 32;
                                }
                                break;
                            case 3:
                                // Left mirrors up, with a 64-pixel margin and the camera stopping
                                // at 0.
                                if (cursorX >= 32) {
                                    cursorX = cursorX - 32;
                                    if (cursorX - cameraX < 64 && cameraX >= 32)
                                        cameraX = cameraX - 32;
                                }
                                break;
                            case 4:
                                // The cursor's right edge, measured with the cursor sprite width,
                                // must stay at least edge pixels inside the map. The camera stops
                                // one tile short of the map's right edge.
                                if (cursorX + mapCursorAnimator.getWidth() <= map.getWidth() - edge) {
                                    cursorX = cursorX + 32;
                                    if (cameraX + 240 - cursorX - 32 < 32 && cameraX + 240 <= map.getWidth() - 32)
                                        cameraX = cameraX + 32;
                                }
                                break;
                        }
                    }
                    // Counts even when no move happened, so holding against an edge keeps the
                    // repeat armed.
                    scrollTicks++;
                } else
                    scrollTicks = 0;

                //所有波数结束且基地仍存活则通关
                if (waves.isFinished() && lifePoints > 0 && enemies.isEmpty())
                    setState(SUCCESS);

                // The stage is won once all waves are finished, the base still has life and no
                // enemy is left.
                instantHelp = gameContext.profile.isInstantHelp();

                // Counting stops at crateInterval while a popup is open, and a drop that found no
                // free tile retries on the next tick.
                if ((gameContext.profile.getProgress() > 0 || currentStage == 8) && crateTicks < crateInterval && !popupOpen)
                    crateTicks++;

                birdTicks++;
                // Unlike the crate timer, these two counters advance even while a popup is open.
                tickerOffset++;
                break;
            case FAILED: //失败
                // Once the intro animation finishes it switches to 2, the looping failure message;
                // a key press in keyPressed can switch earlier.
                if (messageAnimator.isFinished() && messageAnimator.getAnimation() != 2)
                    messageAnimator.setAnimation(2);
                gameContext.tickCount++;
                break;
            case SUCCESS: //通关
                if (messageAnimator.isFinished() && messageAnimator.getAnimation() != 3)
                    messageAnimator.setAnimation(3);
                gameContext.tickCount++;
                break;
            case MENU: //菜单
                gameContext.tickCount++;
                break;
            case INGAME_INSTRUCTION: //游戏内提示
                gameContext.tickCount++;
                break;
        }

        // The minimap opens through animation 2 and closes through animation 3. Each becomes 1
        // (open) or 0 (closed) once gameContext.tickCount is 3 or more past the lastTick recorded
        // by toggleMinimap.
        if (mapFrameAnimator.getAnimation() == 2 && gameContext.tickCount - lastTick >= 3) { //小地图展开
            mapFrameAnimator.setAnimation(1);
            lastTick = 0;
        }

        if (mapFrameAnimator.getAnimation() == 3 && gameContext.tickCount - lastTick >= 3) { //小地图收起
            mapFrameAnimator.setAnimation(0);
            lastTick = 0;
        }
    }

    /**
     * Keys go to the tutorial popup first when it is open, then to the ready dialog when it is
     * shown, then to the current state. Arrow keys and the number pad map the same way: -1 or '2'
     * up, -2 or '8' down, -3 or '4' left, -4 or '6' right. -5 or '5' select, and -6 and -7 take
     * the state's side actions.
     */
    public final void keyPressed(int key) {
        boolean handled = false;
        // A key the popup consumes is not handled any further; one it does not consume falls
        // through to the normal handling.
        if (!popupOpen) {
            handled = false;
        } else if (popup != null) {
            if (popup.handleKey(key))
                handled = true;
            else
                handled = false;
        }
        if (handled) { //教程已处理该按键
        } else if (showReadyDialog) {
            switch (key) {
                // Backing out closes the dialog only in ARSENAL; in other states the dialog
                // ignores this key.
                case -7:
                    switch (state) {
                        case ARSENAL:
                            showReadyDialog = false;
                            break;
                    }
                    break;
                case -5:
                case -6:
                case '5':
                    switch (state) {
                        case ARSENAL:
                            // Frees the sprite and image of every tower type not equipped before
                            // play starts. After this only equipped types can be drawn, which
                            // matches the loadout that confirming just filled.
                            if (previewAnimator != null)
                                previewAnimator = null;
                            //释放未装备的防御塔资源
                            for (int i = 0; i < 12; i++) {
                                if (!equipped[i]) {
                                    if (towerSprites[i] != null)
                                        towerSprites[i] = null;
                                    if (towerImages[i] != null)
                                        towerImages[i] = null;
                                }
                            }

                            System.gc();

                            // A profile with progress exactly 1 sees the supply instruction pages
                            // first, except in stage 8; everyone else goes straight to play with
                            // the plain cursor.
                            if (gameContext.profile.getProgress() == 1 && currentStage != 8)
                                setState(INGAME_INSTRUCTION);
                            else {
                                setState(GAME);
                                setSubState(SELECTING_TOWER);
                            }

                            showReadyDialog = false;
                            break;
                    }
                    break;
            }
        } else {
            switch (state) {
                case GAME:
                    // '7' toggles the wave info panel in both subStates and restarts its text
                    // counter.
                    if (key == '7') { //敌军信息
                        textLine = 0;
                        if (showWaveInfo)
                            showWaveInfo = false;
                        else
                            showWaveInfo = true;
                    }
                    switch (subState) {
                        case SELECTING_TOWER:
                            switch (key) {
                                case -7:
                                case -5:
                                case '5':
                                    // A tile holding the 15 marker means a tower or crate is
                                    // there, and the action goes to selectedUnit, the last tower
                                    // that reported selection.
                                    if (isBlocked(cursorX, cursorY)) {
                                        switch (selectedUnit.getType()) {
                                            case 12: //拾取补给物资
                                                if (selectedUnit.isSelected() && selectedUnit.timer >= 50) {
                                                    units.remove(selectedUnit);
                                                    clearOccupied(cursorX, cursorY);
                                                    // A crate is picked up only once its timer reaches
                                                    // 50. The reward is 50 + random(100 + 15 * wave); at
                                                    // wave 4 that is random(160), giving 50 to 209,
                                                    // shown by a sell-style effect at the tile centre
                                                    // and a number effect.
                                                    int reward = 50 + GameUtils.random(100 + 15 * waves.wave);
                                                    wallet.addMoney(reward);
                                                    effects.add(new Effect(this, (byte) 4, cursorX + 16, cursorY + 16));
                                                    effects.add(new Effect(this, (byte) 6, cursorX, cursorY, reward));
                                                }
                                                break;
                                            default: //打开出售/升级菜单
                                                if (selectedUnit.isSelected() && selectedUnit.isBuilt()) {
                                                    setState(POPUP);
                                                }
                                                break;
                                        }
                                    } else {
                                        // Any unmarked tile opens the deployment picker, whatever
                                        // the ground; the footprint is checked later when placing.
                                        setState(BUILD_DEPLOYMENT);
                                    }
                                    break;
                                case -6: //菜单
                                    setState(MENU);
                                    break;
                                case -4:
                                case '6':
                                    if (scrollDirection == 0) {
                                        scrollDirection = 4;
                                        // Right moves while the cursor's right edge, measured with
                                        // the cursor sprite width, stays at least one tile inside
                                        // the map; the camera follows when the cursor comes within
                                        // 32 pixels of the view's right side.
                                        if (cursorX + mapCursorAnimator.getWidth() <= map.getWidth() - 32) {
                                            cursorX = cursorX + 32;
                                            if (cameraX + 240 - cursorX - 32 < 32 && cameraX + 240 <= map.getWidth() - 32)
                                                cameraX = cameraX + 32;
                                        }
                                    }
                                    break;
                                case -3:
                                case '4':
                                    if (scrollDirection == 0) {
                                        scrollDirection = 3;
                                        if (cursorX >= 32) {
                                            cursorX = cursorX - 32;
                                            if (cursorX - cameraX < 64 && cameraX >= 32)
                                                cameraX = cameraX - 32;
                                        }
                                    }
                                    break;
                                case -2:
                                case '8':
                                    if (scrollDirection == 0) {
                                        scrollDirection = 2;
                                        // Down stops when the cursor's tile would reach the map's
                                        // last row.
                                        if (cursorY + 32 <= map.getHeight() - 32) {
                                            cursorY = cursorY + 32;
                                            if ((cameraY + 320) - cursorY - 32 < 64 && cameraY + 320 <= map.getHeight() - 32)
                                                cameraY = cameraY + 32;
                                        }
                                    }
                                    break;
                                case -1:
                                case '2':
                                    if (scrollDirection == 0) {
                                        scrollDirection = 1;
                                        if (cursorY >= 32) {
                                            cursorY = cursorY - 32;
                                            if (cursorY - cameraY < 64 && cameraY >= 32)
                                                cameraY = cameraY - 32;
                                        }
                                    }
                                    break;
                                // Population can be bought only in stage 8.
                                case '*': //购买人口上限
                                    if (currentStage == 8)
                                        setState(BUY_POPULATION_SELECTOR);
                                    break;
                                case '0': //小地图
                                    toggleMinimap();
                                    break;
                            }
                            break;
                        case DEPLOYING_TOWER:
                            switch (key) {
                                // Cancels deployment without placing anything; towerAnimator is
                                // left as it was.
                                case -7:
                                    setState(GAME);
                                    setSubState(SELECTING_TOWER);
                                    break;
                                case -6:
                                case '5':
                                case -5:
                                    // A refused spot keeps deployment going so the player can move
                                    // on.
                                    if (!canPlaceTower(cursorX, cursorY) || isOccupied(cursorX, cursorY))
                                        break;
                                    // subState is switched before paying, so deployment ends even
                                    // when the wallet refuses the spend or the population.
                                    setSubState(SELECTING_TOWER);
                                    byte type = loadout[loadoutIndex];
                                    // The tower is added only when both the spend and the
                                    // population claim succeed. A 2 by 2 tower placed at (320,
                                    // 192) then marks tiles (10, 6), (10, 7), (11, 6) and (11, 7).
                                    if (wallet.spend(Tower.getPrice(type)) && wallet.occupyPopulation(Tower.getPopulation(type))) {
                                        units.add(new Tower(type, this, cursorX, cursorY));

                                        //标记防御塔占用的格子
                                        switch (loadout[loadoutIndex]) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 10:
                                            case 11:
                                                markOccupied(cursorX, cursorY);
                                                break;
                                            case 5:
                                            case 7:
                                            case 8:
                                            case 9:
                                                markOccupied(cursorX, cursorY);
                                                markOccupied(cursorX, cursorY + 32);
                                                markOccupied(cursorX + 32, cursorY);
                                                markOccupied(cursorX + 32, cursorY + 32);
                                                break;
                                            case 6:
                                                markOccupied(cursorX, cursorY);
                                                markOccupied(cursorX, cursorY + 32);
                                                break;
                                        }
                                    }

                                    // The ghost tower is dropped whether or not the placement went
                                    // through.
                                    towerAnimator = null;
                                    System.gc();
                                    break;
                                case -2:
                                case '8':
                                    if (scrollDirection == 0) {
                                        scrollDirection = 2;
                                        // While deploying, down stops one tile earlier than with
                                        // the plain cursor, and the camera follows within 32
                                        // pixels instead of 64, leaving room for two-tile
                                        // footprints.
                                        if (cursorY + 32 <= map.getHeight() - 64) {
                                            cursorY = cursorY + 32;
                                            if ((cameraY + 320) - cursorY - 32 < 32 && cameraY + 320 <= map.getHeight() - 32)
                                                cameraY = cameraY + 32;
                                        }
                                    }
                                    break;
                                case -1:
                                case '2':
                                    if (scrollDirection == 0) {
                                        scrollDirection = 1;
                                        if (cursorY >= 32) {
                                            cursorY = cursorY - 32;
                                            if (cursorY - cameraY < 32 && cameraY >= 32)
                                                cameraY = cameraY - 32;
                                        }
                                    }
                                    break;
                                case -4:
                                case '6':
                                    if (scrollDirection == 0) {
                                        scrollDirection = 4;
                                        // Right also stops one tile earlier here. The camera moves
                                        // only when the cursor's tile would pass the view's right
                                        // edge.
                                        if (cursorX + mapCursorAnimator.getWidth() <= map.getWidth() - 64) {
                                            cursorX = cursorX + 32;
                                            if (cameraX + 240 - cursorX - 32 < 0 && cameraX + 240 <= map.getWidth() - 32)
                                                cameraX = cameraX + 32;
                                        }
                                    }
                                    break;
                                case -3:
                                case '4':
                                    if (scrollDirection == 0) {
                                        scrollDirection = 3;
                                        if (cursorX >= 32) {
                                            cursorX = cursorX - 32;
                                            if (cursorX - cameraX < 32 && cameraX >= 32)
                                                cameraX = cameraX - 32;
                                        }
                                    }
                                    break;
                                case '0': //小地图
                                    toggleMinimap();
                                    break;
                            }
                            break;
                    }
                    break;
                case ARSENAL: //装备选择
                    // Any key restarts the description text counter.
                    textLine = 0;
                    switch (key) {
                        case -7:
                            // From the slot row, backing out leaves the stage: stage 8 goes to the
                            // main menu, and the others load the world map. From the tower grid it
                            // only returns to the slot row.
                            if (selectingSlot) {
                                if (currentStage == 8) {
                                    canvas.setScreen(GameCanvas.MAIN_MENU);
                                } else {
                                    canvas.setScreen(GameCanvas.LOADING);
                                    canvas.nextScreen = GameCanvas.WORLD_MAP;
                                    canvas.nextMode = GameContext.returnMode;
                                }
                            } else {
                                selectingSlot = true;
                            }
                            break;
                        case -6:
                        case -5:
                        case '5':
                            // In the tower grid, a locked type sets showAlreadyOpen and a type
                            // already equipped in another slot sets showSelected. Choosing the
                            // type already in this slot just returns to the slot row.
                            if (!selectingSlot) {
                                if (equipped[selectedTower] || !gameContext.profile.getUnlocked()[selectedTower]) {
                                    if (!gameContext.profile.getUnlocked()[selectedTower]) {
                                        showAlreadyOpen = true;
                                        break;
                                    }

                                    if (selectedTower != deckSlots[selectedSlot]) {
                                        showSelected = true;
                                        break;
                                    }
                                    selectingSlot = true;
                                    break;
                                }

                                // The slot's previous type is unequipped before the new one is
                                // stored, so a type is never held by two slots.
                                if (deckSlots[selectedSlot] != -1)
                                    equipped[deckSlots[selectedSlot]] = false;

                                deckSlots[selectedSlot] = selectedTower;
                                equipped[selectedTower] = true;
                                selectingSlot = true;
                                //跳到下一个空插槽,没有则到确认按钮
                                for (int i = 0; i < gameContext.profile.getSlotCount(); i++) {
                                    // Moves to the first empty slot among those available, or to
                                    // the OK cell (6) when all are filled; a slot count of 0
                                    // leaves selectedSlot unchanged.
                                    if (deckSlots[i] == -1) {
                                        selectedSlot = (byte) i;
                                        break;
                                    }

                                    selectedSlot = 6;
                                }

                                break;
                            }
                            // Picking an open slot enters the tower grid with the highlight on the
                            // first unlocked, unequipped type, or on 0 if there is none.
                            if (selectingSlot && selectedSlot < 6 && selectedSlot < gameContext.profile.getSlotCount()) {
                                selectingSlot = false;
                                selectedTower = 0;
                                for (int i = 0; i < equipped.length; i++) {
                                    if (!equipped[i] && gameContext.profile.getUnlocked()[i]) {
                                        selectedTower = (byte) i;
                                        break;
                                    }
                                }
                                break;
                            }
                            // Pressing select on the OK cell shows the ready dialog, fills loadout
                            // and saves the slots to the profile.
                            if (selectedSlot == 6) {
                                showReadyDialog = true;
                                int index = 0;
                                // Types go into loadout in ascending type order, not slot order.
                                // Equipped types {1, 4, 7} give loadout 1, 4, 7 followed by -1s.
                                for (int j = 0; j < equipped.length; j++) {
                                    if (equipped[j])
                                        loadout[index++] = (byte) j;
                                }
                                // Saves the first slot-count entries and -1 for the rest; with 3
                                // slots and the loadout above, the profile gets 1, 4, 7, -1, -1,
                                // -1 when its loadout holds six entries.
                                byte[] slots = new byte[gameContext.profile.getLoadout().length];
                                for (int j = 0; j < gameContext.profile.getLoadout().length; j++) {
                                    if (j < gameContext.profile.getSlotCount())
                                        slots[j] = loadout[j];
                                    else
                                        slots[j] = -1;
                                }
                                gameContext.profile.setLoadout(slots);
                                gameContext.tickCount = 0;
                            }
                            break;
                        case -3:
                        case '4':
                            if (!selectingSlot) {
                                // Left in the tower grid steps back one index and wraps from 0 to
                                // 11, crossing rows.
                                if (selectedTower > 0) {
                                    selectedTower--;
                                } else if (selectedTower <= 0) {
                                    selectedTower = 11;
                                }
                            }
                            if (selectingSlot) {
                                if (selectedSlot > 0) {
                                    selectedSlot--;
                                } else if (selectedSlot <= 0) {
                                    // Left from slot 0 wraps to slot 5 when every slot is empty,
                                    // or to the OK cell otherwise.
                                    if (allSlotsEmpty())
                                        selectedSlot = 5;
                                    else
                                        selectedSlot = 6;
                                }
                            }
                            break;
                        case -4:
                        case '6':
                            if (!selectingSlot) {
                                if (selectedTower < 11) {
                                    selectedTower++;
                                } else if (selectedTower >= 11) {
                                    selectedTower = 0;
                                }
                            } else if (allSlotsEmpty()) {
                                if (selectedSlot < 5)
                                    selectedSlot++;
                                else if (selectedSlot >= 5)
                                    selectedSlot = 0;
                            } else if (selectedSlot < 6)
                                selectedSlot++;
                            else if (selectedSlot >= 6)
                                selectedSlot = 0;
                            break;
                        case -2:
                        case '8':
                            if (!selectingSlot) {
                                // Down moves a row and wraps to the top: 9 goes to 1.
                                if (selectedTower < 8) {
                                    selectedTower = (byte) (selectedTower + 4);
                                } else if (selectedTower > 7) {
                                    selectedTower = (byte) (selectedTower - 8);
                                }
                            }
                            break;
                        case -1:
                        case '2':
                            if (!selectingSlot) {
                                // Up moves a row and wraps to the bottom: 2 goes to 10.
                                if (selectedTower > 3) {
                                    selectedTower = (byte) (selectedTower - 4);
                                } else if (selectedTower <= 3) {
                                    selectedTower = (byte) (selectedTower + 8);
                                }
                            }
                            break;
                    }
                    // The preview follows the highlighted tower in the grid, or the filled slot in
                    // the slot row, and only when that type's sprite is loaded.
                    if (towerSprites[selectedTower] != null && !selectingSlot) {
                        previewAnimator = new Animator(towerSprites[selectedTower]);
                    } else if (selectedSlot < 6 && deckSlots[selectedSlot] >= 0 && towerSprites[deckSlots[selectedSlot]] != null && selectingSlot) {
                        previewAnimator = new Animator(towerSprites[deckSlots[selectedSlot]]);
                    }
                    break;
                case BUILD_DEPLOYMENT:
                    textLine = 0;
                    switch (key) {
                        // Backing out returns to GAME without touching subState.
                        case -7:
                            setState(GAME);
                            break;
                        case -6:
                        case -5:
                        case '5':
                            byte type;
                            // Price and population are checked before deployment starts, so an
                            // unaffordable type shows a message and stays in the picker.
                            if ((type = loadout[loadoutIndex]) >= 0) {
                                if (Tower.getPrice(type) <= wallet.getMoney()) {
                                    if (Tower.getPopulation(type) + wallet.getPopulation() <= wallet.getPopulationCap()) {
                                        setState(GAME);
                                        setSubState(DEPLOYING_TOWER);
                                        towerAnimator = new Animator(towerSprites[type]);
                                        pendingRange = Tower.getRange(type);
                                    } else {
                                        showPopulationFull = true;
                                    }
                                } else {
                                    showNoMoney = true;
                                }
                            }
                            break;
                        case -2:
                        case '8':
                            // Down moves a row and wraps: index 3 goes to 5, and 5 goes to 1.
                            if (loadoutIndex >= 4) {
                                loadoutIndex = (byte) (loadoutIndex - 4);
                            } else {
                                loadoutIndex = (byte) (loadoutIndex + 2);
                            }
                            break;
                        case -1:
                        case '2':
                            // Up wraps the other way: index 0 goes to 4, and 3 goes to 1.
                            if (loadoutIndex <= 1) {
                                loadoutIndex = (byte) (4 + loadoutIndex);
                            } else {
                                loadoutIndex = (byte) (loadoutIndex - 2);
                            }
                            break;
                        case -4:
                        case -3:
                        case '4':
                        case '6':
                            // Left and right both switch columns in the same row by flipping
                            // between an even index and the odd one after it.
                            if (loadoutIndex % 2 == 0) {
                                loadoutIndex = (byte) (loadoutIndex + 1);
                            } else {
                                loadoutIndex = (byte) (loadoutIndex - 1);
                            }
                            break;
                    }
                    // Empty cells keep the previous previewAnimator, which is not drawn for -1.
                    if (loadout[loadoutIndex] >= 0) {
                        previewAnimator = new Animator(towerSprites[loadout[loadoutIndex]]);
                    }
                    break;
                case POPUP: //出售/升级/信息菜单
                    textLine = 0;
                    switch (key) {
                        // Closing the panel always returns to the plain cursor.
                        case -7:
                            setState(GAME);
                            if (subState != SELECTING_TOWER)
                                setSubState(SELECTING_TOWER);
                            break;
                        case -6:
                        case -5:
                        case '5':
                            switch (buyTab) {
                                case 0: //出售
                                    // Selling refunds getSellPrice, returns the tower's
                                    // population, and clears the footprint tiles at the same
                                    // offsets from the tower's getX and getY that placement marked
                                    // from the cursor, before removing it.
                                    wallet.addMoney(selectedUnit.getSellPrice());
                                    wallet.releasePopulation(Tower.getPopulation(selectedUnit.getType()));
                                    int cx = selectedUnit.getX();
                                    int cy = selectedUnit.getY();
                                    byte towerType = selectedUnit.getType();
                                    switch (towerType) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 10:
                                        case 11:
                                            clearOccupied(cx, cy);
                                            break;
                                        case 5:
                                        case 7:
                                        case 8:
                                        case 9:
                                            clearOccupied(cx, cy);
                                            clearOccupied(cx, cy + 32);
                                            clearOccupied(cx + 32, cy);
                                            clearOccupied(cx + 32, cy + 32);
                                            break;
                                        case 6:
                                            clearOccupied(cx, cy);
                                            clearOccupied(cx, cy + 32);
                                            break;
                                    }

                                    units.remove(selectedUnit);
                                    effects.add(new Effect(this, (byte) 4, selectedUnit.getEffectX(), selectedUnit.getEffectY()));
                                    setState(GAME);
                                    setSubState(SELECTING_TOWER);
                                    break;
                                case 1: //升级
                                    // Upgrading sets the tower's status to 2 once the wallet
                                    // accepts the cost; when money is short the panel stays open
                                    // with the warning. Select on the info tab does nothing.
                                    if (selectedUnit.getUpgradePrice() <= wallet.getMoney()) {
                                        int cost = selectedUnit.getUpgradePrice();
                                        if (wallet.spend(cost)) {
                                            selectedUnit.setStatus(2);
                                            setState(GAME);
                                            setSubState(SELECTING_TOWER);
                                        }
                                    } else {
                                        showNoMoney = true;
                                    }
                                    break;
                            }
                            break;
                        case -2:
                        case '8':
                            // Up and down cycle the tabs 0, 1, 2 with wrap-around.
                            if (buyTab < 2) {
                                buyTab = (byte) (buyTab + 1);
                            } else {
                                buyTab = 0;
                            }
                            break;
                        case -1:
                        case '2':
                            if (buyTab > 0) {
                                buyTab = (byte) (buyTab - 1);
                            } else {
                                buyTab = 2;
                            }
                            break;
                    }
                    break;
                case FAILED: //失败
                    // The first key during the failure intro skips to the settled message; a key
                    // after that saves the profile (the endless save in stage 8), writes record 2,
                    // switches music and goes to the main menu.
                    if (messageAnimator.getAnimation() == 2) {
                        if (currentStage == 8) {
                            gameContext.profile.saveEndless();
                        } else {
                            gameContext.profile.save();
                        }
                        gameContext.saveRecord((byte) 2);
                        gameContext.setMusic((byte) 1);
                        canvas.setScreen(GameCanvas.MAIN_MENU);
                    } else {
                        messageAnimator.setAnimation(2);
                    }
                    break;
                case SUCCESS: //通关
                    if (messageAnimator.getAnimation() == 3) {
                        // Marks the stage cleared, then either finishes the campaign or moves on
                        // to the world map; as with failure, a key during the intro first skips to
                        // the settled message.
                        gameContext.profile.cleared[currentStage] = true;
                        // Clearing stage 7 with progress 7 or more finishes the campaign. The
                        // first time it also unlocks endless mode, then it shows the ending, saves
                        // and resets the profile.
                        if (gameContext.profile.getProgress() >= 7 && currentStage == 7) {
                            //通关最后一关
                            if (!gameContext.profile.isGameCompleted()) {
                                gameContext.profile.setGameCompleted(true);
                                gameContext.profile.setEndlessUnlocked(true);
                            }
                            canvas.setScreen(GameCanvas.ENDING);
                            gameContext.profile.finishCampaign();
                            gameContext.saveRecord((byte) 1);
                            if (currentStage == 8) {
                                gameContext.profile.saveEndless();
                            } else {
                                gameContext.profile.save();
                            }
                            gameContext.saveRecord((byte) 2);
                            gameContext.profile.reset();
                        } else {
                            // Any other cleared stage advances the profile to the next stage,
                            // saves it and returns to the world map through the loading screen.
                            canvas.setScreen(GameCanvas.LOADING);
                            canvas.nextScreen = GameCanvas.WORLD_MAP;
                            canvas.nextMode = GameContext.returnMode;
                            gameContext.profile.nextStage();
                            gameContext.profile.setStageStarted(true);
                            canvas.getContext().saveRecord((byte) 1);
                            gameContext.profile.setNewGame(false);
                            gameContext.profile.save();
                            gameContext.saveRecord((byte) 2);
                        }
                    } else {
                        messageAnimator.setAnimation(3);
                    }
                    break;
                case MENU: //菜单
                    switch (key) {
                        // Backing out of the main list resumes play with the plain cursor; from
                        // any sub-mode it returns to the main list.
                        case -7:
                            switch (menuMode) {
                                case 0: // 主菜单
                                    setState(GAME);
                                    setSubState(SELECTING_TOWER);
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    setMenuMode((byte) 0);
                                    break;
                            }
                            break;
                        case -6:
                        case -5:
                        case '5':
                            switch (menuMode) {
                                case 0: // 主菜单
                                    switch (menuIndex) {
                                        case 0: // 继续
                                            // Returns to the state the menu was opened from.
                                            // subState is unchanged, since setState leaves it
                                            // alone.
                                            setState(previousState);
                                            break;
                                        case 1: // 重新开始
                                            setMenuMode((byte) 1);
                                            break;
                                        case 4: // 退出
                                            setMenuMode((byte) 2);
                                            break;
                                        case 3: // 设置
                                            setMenuMode((byte) 4);
                                            break;
                                        case 2: // 帮助
                                            setMenuMode((byte) 3);
                                            break;
                                    }
                                    break;
                                case 1:
                                    // Confirming restart reloads the battle through the loading
                                    // screen.
                                    canvas.setScreen(GameCanvas.LOADING);
                                    canvas.nextScreen = GameCanvas.BATTLE;
                                    canvas.nextMode = GameContext.returnMode;
                                    break;
                                case 2:
                                    canvas.setScreen(GameCanvas.MAIN_MENU);
                                    gameContext.page = 0;
                                    break;
                                case 3:
                                    setMenuMode((byte) 0);
                                    break;
                                case 4:
                                    // Select in options is handled as a left press, which toggles
                                    // the highlighted setting.
                                    keyPressed(-3);
                                    break;
                            }
                            break;
                        case -3:
                        case '4':
                            switch (menuMode) {
                                case 3:
                                    // Left and right turn help pages with wrap-around over 0 to 2
                                    // and scroll back to the top.
                                    if (helpPage > 0) {
                                        helpPage = (byte) (helpPage - 1);
                                    } else {
                                        helpPage = 2;
                                    }
                                    helpScroll = 0;
                                    break;
                                case 4:
                                    switch (menuIndex) {
                                        case 0: // 声音开关
                                            // Left and right both toggle the highlighted option:
                                            // sound stops or starts music track 1, and help flips
                                            // the profile flag that also hides the ticker.
                                            if (gameContext.soundOn) {
                                                gameContext.stopMusic((byte) 1);
                                                gameContext.soundOn = false;
                                            } else {
                                                gameContext.soundOn = true;
                                                gameContext.playMusic((byte) 1);
                                            }
                                            break;
                                        case 1:
                                            if (gameContext.profile.isHelpOff()) {
                                                gameContext.profile.setHelpOff(false);
                                            } else {
                                                gameContext.profile.setHelpOff(true);
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        case -4:
                        case '6':
                            switch (menuMode) {
                                case 3:
                                    if (helpPage < 2) {
                                        helpPage = (byte) (helpPage + 1);
                                    } else {
                                        helpPage = 0;
                                    }
                                    helpScroll = 0;
                                    break;
                                case 4:
                                    switch (menuIndex) {
                                        case 0:
                                            if (gameContext.soundOn) {
                                                gameContext.stopMusic((byte) 1);
                                                gameContext.soundOn = false;
                                            } else {
                                                gameContext.soundOn = true;
                                                gameContext.playMusic((byte) 1);
                                            }
                                            break;
                                        case 1:
                                            if (gameContext.profile.isHelpOff()) {
                                                gameContext.profile.setHelpOff(false);
                                            } else {
                                                gameContext.profile.setHelpOff(true);
                                            }
                                            break;
                                    }
                                    break;
                            }
                            break;
                        case -2:
                        case '8':
                            switch (menuMode) {
                                case 3:
                                    // Help scrolls one line per press and stops once the last line
                                    // is in view.
                                    if (helpScroll + helpLines < helpTexts[helpPage].length) {
                                        helpScroll = (byte) (helpScroll + 1);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    break;
                                case 4:
                                    switch (menuIndex) {
                                        case 1:
                                            menuIndex = 0;
                                            break;
                                        case 0:
                                            menuIndex = 1;
                                            break;
                                    }
                                    break;
                                default:
                                    // In the main list, up and down cycle menuIndex through
                                    // menuCount entries with wrap-around.
                                    if (menuIndex < menuCount - 1) {
                                        menuIndex = (byte) (menuIndex + 1);
                                    } else {
                                        menuIndex = 0;
                                    }
                                    break;
                            }
                            break;
                        case -1:
                        case '2':
                            switch (menuMode) {
                                case 3:
                                    if (helpScroll > 0) {
                                        helpScroll = (byte) (helpScroll - 1);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    break;
                                case 4:
                                    switch (menuIndex) {
                                        case 0:
                                            menuIndex = 1;
                                            break;
                                        case 1:
                                            menuIndex = 0;
                                            break;
                                    }
                                    break;
                                default:
                                    if (menuIndex > 0) {
                                        menuIndex = (byte) (menuIndex - 1);
                                    } else {
                                        menuIndex = (byte) (menuCount - 1);
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
                case INGAME_INSTRUCTION: //补给说明
                    switch (key) {
                        case -6:
                        case -5:
                        case '5':
                            // Select advances the page; on page 2 it also returns to play, and the
                            // page counter still goes up to 3.
                            if (gameContext.page >= 2) {
                                setState(GAME);
                                setSubState(SELECTING_TOWER);
                            }
                            gameContext.tickCount = 0;
                            gameContext.page++;
                            break;
                    }
                    break;
                case BUY_POPULATION_SELECTOR:
                    switch (key) {
                        case -6:
                            // Buys 5 population cap for the current price when money covers it;
                            // this case has no break, so buying or not it falls into the next case
                            // and returns to play. Other keys are ignored.
                            if (wallet.getMoney() >= wallet.getPopulationPrice()) {
                                wallet.spend(wallet.getPopulationPrice());
                                wallet.raisePopulationCap(5);
                            } else {
                                showNoMoney = true;
                            }
                        case -7:
                            setState(GAME);
                            break;
                    }
            }
        }

    }

    /**
     * Only GAME stops held-key scrolling; releases in other states are ignored.
     */
    public final void keyReleased(int key) {
        switch (state) {
            case GAME:
                scrollDirection = 0;
                break;
        }
    }

    /**
     * Looks only at the first crate in units; while its timer is below 100 the arrival notice
     * shows at the top right.
     */
    private void paintSupplyNotice(Graphics g) {
        Tower target = null;
        for (int i = 0; i < units.size(); i++) {
            Tower t;
            if ((t = (Tower) units.get(i)).getType() == 12) {
                target = t;
                break;
            }
        }

        if (target != null && target.timer < 100) {
            DrawUtil.drawOutlinedString(g, "Supply materials arrived!!", 230, 30, 0xff00, 0, 24);
        }
    }

    /**
     * Draws the ticker in a panel above the bottom bar, clipped to a 109-pixel window from x 127,
     * then restores the full-screen clip. tickerOffset wraps here at tickerCycle, not in update.
     */
    private void paintTicker(Graphics g) {
        GameCanvas.drawPanel(g, 240, 320 - statusBarBottom.getHeight(), 117, Display.fontHeight + 5, 40);
        g.setClip(127, 320 - statusBarBottom.getHeight() - Display.fontHeight - 5, 109, Display.fontHeight + 5);
        DrawUtil.drawString(g, tickerText, 240 - tickerOffset * tickerSpeed, 320 - statusBarBottom.getHeight() - 2, 0xffff00, 36);
        g.setClip(0, 0, 240, 320);
        if (tickerOffset >= tickerCycle)
            tickerOffset = 0;
    }

    /**
     * Draws nothing for a type outside 0 to 11, such as an empty -1 slot. Otherwise
     * previewAnimator must already hold this type's sprite. Most types use animation 6; type 9
     * uses 1 and type 10 uses 0, each with its own offset inside the monitor.
     */
    private void paintTowerPreview(Graphics g, byte tower, int x, int y) {
        if (tower >= 0 && tower < 12) {
            DrawUtil.drawImage(g, monitorImage, x + 36, y + 25, 3);
            DrawUtil.drawImage(g, shadowImage, x + 36, y + 35, 3);

            switch (tower) {
                case 0:
                    if (previewAnimator.getAnimation() != 6)
                        previewAnimator.setAnimation(6);
                    previewAnimator.drawPreview(g, x + 20, y + 10);
                    break;
                case 1:
                    if (previewAnimator.getAnimation() != 6)
                        previewAnimator.setAnimation(6);
                    previewAnimator.drawPreview(g, x + 20, y + 10);
                    break;
                case 2:
                    if (previewAnimator.getAnimation() != 6)
                        previewAnimator.setAnimation(6);
                    previewAnimator.drawPreview(g, x + 20, y + 10);
                    break;
                case 3:
                    if (previewAnimator.getAnimation() != 6)
                        previewAnimator.setAnimation(6);
                    previewAnimator.drawPreview(g, x + 20, y + 10);
                    break;
                case 4:
                    if (previewAnimator.getAnimation() != 6)
                        previewAnimator.setAnimation(6);
                    previewAnimator.drawPreview(g, x + 20, y + 10);
                    break;
                case 5:
                    if (previewAnimator.getAnimation() != 6)
                        previewAnimator.setAnimation(6);
                    previewAnimator.drawPreview(g, x + 5, y);
                    break;
                case 6:
                    if (previewAnimator.getAnimation() != 6)
                        previewAnimator.setAnimation(6);
                    previewAnimator.drawPreview(g, x + 28, y - 15);
                    break;
                case 7:
                    if (previewAnimator.getAnimation() != 6)
                        previewAnimator.setAnimation(6);
                    previewAnimator.drawPreview(g, x, y - 10);
                    break;
                case 8:
                    if (previewAnimator.getAnimation() != 6)
                        previewAnimator.setAnimation(6);
                    previewAnimator.drawPreview(g, x + 15, y);
                    break;
                case 9:
                    if (previewAnimator.getAnimation() != 1)
                        previewAnimator.setAnimation(1);
                    previewAnimator.drawPreview(g, x, y);
                    break;
                case 10:
                    if (previewAnimator.getAnimation() != 0)
                        previewAnimator.setAnimation(0);
                    previewAnimator.drawPreview(g, x + 20, y + 20);
                    break;
                case 11:
                    if (previewAnimator.getAnimation() != 6)
                        previewAnimator.setAnimation(6);
                    previewAnimator.drawPreview(g, x + 20, y + 10);
                    break;
            }
            DrawUtil.drawImage(g, towerTextImages[tower], x + 36, y - 15, 3);
        }
    }

    //绘制部署时防御塔的射程格子
    private void paintRangeGrid(byte range, Graphics g, int worldX, int worldY, byte tower) {
        // The grid starts range tiles left of and above the tower's screen position, plus 6
        // pixels. Mask entry [i][j] is column i and row j; with range 3 and the cursor at screen x
        // 96, startX is 96 + 6 - 96 = 6.
        int startX = worldX - cameraX + 6 - (range << 5);
        int startY = worldY - cameraY + 6 - (range << 5);
        boolean[][] mask = Tower.getRangeMask(range, Tower.getWidth(tower), Tower.getHeight(tower));
        for (int i = 0; i < mask.length; i++) {
            for (int j = 0; j < mask[0].length; j++) {
                if (mask[i][j]) {
                    DrawUtil.drawImage(g, fireRangeImage, startX + (i << 5), startY + (j << 5), 0);
                }
            }
        }
    }

    /*
     * 塔简介
     */
    private void paintTowerDescription(Graphics g, byte tower) {
        // Fixed description text for each tower type; -1 and other values draw nothing.
        switch (tower) {
            case 0:
                GameCanvas.drawTextBox(g, "General combat units \n Primary attack: Sky / Ground \n Attack Speed: Normal \n Damage: Normal \n Range: 3 \n Take up the population: 1 \n Take up on the ground: 1 grid \n", 25, 227, 190, 56, textLine++, 0xffff);
                break;
            case 1:
                GameCanvas.drawTextBox(g, "Primary high speed combat units \n Special effects: Probability of vertigo \n Attacks: Sky / Ground \n Attack speed: Very fast \n Damage: Low \n Range: 3 \n Take up the population: 1 \n Take up on the ground: 1 grid \n", 25, 227, 190, 56, textLine++, 0xffff);
                break;
            case 2:
                GameCanvas.drawTextBox(g, "Junior high damage combat units \n Special effects: small area \u200b\u200bdamage \n Attacks: Ground \n Attack Speed: Slow \n Damage: High \n Range: 4 \n Take up the population: 1 \n Take up on the ground: 1 grid \n", 25, 227, 190, 56, textLine++, 0xffff);
                break;
            case 3:
                GameCanvas.drawTextBox(g, "Intermediate high speed combat units \n Special effects: Slow \n Attack: Sky / Ground \n Attack speed: Fast \n Damage: High \n Range: 4 \n Take up population: 2 \n Take up on the ground: 1 grid \n", 25, 227, 190, 56, textLine++, 0xffff);
                break;
            case 4:
                GameCanvas.drawTextBox(g, "Senior high injury combat units \n Special effects: Probabilities of spike \n Attack: Sky / Ground \n Attack speed: Very slow \n Damage: Very high \n Range: 8 \n Take the population: 1 \n Take ground: a grid \n", 25, 227, 190, 56, textLine++, 0xffff);
                break;
            case 5:
                GameCanvas.drawTextBox(g, "Intermediate regular combat units - special effects: face killing \nAttack: on the ground \nAttack Speed: Slow \nDamage: very high \n Range: 5 \n Take up population: 4\n take up on the ground: 4 grid \n", 25, 227, 190, 56, textLine++, 0xffff);
                break;
            case 6:
                GameCanvas.drawTextBox(g, "Intermediate regular combat units \n Special effects: Face killing \n Attack: Sky / Ground - Attack Speed: Slow \n Damage: High \n Range: 6 \n Take up the population: 4 \n Take up on the ground: 2 Grids \n", 25, 227, 190, 56, textLine++, 0xffff);
                break;
            case 7:
                GameCanvas.drawTextBox(g, "Advanced high-speed combat units \n Special effects: Ignoring armor \n Attack: Sky / Ground \n Attack speed: Fast \n Damage: High \n Range: 4 \n Take the population: 4 \n Ground take: 4 grid \n", 25, 227, 190, 56, textLine++, 0xffff);
                break;
            case 8:
                GameCanvas.drawTextBox(g, "Advanced high-speed combat units \n Special effects: face killing \n Attack: Sky \n Attack speed: fast \n Damage: High \n Range: 4 \n Take population: 4 \n Take ground: 4 grid \n", 25, 227, 190, 56, textLine++, 0xffff);
                break;
            case 9:
                GameCanvas.drawTextBox(g, "Slow high damage combat units \nSpecial effects: face killing \nAttack: Sky / Ground \n Attack speed: slow \nDamage: high \nRange: 12 \nTake population: 6 \nTake the ground: 4 Grids\n", 25, 227, 190, 56, textLine++, 0xffff);
                break;
            case 10:
                GameCanvas.drawTextBox(g, "Supply units \n Special effects: Production of gold supply \n Frequency: 80 \n Each supply: 7 \n Take population: 2 \n Take ground: a grid \n", 25, 227, 190, 56, textLine++, 0xffff);
                break;
            case 11:
                GameCanvas.drawTextBox(g, "Hero units \n Special effects: High attack, probabilities dizziness \n Attacks: Sky / Ground \n Attack Speed\u200b\u200b: Fast \nDamage: High \n Range: 4 \n Take up the population: 1 \n Take ground: a grid \n", 25, 227, 190, 56, textLine++, 0xffff);
                break;
        }
    }

    /**
     * Draws the minimap frame and, only while it is open (animation 1), terrain, towers, crates,
     * the selected tower's range, enemies and the view rectangle. Each map tile becomes 2 pixels,
     * placed at 5 + offsetX and 20 + offsetY.
     */
    private void paintMinimap(Graphics g) {
        mapFrameAnimator.draw(g, 0, 15);
        if (mapFrameAnimator.getAnimation() == 1) {
            //地图地形
            for (int i = 0; i < map.getColumns(); i++) {
                for (int j = 0; j < map.getRows(); j++) {
                    // Tiles 1 to 10 are drawn as green dots; tiles 5 to 8 and tile 9 also get a
                    // plus-shaped marker, each in its own colour.
                    if (map.getTile(i, j) > 0 && map.getTile(i, j) < 11) {
                        DrawUtil.fillRect(g, (i << 1) + 5 + offsetX, (j << 1) + 20 + offsetY, 2, 2, 0x9944);
                        if (map.getTile(i, j) >= 5 && map.getTile(i, j) <= 8) {
                            DrawUtil.fillRect(g, (i << 1) + 5 + offsetX - 1, (j << 1) + 20 + offsetY - 2, 2, 4, 0xff00ff);
                            DrawUtil.fillRect(g, (i << 1) + 5 + offsetX - 2, (j << 1) + 20 + offsetY - 1, 4, 2, 0xff00ff);
                        }
                        if (map.getTile(i, j) == 9) {
                            DrawUtil.fillRect(g, (i << 1) + 5 + offsetX - 1, (j << 1) + 20 + offsetY - 2, 2, 4, 0xffff);
                            DrawUtil.fillRect(g, (i << 1) + 5 + offsetX - 2, (j << 1) + 20 + offsetY - 1, 4, 2, 0xffff);
                        }
                    }
                }
            }
        }
        if (!units.isEmpty() && mapFrameAnimator.getAnimation() == 1) { //绘制我方塔位置
            for (int i = 0; i < units.size(); i++) {
                Tower t = (Tower) units.get(i);
                int posX = t.getX();
                int posY = t.getY();
                switch (t.getType()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 10:
                    case 11:
                        // (pos << 1) / 32 turns map pixels into minimap pixels at 2 per tile, so a
                        // tower at x 320 lands 20 pixels in.
                        DrawUtil.fillRect(g, (posX << 1) / 32 + 5 + offsetX, (posY << 1) / 32 + 20 + offsetY, 2, 2, 0xf39800);
                        break;
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        DrawUtil.fillRect(g, (posX << 1) / 32 + 5 + offsetX, (posY << 1) / 32 + 20 + offsetY, 4, 4, 0xf39800);
                        break;
                    case 6:
                        DrawUtil.fillRect(g, (posX << 1) / 32 + 5 + offsetX, (posY << 1) / 32 + 20 + offsetY, 2, 4, 0xf39800);
                        break;
                    case 12: //补给物资
                        // A crate shows its animated icon while its timer is below 114 and a
                        // steady white dot up to 207; from 208 the dot shows only on even timer
                        // values, so it blinks.
                        if (t.timer < 114) {
                            supplyAnimator.draw(g, (posX << 1) / 32 + 5 + offsetX, (posY << 1) / 32 + 20 + offsetY);
                        } else if (t.timer >= 114 && t.timer < 208) {
                            DrawUtil.fillRect(g, (posX << 1) / 32 + 5 + offsetX, (posY << 1) / 32 + 20 + offsetY, 2, 2, 0xffffff);
                        } else if (t.timer >= 208 && t.timer % 2 == 0) {
                            DrawUtil.fillRect(g, (posX << 1) / 32 + 5 + offsetX, (posY << 1) / 32 + 20 + offsetY, 2, 2, 0xffffff);
                        }
                        break;
                }
                // Range is shown only for a built, selected tower that is not a supply unit or
                // crate, starting range tiles up and left of it; cells outside the 80 by 80 area
                // (x 5 to 85, y 20 to 100) are skipped.
                if (t.getType() != 10 && t.isSelected() && t.isBuilt() && t.getType() != 12) {
                    int minimapX = ((posX << 1) / 32) - 2 * Tower.getRange(t.getType()) + offsetX + 5;
                    int minimapY = ((posY << 1) / 32) - 2 * Tower.getRange(t.getType()) + offsetY + 20;

                    boolean[][] rangeGrid = t.getRangeGrid();
                    for (int i2 = 0; i2 < rangeGrid.length; i2++) {
                        for (int j2 = 0; j2 < rangeGrid.length; j2++) {
                            if (rangeGrid[i2][j2] && minimapX + i2 * 2 > 5 && minimapX + i2 * 2 < 85 && minimapY + j2 * 2 > 20 && minimapY + j2 * 2 < 100) {
                                DrawUtil.fillTranslucentRect(g, minimapX + i2 * 2, minimapY + j2 * 2, 2, 2, 0xa0e9, 128);
                            }
                        }
                    }
                }
            }
        }
        // Each enemy is a small cross made of a 4 by 2 and a 2 by 4 rectangle centred on its
        // position.
        if (!enemies.isEmpty() && mapFrameAnimator.getAnimation() == 1) {
            for (int i = 0; i < enemies.size(); i++) {
                int posX = ((Enemy) enemies.get(i)).getX();
                int posY = ((Enemy) enemies.get(i)).getY();
                DrawUtil.fillTranslucentRect(g, (posX << 1) / 32 + 5 + offsetX - 1, (posY << 1) / 32 + 20 + offsetY - 1, 4, 2, 0x923624, 255);
                DrawUtil.fillTranslucentRect(g, (posX << 1) / 32 + 5 + offsetX, (posY << 1) / 32 + 20 + offsetY - 2, 2, 4, 0x923624, 255);
            }
        }
        // The 15 by 20 rectangle is the 240 by 320 view at 2 pixels per 32-pixel tile.
        if (mapFrameAnimator.getAnimation() == 1)
            DrawUtil.drawRect(g, ((cameraX << 1) / 32) + 5 + offsetX, ((cameraY << 1) / 32) + 20 + offsetY, 15, 20, 0xffffff);
    }

    /**
     * Converts pixels to a tile and checks every layer. A tile carrying flag 64 on any layer
     * refuses building even if another layer carries flag 1; otherwise flag 1 on any layer allows
     * it, and a tile with neither flag is not open.
     */
    private boolean isOpenGround(int posX, int posY) { //是否为可建造的空地
        posX /= 32;
        posY /= 32;
        for (int i = 0; i < map.getLayerCount(); i++)
            if (map.getLayerTile(i, posX, posY) > 0 && map.hasFlag(map.getLayerTile(i, posX, posY), (byte) 64))
                return false;
        for (int i = 0; i < map.getLayerCount(); i++) {
            if (map.getLayerTile(i, posX, posY) > 0 && map.hasFlag(map.getLayerTile(i, posX, posY), (byte) 1))
                return true;
        }
        return false;
    }

    //防御塔占用的所有格子是否都可建造
    private boolean canPlaceTower(int posX, int posY) {
        // Checks every tile of the highlighted loadout type's footprint; -1 or any other type
        // returns false.
        switch (loadout[loadoutIndex]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
                return isOpenGround(posX, posY);
            case 5:
            case 7:
            case 8:
            case 9:
                if (isOpenGround(posX, posY)
                        && isOpenGround(posX + 32, posY)
                        && isOpenGround(posX, posY + 32)
                        && isOpenGround(posX + 32, posY + 32))
                    return true;
                return false;
            case 6:
                if (isOpenGround(posX, posY)
                        && isOpenGround(posX, posY + 32))
                    return true;
                return false;
        }
        return false;
    }

    /**
     * Reads only the base layer through getTile, where markOccupied writes 15.
     */
    private boolean isBlocked(int posX, int posY) {
        if (15 == map.getTile(posX / 32, posY / 32))
            return true;
        else
            return false;
    }

    //防御塔占用的格子中是否有已被占用的
    private boolean isOccupied(int posX, int posY) {
        // Same footprint as canPlaceTower, but true when any of its tiles holds the marker; an
        // unknown type returns false.
        switch (loadout[loadoutIndex]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
                return isBlocked(posX, posY);
            case 5:
            case 7:
            case 8:
            case 9:
                if (isBlocked(posX, posY)
                        || isBlocked(posX + 32, posY)
                        || isBlocked(posX, posY + 32)
                        || isBlocked(posX + 32, posY + 32))
                    return true;
                return false;
            case 6:
                if (isBlocked(posX, posY)
                        || isBlocked(posX, posY + 32))
                    return true;
                return false;
        }
        return false;
    }

    /**
     * Overwrites the base tile with 15 whatever it held before; clearOccupied later writes 0, not
     * the earlier value.
     */
    private void markOccupied(int posX, int posY) {
        if (15 != map.getTile(posX / 32, posY / 32)) {
            map.setTile(posX / 32, posY / 32, 15);
        }
    }

    /**
     * Only resets a tile that holds the marker, so calling it on an unmarked tile changes nothing.
     */
    public final void clearOccupied(int posX, int posY) {
        if (15 == map.getTile(posX / 32, posY / 32)) {
            map.setTile(posX / 32, posY / 32, 0);
        }
    }

    public final int getCameraX() {
        return cameraX;
    }

    public final void setCameraX(int x) {
        cameraX = x;
    }

    public final int getCameraY() {
        return cameraY;
    }

    public final void setCameraY(int y) {
        cameraY = y;
    }

    public final TileMap getMap() {
        return map;
    }

    public final ObjectList getEnemies() {
        return enemies;
    }

    public final Image getFireRangeImage() {
        return fireRangeImage;
    }

    /*
     * 展开或收起小地图
     */
    private void toggleMinimap() {
        // Presses while the minimap is opening or closing (animations 2 and 3) are ignored; update
        // finishes those once 3 ticks have passed.
        if (mapFrameAnimator.getAnimation() == 0) {
            lastTick = gameContext.tickCount;
            mapFrameAnimator.setAnimation(2);
        } else if (mapFrameAnimator.getAnimation() == 1) {
            lastTick = gameContext.tickCount;
            mapFrameAnimator.setAnimation(3);
        }
    }

    //基地受到伤害
    public final void loseLifePoints(int damage) {
        // Damage must be strictly less than the remaining life points to be absorbed. With 3 points,
        // a hit of 3 sets lifePoints to 0 and switches to FAILED. Otherwise the screen flashes and a
        // damage number effect appears at (98, 144).
        if (lifePoints > damage) {
            lifePoints -= damage;
            flashing = true;
            flashTicks = 0;
            effects.add(new Effect(this, (byte) 8, 98, 144, damage));
        } else {
            lifePoints = 0;
            setState(FAILED);
        }
    }

    /**
     * True when the profile has no slots, since the loop then checks nothing.
     */
    private boolean allSlotsEmpty() {
        for (int i = 0; i < gameContext.profile.getSlotCount(); i++) {
            if (deckSlots[i] >= 0)
                return false;
        }
        return true;
    }

    public final int getCursorX() {
        return cursorX;
    }

    public final void setCursorX(int x) {
        cursorX = x;
    }

    public final int getCursorY() {
        return cursorY;
    }

    public final void setCursorY(int y) {
        cursorY = y;
    }

    public final ObjectList getProjectiles() {
        return projectiles;
    }

    public final ObjectList getEffects() {
        return effects;
    }

    public final GameContext getGameContext() {
        return gameContext;
    }

    public final Sprite getMapCursorSprite() {
        return mapCursorSprite;
    }

    public final ObjectList getUnits() {
        return units;
    }

    public final boolean isInstantHelp() {
        return instantHelp;
    }

    /**
     * The tutorial popup sets this. While it is true, update pauses waves and the crate and bird
     * drops, and keyPressed offers keys to the popup first.
     */
    public final void setPopupOpen(boolean open) {
        popupOpen = open;
    }
}

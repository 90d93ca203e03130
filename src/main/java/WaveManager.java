import javax.microedition.lcdui.Graphics;

/**
 * The waves of one stage. Before each wave comes a pause of 100 ticks; then the wave's enemies
 * (8 and one more every other wave, or a few bosses of type 7) come out of the spawn tiles
 * (logic 5 to 8) 10 ticks apart, and once they are all out and the field is clear the next pause
 * begins. Every fifth wave is air. Tiles are packed as column << 8 | row.
 */
public final class WaveManager {

    private static final byte[] GROUND_TYPES = {0, 1, 0, 2, 4, 1, 5, 7};
    private static final int[] STEPS = {1, 0, -1, 0, 0, 1, 0, -1};

    public int wave; //当前波数, 从0开始
    public byte enemyType; //当前或下一波的敌人类型
    public int appearTimer; //本波开始后的时间
    GameStage stage;
    int exitX; // world centre of the exit, where air enemies fly
    int exitY;
    private int[][] distance; // road steps to the exit, -1 off the road
    private int[] portals; // spawn tiles, then exit tiles
    private int spawnCount;
    private Animator[] portalAnimators;
    private Sprite[] sprites = new Sprite[8];
    private int countdown; // 0 to 100 in the pause, 100 while a wave is on
    private int count; // enemies in the wave
    private int spawned;
    private boolean finished;

    public WaveManager(GameStage stage) {
        this.stage = stage;
        TileMap map = stage.getMap();
        int columns = map.getColumns();
        int rows = map.getRows();
        distance = new int[columns][rows];
        int[] found = new int[columns * rows];
        int[] queue = new int[columns * rows];
        int exits = found.length;
        int tail = 0;
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                distance[i][j] = -1;
                int tile = map.getTile(i, j);
                if (tile == 9) {
                    distance[i][j] = 0;
                    queue[tail++] = i << 8 | j;
                    found[--exits] = i << 8 | j;
                    exitX = (i << 5) + 16;
                    exitY = (j << 5) + 16;
                } else if (tile >= 5 && tile <= 8)
                    found[spawnCount++] = i << 8 | j;
            }
        }
        // Breadth first from the exits over the road (logic 1 to 10).
        for (int head = 0; head < tail; head++) {
            int c = queue[head] >> 8;
            int r = queue[head] & 0xff;
            for (int k = 0; k < 8; k += 2) {
                int nc = c + STEPS[k];
                int nr = r + STEPS[k + 1];
                int tile = map.getTile(nc, nr);
                if (nc >= 0 && nr >= 0 && nc < columns && nr < rows && distance[nc][nr] < 0 && tile > 0 && tile < 11) {
                    distance[nc][nr] = distance[c][r] + 1;
                    queue[tail++] = nc << 8 | nr;
                }
            }
        }
        portals = new int[spawnCount + found.length - exits];
        System.arraycopy(found, 0, portals, 0, spawnCount);
        System.arraycopy(found, exits, portals, spawnCount, found.length - exits);
        portalAnimators = new Animator[portals.length];
        for (int i = 0; i < portals.length; i++) {
            portalAnimators[i] = new Animator(stage.teleporterSprite);
            portalAnimators[i].setAnimation(i < spawnCount ? 0 : 1);
        }
        enemyType = getEnemyType(0);
    }

    /**
     * Ground waves go through GROUND_TYPES; air waves alternate types 3 and 6.
     */
    private static byte getEnemyType(int w) {
        if ((w + 1) % 5 == 0)
            return (byte) (w / 5 % 2 == 0 ? 3 : 6);
        return GROUND_TYPES[(w - w / 5) % GROUND_TYPES.length];
    }

    /**
     * Moves the enemies and runs the waves. Returns the pause countdown, 1 to 100 (the wave
     * starts at 100), and 0 while a wave is on.
     */
    public final int update() {
        ObjectList enemies = stage.getEnemies();
        for (int i = enemies.size() - 1; i >= 0; i--)
            ((Enemy) enemies.get(i)).update();
        if (finished)
            return 0;
        if (countdown < 100) {
            if (++countdown == 100) {
                count = enemyType == 7 ? 1 + wave / 8 : Math.min(8 + wave / 2, 30);
                spawned = 0;
                appearTimer = 0;
            }
            return countdown;
        }
        appearTimer++;
        if (spawned < count) {
            if (appearTimer % 10 == 1) {
                int tile = portals[spawned++ % spawnCount];
                enemies.add(new Enemy(this, tile >> 8, tile & 0xff));
            }
        } else if (enemies.isEmpty()) {
            if (wave + 1 < getWaveCount() || GameStage.currentStage == 8) {
                enemyType = getEnemyType(++wave);
                countdown = 0;
            } else
                finished = true;
        }
        return 0;
    }

    /**
     * The tile one step nearer the exit than (col, row), or -1 on the exit.
     */
    public final int nextTile(int col, int row) {
        for (int k = 0; k < 8; k += 2) {
            int nc = col + STEPS[k];
            int nr = row + STEPS[k + 1];
            if (nc >= 0 && nr >= 0 && nc < distance.length && nr < distance[0].length && distance[nc][nr] >= 0 && distance[nc][nr] == distance[col][row] - 1)
                return nc << 8 | nr;
        }
        return -1;
    }

    /**
     * The sprite of an enemy type, loaded the first time it is needed.
     */
    public final Sprite getSprite(byte type) {
        if (sprites[type] == null)
            sprites[type] = new Sprite(new StringBuffer("/enemy/enemy").append(type).append(".sprite").toString(), GameUtils.loadImage(new StringBuffer("enemy/enemy").append(type).toString()));
        return sprites[type];
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < portals.length; i++)
            portalAnimators[i].draw(g, ((portals[i] >> 8) << 5) - stage.getCameraX(), ((portals[i] & 0xff) << 5) - stage.getCameraY());
    }

    /**
     * 8 waves on stage 0, then 2 more each stage. Stage 8 runs on without end.
     */
    public final int getWaveCount() {
        return GameStage.currentStage == 0 ? 8 : 10 + 2 * GameStage.currentStage;
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * An air wave is on.
     */
    public final boolean isPuppyFlying() {
        return countdown == 100 && !finished && !Enemy.isGround(enemyType);
    }
}

import javax.microedition.lcdui.Graphics;

/**
 * A unit on the map. Types 0 to 11 are towers: each is built, then fires at the first enemy in
 * its range every interval (type 10 pays money instead), and can be upgraded to level 3 (type 11
 * without a top). Type 12 is the supply crate: it falls by parachute, can be taken from timer 50
 * and is gone at timer 300. x and y are the world pixels of the top-left tile.
 */
public final class Tower {

    // Per type 0 to 11. Ranges and population are the ones the description texts give.
    private static final int[] PRICE = {50, 60, 80, 120, 150, 250, 220, 300, 260, 400, 100, 350};
    private static final int[] POPULATION = {1, 1, 1, 2, 1, 4, 4, 4, 4, 6, 2, 1};
    private static final byte[] RANGE = {3, 3, 4, 4, 8, 5, 6, 4, 4, 12, 0, 4};
    // Per type and level 0 to 3, following the speed and damage words of the descriptions and
    // the upgrade texts. Type 10: the money of each supply and the ticks between supplies.
    private static final int[][] DAMAGE = {
            {10, 12, 16, 24}, {4, 5, 7, 10}, {25, 30, 40, 60}, {12, 14, 18, 26},
            {60, 70, 80, 120}, {50, 60, 70, 110}, {35, 42, 50, 58}, {20, 24, 32, 48},
            {25, 30, 40, 46}, {40, 48, 64, 72}, {7, 7, 7, 8}, {20, 24, 32, 48}};
    private static final int[][] INTERVAL = {
            {10, 10, 9, 8}, {5, 5, 4, 3}, {15, 15, 14, 13}, {7, 7, 6, 5},
            {25, 23, 23, 19}, {18, 18, 18, 14}, {16, 16, 14, 14}, {6, 6, 6, 6},
            {7, 7, 6, 5}, {20, 20, 16, 16}, {80, 72, 62, 52}, {6, 6, 5, 5}};
    private static final int BUILD_TICKS = 20; //建造或升级所需时间
    private static final int FALL_TICKS = 40; //补给物资降落时间

    /**
     * Ticks since the unit was created.
     */
    public int timer;
    private GameStage stage;
    private byte type;
    private int x;
    private int y;
    private int level;
    private int status; // 0 building, 1 ready, 2 upgrading
    private int wait; // ticks into the build, upgrade or attack interval
    private int paid; // price plus upgrades, half of it comes back on a sale
    private boolean[][] rangeGrid;
    private Animator animator;
    private Animator statusAnimator;
    private Animator badgeAnimator;

    public Tower(byte type, GameStage stage, int x, int y) {
        this.type = type;
        this.stage = stage;
        this.x = x;
        this.y = y;
        if (type == 12) {
            animator = new Animator(stage.parachuteSprite);
            return;
        }
        animator = new Animator(stage.towerSprites[type]);
        statusAnimator = new Animator(stage.buildingSprite);
        badgeAnimator = new Animator(stage.levelSprite);
        rangeGrid = getRangeMask(RANGE[type], getWidth(type), getHeight(type));
        paid = PRICE[type];
    }

    public static int getPrice(int type) {
        return PRICE[type];
    }

    public static int getPopulation(int type) {
        return POPULATION[type];
    }

    public static byte getRange(int type) {
        return RANGE[type];
    }

    /**
     * Only type 11 goes past level 3: each level adds 16 damage.
     */
    public static int getDamage(int type, int level) {
        return level > 3 ? DAMAGE[type][3] + 16 * (level - 3) : DAMAGE[type][level];
    }

    public static int getInterval(int type, int level) {
        return level > 3 ? Math.max(3, 8 - level) : INTERVAL[type][level];
    }

    public static int getWidth(int type) {
        return type == 5 || type == 7 || type == 8 || type == 9 ? 2 : 1;
    }

    public static int getHeight(int type) {
        return type >= 5 && type <= 9 ? 2 : 1;
    }

    /**
     * Cells of a footprint of w by h tiles with range tiles around it, true where the cell is
     * within range (round) of the footprint. Index [column][row].
     */
    public static boolean[][] getRangeMask(int range, int w, int h) {
        boolean[][] mask = new boolean[2 * range + w][2 * range + h];
        for (int i = 0; i < mask.length; i++) {
            for (int j = 0; j < mask[0].length; j++) {
                int dx = Math.max(0, Math.max(range - i, i - range - w + 1));
                int dy = Math.max(0, Math.max(range - j, j - range - h + 1));
                mask[i][j] = dx * dx + dy * dy <= range * range;
            }
        }
        return mask;
    }

    /**
     * Grenades (2) and tanks (5) hit only ground enemies, anti-aircraft guns (8) only air ones.
     */
    public static boolean canHit(int type, byte enemyType) {
        if (type == 2 || type == 5)
            return Enemy.isGround(enemyType);
        return type != 8 || !Enemy.isGround(enemyType);
    }

    public final void update() {
        timer++;
        if (type == 12) {
            // A crate left too long is destroyed.
            if (timer >= 300) {
                stage.getUnits().remove(this);
                stage.clearOccupied(x, y);
            }
            return;
        }
        if (status != 1) {
            if (++wait >= BUILD_TICKS) {
                if (status == 2)
                    level++;
                status = 1;
                wait = 0;
            }
            return;
        }
        if (animator.getAnimation() == 1 && animator.isFinished())
            animator.setAnimation(0);
        // The interval counts on while no enemy is in range, so the next one is fired at at once.
        if (++wait < getInterval(type, level))
            return;
        if (type == 10) {
            int amount = getDamage(type, level);
            stage.wallet.addMoney(amount);
            stage.getEffects().add(new Effect(stage, (byte) 6, x, y, amount));
            wait = 0;
            return;
        }
        ObjectList enemies = stage.getEnemies();
        for (int i = 0; i < enemies.size(); i++) {
            Enemy e = (Enemy) enemies.get(i);
            int col = (e.getX() >> 5) - (x >> 5) + RANGE[type];
            int row = (e.getY() >> 5) - (y >> 5) + RANGE[type];
            if (canHit(type, e.type) && col >= 0 && row >= 0 && col < rangeGrid.length && row < rangeGrid[0].length && rangeGrid[col][row]) {
                stage.getProjectiles().add(new Projectile(stage, type, getDamage(type, level), getEffectX(), getEffectY() - 8, e));
                animator.setAnimation(1);
                wait = 0;
                return;
            }
        }
    }

    /**
     * Drawn 8 pixels above its tile, like the map cursor.
     */
    public final void paint(Graphics g) {
        int px = x - stage.getCameraX();
        int py = y - stage.getCameraY() - 8;
        if (type == 12) {
            // The crate blinks once it is about to be destroyed, as on the minimap.
            if (timer >= 208 && timer % 2 == 1)
                return;
            int fall = timer < FALL_TICKS ? (FALL_TICKS - timer) << 2 : 0;
            if (fall > 0)
                animator.draw(g, px, py + 14 - fall);
            DrawUtil.fillRect(g, px + 6, py + 14 - fall, 20, 18, 0xb07030);
            DrawUtil.drawRect(g, px + 6, py + 14 - fall, 20, 18, 0x603010);
            return;
        }
        if (status == 0) {
            statusAnimator.draw(g, px, py);
            return;
        }
        animator.draw(g, px, py);
        if (status == 2)
            statusAnimator.draw(g, px, py);
        badgeAnimator.drawFrame(g, px, py, Math.min(level, 3), (byte) 0);
    }

    public final boolean isSelected() {
        int cx = stage.getCursorX();
        int cy = stage.getCursorY();
        return cx >= x && cy >= y && cx < x + (getWidth(type) << 5) && cy < y + (getHeight(type) << 5);
    }

    /**
     * Ready, neither building nor upgrading.
     */
    public final boolean isBuilt() {
        return status == 1;
    }

    public final byte getType() {
        return type;
    }

    /**
     * 0 to 3 for the upgrade panel. Type 11 keeps upgrading, so it reports at most 2 and the
     * panel keeps offering the next upgrade.
     */
    public final int getLevel() {
        return type == 11 ? Math.min(level, 2) : level;
    }

    /**
     * Status 2 starts an upgrade, already paid by the caller. It is ignored at the top level.
     */
    public final void setStatus(int s) {
        if (s == 2 && getUpgradePrice() > 0) {
            paid += getUpgradePrice();
            status = 2;
            wait = 0;
            statusAnimator = new Animator(stage.updatingSprite);
        }
    }

    /**
     * Half the price for each level to come, 0 at the top.
     */
    public final int getUpgradePrice() {
        return level >= 3 && type != 11 ? 0 : PRICE[type] * (level + 1) / 2;
    }

    /**
     * Unit price is 50% of total amount of investment.
     */
    public final int getSellPrice() {
        return paid / 2;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getEffectX() {
        return x + (getWidth(type) << 4);
    }

    public final int getEffectY() {
        return y + (getHeight(type) << 4);
    }

    public final boolean[][] getRangeGrid() {
        return rangeGrid;
    }
}

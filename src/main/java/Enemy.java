import javax.microedition.lcdui.Graphics;

/**
 * An alien of types 0 to 7. Ground types walk the road tile by tile towards the exit, air types
 * (3 and 6) fly straight to it. Reaching the exit costs life points; killed, it pays its
 * bounty and medals (the endless score on stage 8). x and y are the world pixels of its centre.
 */
public final class Enemy {

    private static final int[] HP = {40, 25, 80, 30, 60, 60, 60, 200};
    private static final int[] ARMOR = {0, -2, 4, -1, 2, 3, 2, 6};
    private static final int[] SPEED = {2, 3, 1, 2, 2, 2, 2, 1}; // pixels a tick
    private static final int[] BASE_DAMAGE = {1, 1, 2, 1, 2, 2, 1, 5};
    private static final int[] MEDALS = {1, 1, 2, 1, 2, 2, 3, 5};

    byte type;
    int hp; // 0 once dead or gone through the exit
    private GameStage stage;
    private WaveManager waves;
    private int armor;
    private int x;
    private int y;
    private int targetX; // centre of the tile it walks to
    private int targetY;
    private int stunTicks;
    private int slowTicks;
    private Animator animator;
    private Animator stopAnimator;
    private Animator slowAnimator;

    public Enemy(WaveManager waves, int col, int row) {
        this.waves = waves;
        stage = waves.stage;
        type = waves.enemyType;
        hp = getHp(type, (byte) waves.wave, stage.getGameContext().profile.getHpLevel(), stage.getGameContext().profile.getHpBonus());
        armor = getArmor(type, (byte) waves.wave);
        x = targetX = (col << 5) + 16;
        y = targetY = (row << 5) + 16;
        animator = new Animator(waves.getSprite(type));
        stopAnimator = new Animator(stage.enemyStopSprite);
        slowAnimator = new Animator(stage.enemySlowdownSprite);
    }

    /**
     * Grows by 20% of the base a wave; each hp level adds 10%, the hp bonus is added as it is.
     */
    public static int getHp(byte type, byte wave, int hpLevel, int hpBonus) {
        return HP[type] * (10 + 2 * (wave & 0xff)) / 10 * (10 + hpLevel) / 10 + hpBonus;
    }

    /**
     * One more every four waves. Negative armour adds to the damage taken.
     */
    public static int getArmor(byte type, byte wave) {
        return ARMOR[type] + (wave & 0xff) / 4;
    }

    public static boolean isGround(byte type) {
        return type != 3 && type != 6;
    }

    public static int getSpeed(byte type) {
        return SPEED[type];
    }

    public static boolean isSpikeImmune(byte type) {
        return type == 2 || type == 7;
    }

    public static boolean isSlowImmune(byte type) {
        return type == 4 || type == 6;
    }

    public static boolean isStunImmune(byte type) {
        return type == 5;
    }

    public static int getBounty(int moneyBonus, byte wave) {
        return 6 + (wave & 0xff) / 2 + moneyBonus;
    }

    public static int getBaseDamage(byte type) {
        return BASE_DAMAGE[type];
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    /**
     * Stunned it stands still; slowed it moves every other tick.
     */
    public final void update() {
        if (stunTicks > 0) {
            stunTicks--;
            return;
        }
        if (slowTicks > 0 && (--slowTicks & 1) == 1)
            return;
        if (!isGround(type)) {
            targetX = waves.exitX;
            targetY = waves.exitY;
        } else if (x == targetX && y == targetY) {
            int next = waves.nextTile(x >> 5, y >> 5);
            if (next < 0) {
                leave();
                return;
            }
            targetX = ((next >> 8) << 5) + 16;
            targetY = ((next & 0xff) << 5) + 16;
        }
        int dx = targetX - x;
        int dy = targetY - y;
        int d = (int) Math.sqrt(dx * dx + dy * dy);
        if (d > SPEED[type]) {
            x += dx * SPEED[type] / d;
            y += dy * SPEED[type] / d;
        } else {
            x = targetX;
            y = targetY;
            if (!isGround(type))
                leave();
        }
    }

    private void leave() {
        hp = 0;
        stage.getEnemies().remove(this);
        stage.loseLifePoints(BASE_DAMAGE[type]);
    }

    /**
     * A hit from a tower of type kind: 4 may kill at once (spike), 5 cuts the armour, 7 ignores
     * it, 1 and 11 may stun, 3 slows. At least 1 damage.
     */
    public final void hit(int damage, byte kind) {
        if (hp <= 0)
            return;
        if (kind == 4 && !isSpikeImmune(type) && GameUtils.random(100) < 8)
            damage = hp;
        else
            damage = Math.max(1, damage - (kind == 7 ? 0 : armor));
        if (kind == 5 && armor > -5)
            armor--;
        if ((kind == 1 || kind == 11) && !isStunImmune(type) && GameUtils.random(100) < (kind == 1 ? 10 : 20))
            stunTicks = 10;
        if (kind == 3 && !isSlowImmune(type))
            slowTicks = 30;
        if ((hp -= damage) > 0)
            return;
        hp = 0;
        stage.getEnemies().remove(this);
        Profile profile = stage.getGameContext().profile;
        stage.wallet.addMoney(getBounty(profile.getMoneyBonus(), (byte) waves.wave));
        if (GameStage.currentStage == 8)
            profile.setEndlessScore(profile.getEndlessScore() + MEDALS[type]);
        else
            profile.setMedals(profile.getMedals() + MEDALS[type]);
        stage.getEffects().add(new Effect(stage, (byte) 5, x, y));
    }

    public final void paint(Graphics g) {
        int sx = x - stage.getCameraX();
        int sy = y - stage.getCameraY();
        animator.draw(g, sx, sy);
        if (stunTicks > 0)
            stopAnimator.draw(g, sx, sy - 16);
        else if (slowTicks > 0)
            slowAnimator.draw(g, sx, sy - 16);
    }
}

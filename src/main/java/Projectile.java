import javax.microedition.lcdui.Graphics;

/**
 * A shot of a tower flying to its enemy, or to the enemy's last point once it is gone. On arrival
 * it hits the enemy, or every enemy the tower can hit around the point for the area types, and
 * leaves an explosion.
 */
public final class Projectile {

    // Per tower type 0 to 11: projectile sprite, explosion effect and area radius in pixels.
    private static final byte[] SPRITE = {0, 0, 2, 3, 0, 0, 2, 3, 1, 4, 0, 3};
    private static final byte[] EXPLOSION = {0, 0, 1, 7, 0, 2, 1, 7, 1, 3, 0, 7};
    private static final int[] RADIUS = {0, 0, 24, 0, 0, 32, 32, 0, 32, 48, 0, 0};
    private static final int SPEED = 20; // pixels a tick

    private GameStage stage;
    private byte type;
    private int damage;
    private int x;
    private int y;
    private int targetX;
    private int targetY;
    private Enemy target;
    private Animator animator;

    public Projectile(GameStage stage, byte type, int damage, int x, int y, Enemy target) {
        this.stage = stage;
        this.type = type;
        this.damage = damage;
        this.x = x;
        this.y = y;
        this.target = target;
        targetX = target.getX();
        targetY = target.getY();
        animator = new Animator(stage.projectileSprites[SPRITE[type]]);
    }

    public final void update() {
        if (target.hp > 0) {
            targetX = target.getX();
            targetY = target.getY();
        }
        int dx = targetX - x;
        int dy = targetY - y;
        int d = (int) Math.sqrt(dx * dx + dy * dy);
        if (d > SPEED) {
            x += dx * SPEED / d;
            y += dy * SPEED / d;
            return;
        }
        int radius = RADIUS[type];
        if (radius == 0) {
            target.hit(damage, type);
        } else {
            ObjectList enemies = stage.getEnemies();
            for (int i = enemies.size() - 1; i >= 0; i--) {
                Enemy e = (Enemy) enemies.get(i);
                int ex = e.getX() - targetX;
                int ey = e.getY() - targetY;
                if (Tower.canHit(type, e.type) && ex * ex + ey * ey <= radius * radius)
                    e.hit(damage, type);
            }
        }
        stage.getEffects().add(new Effect(stage, EXPLOSION[type], targetX, targetY));
        stage.getProjectiles().remove(this);
    }

    public final void paint(Graphics g) {
        animator.draw(g, x - stage.getCameraX(), y - stage.getCameraY());
    }
}

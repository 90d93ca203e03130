/*
 * An Effect lives in the stage's effect list. update() counts ticks and removes the effect once
 * its timer or its one pass of animation ends. paint() turns world points into screen points using
 * the camera, except for type 8, which is already placed on screen.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A one-shot effect: explosionSprites[type] played once at a world point. Type 6 (no sprite)
 * is a "+value" rising for 10 ticks; type 8 shows the base's loss at a screen point.
 */
public final class Effect {

    private GameStage stage;
    private byte type;
    private int x;
    private int y;
    private int value;
    private int timer;
    private Animator animator;

    public Effect(GameStage stage, byte type, int x, int y) {
        this(stage, type, x, y, 0);
    }

    public Effect(GameStage stage, byte type, int x, int y, int value) {
        this.stage = stage;
        this.type = type;
        this.x = x;
        this.y = y;
        this.value = value;
        // Type 6 has no animator, so no code path for it may reach animator.
        if (type != 6)
            animator = new Animator(stage.explosionSprites[type]);
    }

    public final void update() {
        timer++;
        if (type == 6 || type == 8 ? timer >= 10 : animator.isFinished())
            stage.getEffects().remove(this);
    }

    public final void paint(Graphics g) {
        int sx = x;
        int sy = y;
        if (type != 8) {
            sx -= stage.getCameraX();
            sy -= stage.getCameraY();
        }
        if (type == 6) {
            // The value rises 2 pixels a tick: at timer 5 it is 10 pixels above its start.
            sy -= timer << 1;
            DrawUtil.drawImage(g, stage.plusImage, sx, sy, 20);
            DrawUtil.drawNumber(g, stage.yellowNumImage, value, sx + stage.plusImage.getWidth() + 1, sy, 5, 7, 1, false, 20);
            return;
        }
        animator.draw(g, sx, sy);
        if (type == 8)
            DrawUtil.drawNumber(g, stage.yellowNumImage, value, sx, sy - timer, 5, 7, 1, false, 17);
    }
}

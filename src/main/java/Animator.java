import javax.microedition.lcdui.Graphics;

/**
 * Plays the animations of a Sprite: each draw shows the current frame and steps on, looping.
 */
public final class Animator {

    private Sprite sprite;
    private int animation;
    private int step;
    private boolean finished;

    public Animator(Sprite sprite) {
        this.sprite = sprite;
    }

    public final void setAnimation(int n) {
        animation = n;
        step = 0;
        finished = false;
    }

    public final int getAnimation() {
        return animation;
    }

    private int frame() {
        return sprite.animations[animation][step];
    }

    private void next() {
        if (++step >= sprite.animations[animation].length) {
            step = 0;
            finished = true;
        }
    }

    public final void draw(Graphics g, int x, int y) {
        sprite.drawFrame(g, frame(), x, y, 0);
        next();
    }

    /**
     * Draws one frame of the sprite, whatever the animation.
     */
    public final void drawFrame(Graphics g, int x, int y, int frame, byte transform) {
        sprite.drawFrame(g, frame, x, y, transform);
    }

    /**
     * Draws the current frame with its top-left at x, y, then steps on.
     */
    public final void drawPreview(Graphics g, int x, int y) {
        int[] f = sprite.frames[frame()];
        sprite.drawFrame(g, frame(), x - f[4], y - f[5], 0);
        next();
    }

    /**
     * True once the current animation has shown its last frame.
     */
    public final boolean isFinished() {
        return finished;
    }

    public final int getWidth() {
        return sprite.frames[frame()][2];
    }
}

/**
 * A bird crossing the map from its right edge at a random height. GameStage moves, draws and
 * drops it.
 */
public final class Bird {

    public Sprite sprite;
    public int x;
    public int y;
    public GameStage stage;

    public Bird(Sprite sprite, GameStage stage) {
        this.sprite = sprite;
        this.stage = stage;
        x = stage.getMap().getWidth();
        y = GameUtils.random(stage.getMap().getHeight() - 16);
    }
}

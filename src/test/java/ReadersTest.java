/*
 * Tests the readers of the game's resources against the files on the class path: the tile map's
 * logic layer, picture layers and flags, and how it paints under a moving camera. It also covers a
 * sprite's frames and animations as an Animator plays and draws them, and cutting and wrapping
 * help text. A Phone is created once, in the static block, so that image loading has an emulated
 * device and MIDlet; every test then works on the readers directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The readers of the game's data: tile maps, sprites and their animations, and the help text.
 */
public class ReadersTest {

    static {
        // Creating a Phone runs its static set-up of the emulated device and MIDlet, which image
        // loading needs.
        new Phone(false);
    }

    @Test
    public void tileMapReadsLogicAndPictureLayersWithTheirFlags() {
        TileMap map = new TileMap("/map/map1.sce", (byte) 0);
        // map1 is 24 by 20 tiles of 32 pixels.
        assertEquals(24, map.getColumns());
        assertEquals(20, map.getRows());
        assertEquals(24 * 32, map.getWidth());
        assertEquals(20 * 32, map.getHeight());
        // Logic tile values: 5 at the spawn, 9 at the exit, 3 on the road.
        assertEquals("spawn", 5, map.getTile(23, 3));
        assertEquals("exit", 9, map.getTile(2, 7));
        assertEquals("road", 3, map.getTile(3, 7));
        // Cells outside the map read as 0, on either side.
        assertEquals("outside the map", 0, map.getTile(-1, 0));
        assertEquals(0, map.getTile(24, 0));
        map.setTile(3, 6, 15);
        assertEquals(15, map.getTile(3, 6));

        // Two picture layers: layer 0 holds the ground, layer 1 an overlay that is 0 where empty.
        assertEquals(2, map.getLayerCount());
        int ground = map.getLayerTile(0, 3, 6);
        // Flag 1 is set on the ground at (3, 6), where towers are built in PlayTest, but not on
        // the road at (3, 7) or the water at (3, 5).
        assertTrue(map.hasFlag(ground, (byte) 1));
        assertFalse(map.hasFlag(map.getLayerTile(0, 3, 7), (byte) 1));
        assertFalse("water", map.hasFlag(map.getLayerTile(0, 3, 5), (byte) 1));
        assertEquals("no overlay", 0, map.getLayerTile(1, 3, 6));
        // Flag 64 is set on the overlay rock at (9, 0).
        assertTrue("rock", map.hasFlag(map.getLayerTile(1, 9, 0), (byte) 64));
    }

    @Test
    public void tileMapPaintsTheTilesUnderTheCamera() {
        TileMap map = new TileMap("/map/map1.sce", (byte) 0);
        // The view matches the 240 by 320 screen.
        map.setTiles(new Image[]{GameUtils.loadImage("map/mapres1")});
        map.setViewSize(240, 320);
        Image screen = Image.createImage(240, 320);
        map.setPosition(0, 0);
        map.paint(screen.getGraphics());
        int[] road = new int[1];
        screen.getRGB(road, 0, 1, 3 * 32 + 16, 7 * 32 + 16, 1, 1);
        // Moving the camera 32 pixels right shifts the picture one column left, so road column 3
        // now paints at screen column 2.
        map.setPosition(32, 0);
        map.paint(screen.getGraphics());
        int[] shifted = new int[1];
        screen.getRGB(shifted, 0, 1, 2 * 32 + 16, 7 * 32 + 16, 1, 1);
        assertEquals(road[0], shifted[0]);
        screen.getRGB(shifted, 0, 1, 2 * 32 + 16, 6 * 32 + 16, 1, 1);
        // Screen column 2, row 6 now shows the ground at (3, 6), which differs from the road.
        assertFalse("ground is not road", road[0] == shifted[0]);
    }

    @Test
    public void spriteReadsFramesAndAnimationsAndAnimatorsPlayThem() {
        Sprite end = new Sprite("game/end.sprite", GameUtils.loadImage("game/end"));
        // end.sprite has 9 frames and 5 animations, each read as an int array.
        assertEquals(9, end.frames.length);
        assertArrayEquals(new int[]{0, 60, 160, 60, -80, -30}, end.frames[2]);
        assertEquals(5, end.animations.length);
        assertArrayEquals(new int[]{5, 5, 6, 6, 0, 0}, end.animations[0]);

        Animator animator = new Animator(end);
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Five draws step the first animation without finishing it, and the frame shown is then
        // 160 wide.
        for (int i = 0; i < 5; i++)
            animator.draw(g, 120, 160);
        assertFalse(animator.isFinished());
        assertEquals(160, animator.getWidth());
        animator.draw(g, 120, 160);
        // The sixth draw reaches the last frame and marks the animator finished, after which
        // getWidth reports 60.
        assertTrue("shown its last frame", animator.isFinished());
        assertEquals("loops back", 60, animator.getWidth());
        // Choosing another animation clears the finished mark.
        animator.setAnimation(4);
        assertFalse(animator.isFinished());
        assertEquals(4, animator.getAnimation());
    }

    @Test
    public void animatorDrawsAtTheFrameOffsetAndPreviewsAtTheTopLeft() {
        Sprite cursor = new Sprite("/game/mapcursor.sprite", GameUtils.loadImage("game/mapcursor"));
        Animator animator = new Animator(cursor);
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        g.setColor(0x123456);
        g.fillRect(0, 0, 240, 320);
        // Drawing at (0, 0) applies frame 0's offset: row 7 keeps the fill colour and row 8 is
        // painted.
        animator.draw(g, 0, 0);
        int[] rgb = new int[2];
        screen.getRGB(rgb, 0, 1, 0, 7, 1, 2);
        assertEquals("frame 0 is drawn 8 pixels down", 0x123456, rgb[0] & 0xffffff);
        assertFalse(0x123456 == (rgb[1] & 0xffffff));
        // drawPreview places the frame's top-left corner at the given point: row 99 keeps the fill
        // and row 100 is painted.
        animator.drawPreview(g, 100, 100);
        screen.getRGB(rgb, 0, 1, 100, 99, 1, 2);
        assertEquals(0x123456, rgb[0] & 0xffffff);
        assertFalse(0x123456 == (rgb[1] & 0xffffff));
    }

    @Test
    public void helpSectionsAreCutAndWrappedToWidth() {
        String help = GameUtils.loadText("info_help.bmt");
        // The Tips section runs from its header to the next '!!', without either marker or any
        // later section.
        String tips = GameUtils.extractSection(help, "[Tips]", "!!", 0);
        assertTrue(tips.length() > 0);
        assertFalse(tips.indexOf("!!") >= 0 || tips.indexOf("[Control]") >= 0);
        // A missing header gives an empty string.
        assertEquals("", GameUtils.extractSection(help, "[None]", "!!", 0));

        // The width fits 'one two three' exactly, so the words wrap three to a line, and the
        // newline forces 'eight' onto a line of its own.
        String[] lines = GameUtils.wrapText("one two three four five six seven\neight", Display.font, Display.font.stringWidth("one two three"));
        assertArrayEquals(new String[]{"one two three", "four five six", "seven", "eight"}, lines);
    }
}

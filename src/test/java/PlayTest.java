/*
 * Tests live play on stage 0 through the key presses a player makes: cursor steps and held-key
 * repeat with the camera following, the minimap, wave info and tips ticker, where towers may be
 * built and which tiles they mark, the picker's money and population toasts, and the tower panel's
 * upgrade and sell. play builds the shared starting point that the other test classes reuse too;
 * tile reads the logic layer under a column and row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Live play on stage 0's map: the cursor and camera, the minimap, wave info and tips, building,
 * and the tower panel.
 */
public class PlayTest {

    /**
     * Stage 0 in live play with soldiers (0), tanks (5, 2 by 2) and type 6 (1 by 2) equipped.
     */
    static Phone play() {
        // Progress 3 with soldiers, tanks and type 6 in the first three slots, then -7 in the
        // arsenal before confirming.
        return new Phone(false).campaign(3, new byte[]{0, 5, 6, -1, -1, -1}).tick(1).enterStage(0).press(-7).confirmLoadout();
    }

    static int tile(Phone p, int column, int row) {
        return p.stage().getMap().getTile(column, row);
    }

    @Test
    public void cursorMovesRepeatsWhileHeldAndTheCameraFollows() {
        Phone p = play();
        assertEquals(0, Phone.state());
        p.press('6');
        // One press moves the cursor one 32-pixel tile, here from 96 to 128.
        assertEquals(128, p.stage().getCursorX());
        p.canvas.keyPressed('6');
        // After six ticks with the key held, the cursor has gone two more tiles, to 192.
        p.tick(6);
        assertEquals(192, p.stage().getCursorX());
        p.tick(2);
        p.canvas.keyReleased('6');
        p.tick(3);
        // Once the key is released the cursor rests at 256, and the camera has scrolled to 96.
        assertEquals(256, p.stage().getCursorX());
        assertEquals("the cursor stays a tile inside the view", 96, p.stage().getCameraX());
        // Eight '4' and six '2' presses bring the cursor from (256, 160) to the map's corner and
        // the camera back to 0.
        p.press('4', '4', '4', '4', '4', '4', '4', '4', '2', '2', '2', '2', '2', '2');
        assertEquals(0, p.stage().getCursorX());
        assertEquals(0, p.stage().getCursorY());
        assertEquals(0, p.stage().getCameraX());

        // '5', '6', '5' opens the picker, moves to the tank and takes it, so the cursor carries a
        // 2 by 2 footprint.
        p.press('5', '6', '5');
        p.canvas.keyPressed('8');
        p.tick(60);
        p.canvas.keyReleased('8');
        p.canvas.keyPressed('6');
        p.tick(60);
        p.canvas.keyReleased('6');
        TileMap map = p.stage().getMap();
        // map.getHeight() - 64 is the top of the map's last two rows.
        assertEquals("a held key keeps the tank's lower row on the map", map.getHeight() - 64, p.stage().getCursorY());
        int held = p.stage().getCursorX();
        p.press('4', '6');
        // One step back and one forward return to the same X, so holding the key stopped at the
        // same edge as single presses.
        assertEquals("and stops where single presses do", held, p.stage().getCursorX());
    }

    @Test
    public void minimapWaveInfoAndTipsTickerOpenAndClose() {
        Phone p = play();
        Animator minimap = (Animator) p.of("mapFrameAnimator");
        p.press('0').tick(2);
        // '0' toggles the minimap animation between 1 (open) and 0 (closed), given two ticks to
        // settle.
        assertEquals(1, minimap.getAnimation());
        p.press('0').tick(2);
        assertEquals(0, minimap.getAnimation());
        // Pausing one tick into the opening and resuming with '5' must not cancel it.
        p.press('0').tick(1).press(-6).tick(2).press('5').tick(2);
        assertEquals("pausing while it opens still opens it", 1, minimap.getAnimation());
        p.press('0').tick(3);
        assertEquals(0, minimap.getAnimation());
        p.press('7');
        assertTrue(p.flag("showWaveInfo"));
        p.press('7');
        assertFalse(p.flag("showWaveInfo"));

        // The ticker sits above the status bar image and one line of text, 5 pixels more; +3 lands
        // on its white frame at x 123.
        int tickerTop = 320 - GameUtils.loadImage("arsenal/status_bar01").getHeight() - Display.fontHeight - 5;
        assertEquals("the tips panel's frame", 0xffffff, p.pixel(123, tickerTop + 3));
        p.context.profile.setHelpOff(true);
        p.tick(1);
        // With help turned off the frame is no longer drawn there.
        assertNotEquals(0xffffff, p.pixel(123, tickerTop + 3));
    }

    @Test
    public void buildsOnOpenGroundOnlyAndMarksEachFootprint() {
        Phone p = play();
        Wallet wallet = p.stage().wallet;
        // '5' opens the picker (state 2), and '5' takes the first slot and returns to play.
        p.press('5');
        assertEquals(2, Phone.state());
        p.press('5');
        assertEquals(0, Phone.state());
        p.press('5');
        // The cursor starts on the river at (3, 5), where placing does nothing.
        assertTrue("the river at (3, 5) takes no tower", p.stage().getUnits().isEmpty());
        p.press('8', '5');
        assertEquals(1, p.stage().getUnits().size());
        assertEquals(15, tile(p, 3, 6));
        // The money left equals 260 minus the soldier's price, the build being the only charge.
        assertEquals(Tower.getPrice(0), 200 - wallet.getMoney() + 20 * 3);
        assertEquals(1, wallet.getPopulation());

        wallet.addMoney(1000);
        // '8' moves onto the road at (3, 7); '5', '6', '5' take the tank, and the last '5' tries
        // to place it there.
        p.press('8', '5', '6', '5', '5');
        assertEquals("a 2 by 2 tank over the road is refused", 1, p.stage().getUnits().size());
        // One row lower, at (3, 8), the tank's footprint reaches right and down from the cursor
        // over four tiles.
        p.press('8', '5');
        assertEquals(2, p.stage().getUnits().size());
        assertEquals(15, tile(p, 3, 8));
        assertEquals(15, tile(p, 4, 8));
        assertEquals(15, tile(p, 3, 9));
        assertEquals(15, tile(p, 4, 9));

        // Three '4' presses reach (0, 8); '5', '6', '8', '5' pick the third slot (type 6) and '5'
        // places it over two rows of one column.
        p.press('4', '4', '4', '5', '6', '8', '5', '5');
        assertEquals(3, p.stage().getUnits().size());
        assertEquals(15, tile(p, 0, 8));
        assertEquals(15, tile(p, 0, 9));
        assertEquals(0, tile(p, 1, 8));
    }

    @Test
    public void pickerToastsWhenMoneyOrPopulationAreShort() {
        Phone p = play();
        Wallet wallet = p.stage().wallet;
        // Filling the whole cap leaves no room, so picking a tower shows the population toast and
        // keeps the picker open.
        assertTrue(wallet.occupyPopulation(wallet.getPopulationCap()));
        p.press('5', '5');
        assertTrue(p.flag("showPopulationFull"));
        assertEquals(2, Phone.state());
        // Leaving 10 money makes the price check fail.
        wallet.spend(wallet.getMoney() - 10);
        p.press('5');
        assertTrue(p.flag("showNoMoney"));
        p.press(-7);
        assertEquals(0, Phone.state());
    }

    @Test
    public void towerPanelUpgradesSellsAndShowsInfo() {
        Phone p = play();
        Wallet wallet = p.stage().wallet;
        // '8' moves to (3, 6), three '5' presses build a soldier, and 25 ticks let it finish.
        p.press('8', '5', '5', '5').tick(25);
        Tower soldier = (Tower) p.stage().getUnits().get(0);
        assertTrue(soldier.isBuilt());
        int money = wallet.getMoney();
        p.press('5');
        // '5' on a built tower opens its panel, state 3.
        assertEquals(3, Phone.state());
        p.press('8', '5');
        // '8' moves to the info entry, which ignores '5'.
        assertEquals("info does nothing on 5", 3, Phone.state());
        p.press('2', '5');
        assertEquals(0, Phone.state());
        // '2' goes back to upgrade; the upgrade from level 0 costs half the price.
        assertEquals(money - Tower.getPrice(0) / 2, wallet.getMoney());
        p.tick(25);
        assertEquals(1, soldier.getLevel());

        money = wallet.getMoney();
        p.press('5', '2', '5');
        // Selling pays back half of all that was paid: with a price of 100 plus a 50 upgrade, 75
        // comes back. The population slot and the tile are freed as well.
        assertEquals(money + (Tower.getPrice(0) + Tower.getPrice(0) / 2) / 2, wallet.getMoney());
        assertEquals(0, wallet.getPopulation());
        assertTrue(p.stage().getUnits().isEmpty());
        assertEquals(0, tile(p, 3, 6));
    }
}

/*
 * Drives a Phone test harness with key presses and ticks to check the menu path into a stage, the
 * arsenal's equip rules, the supply instructions and what a saved profile keeps. Each test builds
 * its own Phone; screen() and state() return numbers for the current screen and game state, and
 * flag, of and field read members by name. The last test opens a second Phone with true and reads
 * its profile to see what the first one stored.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Starting the game, the arsenal, the supply instructions and what a save keeps.
 */
public class StartTest {

    @Test
    public void mainMenuLeadsThroughTheWorldMapIntoStageZerosArsenalWithTheTutorial() {
        // One tick moves to screen 2, which the later test names the main menu; '5' leads to
        // screen 16 and a tick to screen 8, the world map.
        Phone p = new Phone(false).tick(1);
        assertEquals(2, p.screen());
        p.press('5');
        assertEquals(16, p.screen());
        p.tick(1);
        assertEquals(8, p.screen());
        p.press('5').tick(2);
        assertEquals(6, p.screen());
        assertEquals(0, GameStage.currentStage);
        // Entering stage 0 leaves state 1 with a popup open, which the test name calls the
        // tutorial.
        assertEquals(1, Phone.state());
        assertTrue(p.flag("popupOpen"));
    }

    @Test
    public void worldMapOffersOnlyOpenStagesAndGoesBack() {
        Phone p = new Phone(false).campaign(2, new byte[]{0, 1, 2, -1, -1, -1});
        // Two '6' presses move the selection from stage 0 to stage 2, the highest stage this
        // campaign gives.
        p.press('5').tick(2).press('6', '6');
        assertEquals(2, ((Byte) Phone.field(p.canvas, "selectedStage")).byteValue());
        p.press(-7);
        assertEquals(2, p.screen());
    }

    @Test
    public void arsenalEquipsUnlockedTypesRefusesOthersAndSavesTheLoadout() {
        Phone p = new Phone(false).tick(1).enterStage(0).press(-7);
        assertFalse(p.flag("popupOpen"));
        p.press('5', '8', '5');
        // Refusing a locked type raises showAlreadyOpen, as the assertion message states.
        assertTrue("a locked type is refused", p.flag("showAlreadyOpen"));
        p.press('2', '5');
        assertEquals(1, ((Byte) p.of("selectedSlot")).byteValue());
        p.press('5', '4', '5');
        assertTrue("a type in another slot is refused", p.flag("showSelected"));
        p.press('6', '6', '5');
        assertEquals(6, ((Byte) p.of("selectedSlot")).byteValue());
        p.press('5');
        assertTrue(p.flag("showReadyDialog"));
        p.press(-7);
        assertFalse(p.flag("showReadyDialog"));
        p.press('5', '5');
        assertEquals(0, Phone.state());
        assertArrayEquals(new byte[]{0, 2, -1, -1, -1, -1}, p.context.profile.getLoadout());
    }

    @Test
    public void supplyInstructionsShowThreePagesAtProgressOneThenPlay() {
        Phone p = new Phone(false).campaign(1, new byte[]{0, 1, 2, -1, -1, -1});
        p.context.profile.setEndlessUnlocked(true);
        p.context.profile.save();
        p.tick(1).enterStage(1).confirmLoadout();
        // State 10 holds through two '5' presses and ends on the third, so it shows three pages.
        assertEquals(10, Phone.state());
        p.tick(5).press('5', '5');
        assertEquals(10, Phone.state());
        p.press('5');
        assertEquals(0, Phone.state());

        p.stage().loseLifePoints(20);
        p.press('1', '1');
        assertEquals(2, p.screen());
        assertEquals("the main menu opens on Campaign", 0, p.context.page);
        p.press('8');
        assertEquals(1, p.context.page);
        p.press('8', '5').tick(1);
        assertEquals("the world map", 8, p.screen());
    }

    @Test
    public void clearedStageIsReadBackAfterARestart() {
        Phone p = new Phone(false).tick(1).enterStage(0).press(-7, '5', '5', '5', '5', '5', '5');
        // Marking the waves finished by reflection lets one tick end the stage in state 5.
        Phone.setField(p.of("waves"), "finished", Boolean.TRUE);
        p.tick(1);
        assertEquals(5, Phone.state());
        p.press('5', '5');
        assertEquals(16, p.screen());

        Profile saved = new Phone(true).context.profile;
        assertEquals(1, saved.getProgress());
        assertTrue(saved.cleared[0]);
        assertFalse(saved.isNewGame());
        // After one clear, index 4 is unlocked and index 5 is not, with three slots.
        assertTrue(saved.getUnlocked()[4]);
        assertFalse(saved.getUnlocked()[5]);
        assertEquals(3, saved.getSlotCount());
        assertArrayEquals(new byte[]{0, 1, -1, -1, -1, -1}, saved.getLoadout());
    }
}

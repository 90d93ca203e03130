/*
 * Tests the pause menu opened with -6 during play (continue, restart, quit, help pages and
 * options) and the stage-0 tutorial popup. Each test presses keys through a fresh Phone and reads
 * GameStage's private byte and flag fields. menu reads one of those byte fields by name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The pause menu and the stage-0 tutorial.
 */
public class MenuTest {

    static byte menu(Phone p, String name) {
        return ((Byte) p.of(name)).byteValue();
    }

    @Test
    public void pauseMenuContinuesRestartsAndQuits() {
        Phone p = PlayTest.play();
        p.press(-6);
        // State 9 is the pause menu; '5' on its first entry goes straight back to play (state 0).
        assertEquals(9, Phone.state());
        p.press('5');
        assertEquals(0, Phone.state());

        p.press(-6, '8', '5');
        // Choosing restart first sets menuMode 1, a confirmation, and the next '5' confirms it.
        assertEquals(1, menu(p, "menuMode"));
        p.press('5');
        // Screen 16 lasts one tick before the arsenal (screen 6, state 1) of the rebuilt stage.
        assertEquals(16, p.screen());
        p.tick(1);
        assertEquals(6, p.screen());
        assertEquals(1, Phone.state());
        assertTrue("the restarted stage has no towers", p.stage().getUnits().isEmpty());

        // '2' from the first entry wraps up to quit, which sets menuMode 2 before its own
        // confirmation.
        p.press(-7).confirmLoadout().press(-6, '2', '5');
        assertEquals(2, menu(p, "menuMode"));
        p.press('5');
        assertEquals(2, p.screen());
        assertEquals(0, p.context.page);

        // All six slots are filled so that '8', '8', '6' can move the picker to its sixth entry
        // before the restart.
        Phone six = new Phone(false).campaign(7, new byte[]{0, 1, 2, 3, 4, 5}).tick(1).enterStage(1).confirmLoadout();
        six.press('5', '8', '8', '6', -7, -6, '8', '5', '5').tick(1).confirmLoadout().press('5');
        assertEquals("the picker opens on its sixth entry after a restart", 2, Phone.state());
    }

    @Test
    public void helpPagesTurnAndScroll() {
        Phone p = PlayTest.play().press(-6, '8', '8', '5');
        assertEquals(3, menu(p, "menuMode"));
        p.press('8', '8');
        // Two '8' presses scroll the first page two lines down.
        assertEquals(2, menu(p, "helpScroll"));
        p.press('2', '6');
        // '6' turns to the next page and puts the scroll back to the top.
        assertEquals(1, menu(p, "helpPage"));
        assertEquals(0, menu(p, "helpScroll"));
        p.press('4', '4');
        // Two '4' presses from page 1 pass page 0 and wrap round to page 2.
        assertEquals(2, menu(p, "helpPage"));
        String[][] pages = (String[][]) p.of("helpTexts");
        for (int i = 0; i < 40; i++)
            p.press('8');
        // Forty presses overshoot, so the scroll must stop at the page's line count minus the
        // lines shown at once.
        assertEquals("scrolling stops at the last line", pages[2].length - menu(p, "helpLines"), menu(p, "helpScroll"));
        p.press('5');
        assertEquals(0, menu(p, "menuMode"));
    }

    @Test
    public void optionsToggleSoundAndInstantHelp() {
        Phone p = PlayTest.play().press(-6, '8', '8', '8', '5');
        assertEquals(4, menu(p, "menuMode"));
        p.press('5');
        assertTrue(p.context.soundOn);
        p.press('6');
        assertFalse(p.context.soundOn);
        p.press('8', '5');
        // '8' moves to the instant-help entry, where '5' turns the profile's help off.
        assertTrue(p.context.profile.isHelpOff());
        p.press(-7, -7).tick(1);
        // Leaving with two -7 presses, the stage no longer shows instant help.
        assertFalse(p.stage().isInstantHelp());

        // '2', '5', '5' picks quit and confirms it; back in stage 0 the choice still holds.
        p.press(-6, '2', '5', '5').enterStage(0).press(-7).confirmLoadout().tick(1);
        assertTrue("quitting to the main menu keeps the choice", p.context.profile.isHelpOff());
        assertFalse(p.stage().isInstantHelp());
    }

    @Test
    public void tutorialAsksThenAdvancesOnItsKeysAndPassesSomeOn() {
        Phone p = new Phone(false).tick(1).enterStage(0);
        TutorialScreen tutorial = (TutorialScreen) p.of("popup");
        p.press('5');
        // A '5' pressed before the step has shown for 25 ticks is ignored.
        assertEquals("keys wait until the step has shown", 0, ((Integer) Phone.field(tutorial, "step")).intValue());
        for (int step = 1; step <= 7; step++) {
            // Steps 1 to 5 advance on '5', steps 6 and 7 on '1'.
            p.tick(25).press(step <= 5 ? '5' : '1');
            assertEquals(step, ((Integer) Phone.field(tutorial, "step")).intValue());
        }
        assertTrue(p.flag("selectingSlot"));
        p.tick(25).press('5');
        assertEquals(8, ((Integer) Phone.field(tutorial, "step")).intValue());
        // The '5' that ends step 7 also acts on the game, which leaves slot selection off.
        assertFalse("step 7's key also opens the slot", p.flag("selectingSlot"));
        // -7 closes the tutorial popup.
        p.press(-7);
        assertFalse(p.flag("popupOpen"));

        // -7 on the first step, once it has shown, closes the tutorial.
        Phone no = new Phone(false).tick(1).enterStage(0).tick(25).press(-7);
        assertFalse(no.flag("popupOpen"));
        no.press('5');
        assertFalse("with the tutorial closed the arsenal takes the keys", no.flag("selectingSlot"));
    }
}

/*
 * Drives whole battles through Phone by pressing keys, running ticks and reading GameStage's
 * private fields by reflection, to check waves, bounties, leaks, supply crates, the failed and
 * success screens and the endless stage 8. Each test builds its own Phone, most with wiped saves;
 * a second Phone(true) reopens the kept record store to check what a screen saved. tickUntil is
 * the shared wait used between these steps: it ticks one at a time until a condition holds, and
 * fails the test if the limit runs out first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Waves and fighting, supply crates, the end screens and the endless stage 8.
 */
public class BattleTest {

    /**
     * Reads the stage's private life counter, boxed as an Integer; the leak and fail checks below
     * count down from 20.
     */
    static int lifePoints(Phone p) {
        return ((Integer) p.of("lifePoints")).intValue();
    }

    /**
     * Ticks until the condition holds, at most limit ticks.
     */
    interface Until {
        boolean done();
    }

    /**
     * The condition is checked before every tick, so nothing is ticked when it already holds. It
     * is checked once more after the loop, so a condition met on the final tick still passes.
     */
    static void tickUntil(Phone p, int limit, Until until) {
        for (int i = 0; i < limit && !until.done(); i++)
            p.tick(1);
        assertTrue("reached within " + limit + " ticks", until.done());
    }

    @Test
    public void towersKillForMoneyAndLeaksCostPointsUntilTheStageFails() {
        final Phone p = PlayTest.play();
        final Wallet wallet = p.stage().wallet;
        // Eight '6' presses take the cursor from column 3 to 11 and six '8' presses from row 5 to
        // 11. Then '5' opens the picker, '5' takes the first slot (soldiers, type 0) and '5'
        // places it.
        p.press('6', '6', '6', '6', '6', '6', '6', '6', '8', '8', '8', '8', '8', '8', '5', '5', '5');
        // Tile value 15 marks a tower's footprint on the logic layer; building writes it, and
        // selling or taking a crate sets it back to 0.
        assertEquals("a soldier at the road's corner (11, 11)", 15, PlayTest.tile(p, 11, 11));
        // Taken before any alien exists, so the only change up to the first kill is that kill's
        // bounty.
        final int money = wallet.getMoney();
        // A countdown of 50 with no aliens yet shows that the first wave waits out its countdown
        // before spawning.
        tickUntil(p, 100, new Until() {
            public boolean done() {
                return ((Integer) p.of("waveCountdown")).intValue() >= 50;
            }
        });
        assertTrue(p.stage().getEnemies().isEmpty());
        tickUntil(p, 60, new Until() {
            public boolean done() {
                return !p.stage().getEnemies().isEmpty();
            }
        });
        Enemy first = (Enemy) p.stage().getEnemies().get(0);
        // 23 * 32 + 16 = 752, the pixel centre of spawn column 23.
        assertEquals("out of the spawn at (23, 3)", 23 * 32 + 16, first.getX());
        tickUntil(p, 1000, new Until() {
            public boolean done() {
                // The medal count rising above 0 marks the first kill, after which the wallet is
                // compared.
                return p.context.profile.getMedals() > 0;
            }
        });
        // Bounty for alien type 0, scaled by the profile's money bonus; nothing else is earned or
        // spent in between, so the sum must match exactly.
        assertEquals(money + Enemy.getBounty(p.context.profile.getMoneyBonus(), (byte) 0), wallet.getMoney());
        tickUntil(p, 1000, new Until() {
            public boolean done() {
                return lifePoints(p) < 20;
            }
        });
        // Only the first leak has happened, so the loss is one type-0 alien's base damage.
        assertEquals(20 - Enemy.getBaseDamage((byte) 0), lifePoints(p));
        assertTrue("the base flashes", p.flag("flashing"));
        // Pixel (200, 250) not being pure red shows that the flash is drawn over the map rather
        // than filling the screen.
        assertFalse("the map shows through the red flash", p.pixel(200, 250) == 0xff0000);
        tickUntil(p, 8000, new Until() {
            public boolean done() {
                // State 4 is the failed screen; reaching it shows that the leaks kept draining
                // life.
                return Phone.state() == 4;
            }
        });
        // Life stops at 0 rather than going negative.
        assertEquals(0, lifePoints(p));
    }

    @Test
    public void cratesDropFromProgressOneAreTakenForMoneyOrExpire() {
        // Progress 1, slots for types 0, 1 and 2 with three empty (-1) slots, entering stage 1
        // itself.
        Phone p = new Phone(false).campaign(1, new byte[]{0, 1, 2, -1, -1, -1}).tick(1).enterStage(1).confirmLoadout();
        p.tick(5).press('5', '5', '5');
        // Life is raised to 10000 so that aliens leaking during the long waits cannot fail the
        // stage before the crate checks end.
        Phone.setField(p.stage(), "lifePoints", new Integer(10000));
        final ObjectList units = p.stage().getUnits();
        Until crate = new Until() {
            public boolean done() {
                // Nothing else is built in this test, so one unit means a crate has dropped.
                return units.size() == 1;
            }
        };
        tickUntil(p, 1200, crate);
        Tower box = (Tower) units.get(0);
        // A crate is a Tower of type 12 and occupies its tile like a built tower.
        assertEquals(12, box.getType());
        assertEquals(15, p.stage().getMap().getTile(box.getX() / 32, box.getY() / 32));
        // Steps the cursor a tile at a time onto the crate's pixel position, horizontally and then
        // vertically.
        while (p.stage().getCursorX() < box.getX())
            p.press('6');
        while (p.stage().getCursorX() > box.getX())
            p.press('4');
        while (p.stage().getCursorY() < box.getY())
            p.press('8');
        while (p.stage().getCursorY() > box.getY())
            p.press('2');
        p.tick(50);
        int money = p.stage().wallet.getMoney();
        p.press('5');
        assertTrue(units.isEmpty());
        // Only a lower bound of 50 is checked for the crate's payout.
        assertTrue(p.stage().wallet.getMoney() >= money + 50);
        assertEquals(0, p.stage().getMap().getTile(box.getX() / 32, box.getY() / 32));

        tickUntil(p, 1200, crate);
        box = (Tower) units.get(0);
        // Left untouched for 300 ticks, the second crate expires and frees its tile.
        p.tick(300);
        assertTrue("a crate left too long is gone", units.isEmpty());
        assertEquals(0, p.stage().getMap().getTile(box.getX() / 32, box.getY() / 32));

        // -6 opens the pause menu, '8' moves to restart, and the two '5' presses choose and
        // confirm it; the new battle is then set up as before.
        p.press(-6, '8', '5', '5').tick(1).confirmLoadout().tick(5).press('5', '5', '5');
        Phone.setField(p.stage(), "lifePoints", new Integer(10000));
        final ObjectList restarted = p.stage().getUnits();
        // No crate after 890 ticks but one within the next 300 shows that the crate timer starts
        // over with the restarted stage.
        p.tick(890);
        assertTrue("a restart waits the first interval again", restarted.isEmpty());
        tickUntil(p, 300, new Until() {
            public boolean done() {
                return restarted.size() == 1;
            }
        });
    }

    @Test
    public void failedScreenSavesTheBattleAndReturnsToTheMainMenu() {
        Phone p = PlayTest.play();
        // Medals set before failing must survive in the record store that the failed screen
        // writes.
        p.context.profile.setMedals(7);
        p.stage().loseLifePoints(20);
        // Losing all 20 life points switches to the failed state at once, without a tick.
        assertEquals(4, Phone.state());
        p.press('1');
        // The first '1' leaves the failed state in place; only the second returns to the main
        // menu, screen 2.
        assertEquals(4, Phone.state());
        p.press('1');
        assertEquals(2, p.screen());
        // A Phone that keeps saves rebuilds its profile from the record store, so this reads what
        // the failed screen saved.
        assertEquals(7, new Phone(true).context.profile.getMedals());
    }

    @Test
    public void clearingTheLastStageEndsTheCampaignAndOpensStageEight() {
        Phone p = new Phone(false).campaign(7, new byte[]{0, 1, 2, 3, 4, 5}).tick(1).enterStage(7).confirmLoadout();
        assertEquals(7, GameStage.currentStage);
        // Marking the wave manager finished lets the next tick declare victory without playing the
        // waves.
        Phone.setField(p.of("waves"), "finished", Boolean.TRUE);
        p.tick(1).press('5', '5');
        assertEquals(19, p.screen());
        // Clearing stage 7 resets progress to 0 for a new campaign and unlocks the endless stage
        // straight away.
        assertEquals("a new campaign starts", 0, p.context.profile.getProgress());
        assertTrue(p.context.profile.isEndlessUnlocked());
        p.press('5');
        assertEquals(2, p.screen());

        Profile saved = new Phone(true).context.profile;
        assertTrue(saved.isGameCompleted());
        assertTrue(saved.isEndlessUnlocked());
        // cleared[7] is kept even though progress went back to 0.
        assertTrue(saved.cleared[7]);
    }

    @Test
    public void endlessStageOverridesSellsPopulationAndKeepsTheCampaign() {
        Phone p = new Phone(false).campaign(2, new byte[]{0, 1, 2, -1, -1, -1});
        p.context.profile.setMedals(30);
        p.context.profile.setEndlessUnlocked(true);
        // Saved first, because the main menu restores the profile from the record store.
        p.context.profile.save();
        // '8' then '5' on the main menu enter stage 8, the endless stage.
        p.tick(1).press('8', '5').tick(2);
        assertEquals(8, GameStage.currentStage);
        Wallet wallet = p.stage().wallet;
        // Stage 8 replaces the campaign's start money, population cap and rank with its own 280,
        // 50 and 8.
        assertEquals(280, wallet.getMoney());
        assertEquals(50, wallet.getPopulationCap());
        assertEquals(8, p.context.profile.getRank());

        p.confirmLoadout().press('*');
        assertEquals(11, Phone.state());
        // -6 tries to buy more population; 280 falls short of the price, so the no-money toast
        // shows.
        p.press(-6);
        assertTrue(p.flag("showNoMoney"));
        wallet.addMoney(wallet.getPopulationPrice());
        p.press('*', -6);
        assertEquals(0, Phone.state());
        // Buying with exactly the price added raises the cap by 5 and leaves the wallet back at
        // 280.
        assertEquals(55, wallet.getPopulationCap());
        assertEquals(280, wallet.getMoney());

        p.tick(120);
        Enemy alien = (Enemy) p.stage().getEnemies().get(0);
        // A hit of 1000000 kills the first alien at once so that it scores.
        alien.hit(1000000, (byte) 0);
        int score = p.context.profile.getEndlessScore();
        assertTrue(score > 0);
        // During the run the profile holds stage 8's 40 medals, not the campaign's 30.
        assertEquals(40, p.context.profile.getMedals());
        p.stage().loseLifePoints(20);
        p.press('1', '1');
        assertEquals(2, p.screen());
        Profile saved = new Phone(true).context.profile;
        // After failing, the saved profile holds the campaign's own values again, plus the new
        // best endless score.
        assertEquals(30, saved.getMedals());
        assertEquals(score, saved.getEndlessBest());
        assertEquals(2, saved.getProgress());
        assertNotNull(saved.getLoadout());
        assertFalse(saved.getRank() == 8);

        p.press('8', '5').tick(2).confirmLoadout().tick(120);
        ((Enemy) p.stage().getEnemies().get(0)).hit(1000000, (byte) 0);
        assertTrue(p.context.profile.getEndlessScore() > 0);
        p.press(-6, '8', '5', '5').tick(1);
        // Restarting from the pause menu clears the run's score back to 0.
        assertEquals("a restart scores from 0", 0, p.context.profile.getEndlessScore());
    }
}

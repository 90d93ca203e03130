/*
 * Tests the battle rules one class at a time: Enemy hits and status effects, Tower targeting,
 * range masks, prices and supply, Projectile areas, Wallet limits, WaveManager timing and Profile
 * progress. It works against a stage from PlayTest.play(), whose wave manager new aliens are built
 * with. Aliens made by alien are not on the stage's enemy list unless a test adds them, so most
 * tests call update on Enemy, Tower and Projectile by hand. Random spikes and stuns are checked by
 * running hundreds of aliens and counting outcomes. Tests that change the static
 * GameStage.currentStage set it back to 0 in finally.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the battle rests on: hits and the towers' effects, targeting and areas, prices and the
 * wallet, waves and range masks, and the campaign profile.
 */
public class RulesTest {

    /**
     * The stage's private wave manager, which aliens are built against.
     */
    static WaveManager waves(Phone p) {
        return (WaveManager) p.of("waves");
    }

    // A new alien of this type, wave 0, at the centre of tile (col, row), off the field.
    static Enemy alien(WaveManager w, int type, int col, int row) {
        // The constructor takes its type from the manager's enemyType, so that field is set first
        // and keeps this value afterwards.
        w.enemyType = (byte) type;
        return new Enemy(w, col, row);
    }

    static int armour(Enemy e) {
        // Current armour, read by reflection because type-5 hits lower it.
        return ((Integer) Phone.field(e, "armor")).intValue();
    }

    static void clear(ObjectList list) {
        // Removes the head until the list is empty, using only isEmpty, get and remove.
        while (!list.isEmpty())
            list.remove(list.get(0));
    }

    // Ticks lost in 20 by an alien on map1's road at (8, 7) hit once by kind, against a twin.
    static int lost(WaveManager w, int type, int kind) {
        Enemy hit = alien(w, type, 8, 7);
        Enemy twin = alien(w, type, 8, 7);
        hit.hit(1, (byte) kind);
        for (int i = 0; i < 20; i++)
            hit.update();
        // The twin is compared before each of its updates, so t counts the twin's ticks to reach
        // hit's spot. For example, a 10-tick stun leaves hit where the twin is after 10 ticks, and
        // 20 - 10 = 10 is returned.
        for (int t = 0; t <= 20; t++, twin.update())
            if (twin.getX() == hit.getX() && twin.getY() == hit.getY())
                return 20 - t;
        // -1 when none of the 21 compared positions matches.
        return -1;
    }

    @Test
    public void hitsCountArmourAndSpikesKillAtOnceExceptImmuneTypes() {
        WaveManager w = waves(PlayTest.play());
        for (int type = 0; type < 8; type++) {
            Enemy e = alien(w, type, 8, 7);
            // Damage is max(1, power - armour): a negative armour adds to the hit, and any hit
            // costs at least 1. With armour 3, a 10 takes 7 and a 1 takes 1.
            int hp = e.hp;
            int armour = Enemy.getArmor((byte) type, (byte) 0);
            e.hit(10, (byte) 0);
            assertEquals("less armour, negative adds", hp -= Math.max(1, 10 - armour), e.hp);
            e.hit(1, (byte) 0);
            assertEquals("at least 1", hp - Math.max(1, 1 - armour), e.hp);
        }

        Enemy boss = alien(w, 7, 8, 7);
        int armour = Enemy.getArmor((byte) 7, (byte) 0);
        // Each type-5 hit lowers armour by 1 until it reaches -5.
        for (int i = 1; i <= 20; i++) {
            boss.hit(1, (byte) 5);
            assertEquals("type 5 cuts 1 a hit down to -5", Math.max(-5, armour - i), armour(boss));
        }
        int hp = boss.hp;
        // With armour at -5, a hit of 10 takes 10 - (-5) = 15.
        boss.hit(10, (byte) 0);
        assertEquals(hp - 15, boss.hp);

        int killed = 0;
        // 800 aliens, 100 of each type: a spike hit (kind 4) either kills outright or deals the
        // plain armoured damage, and immune types only ever take the latter.
        for (int i = 0; i < 800; i++) {
            byte type = (byte) (i % 8);
            Enemy e = alien(w, type, 8, 7);
            int full = e.hp;
            e.hit(1, (byte) 4);
            if (e.hp == 0 && !Enemy.isSpikeImmune(type)) {
                killed++;
                continue;
            }
            assertEquals("no spike on type " + type, full - Math.max(1, 1 - Enemy.getArmor(type, (byte) 0)), e.hp);
        }
        // The kill comes by chance, so only some of the 800 must have died.
        assertTrue("spikes kill at once now and then", killed > 0);
    }

    @Test
    public void stunHoldsAndSlowHalvesTheWalkUnlessImmune() {
        WaveManager w = waves(PlayTest.play());
        int[] stuns = new int[12];
        // 400 aliens alternate between stun kinds 1 and 11 in blocks of eight, each type once per
        // block.
        for (int i = 0; i < 400; i++) {
            byte type = (byte) (i % 8);
            int kind = i % 16 < 8 ? 1 : 11;
            // held is 0 when no stun took and 10 when one did.
            int held = lost(w, type, kind);
            if (Enemy.isStunImmune(type))
                assertEquals("type 5 is never stunned", 0, held);
            else
                assertTrue("a stun holds 10 ticks or not at all, not " + held, held == 0 || held == 10);
            if (held == 10)
                stuns[kind]++;
        }
        assertTrue("type 1 stuns", stuns[1] > 0);
        assertTrue("type 11 stuns", stuns[11] > 0);
        // A slow hit (kind 3) costs 10 of 20 ticks, half the walk, except on slow-immune types.
        for (byte type = 0; type < 8; type++)
            assertEquals("slowed type " + type, Enemy.isSlowImmune(type) ? 0 : 10, lost(w, type, 3));
    }

    // Whether a new tower at tile (12, 14) fires within 40 ticks at an alien (dc, dr) tiles off.
    static boolean fires(GameStage s, WaveManager w, int type, int enemyType, int dc, int dr) {
        // Emptying both lists first means any projectile afterwards came from this tower at this
        // alien.
        clear(s.getEnemies());
        clear(s.getProjectiles());
        s.getEnemies().add(alien(w, enemyType, 12 + dc, 14 + dr));
        // 12 << 5 and 14 << 5 are the pixel corner of tile (12, 14).
        Tower t = new Tower((byte) type, s, 12 << 5, 14 << 5);
        for (int i = 0; i < 40; i++)
            t.update();
        return !s.getProjectiles().isEmpty();
    }

    static String picture(boolean[][] mask) {
        StringBuffer b = new StringBuffer();
        // mask[i][j] is column i, row j; rows are written top to bottom and joined by '/'.
        for (int j = 0; j < mask[0].length; j++) {
            for (int i = 0; i < mask.length; i++)
                b.append(mask[i][j] ? '#' : '.');
            b.append(j + 1 < mask[0].length ? "/" : "");
        }
        return b.toString();
    }

    @Test
    public void towersFireOnlyAtWhatTheyCanHitWithinTheirRoundRange() {
        Phone p = PlayTest.play();
        GameStage s = p.stage();
        WaveManager w = waves(p);
        for (int enemy = 0; enemy < 8; enemy++) {
            boolean ground = Enemy.isGround((byte) enemy);
            // Type 0 fires on every alien, 2 and 5 only on ground aliens and 8 only on air, each
            // at a distance within its reach.
            assertTrue(fires(s, w, 0, enemy, 1, 0));
            assertEquals("grenades hit ground only", ground, fires(s, w, 2, enemy, 1, 0));
            assertEquals("tanks hit ground only", ground, fires(s, w, 5, enemy, 2, 0));
            assertEquals("anti-aircraft hits air only", !ground, fires(s, w, 8, enemy, 2, 0));
        }
        int r = Tower.getRange(0);
        assertTrue(fires(s, w, 0, 0, r, 0));
        // Range counts in tiles and is round: r tiles along a row is in, r + 1 is out, and r tiles
        // along both axes is out.
        assertFalse(fires(s, w, 0, 0, r + 1, 0));
        assertFalse("round corners", fires(s, w, 0, 0, r, r));

        // Radius 2 around a 1 by 1 footprint gives a 5 by 5 diamond; a 2 by 2 footprint widens it
        // to 6 by 6, and a 1 by 2 footprint to 5 wide and 6 tall.
        assertEquals("..#../.###./#####/.###./..#..", picture(Tower.getRangeMask(2, 1, 1)));
        assertEquals("..##../.####./######/######/.####./..##..", picture(Tower.getRangeMask(2, 2, 2)));
        assertEquals("..#../.###./#####/#####/.###./..#..", picture(Tower.getRangeMask(2, 1, 2)));
    }

    @Test
    public void areaShotsHitEveryoneTheyCanAroundThePointSingleShotsOnlyTheTarget() {
        Phone p = PlayTest.play();
        GameStage s = p.stage();
        WaveManager w = waves(p);
        // Ground at (8, 7), (9, 7), (10, 7), air at (8, 6), (8, 5): 32 pixels apart. Type 7 ignores armour.
        int[][] at = {{2, 8, 7}, {0, 9, 7}, {3, 8, 6}, {0, 10, 7}, {3, 8, 5}};
        // Each entry of at is an alien's type, column and row.
        int[] shooters = {7, 6, 5, 8};
        int[] targets = {0, 0, 0, 2};
        // '#' marks which of the five aliens lose 30 minus armour. Type 7 hits only its target; 6
        // hits the target and the two aliens 32 pixels from it, ground or air; 5 hits only the
        // ground ones of those; 8 hits the air target e2 and the air alien e4 above it.
        String[] hits = {"#....", "###..", "##...", "..#.#"};
        for (int k = 0; k < shooters.length; k++) {
            clear(s.getEnemies());
            Enemy[] e = new Enemy[at.length];
            int[] full = new int[at.length];
            for (int i = 0; i < at.length; i++) {
                s.getEnemies().add(e[i] = alien(w, at[i][0], at[i][1], at[i][2]));
                full[i] = e[i].hp;
            }
            Enemy target = e[targets[k]];
            // One update of a projectile made at its target's own position is enough for it to
            // deal its damage.
            new Projectile(s, (byte) shooters[k], 30, target.getX(), target.getY(), target).update();
            for (int i = 0; i < at.length; i++) {
                int armour = shooters[k] == 7 ? 0 : Enemy.getArmor((byte) at[i][0], (byte) 0);
                int damage = hits[k].charAt(i) == '#' ? 30 - armour : 0;
                assertEquals("type " + shooters[k] + " on alien " + i, full[i] - damage, e[i].hp);
            }
        }
    }

    static void build(Tower t) {
        // 20 updates finish a build, whether new or after an upgrade starts.
        for (int i = 0; i < 20; i++)
            t.update();
        assertTrue(t.isBuilt());
    }

    @Test
    public void pricesUpgradesSupplyAndTheWalletsRefusals() {
        GameStage s = PlayTest.play().stage();
        for (int type = 0; type <= 11; type++) {
            Tower t = new Tower((byte) type, s, 12 << 5, 14 << 5);
            build(t);
            int paid = Tower.getPrice(type);
            // Every type goes through levels 0 to 2; type 11 also goes through 3 and 4, ending at
            // 5.
            for (int level = 0; level < 5 && (level < 3 || type == 11); level++) {
                assertEquals(paid / 2, t.getSellPrice());
                // Each upgrade costs half the price times the level it leads to: with a price of
                // 100, that is 50, then 100, then 150.
                assertEquals("half the price for each level to come", Tower.getPrice(type) * (level + 1) / 2, t.getUpgradePrice());
                paid += t.getUpgradePrice();
                // setStatus(2) starts the upgrade, which leaves the tower unbuilt until build
                // finishes it.
                t.setStatus(2);
                assertFalse(t.isBuilt());
                build(t);
            }
            // With a price of 100 and three upgrades, 400 paid gives a sell price of 200.
            assertEquals("half of all paid in", paid / 2, t.getSellPrice());
            if (type == 11) {
                assertEquals("the hero goes past level 3", 5, ((Integer) Phone.field(t, "level")).intValue());
                continue;
            }
            assertEquals("no upgrade at the top", 0, t.getUpgradePrice());
            // At the top level setStatus(2) starts nothing; the tower stays built and its sell
            // price stays the same.
            t.setStatus(2);
            assertTrue(t.isBuilt());
            assertEquals(paid / 2, t.getSellPrice());
        }

        Wallet wallet = s.wallet;
        int money = wallet.getMoney();
        // Overspending by 1 is refused and leaves the money untouched; spending exactly all of it
        // succeeds and leaves 0.
        assertFalse(wallet.spend(money + 1));
        assertEquals(money, wallet.getMoney());
        assertTrue(wallet.spend(money));
        assertEquals(0, wallet.getMoney());
        int population = wallet.getPopulation();
        int room = wallet.getPopulationCap() - population;
        // Population follows the same rule: one over the free room is refused, and exactly the
        // room is taken.
        assertFalse(wallet.occupyPopulation(room + 1));
        assertEquals(population, wallet.getPopulation());
        assertTrue(wallet.occupyPopulation(room));

        // Type 10's description: "Frequency: 80, Each supply: 7".
        Tower supply = new Tower((byte) 10, s, 12 << 5, 14 << 5);
        build(supply);
        // The wallet was emptied above, so it reads 0, 7, 14 before each payout and 7, 14, 21
        // right after it.
        for (int paid = 7; paid <= 21; paid += 7) {
            for (int i = 1; i < 80; i++)
                supply.update();
            assertEquals(paid - 7, wallet.getMoney());
            supply.update();
            assertEquals(paid, wallet.getMoney());
        }
    }

    // Runs wave i from its pause to its last spawn, taking each alien off as it comes.
    static void runWave(GameStage s, WaveManager w, int i) {
        ObjectList enemies = s.getEnemies();
        // w.wave already names this wave during its countdown.
        assertEquals(i, w.wave);
        assertFalse(w.isFinished());
        // During the countdown update returns 1 to 100 and nothing spawns.
        for (int c = 1; c <= 100; c++) {
            assertFalse(w.isPuppyFlying());
            assertEquals("the countdown before the wave", c, w.update());
            assertTrue(enemies.isEmpty());
        }
        // Every fifth wave (i = 4, 9, 14 ...) flies, and isPuppyFlying is on exactly while it
        // spawns.
        boolean air = (i + 1) % 5 == 0;
        assertEquals("wave " + i, air, !Enemy.isGround(w.enemyType));
        int spawned = 0;
        // Spawning runs until the manager moves to the next wave or finishes; 1000 ticks is the
        // guard against a loop without end.
        for (int t = 1; w.wave == i && !w.isFinished(); t++) {
            assertTrue(t < 1000);
            assertEquals(air, w.isPuppyFlying());
            assertEquals(0, w.update());
            if (!enemies.isEmpty()) {
                Enemy e = (Enemy) enemies.get(0);
                // The nth spawn, counting from 0, comes at tick 10n + 1: 1, 11, 21 and so on.
                assertEquals("10 ticks apart", 10 * spawned++ + 1, t);
                assertEquals(w.enemyType, e.type);
                int tile = s.getMap().getTile(e.getX() >> 5, e.getY() >> 5);
                // A spawn tile holds a value from 5 to 8, and aliens appear at its centre, 16
                // pixels in on each axis.
                assertTrue("out of a spawn tile", tile >= 5 && tile <= 8 && e.getX() % 32 == 16 && e.getY() % 32 == 16);
                // Removing each alien keeps the list empty, so get(0) is always the newest spawn.
                enemies.remove(e);
            }
        }
        assertTrue(spawned > 0);
    }

    @Test
    public void wavesCountDownSpawnApartFlyEveryFifthAndEndButOnStageEight() {
        GameStage s = PlayTest.play().stage();
        clear(s.getEnemies());
        try {
            WaveManager w = new WaveManager(s);
            for (int i = 0; i < w.getWaveCount(); i++)
                runWave(s, w, i);
            // After the last wave the manager is finished, stays on that wave and spawns nothing
            // for 300 more updates.
            assertTrue(w.isFinished());
            assertEquals(w.getWaveCount() - 1, w.wave);
            for (int i = 0; i < 300; i++)
                assertEquals(0, w.update());
            assertTrue("no wave after the last", s.getEnemies().isEmpty());

            // Stage 8 is endless: 30 waves in, it is still not finished.
            GameStage.currentStage = 8;
            w = new WaveManager(s);
            for (int i = 0; i < 30; i++)
                runWave(s, w, i);
            assertFalse(w.isFinished());
        } finally {
            // currentStage is static and shared with the other tests, so it is restored.
            GameStage.currentStage = 0;
        }
    }

    static int opened(Profile profile) {
        int n = 0;
        // Counts the unlocked tower types from index 0, then checks that none is open past the
        // first locked one.
        while (n < 12 && profile.getUnlocked()[n])
            n++;
        for (int i = n; i < 12; i++)
            assertFalse("types open in order", profile.getUnlocked()[i]);
        return n;
    }

    @Test
    public void profileOpensStagesOnceEndlessKeepsTheBestAndResetKeepsTheEndless() {
        Profile profile = new Profile();
        try {
            assertEquals("a new game: types 0 to 2", 3, opened(profile));
            assertEquals(2, profile.getSlotCount());
            // Stage by stage the campaign opens more types and never loses slots.
            for (int stage = 0; stage < 8; stage++) {
                int types = opened(profile);
                int slots = profile.getSlotCount();
                GameStage.currentStage = (byte) stage;
                profile.nextStage();
                // Progress is capped at 7, the last stage.
                assertEquals("7 is the last", Math.min(stage + 1, 7), profile.getProgress());
                assertTrue(opened(profile) > types || stage == 7);
                assertTrue(profile.getSlotCount() >= slots);
                profile.save();
                byte[] before = profile.getSave();
                // Replaying an earlier stage that is already cleared (stage / 2) must leave the
                // saved bytes identical.
                GameStage.currentStage = (byte) (stage / 2);
                profile.nextStage();
                profile.save();
                assertArrayEquals("replaying changes nothing", before, profile.getSave());
            }
            assertEquals(12, opened(profile));
            assertEquals(6, profile.getSlotCount());

            profile.setMedals(120);
            profile.save();
            byte[] campaign = profile.getSave();
            // What stage 8's initStage overwrites, in a run that scores nothing.
            profile.setMedals(40);
            profile.setPopulationLimit(50);
            profile.setRank(8);
            profile.setStartMoney(280);
            // saveEndless puts the campaign save back, so none of these endless values reach it.
            profile.saveEndless();
            assertArrayEquals("the campaign is back", campaign, profile.getSave());
            profile.setEndlessScore(30);
            profile.saveEndless();
            // saveEndless keeps the higher of the run's score and the best, then clears the score.
            assertEquals(30, profile.getEndlessBest());
            assertEquals(0, profile.getEndlessScore());
            profile.setEndlessScore(20);
            profile.saveEndless();
            assertEquals("the best is kept", 30, profile.getEndlessBest());

            profile.cleared[3] = true;
            profile.setGameCompleted(true);
            profile.setEndlessUnlocked(true);
            profile.save();
            // reset and then restore start a new campaign from the save, while completion, the
            // endless unlock and the endless best carry over.
            profile.reset();
            profile.restore();
            assertEquals("the last save is the new campaign", 0, profile.getProgress());
            assertEquals(3, opened(profile));
            assertFalse(profile.cleared[3]);
            assertTrue(profile.isGameCompleted());
            assertTrue(profile.isEndlessUnlocked());
            assertEquals(30, profile.getEndlessBest());
        } finally {
            GameStage.currentStage = 0;
        }
    }
}

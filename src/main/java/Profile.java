import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's campaign: progress, medals and rank, the unlocked tower types and deck slots, the
 * saved loadout and the endless stage's scores. save() keeps a snapshot of it, which is what the
 * game's record 2 holds and what restore() puts back.
 */
public final class Profile {

    // Tower types and deck slots open at each progress value, from a new game to the last stage.
    private static final int[] TYPES_OPEN = {3, 5, 6, 7, 8, 9, 11, 12};
    private static final int[] SLOTS_OPEN = {2, 3, 3, 4, 4, 5, 5, 6};

    private int progress;
    private int medals;
    private int rank;
    private int startMoney;
    private int populationLimit;
    private int slotCount;
    private byte[] loadout = new byte[6];
    private boolean[] unlocked = new boolean[12];
    public boolean[] cleared = new boolean[9];
    private int hpLevel;
    private int hpBonus;
    private int moneyBonus;
    private boolean helpOff;
    private int endlessScore;
    private int endlessBest;
    private boolean gameCompleted;
    private boolean endlessUnlocked;
    private boolean stageStarted;
    private boolean newGame;
    private byte[] snapshot;

    public Profile() {
        reset();
    }

    /**
     * Starts a new campaign, live values and snapshot, keeping game completed, endless unlocked
     * and the endless best.
     */
    public final void reset() {
        progress = 0;
        medals = 0;
        rank = 0;
        startMoney = 200;
        populationLimit = 10;
        for (int i = 0; i < loadout.length; i++)
            loadout[i] = -1;
        for (int i = 0; i < cleared.length; i++)
            cleared[i] = false;
        hpLevel = 0;
        hpBonus = 0;
        moneyBonus = 0;
        helpOff = false;
        endlessScore = 0;
        stageStarted = false;
        newGame = true;
        open();
        save();
    }

    private void open() {
        slotCount = SLOTS_OPEN[progress];
        for (int i = 0; i < unlocked.length; i++)
            unlocked[i] = i < TYPES_OPEN[progress];
    }

    /**
     * Opens the stage after the one just cleared, with its tower types and slots. Progress only
     * grows, and each stage opened makes the enemies tougher and the bounties richer.
     */
    public final void nextStage() {
        if (GameStage.currentStage + 1 > progress && GameStage.currentStage < 7) {
            progress = GameStage.currentStage + 1;
            hpLevel = progress;
            hpBonus = progress * 5;
            moneyBonus = progress;
            startMoney = 200 + 20 * progress;
            open();
        }
    }

    public final void finishCampaign() {
        gameCompleted = true;
        for (int i = 0; i < 8; i++)
            cleared[i] = true;
    }

    public final void save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            int[] ints = {progress, medals, rank, startMoney, populationLimit, slotCount, hpLevel, hpBonus, moneyBonus, endlessScore, endlessBest};
            for (int i = 0; i < ints.length; i++)
                out.writeInt(ints[i]);
            out.write(loadout);
            boolean[] flags = {helpOff, gameCompleted, endlessUnlocked, stageStarted, newGame};
            for (int i = 0; i < flags.length; i++)
                out.writeBoolean(flags[i]);
            for (int i = 0; i < unlocked.length; i++)
                out.writeBoolean(unlocked[i]);
            for (int i = 0; i < cleared.length; i++)
                out.writeBoolean(cleared[i]);
        } catch (IOException e) {
            Display.debug.log("profile not saved");
        }
        snapshot = bytes.toByteArray();
    }

    /**
     * The last save, as record 2 holds it.
     */
    public final byte[] getSave() {
        return snapshot;
    }

    /**
     * Puts the live values back to the last save, all but the player's instant help choice.
     */
    public final void restore() {
        boolean helpOff = this.helpOff;
        load(snapshot);
        this.helpOff = helpOff;
    }

    /**
     * Reads a save made by save(), which also becomes the snapshot.
     */
    public final void load(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            progress = in.readInt();
            medals = in.readInt();
            rank = in.readInt();
            startMoney = in.readInt();
            populationLimit = in.readInt();
            slotCount = in.readInt();
            hpLevel = in.readInt();
            hpBonus = in.readInt();
            moneyBonus = in.readInt();
            endlessScore = in.readInt();
            endlessBest = in.readInt();
            in.readFully(loadout);
            helpOff = in.readBoolean();
            gameCompleted = in.readBoolean();
            endlessUnlocked = in.readBoolean();
            stageStarted = in.readBoolean();
            newGame = in.readBoolean();
            for (int i = 0; i < unlocked.length; i++)
                unlocked[i] = in.readBoolean();
            for (int i = 0; i < cleared.length; i++)
                cleared[i] = in.readBoolean();
            snapshot = data;
        } catch (IOException e) {
            Display.debug.log("profile not read");
        }
    }

    /**
     * After stage 8: keeps the best endless score and puts back the campaign values that stage 8
     * overwrote.
     */
    public final void saveEndless() {
        int best = Math.max(endlessBest, endlessScore);
        restore();
        endlessBest = best;
        endlessScore = 0;
        save();
    }

    public final int getProgress() {
        return progress;
    }

    public final int getMedals() {
        return medals;
    }

    /**
     * The rank rises one step every 100 medals up to 8, and each step allows 2 more population.
     */
    public final void setMedals(int medals) {
        this.medals = medals;
        int newRank = Math.min(8, medals / 100);
        if (newRank > rank) {
            populationLimit += 2 * (newRank - rank);
            rank = newRank;
        }
    }

    public final int getRank() {
        return rank;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final int getStartMoney() {
        return startMoney;
    }

    public final void setStartMoney(int startMoney) {
        this.startMoney = startMoney;
    }

    public final int getPopulationLimit() {
        return populationLimit;
    }

    public final void setPopulationLimit(int populationLimit) {
        this.populationLimit = populationLimit;
    }

    public final int getSlotCount() {
        return slotCount;
    }

    public final byte[] getLoadout() {
        return loadout;
    }

    public final void setLoadout(byte[] loadout) {
        this.loadout = loadout;
    }

    public final boolean[] getUnlocked() {
        return unlocked;
    }

    public final int getHpLevel() {
        return hpLevel;
    }

    public final int getHpBonus() {
        return hpBonus;
    }

    public final int getMoneyBonus() {
        return moneyBonus;
    }

    public final boolean isHelpOff() {
        return helpOff;
    }

    public final void setHelpOff(boolean helpOff) {
        this.helpOff = helpOff;
    }

    public final boolean isInstantHelp() {
        return !helpOff;
    }

    public final int getEndlessScore() {
        return endlessScore;
    }

    public final void setEndlessScore(int endlessScore) {
        this.endlessScore = endlessScore;
    }

    public final int getEndlessBest() {
        return endlessBest;
    }

    public final boolean isGameCompleted() {
        return gameCompleted;
    }

    public final void setGameCompleted(boolean gameCompleted) {
        this.gameCompleted = gameCompleted;
    }

    public final boolean isEndlessUnlocked() {
        return endlessUnlocked;
    }

    public final void setEndlessUnlocked(boolean endlessUnlocked) {
        this.endlessUnlocked = endlessUnlocked;
    }

    public final void setStageStarted(boolean stageStarted) {
        this.stageStarted = stageStarted;
    }

    public final boolean isNewGame() {
        return newGame;
    }

    public final void setNewGame(boolean newGame) {
        this.newGame = newGame;
    }
}

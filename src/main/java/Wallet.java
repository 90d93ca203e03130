/**
 * Money and population of one battle. reset reads the profile, so stage 8's overrides made in
 * initStage are already in place.
 */
public final class Wallet {

    private GameStage stage;
    private int money;
    private int population;
    private int populationCap;

    public Wallet(GameStage stage) {
        this.stage = stage;
    }

    public final void reset() {
        money = stage.getGameContext().profile.getStartMoney();
        populationCap = stage.getGameContext().profile.getPopulationLimit();
        population = 0;
    }

    public final int getMoney() {
        return money;
    }

    public final void addMoney(int amount) {
        money += amount;
    }

    public final boolean spend(int amount) {
        if (amount > money)
            return false;
        money -= amount;
        return true;
    }

    public final boolean occupyPopulation(int amount) {
        if (population + amount > populationCap)
            return false;
        population += amount;
        return true;
    }

    public final void releasePopulation(int amount) {
        population -= amount;
    }

    public final int getPopulation() {
        return population;
    }

    public final int getPopulationCap() {
        return populationCap;
    }

    public final void raisePopulationCap(int amount) {
        populationCap += amount;
    }

    /**
     * Stage 8's price of 5 more population. GameStage lights the buy button from this amount.
     */
    public final int getPopulationPrice() {
        return 5000;
    }
}

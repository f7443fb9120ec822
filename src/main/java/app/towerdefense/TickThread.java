/*
 * Background thread that repeatedly advances the game's shared clock by 30, then pauses via
 * GameScreen2.sleep.
 */
package app.towerdefense;

public final class TickThread extends Thread {
    private final GameScreen2 game;

    protected TickThread(GameScreen2 game) {
        this.game = game;
        // Starts itself in the constructor.
        start();
    }

    public final void run() {
        while (isAlive()) {
            // Wraps at 10,000,000, e.g. 9999990 becomes 20.
            this.game.clock = (this.game.clock + 30) % 10000000L;
            GameScreen2.sleep(30L);
        }
    }
}

/*
 * Low-priority self-starting thread that polls every 2 ms. While music is on, it replays from the
 * start each sound slot whose requested start time in musicStart is under 400 ms old.
 */
package app.towerdefense;

public final class SoundThread
extends Thread {
    private final GameScreen2 canvas;

    protected SoundThread(GameScreen2 canvas) {
        this.canvas = canvas;
        this.setPriority(MIN_PRIORITY);
        this.start();
    }

    public final void run() {
        while (this.isAlive()) {
            if (this.canvas.musicOn) {
                int index = 0;
                while (index < this.canvas.musicStart.length) {
                    // plays every sound requested within the last 400 ms
                    if (this.canvas.clock - this.canvas.musicStart[index] < 400) {
                        try {
                            if (this.canvas.musicPlayers[index] != null) {
                                this.canvas.musicPlayers[index].setMediaTime(0L);
                                this.canvas.musicPlayers[index].start();
                            }
                        }
                        catch (Exception ignored) {}
                        // Zeroing the start time uses up the request. It is cleared even when the
                        // slot has no player or starting it throws.
                        this.canvas.musicStart[index] = 0;
                    }
                    ++index;
                }
            }
            GameScreen2.sleep(2);
        }
    }
}

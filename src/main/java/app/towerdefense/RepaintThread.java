/*
 * Self-starting thread that waits up to two seconds for the canvas size and runs init. It then
 * polls every 5 ms and repaints on request.
 */
package app.towerdefense;

public final class RepaintThread
extends Thread {
    private final GameScreen2 canvas;

    protected RepaintThread(GameScreen2 canvas) {
        this.canvas = canvas;
        this.start();
    }

    public final void run() {
        // wait up to two seconds for the canvas size to be known
        int tries = 20;
        while (tries > 0 && !this.canvas.resized) {
            GameScreen2.sleep(100);
            --tries;
        }
        this.canvas.init();
        this.canvas.initialized = true;
        while (this.isAlive()) {
            // frameReady is cleared before the repaint, so no second repaint is issued until it is
            // set again.
            if (this.canvas.repaintRequested && this.canvas.frameReady) {
                this.canvas.frameReady = false;
                this.canvas.repaint();
                this.canvas.repaintRequested = false;
            }
            GameScreen2.sleep(5);
        }
    }
}

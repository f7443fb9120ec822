/*
 * MIDlet entry point that creates the full-screen game canvas on first start and forwards pause to
 * it. On quitting, it runs destroyApp before notifying the platform.
 */
package app.towerdefense;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TowerDefense
extends MIDlet {
    private TowerDefense midlet;
    String trackingParams = "";
    private GameScreen screen;
    private boolean started = false;

    public TowerDefense() {
        this.midlet = this;
    }

    public void quitApp() {
        this.midlet.destroyApp(true);
        this.midlet.notifyDestroyed();
        this.midlet = null;
        this.screen = null;
    }

    public void startApp() {
        // startApp also runs on resume after a pause, so the flag stops a second GameScreen from
        // being made.
        if (!this.started) {
            this.showGame();
            this.started = true;
        }
    }

    /**
     * Asks the platform to open a request built from trackingParams and the current time, then
     * waits three seconds. Any exception ends the method quietly.
     */
    public void destroyApp(boolean unconditional) {
        // opens a web page on exit, then waits briefly before the MIDlet goes away
        try {
            this.platformRequest(new StringBuffer().append("http://downloads.example/dn.php?").append(this.trackingParams).append("&ts=").append(String.valueOf(System.currentTimeMillis())).toString());
            Thread.sleep(3000);
        }
        catch (Exception e) {
            return;
        }
    }

    public void showGame() {
        this.screen = new GameScreen(this.midlet);
        Display.getDisplay(this).setCurrent(this.screen);
        this.screen.setFullScreenMode(true);
    }

    public void pauseApp() {
        this.screen.pause();
    }
}

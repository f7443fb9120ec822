/*
 * Draws the loading view on a flat background: the tile map once it has loaded, then either a
 * labelled progress bar built from loaded out of total, or a Ready caption.
 */
package app.towerdefense;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen {
    int total = 100;
    int loaded = 0;

    public final void render(GameScreen2 screen, int level) {
        int percent;
        screen.graphics.setStrokeStyle(Graphics.SOLID);
        screen.graphics.setColor(82, 97, 82);
        screen.graphics.fillRect(0, 0, screen.width, screen.height);
        if (screen.tileMap.loaded) {
            screen.tileMap.drawLayers(screen, 0, true);
        }
        // The bar is 100 pixels wide, so the percentage is also the fill width in pixels; for
        // example, loaded 37 of 100 gives a 37-pixel white fill inside the outline.
        if ((percent = 100 * this.loaded / this.total) < 100) {
            // The label changes from terrain to sprites once the tile map reports that it has
            // loaded.
            if (screen.tileMap.loaded) {
                screen.drawText(screen.width / 2, screen.height / 2 - 10 * screen.fontScale, "Loading Sprites", 2, Graphics.HCENTER);
            } else {
                screen.drawText(screen.width / 2, screen.height / 2 - 10 * screen.fontScale, "Loading Terrain", 2, Graphics.HCENTER);
            }
            screen.graphics.setColor(82, 97, 82);
            screen.graphics.fillRect(screen.width / 2 - 50, screen.height / 2, 100, 4);
            screen.graphics.setColor(255, 255, 255);
            screen.graphics.fillRect(screen.width / 2 - 50, screen.height / 2, percent, 4);
            screen.graphics.setColor(0, 0, 0);
            screen.graphics.drawRect(screen.width / 2 - 50, screen.height / 2, 100, 4);
        } else {
            screen.drawText(screen.width / 2, screen.height / 2, "Ready", 1, Graphics.HCENTER);
        }
    }
}

/*
 * Runs the menu system as a small screen state machine: draw renders the current screen,
 * handleInput moves the selection and requests a screen change, and update animates that change by
 * sliding the whole menu off and then back on. Screens are numbered 1 to 6 and index menuItems at
 * currentScreen - 1. Screen 1 is a striped title card, 2 and 5 are item lists under a logo, 3
 * lists toggles, 4 shows paged help text and 6 shows the tile map. Requesting screen 0 slides the
 * menu away, frees its images and, unless a game is already running, sets gameScreen.started.
 * update builds the images through loadImages before any slide reads their size.
 */
package app.towerdefense;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu {
    /**
     * Heading drawn on screens 3, 4 and 6; it is set during a slide-out to the label of the item
     * that was chosen.
     */
    private String caption = "";
    private Image menuBackground;
    private Image gridBackground;
    private Image logoImage;
    /**
     * True while the menu is shown; draw and update do nothing when this is false and
     * transitionState is 0.
     */
    boolean active;
    /**
     * 0 is idle, 1 and 2 slide the menu out left or up, and 3 and 4 slide it back in horizontally
     * or vertically.
     */
    int transitionState;
    /**
     * Shift applied to everything draw paints, so a slide moves the whole screen at once.
     */
    private int offsetX;
    private int offsetY;
    /**
     * 1-based screen number, used as menuItems[currentScreen - 1].
     */
    int currentScreen = 1;
    /**
     * Screen to show after the slide-out; 0 means leave the menu entirely.
     */
    private int nextScreen = 1;
    /**
     * 1-based position in the current screen's list.
     */
    int selectedItem = 1;
    /**
     * One row per screen; empty rows are screens without a list. Labels ending in a
     * three-character code get a setting's state substituted in draw, and "nGame" is replaced by a
     * level-dependent label.
     */
    private String[][] menuItems = {new String[0], {"nGame", "Options", "How To Play", "More Games", "Exit"}, {"Sound s10", "Music m10", "Vibrate v10", "Main Menu"}, new String[0], {"Continue", "Map View", "Options", "More Games", "Exit"}, new String[0]};

    private String[] difficultyLabels = {"High", "Low", "Poor"};
    private Message helpText;
    private boolean assetsLoaded = false;

    public MainMenu(GameScreen2 gameScreen) {
        this.transitionState = 0;
        this.active = true;
        this.offsetX = 0;
        this.offsetY = 0;
        this.helpText = new Message(gameScreen, "Settle down your defense towers to protect your headquarter from the enemies by using your credits. You must locate your towers strategicaly in order the enemies not to be able to reach your HQ. You need to kill the enemies to make more credits. Howve fun with this new classic strategy game.", null, 1);
        new DelayedStarter(this, gameScreen);
    }

    /**
     * Paints only while active or sliding, and offsets every element by offsetX and offsetY.
     */
    public final void draw(GameScreen2 gameScreen) {
        int jitterY;
        if (this.active || this.transitionState != 0) {
            switch (this.currentScreen) {
                case 1:
                    // Built once and kept until releaseImages; it does not depend on loadImages,
                    // so the title card can show before the other assets exist.
                    if (this.gridBackground == null) {
                        this.gridBackground = Image.createImage(gameScreen.width, gameScreen.height);
                        Graphics graphics = this.gridBackground.getGraphics();
                        graphics.setColor(82, 97, 82);
                        graphics.fillRect(0, 0, gameScreen.width, gameScreen.height);
                        int stripeDirection = 1;
                        // Three columns always span the width: a 240 px wide screen gives cells of
                        // 81, covering 243 px. Rows run to height / cellSize inclusive, so a
                        // partial last row is filled too.
                        int cellSize = (gameScreen.width / 3) + 1;
                        for (int row = 0; row <= gameScreen.height / cellSize; row++) {
                            for (int column = 0; column <= 2; column++) {
                                // Stripes are 2 px thick every 4 px, horizontal or vertical
                                // depending on stripeDirection.
                                for (int stripe = 0; stripe < cellSize; stripe += 4) {
                                    if (stripeDirection == -1) {
                                        graphics.setColor(142, 156, 144);
                                        graphics.fillRect(column * cellSize, (row * cellSize) + stripe, cellSize, 2);
                                    } else {
                                        graphics.setColor(122, 136, 124);
                                        graphics.fillRect((column * cellSize) + stripe, row * cellSize, 2, cellSize);
                                    }
                                }
                                // Flipping after each of the three cells makes the next row start
                                // with the opposite direction, so stripe orientations form a
                                // checkerboard.
                                stripeDirection = -stripeDirection;
                            }
                        }
                    }
                    gameScreen.graphics.drawImage(this.gridBackground, this.offsetX, this.offsetY, 0);
                    gameScreen.drawText(this.offsetX + (gameScreen.width / 2), this.offsetY + (gameScreen.height / 2), "T O W E R W O R K S. E X A M P L E", 2, Graphics.HCENTER);
                    return;
                case 4:
                    // menuBackground is null until loadImages has run, so nothing is drawn before
                    // then.
                    if (this.assetsLoaded) {
                        gameScreen.graphics.drawImage(this.menuBackground, this.offsetX, this.offsetY, 0);
                        gameScreen.drawText(this.offsetX + (gameScreen.width / 2), this.offsetY + (5 * gameScreen.fontScale), this.caption, 3, Graphics.HCENTER);
                        gameScreen.drawPagedText(this.offsetX + 5, this.offsetY + (20 * gameScreen.fontScale), gameScreen.width - 10, gameScreen.height - 10, this.helpText, 2);
                        return;
                    }
                    return;
                case 6:
                    gameScreen.graphics.drawImage(this.menuBackground, this.offsetX, this.offsetY, 0);
                    // Places the tile map's origin 50 * fontScale left of and above the screen
                    // centre, plus the slide offset, before drawing it.
                    gameScreen.tileMap.offsetX = ((gameScreen.width / 2) - (50 * gameScreen.fontScale)) + this.offsetX;
                    gameScreen.tileMap.offsetY = ((gameScreen.height / 2) - (50 * gameScreen.fontScale)) + this.offsetY;
                    gameScreen.tileMap.drawLayers(gameScreen, 0, true);
                    gameScreen.drawText(this.offsetX + (gameScreen.width / 2), this.offsetY + (5 * gameScreen.fontScale), this.caption, 3, Graphics.HCENTER);
                    return;
                default:
                    if (this.assetsLoaded) {
                        gameScreen.graphics.drawImage(this.menuBackground, this.offsetX, this.offsetY, 0);
                        // Screens 2 and 5 show the logo centred horizontally 10 px below the top;
                        // screen 3 shows the caption instead.
                        if (this.currentScreen == 2 || this.currentScreen == 5) {
                            gameScreen.graphics.drawImage(this.logoImage, this.offsetX + (gameScreen.width / 2) + (-this.logoImage.getWidth() / 2), this.offsetY + 10, 0);
                        } else {
                            gameScreen.drawText(this.offsetX + (gameScreen.width / 2), this.offsetY + (20 * gameScreen.fontScale), this.caption, 3, Graphics.HCENTER);
                        }
                        String soundLabel = "Off";
                        String musicLabel = "Off";
                        String vibrateLabel = "Off";
                        String difficultyLabel = this.difficultyLabels[0];
                        if (gameScreen.soundOn) {
                            soundLabel = "On";
                        }
                        if (gameScreen.musicOn) {
                            musicLabel = "On";
                        }
                        if (gameScreen.vibrateOn) {
                            vibrateLabel = "On";
                        }
                        // Items start at 55 * fontScale and step 13 * fontScale, so with fontScale
                        // 1 the third item (index 2) sits at y 81.
                        for (int index = 0; index < this.menuItems[this.currentScreen - 1].length; index++) {
                            int fontStyle = 3;
                            // Style 1 marks the selected item, style 3 the others.
                            if (index == this.selectedItem - 1) {
                                fontStyle = 1;
                            }
                            String label = this.menuItems[this.currentScreen - 1][index];
                            // The last three characters are a placeholder for the setting's current value
                            if (label.endsWith("s10")) {
                                // For example "Sound s10" becomes "Sound On" when soundOn is set.
                                label = label.substring(0, label.length() - 3) + soundLabel;
                            }
                            if (label.endsWith("m10")) {
                                label = label.substring(0, label.length() - 3) + musicLabel;
                            }
                            if (label.endsWith("v10")) {
                                label = label.substring(0, label.length() - 3) + vibrateLabel;
                            }
                            if (label.endsWith("d10")) {
                                label = label.substring(0, label.length() - 3) + difficultyLabel;
                            }
                            if (label.endsWith("nGame")) {
                                // Level 1 reads New Game; any other level reads Try Again.
                                label = gameScreen.level == 1 ? "New Game" : "Try Again";
                            }
                            // The selected item shakes slightly every other second
                            int jitterX = 0;
                            // Besides the even-second test, GameScreen2.isPeriod(clock, 30) must
                            // also hold. Each offset is -1, 0 or 1: at clock 2010, 2010 % 7 = 1
                            // gives jitterX 0 and 2010 % 11 = 8 gives jitterY 1.
                            if (fontStyle == 1 && (gameScreen.clock / 1000) % 2 == 0 && GameScreen2.isPeriod(gameScreen.clock, 30)) {
                                jitterX = (int) (gameScreen.clock % 7L) % 3 - 1;
                                jitterY = (int) (gameScreen.clock % 11L) % 3 - 1;
                            } else {
                                jitterY = 0;
                            }
                            gameScreen.drawText(this.offsetX + (gameScreen.width / 2) + jitterX, this.offsetY + (60 * gameScreen.fontScale) + (index * 13 * gameScreen.fontScale) + (-5 * gameScreen.fontScale) + jitterY, label, fontStyle, Graphics.HCENTER);
                        }
                        return;
                    }
                    return;
            }
        }
    }

    /**
     * Advances the slide animation by one step. Assets are loaded first when missing because the
     * slide limits come from menuBackground's size.
     */
    public final void update(GameScreen2 gameScreen) {
        if (!this.active && this.transitionState == 0) {
            return;
        }
        if (!this.assetsLoaded) {
            loadImages(gameScreen);
        }
        switch (this.transitionState) {
            case 1:
                // Moves left by at least 3 px, and by a quarter of the distance already covered
                // once that is larger, clamped at twice the background width so the equality test
                // below can succeed. From 0 the steps are 3, 3, 3, 3, 3, 3, 4 and then keep
                // growing.
                this.offsetX = Math.max(-(this.menuBackground.getWidth() << 1), this.offsetX + Math.min(-3, this.offsetX / 4));
                // Fully off screen: screen 0 ends the menu, and any other screen is swapped in
                // while hidden and then slides back from the same side.
                if (this.offsetX == -(this.menuBackground.getWidth() << 1)) {
                    if (this.nextScreen == 0) {
                        this.transitionState = 0;
                        this.active = false;
                        releaseImages();
                    } else {
                        this.caption = "";
                        // The caption takes the label of the item chosen on the screen being left,
                        // but only when the list is longer than the selected index. Leaving screen
                        // 3 by Main Menu (item 4 of 4) therefore leaves the caption empty.
                        if (this.menuItems[this.currentScreen - 1].length > this.selectedItem) {
                            this.caption = this.menuItems[this.currentScreen - 1][this.selectedItem - 1];
                        }
                        // selectedItem resets to 1, while offsetX stays at its off-screen value
                        // for state 3 to ease back to 0.
                        this.currentScreen = this.nextScreen;
                        this.transitionState = 3;
                        this.selectedItem = 1;
                        this.active = true;
                    }
                }
                break;
            case 2:
                // Same easing as the sideways slide, on the y axis against twice the background
                // height.
                this.offsetY = Math.max(-(this.menuBackground.getHeight() << 1), this.offsetY + Math.min(-3, this.offsetY / 4));
                if (this.offsetY == -(this.menuBackground.getHeight() << 1)) {
                    if (this.nextScreen == 0) {
                        this.transitionState = 0;
                        this.active = false;
                        releaseImages();
                    } else {
                        this.caption = "";
                        // Here the caption is set whenever the selected index is within the list.
                        if (this.menuItems[this.currentScreen - 1].length >= this.selectedItem) {
                            this.caption = this.menuItems[this.currentScreen - 1][this.selectedItem - 1];
                        }
                        this.currentScreen = this.nextScreen;
                        this.transitionState = 4;
                        this.selectedItem = 1;
                        this.active = true;
                    }
                }
                break;
            case 3:
                // Eases back in by a quarter of the remaining distance, at least 3 px, clamped at
                // 0. With a 240 px background it starts at -480 and moves 120, 90, 67 and so on,
                // down to steps of 3.
                this.offsetX = Math.min(0, this.offsetX + Math.max(3, -this.offsetX / 4));
                if (this.offsetX == 0) {
                    this.transitionState = 0;
                    this.active = true;
                    break;
                }
                break;
            case 4:
                this.offsetY = Math.min(0, this.offsetY + Math.max(3, -this.offsetY / 4));
                if (this.offsetY == 0) {
                    this.transitionState = 0;
                    this.active = true;
                    break;
                }
                break;
        }
        // Reached on the call that ends a slide to screen 0; later calls return at the first check
        // because the menu is then inactive.
        if (this.transitionState == 0 && this.nextScreen == 0 && !gameScreen.gameStarted) {
            gameScreen.started = true;
        }
    }

    /**
     * Ignored while a slide is running, so only one screen change can be pending; transition 1
     * slides sideways and 2 slides vertically.
     */
    private void requestTransition(int screen, int transition) {
        if (this.transitionState == 0) {
            this.nextScreen = screen;
            this.transitionState = transition;
        }
    }

    /**
     * Up and down wrap around the current screen's list, and fire acts on the selected item. The
     * selection still moves during a slide, but screen changes requested then are dropped.
     */
    public final void handleInput(GameScreen2 gameScreen) {
        if (gameScreen.keys.down) {
            this.selectedItem++;
            if (this.selectedItem > this.menuItems[this.currentScreen - 1].length) {
                this.selectedItem = 1;
            }
        }
        if (gameScreen.keys.up) {
            this.selectedItem--;
            if (this.selectedItem < 1) {
                this.selectedItem = this.menuItems[this.currentScreen - 1].length;
            }
        }
        if (gameScreen.keys.fire) {
            switch (this.currentScreen) {
                case 1:
                    // The title card moves on to the main menu only once loadImages has run.
                    if (this.assetsLoaded) {
                        requestTransition(2, 1);
                        return;
                    }
                    return;
                case 2:
                    switch (this.selectedItem) {
                        case 1:
                            // Starting a game makes the game screen visible and slides the menu up
                            // and away for good (screen 0).
                            gameScreen.visible = true;
                            requestTransition(0, 2);
                            return;
                        case 2:
                            requestTransition(3, 1);
                            return;
                        case 3:
                            requestTransition(4, 1);
                            return;
                        // Items 4 and 5 both quit the application.
                        case 4:
                            gameScreen.midlet.quitApp();
                            return;
                        case 5:
                            gameScreen.midlet.quitApp();
                            return;
                        default:
                            return;
                    }
                case 3:
                    switch (this.selectedItem) {
                        case 1:
                            // Turning sound on plays the five effect sounds in their slots.
                            // Turning it off deallocates, closes and clears each player; an
                            // exception from any player ends the loop and leaves the later players
                            // as they were.
                            gameScreen.soundOn = !gameScreen.soundOn;
                            if (gameScreen.soundOn) {
                                gameScreen.playSound("underattack", GameScreen.SLOT_WAVE);
                                gameScreen.playSound("fire", GameScreen.SLOT_HIT);
                                gameScreen.playSound("mfire", GameScreen.SLOT_BLAST);
                                gameScreen.playSound("lazer", GameScreen.SLOT_LASER);
                                gameScreen.playSound("affirmative", GameScreen.SLOT_CREDIT);
                                return;
                            }
                            try {
                                for (int i = 1; i <= gameScreen.soundPlayers.length; i++) {
                                    if (gameScreen.soundPlayers[i - 1] != null) {
                                        gameScreen.soundPlayers[i - 1].deallocate();
                                        gameScreen.soundPlayers[i - 1].close();
                                        gameScreen.soundPlayers[i - 1] = null;
                                    }
                                }
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        case 2:
                            // Music works the same way, with a single track in the spawn slot.
                            gameScreen.musicOn = !gameScreen.musicOn;
                            if (gameScreen.musicOn) {
                                gameScreen.playMusic("attack", GameScreen.SLOT_SPAWN);
                                return;
                            }
                            try {
                                for (int i = 1; i <= gameScreen.musicPlayers.length; i++) {
                                    if (gameScreen.musicPlayers[i - 1] != null) {
                                        gameScreen.musicPlayers[i - 1].deallocate();
                                        gameScreen.musicPlayers[i - 1].close();
                                        gameScreen.musicPlayers[i - 1] = null;
                                    }
                                }
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        case 3:
                            gameScreen.vibrateOn = !gameScreen.vibrateOn;
                            if (gameScreen.vibrateOn) {
                                gameScreen.vibrate(400);
                                return;
                            }
                            return;
                        case 4:
                            // Main Menu goes back to the pause list once a game has started,
                            // otherwise to the start list.
                            if (gameScreen.gameStarted) {
                                requestTransition(5, 1);
                                return;
                            } else {
                                requestTransition(2, 1);
                                return;
                            }
                        default:
                            return;
                    }
                case 4:
                    // Any fire press leaves the help text for the main menu.
                    requestTransition(2, 1);
                    return;
                case 5:
                    switch (this.selectedItem) {
                        case 1:
                            // Continue slides the menu away vertically and resumes the game.
                            requestTransition(0, 2);
                            return;
                        case 2:
                            requestTransition(6, 1);
                            return;
                        case 3:
                            requestTransition(3, 1);
                            return;
                        case 4:
                            gameScreen.midlet.quitApp();
                            return;
                        case 5:
                            gameScreen.midlet.quitApp();
                            return;
                        default:
                            return;
                    }
                case 6:
                    requestTransition(5, 1);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Drops all three images and marks assets unloaded, so the next update rebuilds menuBackground
     * and logoImage and the next title-card draw rebuilds the grid.
     */
    private void releaseImages() {
        this.menuBackground = null;
        this.gridBackground = null;
        this.logoImage = null;
        this.assetsLoaded = false;
    }

    /**
     * Paints the background once: a flat fill, the helicopter centred horizontally and raised 10
     * px above the top edge, and the tank pushed 10 px past the bottom-right corner.
     */
    private void loadImages(GameScreen2 gameScreen) {
        this.menuBackground = Image.createImage(gameScreen.width, gameScreen.height);
        this.logoImage = GameScreen2.loadImage("menu/logo.png");
        Graphics graphics = this.menuBackground.getGraphics();
        graphics.setColor(142, 156, 144);
        graphics.fillRect(0, 0, gameScreen.width, gameScreen.height);
        Image helicopterImg = GameScreen2.loadImage("menu/helicopter.png");
        graphics.drawImage(helicopterImg, (this.menuBackground.getWidth() / 2) - (helicopterImg.getWidth() / 2), -10, 0);
        Image tankMenuImg = GameScreen2.loadImage("menu/tank_menu.png");
        graphics.drawImage(tankMenuImg, (this.menuBackground.getWidth() - tankMenuImg.getWidth()) + 10, (this.menuBackground.getHeight() - tankMenuImg.getHeight()) + 10, 0);
        this.assetsLoaded = true;
    }

    /**
     * Static route into loadImages for callers outside the instance.
     */
    static void preload(MainMenu menu, GameScreen2 gameScreen) {
        menu.loadImages(gameScreen);
    }
}

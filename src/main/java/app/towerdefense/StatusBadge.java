/*
 * Holds one unit's position, facing, health and path progress, and draws it: the body sprite while
 * moving or early in its explosion, an explosion animation while explosionTimer runs down, and a
 * health bar while moving.
 */
package app.towerdefense;

public final class StatusBadge {
    public int positionX = 0;
    public int positionY = 0;
    public int direction = 4;
    public int health = 1000;
    public int pathIndex = 0;
    public boolean moving = false;
    public boolean spawned = false;
    /**
     * Drops by one on every draw call; a negative value means no explosion is playing.
     */
    public int explosionTimer = -1;

    public final void draw(GameScreen2 gameScreen, Sprite tankSprite, Sprite explosionSprite) {
        if (!this.moving && this.explosionTimer < 0) {
            return;
        }
        if (this.moving || this.explosionTimer > 18) {
            tankSprite.setPosition(this.positionX, this.positionY);
            tankSprite.frame = this.direction;
            tankSprite.sequenceIndex = this.direction;
            tankSprite.draw(gameScreen);
        }
        if (this.explosionTimer >= 0) {
            if (this.explosionTimer == 25) {
                gameScreen.restartSound(GameScreen.SLOT_BLAST);
            }
            explosionSprite.setPosition(this.positionX, this.positionY - (16 * gameScreen.fontScale));
            // Frames advance as the timer falls: 25 gives frame 1 and 0 gives frame 13.
            explosionSprite.frame = 13 - (this.explosionTimer / 2);
            explosionSprite.sequenceIndex = 13 - (this.explosionTimer / 2);
            explosionSprite.draw(gameScreen);
        }
        this.explosionTimer--;
        if (this.moving) {
            // Health is out of 1000, so 500 draws a bar at 50 percent.
            gameScreen.drawHealthBar(this.positionX, this.positionY - (25 * gameScreen.fontScale), (100 * this.health) / 1000, 15);
        }
    }
}

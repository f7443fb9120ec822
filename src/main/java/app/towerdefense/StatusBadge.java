package app.towerdefense;

public final class StatusBadge {
    public int positionX = 0;
    public int positionY = 0;
    public int size = 4;
    public int maxHealth = 1000;
    public int score = 0;
    public boolean showHealthBar = false;
    public boolean visible = false;
    public int timer = -1;

    public final void draw(GameScreen2 gameScreen, Sprite iconSprite, Sprite digitSprite) {
        if (!this.showHealthBar && this.timer < 0) {
            return;
        }
        if (this.showHealthBar || this.timer > 18) {
            iconSprite.setPosition(this.positionX, this.positionY);
            iconSprite.frame = this.size;
            iconSprite.sequenceIndex = this.size;
            iconSprite.draw(gameScreen);
        }
        if (this.timer >= 0) {
            if (this.timer == 25) {
                gameScreen.restartSound(GameScreen.SLOT_WIN);
            }
            digitSprite.setPosition(this.positionX, this.positionY - (16 * gameScreen.fontScale));
            digitSprite.frame = 13 - (this.timer / 2);
            digitSprite.sequenceIndex = 13 - (this.timer / 2);
            digitSprite.draw(gameScreen);
        }
        this.timer--;
        if (this.showHealthBar) {
            gameScreen.drawHealthBar(this.positionX, this.positionY - (25 * gameScreen.fontScale), (100 * this.maxHealth) / 1000, 15);
        }
    }
}

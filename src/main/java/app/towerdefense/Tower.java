/*
 * Controls one placed tower. Each tick, attackEnemies picks the nearest live enemy in range and
 * turns the tower toward it or toward a rest tile. It then fires from a fixed pool of Projectile
 * objects and updates them all, summing their kill rewards, and render draws the body in its
 * facing plus every projectile. Type 3 fires a beam on every tick while it has a target; the other
 * types are rate-limited.
 */
package app.towerdefense;

public final class Tower {
    private int x;
    public int y;
    public int type;
    private int facing;
    private boolean attacking;
    private long lastShotTime;
    /**
     * Per-tower offset that staggers firing windows between towers; it also seeds lastShotTime.
     */
    private long phase;
    private Projectile[] projectiles;
    private Sprite bodySprite;
    private Sprite projectileSprite;
    private Sprite blastSprite;

    public Tower(int x, int y, int type, Sprite bodySprite, Sprite projectileSprite, Sprite blastSprite, long phase) {
        this.attacking = false;
        this.x = x;
        this.y = y;
        this.type = type;
        this.facing = 5;
        this.bodySprite = bodySprite;
        this.projectileSprite = projectileSprite;
        this.blastSprite = blastSprite;
        this.phase = phase;
        this.lastShotTime = phase;
        // The pool size caps how many shots are in the air at once. The type must be 1 to 4, since
        // no other value assigns the array.
        switch (type) {
            case 1: {
                this.projectiles = new Projectile[1];
                break;
            }
            case 2: {
                this.projectiles = new Projectile[4];
                break;
            }
            case 3: {
                this.projectiles = new Projectile[1];
                break;
            }
            case 4: {
                this.projectiles = new Projectile[2];
            }
        }
        int index = 0;
        while (index < this.projectiles.length) {
            this.projectiles[index] = new Projectile(this);
            ++index;
        }
    }

    /**
     * restCol and restRow give the tile to face when nothing is in range. When canTarget is false
     * the search is skipped, so the tower only idles and updates shots already fired.
     */
    public final int attackEnemies(GameScreen2 screen, boolean canTarget, StatusBadge[] enemies, int restCol, int restRow) {
        int nearest = -1;
        long nearestDistance = Long.MAX_VALUE;
        if (canTarget) {
            int index = 0;
            while (index < enemies.length) {
                int distance = (this.x - enemies[index].positionX) * (this.x - enemies[index].positionX) + (this.y - enemies[index].positionY) * (this.y - enemies[index].positionY);
                // Range is 100 pixels per scale unit, compared as squares. Only enemies still
                // moving with health left can be picked.
                if (distance <= 10000 * screen.fontScale * screen.fontScale && distance < nearestDistance && enemies[index].moving && enemies[index].health > 0) {
                    nearest = index;
                    nearestDistance = distance;
                }
                ++index;
            }
        }
        this.attacking = false;
        int aimX = 0;
        int aimY = 0;
        if (nearest >= 0) {
            aimX = enemies[nearest].positionX;
            aimY = enemies[nearest].positionY - 13 * screen.fontScale;
            this.attacking = true;
        } else {
            // no target: face the centre of the given tile
            aimX = restCol * 15 * screen.fontScale + 8 * screen.fontScale;
            aimY = restRow * 15 * screen.fontScale + 8 * screen.fontScale;
        }
        if (this.type != 3) {
            // slope is ten times rise over run, capped at 30. Above 25 the tower tilts two steps
            // toward vertical and above 3 one step, so aiming 10 right and 30 up gives slope 30,
            // tilt 2 and facing 0.
            int slope = Math.min(30, Math.abs(10 * (this.y - aimY)) / Math.max(1, Math.abs(this.x - aimX)));
            int tilt = 0;
            if (slope > 25) {
                tilt = 2;
            } else if (slope > 3) {
                tilt = 1;
            }
            // Each quadrant starts from the horizontal heading, 2 for right or 6 for left, and
            // tilts toward 0 (up) or 4 (down).
            if (aimX <= this.x && aimY <= this.y) {
                this.facing = (6 + tilt) % 8;
            } else if (aimX >= this.x && aimY <= this.y) {
                this.facing = 2 - tilt;
            } else if (aimX >= this.x && aimY >= this.y) {
                this.facing = 2 + tilt;
            } else if (aimX <= this.x && aimY >= this.y) {
                this.facing = 6 - tilt;
            }
        }
        if (this.type == 3 && !this.attacking) {
            this.facing = 5;
        }
        if (nearest > -1) {
            // The beam relaunches on every tick while it has a target, so its start and end follow
            // the enemy.
            if (this.type == 3) {
                this.facing = 6;
                this.projectiles[0].launch(screen, this.x, this.y, aimX, aimY, nearest, this.type, this.facing, enemies[nearest].direction);
            } else {
                int elapsed = (int)(screen.clock - this.lastShotTime);
                // A shot fires only while this clock-and-phase value, taken modulo 741, is under
                // 500, giving each tower a recurring pause offset by its phase. It also needs more
                // than 200 ms since the last shot and an inactive slot.
                if ((screen.clock % 7777L + this.phase % 9999L) % 741L < 500L) {
                    int freeSlot = -1;
                    if (elapsed > 200) {
                        int slot = 0;
                        while (slot < this.projectiles.length) {
                            if (!Projectile.isActive(this.projectiles[slot])) {
                                freeSlot = slot;
                                break;
                            }
                            ++slot;
                        }
                    }
                    if (freeSlot > -1) {
                        this.lastShotTime = screen.clock;
                        this.projectiles[freeSlot].launch(screen, this.x, this.y, aimX, aimY, nearest, this.type, this.facing, enemies[nearest].direction);
                    }
                }
            }
        } else if (this.type == 3) {
            Projectile.deactivate(this.projectiles[0], false);
        }
        int score = 0;
        int index = 0;
        // Every projectile is updated whether or not a shot fired this tick, so shots in flight
        // and blasts finish even after the target dies or leaves range.
        while (index < this.projectiles.length) {
            score += this.projectiles[index].update(enemies, this.type, screen.fontScale);
            ++index;
        }
        return score;
    }

    public final void render(GameScreen2 screen) {
        this.bodySprite.frame = this.facing;
        this.bodySprite.sequenceIndex = this.facing;
        this.bodySprite.setPosition(this.x, this.y);
        this.bodySprite.draw(screen);
        int index = 0;
        while (index < this.projectiles.length) {
            this.projectiles[index].draw(screen, this.projectileSprite);
            ++index;
        }
    }

    static Sprite getBlastSprite(Tower tower) {
        return tower.blastSprite;
    }
}

/*
 * Models one shot fired by a tower through three phases: flight toward a led aim point, a short
 * blast animation, and a hit test that applies damage. launch places the shot at the tower's
 * muzzle and sets the target point and the per-tick steps, all in hundredths of a pixel. update
 * advances the shot once per game tick and returns any kill reward, and draw renders the matching
 * phase. The counter remaining drives all three methods, and type 3 acts as a beam that never
 * moves.
 */
package app.towerdefense;

import javax.microedition.lcdui.Graphics;

final class Projectile {
    private int x;
    private int y;
    private int targetX;
    private int targetY;
    /**
     * Movement per tick, in hundredths of a pixel, found by dividing the distance to the target
     * point by the number of flight ticks.
     */
    private int stepX;
    private int stepY;
    private int enemyX;
    private int enemyY;
    private int targetIndex;
    /**
     * One of eight headings, from 0 for up clockwise to 7. It picks both the muzzle offset and the
     * sprite frame.
     */
    private int direction;
    private int spriteOffset;
    private int kind;
    private boolean active;
    /**
     * Ticks of flight left. After reaching zero it keeps counting down through the blast before
     * the hit is resolved.
     */
    private int remaining;
    private final Tower tower;

    private Projectile(Tower tower, byte unused) {
        this.tower = tower;
        this.active = false;
    }

    /**
     * Reuses this pooled projectile for a new shot from startX, startY toward aimX, aimY. It keeps
     * targetIndex into the enemy array that update reads later.
     */
    public final void launch(GameScreen2 screen, int startX, int startY, int aimX, int aimY, int targetIndex, int towerType, int facing, int targetDirection) {
        this.x = startX;
        this.y = startY;
        this.direction = facing;
        int scale = screen.fontScale;
        // Moves the start point from the tower's base to the muzzle drawn for each heading, scaled
        // by fontScale, and plays the firing sound for the tower type.
        switch (towerType) {
            case 1: {
                switch (this.direction) {
                    case 0: {
                        this.y-=16 * scale;
                        break;
                    }
                    case 1: {
                        this.x+=4 * scale;
                        this.y-=15 * scale;
                        break;
                    }
                    case 2: {
                        this.x+=8 * scale;
                        this.y-=12 * scale;
                        break;
                    }
                    case 3: {
                        this.x+=8 * scale;
                        this.y-=7 * scale;
                        break;
                    }
                    case 4: {
                        break;
                    }
                    case 5: {
                        this.x-=8 * scale;
                        this.y-=7 * scale;
                        break;
                    }
                    case 6: {
                        this.x-=8 * scale;
                        this.y-=12 * scale;
                        break;
                    }
                    case 7: {
                        this.x-=3 * scale;
                        this.y-=15 * scale;
                    }
                }
                screen.restartSound(GameScreen.SLOT_HIT);
                break;
            }
            case 2: {
                switch (this.direction) {
                    case 0: {
                        this.y-=16 * scale;
                        break;
                    }
                    case 1: {
                        this.x+=6 * scale;
                        this.y-=15 * scale;
                        break;
                    }
                    case 2: {
                        this.x+=8 * scale;
                        this.y-=8 * scale;
                        break;
                    }
                    case 3: {
                        this.x+=7 * scale;
                        this.y-=2 * scale;
                        break;
                    }
                    case 4: {
                        break;
                    }
                    case 5: {
                        this.x-=7 * scale;
                        this.y-=2 * scale;
                        break;
                    }
                    case 6: {
                        this.x-=8 * scale;
                        this.y-=8 * scale;
                        break;
                    }
                    case 7: {
                        this.x-=6 * scale;
                        this.y-=15 * scale;
                    }
                }
                screen.restartSound(GameScreen.SLOT_BLAST);
                break;
            }
            case 3: {
                this.y-=22 * scale;
                screen.restartSound(GameScreen.SLOT_LASER);
                break;
            }
            case 4: {
                switch (this.direction) {
                    case 0: {
                        this.y-=26 * scale;
                        break;
                    }
                    case 1: {
                        this.x+=10 * scale;
                        this.y-=24 * scale;
                        break;
                    }
                    case 2: {
                        this.x+=12 * scale;
                        this.y-=20 * scale;
                        break;
                    }
                    case 3: {
                        this.x+=11 * scale;
                        this.y-=7 * scale;
                        break;
                    }
                    case 4: {
                        this.y-=2 * scale;
                        break;
                    }
                    case 5: {
                        this.x-=10 * scale;
                        this.y-=7 * scale;
                        break;
                    }
                    case 6: {
                        this.x-=12 * scale;
                        this.y-=20 * scale;
                        break;
                    }
                    case 7: {
                        this.x-=10 * scale;
                        this.y-=24 * scale;
                    }
                }
                screen.restartSound(GameScreen.SLOT_HIT);
            }
        }
        // lead the shot in the direction the target is moving
        int leadX = 0;
        int leadY = 0;
        // Lead in pixels: the squared range times 20 is clamped to 1..40, so any squared range of
        // 2 or more gives 40, then divided by (3 - scale) squared; scale 1 gives 40 / 4 = 10 and
        // scale 2 gives 40.
        int lead = Math.max(1, Math.min(40, ((aimX - startX) * (aimX - startX) + (aimY - startY) * (aimY - startY)) * 20)) / ((3 - scale) * (3 - scale));
        // Beams are not led. For other towers the target's heading picks a unit step; for example,
        // heading 3 gives +1, +1, so the aim shifts lead pixels right and down.
        if (this.tower.type != 3) {
            switch (targetDirection) {
                case 0: {
                    leadX = 0;
                    leadY = -1;
                    break;
                }
                case 1: {
                    leadX = 1;
                    leadY = -1;
                    break;
                }
                case 2: {
                    leadX = 1;
                    leadY = 0;
                    break;
                }
                case 3: {
                    leadX = 1;
                    leadY = 1;
                    break;
                }
                case 4: {
                    leadX = 0;
                    leadY = 1;
                    break;
                }
                case 5: {
                    leadX = -1;
                    leadY = 1;
                    break;
                }
                case 6: {
                    leadX = -1;
                    leadY = 0;
                    break;
                }
                case 7: {
                    leadX = -1;
                    leadY = -1;
                }
            }
        }
        // positions are kept in hundredths of a pixel
        this.x*=100;
        this.y*=100;
        this.targetX = (aimX + lead * leadX) * 100;
        this.targetY = (aimY + lead * leadY) * 100;
        if (towerType == 3) {
            this.remaining = 1;
            this.stepX = 0;
            this.stepY = 0;
        } else {
            // Flight ticks grow with the squared range: a target 100 pixels away gives 10000 / 500
            // = 20 ticks, clamped to 1..40. The steps split the distance from the muzzle evenly,
            // so the shot lands on the target point, give or take integer rounding.
            this.remaining = Math.max(1, Math.min(40, ((aimX - startX) * (aimX - startX) + (aimY - startY) * (aimY - startY)) / 500));
            this.stepX = (this.targetX - this.x) / this.remaining;
            this.stepY = (this.targetY - this.y) / this.remaining;
        }
        this.targetIndex = targetIndex;
        this.active = true;
        this.kind = towerType;
        switch (this.tower.type) {
            case 1: {
                this.spriteOffset = 0;
                break;
            }
            case 2: {
                this.spriteOffset = 8;
                break;
            }
            case 4: {
                this.spriteOffset = 16;
            }
        }
    }

    /**
     * Advances the shot by one game tick. It returns 35 when this tick's hit stops a moving enemy,
     * otherwise 0.
     */
    public final int update(StatusBadge[] enemies, int towerType, int scale) {
        int reward = 0;
        // On the tick where flight ends, stores the target's current position, raised 13 pixels
        // per scale unit to its body, for the later hit test.
        if (this.active && this.remaining == 0) {
            this.enemyX = enemies[this.targetIndex].positionX;
            this.enemyY = enemies[this.targetIndex].positionY - 13 * scale;
        }
        // Non-beam shots first spend their remaining ticks moving. They then stand still for 17
        // more ticks, 0 down to -16, while the blast plays, and the else branch resolves the hit
        // only once the counter drops below -16.
        if (this.remaining > -17 && towerType != 3) {
            if (this.remaining > 0) {
                this.x+=this.stepX;
                this.y+=this.stepY;
            }
            --this.remaining;
        } else {
            int damage;
            if (this.active) {
                damage = 0;
                // Beams deal 3 damage on every tick; other types deal their damage once per shot.
                switch (towerType) {
                    case 3: {
                        damage = 3;
                        break;
                    }
                    case 1: {
                        damage = 120;
                        break;
                    }
                    case 2: {
                        damage = 60;
                        break;
                    }
                    case 4: {
                        damage = 180;
                    }
                }
                // A hit needs the target point to fall within a radius that grows with scale and
                // tower type. For example, scale 1 and type 1 allow a squared distance under 80 +
                // 50 = 130, about 11 pixels; beams always hit.
                if ((this.targetX / 100 - this.enemyX) * (this.targetX / 100 - this.enemyX) + (this.targetY / 100 - this.enemyY) * (this.targetY / 100 - this.enemyY) < scale * 80 * scale + towerType * 50 * scale || towerType == 3) {
                    enemies[this.targetIndex].health = Math.max(0, enemies[this.targetIndex].health - damage);
                    // The moving check grants the reward and starts the 25-tick explosion once, on
                    // the hit that first brings health to zero.
                    if (enemies[this.targetIndex].moving && enemies[this.targetIndex].health == 0) {
                        enemies[this.targetIndex].moving = false;
                        enemies[this.targetIndex].explosionTimer = 25;
                        reward = 35;
                    }
                }
            }
            // A beam stays active and resets its counter so it strikes again next tick; other
            // shots go back to the pool.
            if (towerType == 3) {
                this.remaining = 0;
            } else {
                this.active = false;
            }
        }
        return reward;
    }

    /**
     * Beams draw as a dotted white line from muzzle to target, shifted by the tile map scroll
     * offset. A landed shot draws the tower's blast sprite, and a shot in flight draws its heading
     * frame.
     */
    public final void draw(GameScreen2 screen, Sprite sprite) {
        if (this.active) {
            if (this.kind == 3) {
                screen.graphics.setColor(255, 255, 255);
                screen.graphics.setStrokeStyle(Graphics.DOTTED);
                screen.graphics.drawLine(this.x / 100 - screen.tileMap.offsetX, this.y / 100 - screen.tileMap.offsetY, this.targetX / 100 - screen.tileMap.offsetX, this.targetY / 100 - screen.tileMap.offsetY);
            } else if (this.remaining <= 0 && this.remaining >= -16) {
                Tower.getBlastSprite(this.tower).frame = -this.remaining / 2;
                Tower.getBlastSprite(this.tower).sequenceIndex = -this.remaining / 2;
                Tower.getBlastSprite(this.tower).setPosition(this.x / 100, this.y / 100);
                Tower.getBlastSprite(this.tower).draw(screen);
            } else {
                // Each tower type has a block of eight flying frames, one per heading, starting at
                // spriteOffset.
                sprite.frame = this.spriteOffset + this.direction;
                sprite.sequenceIndex = this.spriteOffset + this.direction;
                sprite.setPosition(this.x / 100, this.y / 100);
                sprite.draw(screen);
            }
        }
    }

    Projectile(Tower tower) {
        this(tower, (byte) 0);
    }

    static boolean isActive(Projectile projectile) {
        return projectile.active;
    }

    /**
     * Clears active whatever the argument; Tower calls it to stop a beam that has no target.
     */
    static boolean deactivate(Projectile projectile, boolean value) {
        projectile.active = false;
        return false;
    }
}

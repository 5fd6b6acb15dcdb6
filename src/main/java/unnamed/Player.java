/*
 * Drives a map actor that wanders, chases and strikes a Hero. Its state number packs action and
 * facing: 0 to 3 stand, 4 to 7 walk and 8 to 11 attack, each offset by the facing (0 north, 1
 * south, 2 west, 3 east), and 12 is death. update chooses the state from random input or from the
 * target point recorded by chaseHero. release moves 4 pixels for a walking state and pushes back
 * out of solid tiles, and attackEnemy deals damage on a ten-call cycle while a side band touches
 * the target. Tile values above 49 count as solid.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import com.liu.game.GameCanvas;
import com.liu.game.ImageCache;

public final class Player implements Actor {
    private Renderer animator;
    private Player2 effectFront;
    private Player2 effectBack;
    private SpriteData spriteData;
    public Inventory inventory;
    public int playerX;
    public int playerY;
    private int spawnX;
    private int spawnY;
    private byte direction;
    private int tileSize;
    private int mapWidth;
    private int mapHeight;
    private int screenWidth;
    private int screenHeight;
    private byte prevState;
    /**
     * Counts down by one on each update once hp is below zero, starting from 3.
     */
    public int dyingTicks;
    public boolean attacking;
    private boolean inCombat;
    /**
     * Body square whose top-left corner is (playerX-8, playerY-16), so playerX is the horizontal
     * centre and playerY the bottom edge.
     */
    public Rect attackBox;
    /**
     * A 111-pixel square reaching 48 pixels beyond each side of the 15-pixel body; chaseHero tests
     * it against the target.
     */
    private Rect detectBox;
    /**
     * World point of the target saved by chaseHero; update walks toward it while attacking.
     */
    private int aggroX;
    private int aggroY;
    /**
     * Four 7-pixel bands, one just outside each side of the body, used to find which side touches
     * the target.
     */
    private Rect northBox;
    private Rect southBox;
    private Rect westBox;
    private Rect eastBox;
    public byte mode;
    private int state;
    /**
     * One idle entry plus one value per direction; traced through applyInput, 1024, 2048, 4096 and
     * 8192 select the north, south, west and east branches.
     */
    private int[] randomInputs;
    private Random random;
    /**
     * Calls left in the current strike cycle; a blow lands on the call that finds it at 1.
     */
    public int hitCount;
    /**
     * Set by checkCollisions when the tile beyond that side is solid or outside the map.
     */
    public boolean blockedNorth;
    public boolean blockedSouth;
    public boolean blockedWest;
    public boolean blockedEast;

    /**
     * Needs GameScreen.mapView and the screen size set first, because the map size in pixels and
     * the culling area are copied from them here.
     */
    public Player(SpriteData data) {
        playerX = 104;
        playerY = 112;
        spawnX = playerX;
        spawnY = playerY;
        direction = 0;
        prevState = 0;
        dyingTicks = 3;
        attacking = false;
        inCombat = false;
        mode = 0;
        state = 0;
        randomInputs = new int[]{0, 1024, 2048, 4096, 8192};
        random = new Random();

        // The animator must exist before setState, which calls it.
        animator = new HeroAnimator(data, this);
        setState(0);
        direction = 0;
        tileSize = GameScreen.mapView.tileSize;

        // Width comes from the row length and height from the row count, so the map is indexed
        // [row][column].
        mapWidth = GameScreen.mapView.map[0].length * tileSize;
        mapHeight = GameScreen.mapView.map.length * tileSize;
        screenWidth = GameScreen.screenWidth;
        screenHeight = GameScreen.screenHeight;

        attackBox = new Rect(playerX - 8, playerY - 16, 15, 15);
        detectBox = new Rect(playerX - 8 - 16 - 16 - 16, playerY - 16 - 16 - 16 - 16, 111, 111);
        northBox = new Rect(playerX - 8, playerY - 16 - 8, 15, 7);
        southBox = new Rect(playerX - 8, playerY - 16 + 16, 15, 7);
        westBox = new Rect(playerX - 8 - 8, playerY - 16, 7, 15);
        eastBox = new Rect(playerX - 8 + 16, playerY - 16, 7, 15);
        inventory = new Inventory();
    }

    /**
     * Every value from 0 to 12 restarts the animator on that animation at frame 0; other values
     * only change state and direction. Facing is the value modulo 4, so death gives facing 0.
     */
    private void setState(int i) {
        if (i < 4) {
            animator.setAnim(i);
            animator.setFrame(0);
        }

        if (i > 3 && i < 8) {
            animator.setAnim(i);
            animator.setFrame(0);
        }

        if (i > 7 && i < 12) {
            animator.setAnim(i);
            animator.setFrame(0);
        }

        if (i == 12) {
            animator.setAnim(i);
            animator.setFrame(0);
        }

        state = i;
        direction = (byte) (i % 4);
    }

    public final void render(Graphics graphics) {
        if (effectBack != null) {
            effectBack.render(graphics);
        }

        // The body is drawn only within 32 pixels of the visible area, while the effects are drawn
        // regardless, back before and front after.
        if (playerX > GameScreen.cameraX - 32 &&
                playerX < GameScreen.cameraX + screenWidth + 32 &&
                playerY > GameScreen.cameraY - 32 &&
                playerY < GameScreen.cameraY + screenHeight + 32) {
            animator.render(graphics);
        }

        if (effectFront != null) {
            effectFront.render(graphics);
        }
    }

    /**
     * Beyond the 32-pixel margin around the view, only the effects follow the actor; state choice
     * and animation freeze until the camera comes near.
     */
    public final void update() {
        // While dying, the death animation plays and all movement logic is skipped.
        if (inventory.getHp() < 0) {
            if (state != 12) {
                setState(12);
            }
            animator.update();
            dyingTicks--;
            return;
        }

        if (effectBack != null) {
            effectBack.setPosition(playerX, playerY);
            effectBack.view.update();
        }

        if (effectFront != null) {
            effectFront.setPosition(playerX, playerY);
            effectFront.view.update();
        }

        if (playerX > GameScreen.cameraX - 32 &&
                playerX < GameScreen.cameraX + screenWidth + 32 &&
                playerY > GameScreen.cameraY - 32 &&
                playerY < GameScreen.cameraY + screenHeight + 32) {
            if (!attacking) {
                if (!inCombat) {
                    // Shifting right by one clears the sign bit, so the index is 0 to 4 with
                    // roughly equal chance.
                    int index = (random.nextInt() >>> 1) % 5;
                    applyInput(randomInputs[index]);
                    animator.update();
                    return;
                }

                // In combat, a walking state becomes the matching attack state by direct
                // assignment, so the animation is not restarted.
                if (state > 3 && state < 8) state += 4;
                animator.update();
                return;
            }

            // Each frame picks one axis at random and, on that axis, walks toward the saved point
            // unless already within 16 pixels. Example: playerX 100 and aggroX 60 differ by 40,
            // which is more than 16, so state 6 walks west.
            int dodge = (random.nextInt() >>> 1) % 2;
            if (dodge == 0) {
                if (playerX - aggroX > 16) {
                    if (state != 6) setState(6);
                } else if (playerX - aggroX < -16 && state != 7) {
                    setState(7);
                }
            } else {
                if (playerY - aggroY > 16) {
                    if (state != 4) setState(4);
                } else if (playerY - aggroY < -16 && state != 5) {
                    setState(5);
                }
            }

            // The other update paths return without refreshing the boxes; release refreshes them
            // after moving.
            updateBoxes();
            animator.update();
        }
    }

    /**
     * Uses the global held-key mask to leave a walking state: any held bit of 15700 turns the walk
     * into the matching attack, and otherwise into standing. Hp below zero overrides both with
     * death. States 8 to 12 are left unchanged.
     */
    public final void refreshAnimation() {
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (inventory.getHp() < 0) {
                    setState(12);
                    animator.update();
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                if ((GameCanvas.keysHeld & 15700) != 0) {
                    setState(state % 4 + 8);
                } else {
                    setState(state % 4);
                }
                if (inventory.getHp() < 0) {
                    setState(12);
                }
                animator.update();
                return;
        }
    }

    /**
     * Screen position, found by subtracting the camera from the world position.
     */
    public final int getX() {
        return playerX - GameScreen.cameraX;
    }

    public final int getY() {
        return playerY - GameScreen.cameraY;
    }

    /**
     * Moves 4 pixels per call in the walking direction, clamps to the map edges, then pushes back
     * out of solid tiles and refreshes the boxes.
     */
    public final void release() {
        switch (state) {
            case 4:
                playerY -= 4;
                if (playerY - 16 < 0) playerY = 16;
                break;
            case 5:
                playerY += 4;
                if (playerY > mapHeight) playerY = mapHeight;
                break;
            case 6:
                playerX -= 4;
                if (playerX - 8 < 0) playerX = 8;
                break;
            case 7:
                playerX += 4;
                if (playerX - 8 + 16 > mapWidth) playerX = mapWidth - 8;
                break;
        }

        // Push back out of solid tiles (values above 49) at each corner
        byte val = GameScreen.mapView.map[(playerY - 16) / 16][(playerX - 8) / 16];
        // Corners are checked top-left, top-right, bottom-right, then bottom-left, and each pushes
        // back only for the two facings that lead into it. Example: facing north at (24, 36), the
        // top-left corner is pixel (16, 20), which is tile [1][1]; if that tile is solid, playerY
        // becomes 40.
        if (val > 49) {
            if (direction == 0) playerY += 4;
            if (direction == 2) playerX += 4;
        }

        val = GameScreen.mapView.map[(playerY - 16) / 16][(playerX - 8 + 15) / 16];
        if (val > 49) {
            if (direction == 0) playerY += 4;
            if (direction == 3) playerX -= 4;
        }

        val = GameScreen.mapView.map[(playerY - 16 + 15) / 16][(playerX - 8 + 15) / 16];
        if (val > 49) {
            if (direction == 1) playerY -= 4;
            if (direction == 3) playerX -= 4;
        }

        val = GameScreen.mapView.map[(playerY - 16 + 15) / 16][(playerX - 8) / 16];
        if (val > 49) {
            if (direction == 1) playerY -= 4;
            if (direction == 2) playerX += 4;
        }

        updateBoxes();
    }

    private void updateBoxes() {
        attackBox.setBounds(playerX - 8, playerY - 16, 15, 15);
        detectBox.setBounds(playerX - 8 - 16 - 16 - 16, playerY - 16 - 16 - 16 - 16, 111, 111);
        northBox.setBounds(playerX - 8, playerY - 16 - 8, 15, 7);
        southBox.setBounds(playerX - 8, playerY - 16 + 16, 15, 7);
        westBox.setBounds(playerX - 8 - 8, playerY - 16, 7, 15);
        eastBox.setBounds(playerX - 8 + 16, playerY - 16, 7, 15);
    }

    /**
     * Standing: a direction bit turns the actor to face that way and walks only if it already
     * faces it; fire bits start the attack for the facing. Walking or attacking: direction bits
     * alone keep the current state, and fire switches to the attack.
     */
    private void applyInput(int input) {
        // Input bit groups: up, down, left, right, fire
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
                if ((input & 1028) != 0) {
                    if (direction == 0) setState(4);
                    else direction = 0;
                } else if ((input & 2304) != 0) {
                    if (direction == 1) setState(5);
                    else direction = 1;
                } else if ((input & 4112) != 0) {
                    if (direction == 2) setState(6);
                    else direction = 2;
                } else if ((input & 8256) != 0) {
                    if (direction == 3) setState(7);
                    else direction = 3;
                }

                if ((input & 16416) != 0) {
                    if (direction == 0) setState(8);
                    if (direction == 1) setState(9);
                    if (direction == 2) setState(10);
                    if (direction == 3) setState(11);
                }

                if ((input & 16416) != 0) {
                    if (direction == 0) setState(8);
                    if (direction == 1) setState(9);
                    if (direction == 2) setState(10);
                    if (direction == 3) setState(11);
                }

                // 32116 is the union of all five bit groups, so this holds only when no recognised
                // key is set, and the actor returns to standing.
                if ((input & 32116) == 0) {
                    if (direction == 0) setState(0);
                    if (direction == 1) setState(1);
                    if (direction == 2) setState(2);
                    if (direction == 3) setState(3);
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                if ((input & 32116) == 0) {
                    if (direction == 0) setState(0);
                    if (direction == 1) setState(1);
                    if (direction == 2) setState(2);
                    if (direction == 3) setState(3);
                }

                if ((input & 16416) != 0) {
                    if (direction == 0) setState(8);
                    if (direction == 1) setState(9);
                    if (direction == 2) setState(10);
                    if (direction == 3) setState(11);
                }
                break;
        }
    }

    /**
     * Returns true while a side band touches the target's centre box, checking north, south, west,
     * then east, with the first match winning. Damage is attack minus a fifth of the target's
     * defence, never below zero; attack 12 and defence 23 give 12 - 4 = 8.
     */
    public final boolean attackEnemy(Hero target) {
        int damage = inventory.getAttack() - target.stats.getDefense() / 5;
        if (damage < 0) damage = 0;

        // A dying actor returns false at once and leaves the counter untouched.
        if (inventory.getHp() < 0) {
            return false;
        }

        if (northBox.intersects(target.centerBox)) {
            direction = 0;
            if (state > 3 && state < 8) state += 4;

            // At 0, contact reloads 10, enters combat mode and clears attacking, and the decrement
            // leaves 9. Later calls count down until one finds 1, which lands the blow and leaves
            // 0, so a blow lands on every tenth call in contact.
            if (hitCount == 0) {
                hitCount = 10;
                inCombat = true;
                attacking = false;
            }

            if (hitCount == 1) {
                applyInput(16416);
                if (state > 3 && state < 8) state += 4;
                // The target is turned to face this actor, which is the side opposite the band.
                target.facing = 1;
                target.stats.addHp(-damage);
                target.onHit();
            }

            hitCount--;
            if (hitCount < 0) hitCount = 0;
            return true;
        } else if (southBox.intersects(target.centerBox)) {
            direction = 1;
            if (state > 3 && state < 8) state += 4;

            if (hitCount == 0) {
                hitCount = 10;
                inCombat = true;
                attacking = false;
            }

            if (hitCount == 1) {
                applyInput(16416);
                if (state > 3 && state < 8) state += 4;
                target.facing = 0;
                target.stats.addHp(-damage);
                target.onHit();
            }

            hitCount--;
            if (hitCount < 0) hitCount = 0;
            return true;
        } else if (westBox.intersects(target.centerBox)) {
            direction = 2;
            if (state > 3 && state < 8) state += 4;

            if (hitCount == 0) {
                hitCount = 10;
                inCombat = true;
                attacking = false;
            }

            if (hitCount == 1) {
                applyInput(16416);
                if (state > 3 && state < 8) state += 4;
                target.facing = 3;
                target.stats.addHp(-damage);
                target.onHit();
            }

            hitCount--;
            if (hitCount < 0) hitCount = 0;
            return true;
        } else if (eastBox.intersects(target.centerBox)) {
            direction = 3;
            if (state > 3 && state < 8) state += 4;

            if (hitCount == 0) {
                hitCount = 10;
                inCombat = true;
                attacking = false;
            }

            if (hitCount == 1) {
                applyInput(16416);
                if (state > 3 && state < 8) state += 4;
                target.facing = 2;
                target.stats.addHp(-damage);
                target.onHit();
            }

            hitCount--;
            if (hitCount < 0) hitCount = 0;
            return true;
        }

        // Without contact, combat mode ends and the counter keeps running down toward 0.
        hitCount--;
        if (hitCount < 0) hitCount = 0;
        inCombat = false;
        return false;
    }

    /**
     * Converts tile coordinates to world pixels with the body centred on the column; tile (2, 3)
     * gives (40, 48), which puts the body's top at pixel 32.
     */
    public final void setPosition(int tileX, int tileY) {
        playerX = (tileX << 4) + 8;
        playerY = tileY << 4;
    }

    /**
     * While the detection square touches the target's centre box, records the target's world
     * position and sets attacking; otherwise clears attacking.
     */
    public final void chaseHero(Hero target) {
        if (detectBox.intersects(target.centerBox)) {
            aggroX = target.getWorldX();
            aggroY = target.getWorldY();
            attacking = true;
        } else {
            attacking = false;
        }
    }

    /**
     * Moves 4 pixels against the facing without clamping or refreshing the boxes.
     */
    public final void stepBack() {
        switch (direction) {
            case 0:
                playerY += 4;
                break;
            case 1:
                playerY -= 4;
                break;
            case 2:
                playerX += 4;
                break;
            case 3:
                playerX -= 4;
                break;
        }
    }

    /**
     * Probes the pixel just beyond each side at both ends of that side, eight lookups in all, and
     * rebuilds all four flags from false on every call.
     */
    public final void checkCollisions() {
        blockedNorth = false;
        blockedSouth = false;
        blockedWest = false;
        blockedEast = false;

        // Out-of-map lookups count as a collision
        try {
            // Java integer division truncates toward zero, so a probe at pixel -1 gives index 0
            // and reads the edge tile instead of throwing.
            if (GameScreen.mapView.map[(playerY - 16 - 1) / 16][(playerX - 8) / 16] > 49) {
                blockedNorth = true;
            }
        } catch (Exception e) {
            blockedNorth = true;
        }

        try {
            if (GameScreen.mapView.map[(playerY - 16) / 16][(playerX - 8 - 1) / 16] > 49) {
                blockedWest = true;
            }
        } catch (Exception e) {
            blockedWest = true;
        }

        try {
            if (GameScreen.mapView.map[(playerY - 16 - 1) / 16][(playerX - 8 + 15) / 16] > 49) {
                blockedNorth = true;
            }
        } catch (Exception e) {
            blockedNorth = true;
        }

        try {
            if (GameScreen.mapView.map[(playerY - 16) / 16][(playerX - 8 + 15 + 1) / 16] > 49) {
                blockedEast = true;
            }
        } catch (Exception e) {
            blockedEast = true;
        }

        try {
            if (GameScreen.mapView.map[(playerY - 16 + 15 + 1) / 16][(playerX - 8 + 15) / 16] > 49) {
                blockedSouth = true;
            }
        } catch (Exception e) {
            blockedSouth = true;
        }

        try {
            if (GameScreen.mapView.map[(playerY - 16 + 15) / 16][(playerX - 8 + 15 + 1) / 16] > 49) {
                blockedEast = true;
            }
        } catch (Exception e) {
            blockedEast = true;
        }

        try {
            if (GameScreen.mapView.map[(playerY - 16 + 15 + 1) / 16][(playerX - 8) / 16] > 49) {
                blockedSouth = true;
            }
        } catch (Exception e) {
            blockedSouth = true;
        }

        try {
            if (GameScreen.mapView.map[(playerY - 16 + 15) / 16][(playerX - 8 - 1) / 16] > 49) {
                blockedWest = true;
            }
        } catch (Exception e) {
            blockedWest = true;
        }
    }

    /**
     * Loads the effect sprite once and keeps it, empties the shared image cache, then attaches two
     * effect objects: animation 1 is drawn behind the body and animation 2 in front, and update
     * keeps both at the actor's position.
     */
    public final void makeBoss() {
        try {
            if (spriteData == null) {
                spriteData = SpriteLoader.loadSprite("/ef/ef0.anu", true, ImageCache.getInstance());
            }
            ImageCache.clearAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        effectBack = new Player2(spriteData);
        effectFront = new Player2(spriteData);
        effectBack.view.setAnim(1);
        effectFront.view.setAnim(2);
    }
}

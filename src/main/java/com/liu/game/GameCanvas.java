/*
 * Runs the game loop on a canvas: a background thread latches key events into bit masks, then
 * repaints and waits, and paint both advances and draws the current scene, so game logic runs once
 * per painted frame. Scene code reads input through the static keysPressed and keysHeld masks.
 * While paused, paint shows a pause screen instead and resumes when one key bit is pressed.
 */
package com.liu.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Drawable;
import unnamed.KeyMapper;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Keys newly pressed since the previous frame; each value lasts one frame.
     */
    public static int keysPressed = 0;
    /**
     * Keys currently down: each frame adds the pressed bits and then removes the released bits.
     */
    public static int keysHeld = 0;
    private int pressedBits = 0;
    private int releasedBits = 0;

    private static Drawable scene;
    public static int frameDelay = 100;
    private int gcCounter;
    public boolean paused = false;
    private KeyMapper keyMapper;
    private static boolean updatedFlag;
    private static boolean renderedFlag;
    public static Font font;
    public static int lineHeight;

    static {
        font = Font.getFont(0, 0, 8);
        lineHeight = font.charWidth('中');
    }

    public GameCanvas() {
        setFullScreenMode(true);
        scene = MainMidlet.menu;
        new Thread(this).start();
        keyMapper = new KeyMapper(MainMidlet.pauseMode);
    }

    public final void run() {
        try {
            while (true) {
                if (!paused) {
                    long startTime = System.currentTimeMillis();
                    int counter = 0;

                    updatedFlag = false;
                    renderedFlag = false;
                    updateKeys();
                    repaint();
                    // serviceRepaints blocks until paint returns, so update and render finish
                    // before the frame timing below.
                    serviceRepaints();

                    // Skip the frame delay while key events are pending
                    boolean busy = pressedBits != 0 || releasedBits != 0;
                    if (busy) {
                        // The continue also bypasses the collection counter below, so that counter
                        // advances only on frames that reach the sleep check or are paused.
                        continue;
                    }

                    long elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed < frameDelay) {
                        Thread.sleep(frameDelay - elapsed);
                    }
                } else {
                    updateKeys();
                    repaint();
                    serviceRepaints();
                }

                // Counts up to ten and then collects, so System.gc runs once every eleven passes
                // that get here.
                if (gcCounter < 10) {
                    gcCounter++;
                } else {
                    gcCounter = 0;
                    System.gc();
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("Error ").append(ex).toString());
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        int mask = keyMapper.keyToMask(keyCode);
        pressedBits |= mask;
    }

    protected final synchronized void keyReleased(int keyCode) {
        int mask = keyMapper.keyToMask(keyCode);
        releasedBits |= mask;
    }

    /**
     * A key pressed and released within one frame shows in keysPressed but not in keysHeld,
     * because releases are cleared after presses are added.
     */
    private synchronized void updateKeys() {
        keysPressed = pressedBits;
        keysHeld |= pressedBits;
        keysHeld &= ~releasedBits;
        pressedBits = 0;
        releasedBits = 0;
    }

    public final void paint(Graphics graphics) {
        if (!paused) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, MainMidlet.getGameCanvas().getWidth(), MainMidlet.getGameCanvas().getHeight());
            graphics.setFont(font);
            scene.update();
            scene.render(graphics);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(0xFFFFFF);
            // Anchor 33 is BOTTOM|HCENTER and 40 is BOTTOM|RIGHT, placing the text at the centre
            // and the lower-right corner.
            graphics.drawString("游戏已暂停", getWidth() >> 1, getHeight() >> 1, 33);
            graphics.drawString("返回游戏", getWidth() - 2, getHeight() - 2, 40);

            if ((keysPressed & 0x10000) != 0) {
                paused = false;
            }

            // Both masks are cleared so keys used on the pause screen do not carry into the game
            // after resuming.
            keysPressed = 0;
            keysHeld = 0;
        }
    }

    public static void setScene(Drawable newScene) {
        scene = newScene;
    }

    public final void showNotify() {
        if (MainMidlet.pauseMode != 1) {
            MainMidlet.instance.startApp();
        }
    }

    public final void hideNotify() {
        if (MainMidlet.pauseMode != 1) {
            paused = true;
        }
    }
}

/*
 * Entry MIDlet: the constructor reads pipe-separated settings from a text resource and picks a
 * splash screen by screen type, and startApp plays the splash once, builds the menu and game
 * screens, and shows the game canvas. Static fields expose the running instance and the shared
 * screens to the rest of the game.
 */
package com.liu.game;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.Level;
import unnamed.MainMenuScreen;
import unnamed.SplashCanvas;
import unnamed.TextUtil;

public class MainMidlet extends MIDlet {
    private static GameCanvas gameCanvas;
    public static MainMidlet instance;

    public static GameScreen stage;
    public static MainMenuScreen menu;

    public static String[] levelNames = {"diyu_0", "diyu_1", "diyu_2"};

    private TextUtil resourceReader;
    private String[] configValues;
    public static int pauseMode = 0;
    private static int platformFlag = 0;
    public static int speed = 0;
    public static int screenType = 128;
    public static int screenHeight = 128;
    private SplashCanvas introScreen;
    private SplashCanvas loadScreen;
    private Display display;
    public static Level records;

    public MainMidlet() {
        instance = this;
        resourceReader = new TextUtil();
        // Field 0 is not read; fields 1 to 5 must be integers, or Integer.parseInt throws and the
        // MIDlet fails to construct.
        configValues = TextUtil.split(resourceReader.readText("/txt/config.txt"), '|');

        screenType = Integer.parseInt(configValues[1]);
        screenHeight = Integer.parseInt(configValues[2]);
        pauseMode = Integer.parseInt(configValues[3]);
        platformFlag = Integer.parseInt(configValues[4]);
        speed = Integer.parseInt(configValues[5]);

        // A screen type of 128 uses the intro splash, a larger one uses the load splash, and a
        // smaller one uses neither.
        if (screenType == 128) introScreen = new SplashCanvas(this);
        if (screenType > 128) loadScreen = new SplashCanvas(this);

        display = Display.getDisplay(this);
        records = new Level();

        // A flag of 1 builds both screens here; a flag of 0 defers them to startApp, after the
        // splash memory is freed.
        if (platformFlag == 1) {
            menu = new MainMenuScreen();
            stage = new GameScreen();
        }
    }

    public static GameCanvas getGameCanvas() {
        return gameCanvas;
    }

    public void startApp() {
        // The null check makes this setup run only on the first call, because gameCanvas is set at
        // the end.
        if (gameCanvas == null) {
            if (screenType == 128) {
                display.setCurrent(introScreen);
                while (SplashCanvas.running) introScreen.advanceSplash();
            }

            if (screenType > 128) {
                display.setCurrent(loadScreen);
                while (SplashCanvas.running) loadScreen.advanceSplash();
            }

            // Dropping the splash canvases before System.gc lets their memory be reclaimed before
            // the screens are built.
            loadScreen = null;
            introScreen = null;
            System.gc();

            if (platformFlag == 0) {
                menu = new MainMenuScreen();
                stage = new GameScreen();
            }

            // The canvas constructor takes menu as its first scene, so the screens must exist
            // before this line.
            gameCanvas = new GameCanvas();
            display.setCurrent(gameCanvas);
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        if (pauseMode == 1) {
            gameCanvas.hideNotify();
        } else {
            gameCanvas.paused = true;
        }
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static void openWebsite() {
        try {
            instance.platformRequest("http://portal.example/gamecms/go/jpgd");
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}

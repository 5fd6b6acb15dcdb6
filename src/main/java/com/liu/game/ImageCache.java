/*
 * Holds shared image slots in a lazily created single instance, loads images from resource paths
 * with failure turned into a null result, and can empty every slot at once so the images can be
 * reclaimed.
 */
package com.liu.game;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    private static ImageCache instance;

    public Image heroEffect0;
    public Image heroEffect1;
    public Image npcImage0;
    public Image npcImage1;
    public Image heroImage;
    public Image effectImage0;
    public Image effectImage1;
    public Image effectImage2;
    public Image effectImage3;

    private ImageCache() {
    }

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * On any exception it prints the path and returns null, so a missing resource gives null
     * rather than an error.
     */
    public static Image loadImage(String path) {
        Image img = null;

        try {
            img = Image.createImage(path);
        } catch (Exception e) {
            System.out.println(new StringBuffer("Error loading Image ").append(path).toString());
            return null;
        }

        return img;
    }

    /**
     * Each call goes through getInstance, so this creates the instance if none exists yet.
     */
    public static void clearAll() {
        getInstance().heroEffect0 = null;
        getInstance().heroEffect1 = null;
        getInstance().npcImage0 = null;
        getInstance().npcImage1 = null;
        getInstance().heroImage = null;
        getInstance().effectImage0 = null;
        getInstance().effectImage1 = null;
        getInstance().effectImage2 = null;
        getInstance().effectImage3 = null;
    }
}

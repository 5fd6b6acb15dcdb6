package com.liu.game;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    private static ImageCache instance;

    public Image titleImage;
    public Image bgImage;
    public Image fontImage;
    public Image buttonImage;
    public Image heroImage;
    public Image enemyImage;
    public Image itemImage;
    public Image effectImage;
    public Image uiImage;

    private ImageCache() {
    }

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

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

    public static void clearAll() {
        getInstance().titleImage = null;
        getInstance().bgImage = null;
        getInstance().fontImage = null;
        getInstance().buttonImage = null;
        getInstance().heroImage = null;
        getInstance().enemyImage = null;
        getInstance().itemImage = null;
        getInstance().effectImage = null;
        getInstance().uiImage = null;
    }
}

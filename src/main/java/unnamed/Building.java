/*
 * Draws a static map building placed on a 16-pixel tile grid. The position is kept in world pixels
 * and turned into screen pixels by subtracting the GameScreen camera, and the building is drawn
 * from a per-type image loaded on first use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.liu.game.ImageCache;

public final class Building {
    private int worldX;
    private int worldY;
    private int drawX;
    private int drawY;
    public static Image[] images;
    private Rect bounds;
    private int type;

    public Building(int tileX, int tileY, int type) {
        if (images == null) {
            // The image table is shared by all buildings and has five slots, so type must be 0 to
            // 4.
            images = new Image[5];
        }

        this.type = type;
        worldX = tileX << 4;
        worldY = tileY << 4;
        drawX = screenX();
        drawY = screenY();
        bounds = new Rect(worldX, worldY, 15, 15);
    }

    public final void render(Graphics graphics) {
        if (images[type] == null)
            images[type] = ImageCache.loadImage(new StringBuffer("/build/").append(String.valueOf(type)).append(".png").toString());
        // Anchor 36 is BOTTOM|LEFT, so the image's bottom-left corner sits at the cached screen
        // point.
        graphics.drawImage(images[type], drawX, drawY, 36);
    }

    /**
     * The screen position is cached, so it lags behind the camera until this runs.
     */
    public final void update() {
        drawX = screenX();
        drawY = screenY();
        bounds.setBounds(worldX, worldY, 15, 15);
    }

    public final int getY() {
        return worldY;
    }

    private int screenX() {
        return worldX - GameScreen.cameraX;
    }

    private int screenY() {
        return worldY - GameScreen.cameraY;
    }
}

/*
 * Places an NPC sprite on the map by tile coordinates, which are stored as pixels (tile times 16).
 * It draws the sprite relative to the camera. A task icon bobs above the sprite while the task
 * state is 0, 1 or 2.
 */
package unnamed;

import com.liu.game.ImageCache;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemDrop {
	/** 像素坐标 */
	private int pixelX;
	/** 像素坐标 */
	private int pixelY;
	
	/** 当前的NPC数据编号 */
	public int npcId=0;
	
	private Image sprite;
	private int frameCounter=0;
	private int taskState = 4;
	private Image taskIcon;
	
	public Rect collider;
	
	public ItemDrop(int x, int y, int npcId) {
		this.npcId = npcId;
        // Shifting by 4 multiplies by 16; tile (3, 2) becomes pixel (48, 48), since y gets an
        // extra 16.
        this.pixelX = x << 4;
        this.pixelY = (y << 4) + 16;		
		this.sprite = ImageCache.loadImage("/townnpc/" + npcId + ".png");
		// 碰撞区域
		this.collider = new Rect(this.pixelX, this.pixelY, 15, 15);
	}
	
    public final void draw(Graphics pen) {
		// 任务图标上下跳动
		if (this.taskState < 3 && this.taskIcon != null) {
			// The counter wraps past 100, and its parity alternates the icon between 36 and 34
			// pixels up, a 2-pixel bob.
			if (frameCounter > 100) {
				frameCounter = 0;
			}

			frameCounter += 1;
			if (frameCounter % 2 == 0) {
				pen.drawImage(taskIcon, screenX(), screenY() - 36, 36);
			}
			if (frameCounter % 2 == 1) {
				pen.drawImage(taskIcon, screenX(), screenY() - 34, 36);
			}
		}
		// Anchor 36 is Graphics.LEFT | Graphics.BOTTOM, so the sprite's bottom-left corner sits at
		// the point.
		pen.drawImage(this.sprite, screenX(), screenY(), 36);
	}    	
	/** 获取坐标 */
	public final int getPixelX() { return pixelX; }
	public final int getPixelY() { return pixelY; }
	private int screenX() { return this.pixelX - GameScreen.cameraX; }
	private int screenY() { return this.pixelY - GameScreen.cameraY; }
	
    /** 设置任务状态 */
    public final void setTaskState(int state) {
		this.taskState = state;
		// 设置是否显示任务图标
		switch (state) {
		case 0:
			this.taskIcon = ImageCache.loadImage("/task/0.png");
			break;
		case 1:
			this.taskIcon = ImageCache.loadImage("/task/1.png");
			break;
		case 2:
			this.taskIcon = ImageCache.loadImage("/task/2.png");
			break;
		case 3:
			this.taskIcon = null;
			break;
		}
	}
}

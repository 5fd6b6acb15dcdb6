/*
 * Stores a rectangle and draws it as a light filled box with a black outer border and a second
 * black border inset by 2 pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenPanel {

	private int x;
	private int y;
	private int width;
	private int height;

	public ScreenPanel(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
    public final void render(Graphics g) {
      // 背景板
    	// 浅色底板
		g.setColor(0xe6dab6);
		g.fillRect(this.x, this.y, this.width, this.height);
		// 黑色边框
		g.setColor(0x000000);
		// drawRect covers width + 1 by height + 1 pixels, so the minus one keeps the border inside
		// the filled area.
		g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
		// 内层边框
		g.setColor(0x000000);
		g.drawRect(this.x + 2, this.y + 2, this.width - 5, this.height - 5);
	}

}

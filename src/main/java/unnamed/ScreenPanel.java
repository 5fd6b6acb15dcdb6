package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenPanel {

	private int left;
	private int right;
	private int x;
	private int y;

	public ScreenPanel(int x, int y, int h, int w) {
		this.left = x;
		this.right = y;
		this.x = h;
		this.y = w;
	}
    public final void render(Graphics g) {
      // 背景板
    	// 浅色底板
		g.setColor(0xe6dab6);
		g.fillRect(this.left, this.right, this.x, this.y);
		// 黑色边框
		g.setColor(0x000000);
		g.drawRect(this.left, this.right, this.x - 1, this.y - 1);
		// 内层边框
		g.setColor(0x000000);
		g.drawRect(this.left + 2, this.right + 2, this.x - 5, this.y - 5);
	}

}

/*
 * Sets up the status bar images. The bar image is picked by screen width, and the HP and MP images
 * are loaded after it.
 */
package unnamed;

import com.liu.game.MainMidlet;

import javax.microedition.lcdui.Image;

public final class HudPanel {
	
	private int baseY ;
	
	public Image barImage;
	public Image hpBar;
	public Image mpBar;	
	public HudPanel(int x, int y) {
		baseY = y;
		// 创建的面板对象没有保留
		new ScreenPanel(0, y-32, MainMidlet.screenType, 32);
		// 按屏幕宽度加载状态栏图片
		try {
			// Only widths 128, 176 and 240 are matched, so any other width leaves barImage null.
			if(MainMidlet.screenType==128) {
				barImage=Image.createImage("/bar128.png");
			}
			if(MainMidlet.screenType==176) {
				barImage=Image.createImage("/bar176.png");
			}
			if(MainMidlet.screenType==240) {
				barImage=Image.createImage("/bar240.png");
			}

			hpBar=Image.createImage("/hp.png");
			mpBar=Image.createImage("/mp.png");

		} catch (Exception e) {
			// A failed load is only printed, so that image and any later ones stay null.
			e.printStackTrace();
		}
	}

}

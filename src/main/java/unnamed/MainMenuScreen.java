/*
 * Runs the front end shown before play: a title prompt, a vertical main menu, a start submenu with
 * a story crawl and a save-slot picker, scrolling help and about pages, a speed setting and an
 * exit confirmation. update() reads GameCanvas.keysPressed and moves between screens through
 * screenState, and through subState inside the start screen. render() draws whatever those two
 * fields currently select, so the two work as a pair each frame over the same state. The help,
 * about and story texts come from '|'-separated resource files, loaded once in the constructor.
 * Entering play hands the scene to MainMidlet.stage and clears the cached images through
 * releaseImages, which is why the drawing paths reload a null arrow image before using it.
 */
package unnamed;

import com.liu.game.GameCanvas;
import com.liu.game.ImageCache;
import com.liu.game.MainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen implements Drawable {
	private int screenWidth;
	private int screenHeight;
	/**
	 * Chosen in the constructor from MainMidlet.speed: the six-entry list for 0 and the five-entry
	 * list without "更多游戏" for 1, so every index after 0 in update() means a different entry in the
	 * two modes.
	 */
	private String[] menuItems = null;
	// 开始游戏选项 
	private String[] startOptions = { "新的开始", "继续游戏" };
	/**
	 * Row of the highlighted main menu entry; update() wraps it to stay within
	 * 0..menuItems.length-1.
	 */
	public int selectedIndex = 0;
	/**
	 * Frame countdown shared by the title prompt and the menu arrow; each render of screens 0 and
	 * 1 decrements it and resets it to 101 once it goes negative.
	 */
	private int blinkTimer;

	/**
	 * Selects the screen for both render() and update(): 0 title, 1 main menu, 2 start submenu, 3
	 * help, 4 speed setting, 5 blank, 6 about, 7 exit.
	 */
	public int screenState;

	private Image logoImage;
	private Image arrowImage;
	private Image upArrowImage;
	private Image downArrowImage;
	private Image leftArrowImage;
	private Image rightArrowImage;
	private TextUtil textReader;
	
	private String[] aboutLines; // about.txt内容
	public String[] helpLines;  // help.txt内容
	private String[] storyLines; // 游戏剧情
	private String[] storyPageA;
	private String[] storyPageB;
	/**
	 * First line index shown on the about page; because the floor is 1, entry 0 of about.txt is
	 * never drawn.
	 */
	private int aboutScroll = 1;
	/**
	 * First line index shown on the help page, kept between 1 and helpLines.length-7 by update(),
	 * so entry 0 of help.txt is never drawn.
	 */
	public int helpScroll = 1;
	public ScreenPanel background;
	/**
	 * 0 shows the exit question and 1 means the player confirmed it; only update() sets it to 1.
	 */
	private int exitState;
	/**
	 * Choice shown on screen 4: 0 slow, 1 normal, 2 fast, stored into GameCanvas.frameDelay as
	 * 200, 100 and 50.
	 */
	private int speedIndex = 1;
	/**
	 * 0 and 1 select the story page being scrolled; reaching 2 ends the crawl and starts the game.
	 */
	public int storyPageIndex = 0;
	/**
	 * update() lowers this by 2 per frame, so the story text scrolls upward.
	 */
	private int storyTextY; // 剧情文本Y坐标

	public int startChoice = 0;
	/**
	 * 0 choose new or continue, 1 story crawl, 2 no-save message, 3 save slot list.
	 */
	public int subState = 0; // 开始游戏子状态
	private Image lastImageA;
	private Image lastImageB;
	private Image lastImageC;
	/**
	 * Wrapped within 0..2, one per save slot.
	 */
	private int recordIndex; // 存档索引

	// 构造函数
	public MainMenuScreen() {
		recordIndex = 0;
		// Starting at 101 matches the value render() resets the countdown to.
		blinkTimer = 101;
		// screenType is used as the screen width throughout and compared with 128, 176 and 240 to
		// pick a layout.
		screenWidth = MainMidlet.screenType;
		screenHeight = MainMidlet.screenHeight;
		String[] smenuItems = { "开始游戏", "更多游戏", "游戏帮助", "游戏设置", "游戏关于","退出游戏" };
		String[] tmenuItems = { "开始游戏", "游戏帮助", "游戏设置", "游戏关于","退出游戏" };
		// If speed is neither 0 nor 1, menuItems stays null.
		if (MainMidlet.speed == 0) {
			menuItems = smenuItems;
		}
		if (MainMidlet.speed == 1) {
			menuItems = tmenuItems;
		}
		
		// 加载帮助文本
		this.textReader = new TextUtil();
		// Each text file is split on '|' into an array of lines; help and about are shown from
		// index 1, and story entries 1 and 2 become the two crawl pages, so story.txt must yield
		// at least three entries.
		String helpText = this.textReader.readText("/txt/help.txt");
		this.helpLines = TextUtil.split(helpText, '|');
		//加载关于文本
		String aboutText = this.textReader.readText("/txt/about.txt");
		this.aboutLines = TextUtil.split(aboutText, '|');
		
		// 加载剧情文本
		String storyText = this.textReader.readText("/txt/story.txt");
		this.storyLines = TextUtil.split(storyText, '|');

		
		if (MainMidlet.screenType == 128) {
			new ScreenPanel((screenWidth - 110) >> 1, 10, 110, 100);
		}
		if (MainMidlet.screenType == 176) {
			new ScreenPanel((screenWidth - 120) >> 1, 70, 120, 130);
		}
		if (MainMidlet.screenType == 240) {
			new ScreenPanel((screenWidth - 120) >> 1, 90, 120, 140);
		}
		// Full-screen panel drawn behind the start submenu, the help, about and speed screens.
		background = new ScreenPanel(0, 0, screenWidth, screenHeight);
		// Any exception while loading is only printed; fields set before the failure keep their
		// values, and later ones, including storyTextY, keep their defaults.
		try {

			upArrowImage = ImageCache.loadImage("/upA.png");
			downArrowImage = ImageCache.loadImage("/downA.png");
			leftArrowImage = ImageCache.loadImage("/leftA.png");
			rightArrowImage = ImageCache.loadImage("/rightA.png");
			if (MainMidlet.screenType == 128) {
				logoImage = ImageCache.loadImage("/logo/title128.png");
				arrowImage = rightArrowImage;
				// These calls keep no reference to the returned box images.
				ImageCache.loadImage("/box_0.png");
				ImageCache.loadImage("/box_1.png");
				ImageCache.loadImage("/box_2.png");
				ImageCache.loadImage("/box_3.png");
			}
			if (MainMidlet.screenType == 176) {
				logoImage = ImageCache.loadImage("/logo/title176.png");
				arrowImage = rightArrowImage;
				ImageCache.loadImage("/box_0.png");
				ImageCache.loadImage("/box_1.png");
				ImageCache.loadImage("/box_2.png");
				ImageCache.loadImage("/box_3.png");
			}
			if (MainMidlet.screenType == 240) {
				logoImage = ImageCache.loadImage("/logo/title240.png");
				arrowImage = rightArrowImage;
				ImageCache.loadImage("/box_0.png");
				ImageCache.loadImage("/box_1.png");
				ImageCache.loadImage("/box_2.png");
				ImageCache.loadImage("/box_3.png");
			}

			// Start height of the story crawl for each screen size; 128-pixel screens start 20
			// above the bottom, while update() restarts page two at 63 above it.
			if (MainMidlet.screenType == 128) {
				storyTextY = screenHeight - 20;
			}
			if (MainMidlet.screenType == 176) {
				storyTextY = screenHeight - 63;
			}
			if (MainMidlet.screenType == 240) {
				storyTextY = screenHeight - 90;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Clears every image reference held by the menu once play begins; render() and the help and
	 * about pages reload the arrow images if they are shown again.
	 */
	private boolean releaseImages() {
		logoImage = null;
		arrowImage = null;
		upArrowImage = null;
		downArrowImage = null;
		leftArrowImage = null;
		rightArrowImage = null;
		return false;
	}

	/**
	 * Clears to black, then draws the screen for screenState; besides drawing it advances
	 * blinkTimer, reloads released arrows and builds the wrapped story pages when they are
	 * missing.
	 */
	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		switch (screenState) {
		case 0: // 标题界面
			if (blinkTimer < 0) {
				blinkTimer = 101;
			}
            // LOGO图
			g.drawImage(logoImage, screenWidth >> 1, 0, 17);
			// 闪烁提示按任意键
			if (blinkTimer % 5 < 3) {
				// The prompt shows for three frames out of every five: at counts 101, 100 and 99
				// the remainders are 1, 0 and 4, so it shows, shows, then hides.
				g.setColor(0xFF00);
				g.drawString("按任意键继续", screenWidth >> 1, (screenHeight - 10),
						33);
			}
           
			blinkTimer--;
			break;
		case 1: // 主菜单
			g.setColor(0);
			g.fillRect(0, 0, MainMidlet.screenType, MainMidlet.screenHeight);
			// Each screen size uses its own top offset and row spacing; on 128 rows start at y 20
			// and step by GameCanvas.lineHeight, with anchor 17 (HCENTER|TOP) centring each entry.
			if (MainMidlet.screenType == 128) {
				// 绘制菜单项
				for (int i = 0; i < menuItems.length; i++) {
					g.setColor(0xFFFFFF);
					// 菜单模式0下“更多游戏”一项显示为红色
					if (MainMidlet.speed == 0 && i == 1) {
						// Entry 1 is "更多游戏" only in mode 0, hence the check on MainMidlet.speed.
						g.setColor(0xFF0000);
					}
					g.drawString(this.menuItems[i], this.screenWidth >> 1, 20
							+ i * GameCanvas.lineHeight, 17);
				}
				// 绘制选中项
				g.setColor(0xFFFF00);
				// The selected entry is drawn a second time in yellow over its white copy.
				g.drawString(this.menuItems[this.selectedIndex],
						this.screenWidth >> 1, 20 + this.selectedIndex
								* GameCanvas.lineHeight, 17);
				// 计时器小于0时重置
				if (this.blinkTimer < 0) {
					this.blinkTimer = 101;
				}
				// 在选中项左侧绘制箭头
				if (this.blinkTimer % 2 == 0) {
					// Both blink branches draw the same arrow 47 pixels left of centre on the
					// selected row; the null check reloads it after releaseImages().
					if (arrowImage == null) {
						arrowImage = ImageCache.loadImage("/rightA.png");
					}
					g.drawImage(arrowImage,
							(this.screenWidth >> 1) - 47,
							20 + this.selectedIndex * GameCanvas.lineHeight, 17);
				} else {
					if (arrowImage == null) {
						arrowImage =  ImageCache.loadImage("/rightA.png");
					}
					g.drawImage(arrowImage,
							(this.screenWidth >> 1) - 47,
							20 + this.selectedIndex * GameCanvas.lineHeight, 17);
				}
				drawSoftKeys(g, "确定", "");
			}
			if (MainMidlet.screenType == 176) {
				
				// 绘制菜单项
				for (int i = 0; i < menuItems.length; i++) {
					g.setColor(0xFFFFFF);
					// 菜单模式0下“更多游戏”一项显示为红色
					if (MainMidlet.speed == 0 && i == 1) {
						g.setColor(0xFF0000);
					}
					// On 176 screens rows sit at 60 plus i times (lineHeight+2); with a lineHeight
					// of 16 the third entry (i = 2) lands at y 96.
					g.drawString(this.menuItems[i], this.screenWidth >> 1, 80
							+ i * (GameCanvas.lineHeight + 2) - 20, 17);
				}
				// 绘制选中项
				g.setColor(0xFFFF00);
				g.drawString(this.menuItems[this.selectedIndex],
						this.screenWidth >> 1, 80 + this.selectedIndex
								* (GameCanvas.lineHeight + 2) - 20, 17);
				if (this.blinkTimer < 0) {
					this.blinkTimer = 101;
				}
				if (this.blinkTimer % 2 == 0) {
					if (arrowImage == null) {
						arrowImage =  ImageCache.loadImage("/rightA.png");
					}
					g.drawImage(arrowImage, (this.screenWidth >> 1)
							- 47, 80 + this.selectedIndex
							* (GameCanvas.lineHeight + 2) - 20, 17);
				} else {
					if (arrowImage == null) {
						arrowImage =  ImageCache.loadImage("/rightA.png");
					}
					g.drawImage(arrowImage, (this.screenWidth >> 1)
							- 47, 80 + this.selectedIndex
							* (GameCanvas.lineHeight + 2) - 20, 17);
				}
				drawSoftKeys(g, "确定", "");
			}
			if (MainMidlet.screenType == 240) {
				// 绘制菜单项
				for (int i = 0; i < menuItems.length; i++) {
					g.setColor(0xFFFFFF);
					// 菜单模式0下“更多游戏”一项显示为红色
					if (MainMidlet.speed == 0 && i == 1) {
						g.setColor(0xFF0000);
					}
					g.drawString(this.menuItems[i], this.screenWidth >> 1, 97
							+ i * GameCanvas.lineHeight, 17);
				}
				// 绘制选中项
				g.setColor(0xFFFF00);
				g.drawString(this.menuItems[this.selectedIndex],
						this.screenWidth >> 1, 97 + this.selectedIndex
								* GameCanvas.lineHeight, 17);
				if (this.blinkTimer < 0) {
					this.blinkTimer = 101;
				}
				if (this.blinkTimer % 2 == 0) {
					if (arrowImage == null) {
						arrowImage =  ImageCache.loadImage("/rightA.png");
					}
					// 240 screens start the list at y 97 and put the arrow 50 pixels left of
					// centre.
					g.drawImage(arrowImage,
							(this.screenWidth >> 1) - 50,
							97 + this.selectedIndex * GameCanvas.lineHeight, 17);
				} else {
					if (arrowImage == null) {
						arrowImage =  ImageCache.loadImage("/rightA.png");
					}
					g.drawImage(arrowImage,
							(this.screenWidth >> 1) - 50,
							97 + this.selectedIndex * GameCanvas.lineHeight, 17);
				}
				drawSoftKeys(g, "确定", "");
			}
			// Decremented once per menu frame for every screen size.
			blinkTimer--;
			break;
		case 2:
			// 开始游戏子菜单，继续游戏，新的开始
			if (this.subState == 0) {
				this.background.render(g);
				g.setColor(0);
				// Two options stacked from y 50, one font height apart; the arrow's y uses
				// startChoice with the same spacing.
				for (int i = 0; i < startOptions.length; i++) {
					g.drawString(startOptions[i], screenWidth >> 1, 50 + i
							* GameCanvas.font.getHeight(), 17);
				}
				if (arrowImage == null) {
					arrowImage =  ImageCache.loadImage("/rightA.png");
				}
				g.drawImage(arrowImage, (screenWidth >> 1) - 60, 50
						+ this.startChoice * GameCanvas.font.getHeight(), 0x11);
				drawSoftKeys(g, "确定", "返回");
			}
			// 新的开始
			if (subState == 1) {
				// The logo is not drawn during the crawl, so its reference is cleared here.
				if (logoImage != null) {
					logoImage = null;
				}
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// Pages are wrapped to a width of 100 with StoryPlayer.font; update() also builds
				// them when leaving the menu, so these checks only matter if rendering reaches
				// here first.
				if (this.storyPageA == null) {
					this.storyPageA = TextUtil.wrapText(this.storyLines[1],
							StoryPlayer.font, 100);
				}
				if (this.storyPageB == null) {
					this.storyPageB = TextUtil.wrapText(this.storyLines[2],
							StoryPlayer.font, 100);
				}
				// 第一页剧情
				if (this.storyPageIndex == 0) {
					// Both pages draw centred from storyTextY downward, one font height per line.
					g.setColor(0xFFFFFF);
					for (int i = 0; i < this.storyPageA.length; i++) {
						g.drawString(this.storyPageA[i], screenWidth >> 1,
								this.storyTextY + i * GameCanvas.font.getHeight(),
								17);
					}
				}
				// 第二页剧情
				if(this.storyPageIndex ==1){
					g.setColor(0xFFFFFF);
					for(int i=0;i<this.storyPageB.length;i++){
						g.drawString(this.storyPageB[i],screenWidth >>1,this.storyTextY + i*GameCanvas.font.getHeight(),17);
					}
				}
				// 游戏剧情下沿黑色区域，按任意键跳过
				g.setColor(0);
				// The black strip over the bottom 20 pixels covers text scrolling under the skip
				// hint, which is anchored at the bottom edge (0x21 is HCENTER|BOTTOM).
				g.fillRect(0, MainMidlet.screenHeight - 20,
						MainMidlet.screenType, 20);
				g.setColor(0xFFFFFF);
				g.drawString("按任意键跳过", MainMidlet.screenType >> 1,
						MainMidlet.screenHeight, 0x21);
				// At page 2 the screen is blanked for the frame in which update() starts the game.
				if(this.storyPageIndex==2){
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(0xFFFFFF);
				}
			}
			// 无保存记录
			if(this.subState ==2){
				g.setColor(0);
				g.fillRect(0,0,screenWidth,screenHeight);
				
				g.setColor(0xFFFFFF);
				g.drawString("无保存记录",screenWidth >> 1,screenHeight >>1,33);
				drawSoftKeys(g, "", "返回");
			}
			
			// 继续游戏中3个存档
			if(this.subState==3){
				// Each of the three slots gets a box in steps of screenHeight/4-5; with a
				// screenHeight of 208 the step is 47, so slot 1's box starts at y 52 and is 42
				// high.
				g.setColor(0xFF0000);
				int startY = 15;
				if(MainMidlet.screenType >128){
					startY = 20;
				}
				// slotEmpty and slotLevels come from MainMidlet.stage, which update() refreshes
				// with updateSlots() before choosing this state.
				for(int i=0;i<3;i++){
					if(MainMidlet.stage.slotEmpty[i]){
						g.drawString("无存储",MainMidlet.screenType >> 1,startY + (MainMidlet.screenHeight/4-5)*i,17);
					}else{
						g.drawString("人物等级:"+MainMidlet.stage.slotLevels[i],MainMidlet.screenType >> 1,
								startY +(MainMidlet.screenHeight /4-5 )*i ,17);
					}
					g.drawRect(5, 5+(MainMidlet.screenHeight /4-5 )*i,
							MainMidlet.screenType-10,MainMidlet.screenHeight/4-10);
				}
				// The yellow rectangle drawn over recordIndex marks the chosen slot.
				g.setColor(0xFFFF00);
				g.drawRect(5, 5+(MainMidlet.screenHeight /4-5 )*this.recordIndex,
						MainMidlet.screenType-10,MainMidlet.screenHeight/4-10);
				// Soft keys here are drawn through MainMidlet.menu rather than this instance.
				MainMidlet.menu.drawSoftKeys(g,"确定","返回");
			}
			
			break;
		case 3:
			// 游戏帮助
			drawHelp(g);
			break;
		case 4:
			// 游戏设置，速度调整，3种模式，快、正常、慢
			background.render(g);
			g.setColor(0);
			g.drawString("游戏速度:", this.screenWidth >> 1, (this.screenHeight >> 1)
					- 40, 17);
			// A speedIndex outside 0..2 draws no label.
			switch (this.speedIndex) {
			case 0: // 慢
				g.drawString("慢", this.screenWidth >> 1, this.screenHeight >> 1, 17);
				break;
			case 1: // 正常
				g.drawString("正常", this.screenWidth >> 1, this.screenHeight >> 1,
						17);
				break;
			case 2: // 快
				g.drawString("快", this.screenWidth >> 1, this.screenHeight >> 1, 17);
				break;
			default:
				break;
			}
			if (leftArrowImage == null) {
				leftArrowImage =  ImageCache.loadImage("/leftA.png");
			}
			if (rightArrowImage == null) {
				rightArrowImage =  ImageCache.loadImage("/rightA.png");
			}
			// The right arrow uses anchor 24 (RIGHT|TOP) 60 pixels right of centre and the left
			// arrow 0x14 (LEFT|TOP) 60 pixels left of it, so the pair sits symmetrically around
			// the label.
			g
					.drawImage(rightArrowImage,
							(this.screenWidth >> 1) + 60,
							(this.screenHeight >> 1) + 5, 24);
			g.drawImage(leftArrowImage, (this.screenWidth >> 1) - 60, (this.screenHeight >> 1)
					+ 5, 0x14);
			this.drawSoftKeys(g, "确认", "返回");
			break;
		case 5:
			break;
		case 6:
			drawAbout(g);
			break;
		case 7:
			// The question puts "返回" on the left soft key and "确定" on the right, matching
			// update(), where 0x8000 goes back and 0x10000 confirms.
			if (exitState == 0) {
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0xFFFFFF);
				g.drawString("确定退出?", screenWidth >> 1, screenHeight >> 1, 17);
				drawSoftKeys(g, "返回", "确定");
			} else if (exitState == 1) {
				// 菜单模式0显示结束画面
				if (MainMidlet.speed == 0) {
					// In mode 0 the confirmed exit shows three images from /last, all reloaded
					// when any is missing: 2.png centred vertically, 0.png at bottom left and
					// 1.png at bottom right through anchors 0x24 and 0x28.
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					if (lastImageA == null || lastImageB == null || lastImageC ==null) {
						lastImageA = ImageCache.loadImage("/last/0.png");
						lastImageB = ImageCache.loadImage("/last/1.png");
						lastImageC = ImageCache.loadImage("/last/2.png");
					}
					g.setColor(0xFFFFFF);
					g.drawImage(lastImageC, screenWidth>>1,
							(MainMidlet.screenHeight-lastImageC.getHeight()) / 2, 17);
					g.drawImage(lastImageA, 5, screenHeight - 5, 0x24);
					g.drawImage(lastImageB, screenWidth - 5, screenHeight - 5,
							0x28);

				}
				// 直接退出
				if (MainMidlet.speed == 1) {
					// Mode 1 quits as soon as this frame is drawn.
					MainMidlet.quit();
				}
					
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads GameCanvas.keysPressed and moves between screens; most branches return early, so a
	 * press acts on only one screen per call.
	 */
	public final void update() {
		int keys;
		switch (this.screenState) {
		case 0:
			// Any nonzero key bit leaves the title for the main menu.
			keys = GameCanvas.keysPressed;
			if (keys != 0) {
				this.screenState = 1; // 按任意键进入主菜单界面
				return;
			}
			return;
		case 1:
			// The 0x100|0x800 bits move the selection down and 0x400|0x4 move it up, then the
			// index wraps: with five entries, down from 4 gives 5, which resets to 0.
			if ((GameCanvas.keysPressed & (0x100 | 0x800)) != 0) {
				selectedIndex++;
			}
			if ((GameCanvas.keysPressed & (0x400 | 0x4)) != 0) {
				selectedIndex--;
			}
			if (selectedIndex > menuItems.length - 1) {
				selectedIndex = 0;
			}
			if (selectedIndex < 0) {
				selectedIndex = menuItems.length - 1;
			}
			// Any of the three confirm bits activates the selected entry; the target screen
			// depends on MainMidlet.speed, since mode 1 has no "更多游戏" entry and its later indices
			// shift down by one.
			if ((GameCanvas.keysPressed & (0x8000 | 0x4000 | 0x20)) != 0) {
				// 菜单模式0
				if (MainMidlet.speed == 0) {
					if (this.selectedIndex == 0) {
						// Wrapping both story pages before entering the start screen lets render()
						// find them ready; System.gc() then asks the VM to reclaim memory before
						// the crawl.
						if (this.storyPageA == null) {
							this.storyPageA = TextUtil.wrapText(
									this.storyLines[1], StoryPlayer.font, 100);
							this.storyPageB = TextUtil.wrapText(
									this.storyLines[2], StoryPlayer.font, 100);
						}
						this.screenState = 2; // 开始游戏界面
						System.gc();
					} else if (this.selectedIndex == 1) {
						// 更多游戏，之后退出游戏
						if ((GameCanvas.keysPressed & (0x4000 | 0x20)) != 0
								|| (GameCanvas.keysPressed & 0x8000) !=0) {
							// Opens the website, then quits the MIDlet.
							MainMidlet.openWebsite();
						}
						MainMidlet.quit();
					} else if (this.selectedIndex == 2) {
						this.screenState = 3; // 游戏帮助界面
						this.helpScroll = 1;
					} else if (this.selectedIndex == 3) {
						this.screenState = 4; // 游戏速度设置
						// Sets the screen's starting choice from the active frame delay; any other
						// delay leaves speedIndex as it was.
						if (GameCanvas.frameDelay == 50) {
							this.speedIndex = 2;
						}
						if (GameCanvas.frameDelay == 100) {
							this.speedIndex = 1;
						}
						if (GameCanvas.frameDelay == 200) {
							this.speedIndex = 0;
						}
					} else if (this.selectedIndex == 4) {
						this.screenState = 6; // 游戏关于
						this.aboutScroll = 1;
					} else if (this.selectedIndex == 5) {
						if ((GameCanvas.keysPressed & (0x4000 | 0x20)) != 0 || (GameCanvas.keysPressed &0x8000)!=0) {
							this.screenState = 7; // 退出游戏确认界面
						}
					}
				}
				// 菜单模式1
				if (MainMidlet.speed == 1) {
					if (this.selectedIndex == 0) {
						if (this.storyPageA == null) {
							this.storyPageA = TextUtil.wrapText(
									this.storyLines[1], StoryPlayer.font, 100);
							this.storyPageB = TextUtil.wrapText(
									this.storyLines[2], StoryPlayer.font, 100);
						}
						this.screenState = 2; // 开始游戏界面
						System.gc();
					} else if (this.selectedIndex == 1) {
						this.screenState = 3; // 游戏帮助界面
						this.helpScroll = 1;
					} else if (this.selectedIndex == 2) {
						this.screenState = 4; // 游戏速度设置
						if (GameCanvas.frameDelay == 50) {
							this.speedIndex = 2;
						}
						if (GameCanvas.frameDelay == 100) {
							this.speedIndex = 1;
						}
						if (GameCanvas.frameDelay == 200) {
							this.speedIndex = 0;
						}
					} else if (this.selectedIndex == 3) {
						this.screenState = 6; // 游戏关于
						this.aboutScroll = 1;
					} else if (this.selectedIndex == 4) {
						if ((GameCanvas.keysPressed & (0x4000 | 0x20)) != 0 || (GameCanvas.keysPressed &0x8000)!=0) {
							this.screenState = 7;
						}
					}
				}
			}
			return;
		case 2:
			// 开始游戏子菜单
			if (this.subState == 0) {
				if ((GameCanvas.keysPressed & (0x400 | 0x4)) != 0) {
					this.startChoice--;
					if (this.startChoice < 0) {
						this.startChoice = 1;
					}
				}
				if ((GameCanvas.keysPressed & (0x100 | 0x800)) != 0) {
					this.startChoice++;
					if (startChoice > 1) {
						this.startChoice = 0;
					}
				}
				// For "继续游戏" the slots are refreshed first, so the emptiness check sees current
				// data; all three empty leads to the no-save message (2), otherwise to the slot
				// list (3).
				if ((GameCanvas.keysPressed & (0x8000 | 0x4000 | 0x20)) != 0) {
					if (this.startChoice == 0) {
						this.subState = 1; // 新的开始,播放剧情
						return;
					} else if (this.startChoice == 1) {
						// 是否有存档，没有存档，不跳转到选择存档界面
						MainMidlet.stage.updateSlots();
						boolean isRecord = MainMidlet.stage.slotEmpty[0]
								&& MainMidlet.stage.slotEmpty[1] && MainMidlet.stage.slotEmpty[2];
						if(isRecord){
							this.subState =2;
						}else{
							this.subState = 3;
						}
					}
				}
				// 0x10000 returns to the main menu from this submenu.
				if ((GameCanvas.keysPressed & 0x10000) != 0) {
					this.screenState = 1;
				}
				return;
			}
			// 播放剧情，按任意键或播放完毕后进入游戏
			if (this.subState == 1) {
				// Any key skips the crawl and enters the game the same way as the end of the crawl
				// does.
				if (GameCanvas.keysPressed != 0) {
					GameScreen.state = 0;
					GameCanvas.setScene(MainMidlet.stage);
					MainMidlet.stage.startGame();
					this.releaseImages();
					return;
				}
				// Text climbs 2 pixels per frame, and once it passes -100 the next page starts
				// near the bottom; from a start of 145 (a screenHeight of 208 minus 63) that takes
				// 123 frames, since 145 - 2*123 = -101.
				this.storyTextY -= 2; // 剧情文字Y坐标
				if (this.storyTextY < -100) {
					this.storyPageIndex++; // 播放第二页剧情文字
					if (MainMidlet.screenType == 128) {
						this.storyTextY = this.screenHeight - 63;
					}
					if (MainMidlet.screenType == 176) {
						this.storyTextY = this.screenHeight - 63;
					}
					if (MainMidlet.screenType == 240) {
						this.storyTextY = this.screenHeight - 90;
					}
				}
				// After page 1 finishes, storyPageIndex becomes 2 and the game starts; there is no
				// return, but the later subState checks do not match 1.
				if (this.storyPageIndex > 1) {
					GameScreen.state = 0;
					GameCanvas.setScene(MainMidlet.stage);
					MainMidlet.stage.startGame();
					this.releaseImages();
				}
			}
			// 无存档界面
			if(this.subState ==2){
				if((GameCanvas.keysPressed & 0x10000)!=0){
					this.subState =0;
				}
			}
			// 存档界面（只显示三种游戏存档等级，有存档则加载读取进入游戏）
			if(this.subState ==3){
				// Only the 0x8000 bit confirms a slot here, and an empty slot ignores it;
				// restoreState is applied after startGame, so swapping the two would run startGame
				// after the record is loaded.
				if ((GameCanvas.keysPressed & 0x8000) !=0) {
					boolean isRecord = MainMidlet.stage.slotEmpty[this.recordIndex];
					if(!isRecord){
						GameScreen.state = 0;
						GameCanvas.setScene(MainMidlet.stage);
						MainMidlet.stage.startGame();
						MainMidlet.stage.restoreState(GameScreen.loadRecord(this.recordIndex));
						this.releaseImages();
					}
				}
				if((GameCanvas.keysPressed & 0x10000 )!=0){
					this.subState =0;
				}
				// Up and down wrap recordIndex within the three slots.
				if((GameCanvas.keysPressed & (0x400 | 0x4))!=0){
					this.recordIndex--;
					if(this.recordIndex<0){
						this.recordIndex = 2;
					}
				}
				if((GameCanvas.keysPressed & (0x100 | 0x800))!=0){
					this.recordIndex++;
					if(this.recordIndex>2){
						this.recordIndex = 0;
					}
				}
				return;
			}
			
			return;
		case 3:
			// 帮助文本滚动
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				this.screenState = 1;
			}
			if ((GameCanvas.keysPressed & (0x400 | 0x4)) != 0) {
				this.helpScroll--;
				if (this.helpScroll < 1) {
					this.helpScroll = 1;
				}
			}
			if ((GameCanvas.keysPressed & (0x100 | 0x800)) != 0) {
				this.helpScroll++;
				// With 20 help lines the largest start is 13, and drawHelp then shows indices 13
				// to 19, repeating 19 on its eighth row.
				if (this.helpScroll + 7 >= this.helpLines.length) {
					this.helpScroll = this.helpLines.length - 7;
				}
			}
			return;
		case 4:
			// Confirm stores the chosen speed into GameCanvas.frameDelay (200, 100 or 50) and
			// returns to the menu; back returns without storing.
			if ((GameCanvas.keysPressed & 0x8000) != 0) {
				if (this.speedIndex == 0) { // 慢
					GameCanvas.frameDelay = 200;
				}
				if (this.speedIndex == 1) { // 正常
					GameCanvas.frameDelay = 100;
				}
				if (this.speedIndex == 2) { // 快
					GameCanvas.frameDelay = 50;
				}
				this.screenState = 1;
			}
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				this.screenState = 1;
			}
			// 0x10|0x1000 steps toward slow and 0x40|0x2000 toward fast, wrapping between 0 and 2.
			if ((GameCanvas.keysPressed & (0x10 | 0x1000)) != 0) {
				this.speedIndex--;
				if (this.speedIndex < 0) {
					this.speedIndex = 2;
				}
			}
			if ((GameCanvas.keysPressed & (0x40 | 0x2000)) != 0) {
				this.speedIndex++;
				if (this.speedIndex > 2) {
					this.speedIndex = 0;
				}
			}
			return;
		case 5:
			return;
		case 6:
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				this.screenState = 1;
			}
			// Same scrolling rules as help, applied to aboutLines.
			if ((GameCanvas.keysPressed & (0x400 | 0x4)) != 0) {
				this.aboutScroll--;
				if (this.aboutScroll < 1) {
					this.aboutScroll = 1;
				}
			}
			if ((GameCanvas.keysPressed & (0x100 | 0x800)) != 0) {
				this.aboutScroll++;
				if (this.aboutScroll + 7 >= this.aboutLines.length) {
					this.aboutScroll = this.aboutLines.length - 7;
				}
			}
			return;
		case 7:
			// Confirm sets exitState to 1 and returns, so the same press is not read again by the
			// mode 0 check below, which would quit at once.
			if (exitState == 0) {
				// 返回
				if ((GameCanvas.keysPressed & 0x8000) != 0) {
					this.screenState = 1;
				}
				// 确定
				if ((GameCanvas.keysPressed & 0x10000) != 0) {
					this.exitState = 1;
					return;
				}
			}

			if (exitState == 1) {
				// 菜单模式0
				if (MainMidlet.speed == 0) {
					if ((GameCanvas.keysPressed & 0x8000) != 0) {
						MainMidlet.openWebsite();
						MainMidlet.quit();
					}
					if ((GameCanvas.keysPressed & 0x10000) != 0) {
						MainMidlet.quit();
					}
				}
				// 直接退出
				if (MainMidlet.speed == 1) {
					MainMidlet.quit();
				}
			}

		// Case 7 has no break and falls into default, which only breaks.
		default:
			break;
		}
	}

	/**
	 * Draws a title, a framed box from y 21 that is screenHeight-50 tall, and eight lines starting
	 * at aboutScroll, each a font height plus 3 apart; once the array ends, later rows repeat the
	 * last line.
	 */
	private void drawAbout(Graphics g) {
		this.background.render(g);
		g.setColor(0);
		g.setFont(GameCanvas.font);
		int i = this.aboutScroll;
		g.drawString("游戏关于", this.screenWidth >> 1, 4, 17);
		g.drawRect(0, 21, this.screenWidth, this.screenHeight - 50);
		// The clip stops lines drawing below the box; it is reset to the full screen afterwards so
		// the arrows and soft keys are not cut off.
		g.setClip(0, 21, this.screenWidth, this.screenHeight - 50);
		if (this.aboutLines != null) {
			for (int j = 0; j < 8; j++) {
				g.drawString(this.aboutLines[i], this.screenWidth >> 1, 27
						+ j * (GameCanvas.font.getHeight() + 3), 17);
				i++;
				if (i >= this.aboutLines.length) {
					i = this.aboutLines.length - 1;
				}
			}
		}
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		// Both arrows are reloaded together after releaseImages() has cleared them.
		if ((this.downArrowImage == null) || (this.upArrowImage == null)) {
			this.downArrowImage =  ImageCache.loadImage("/downA.png");
			this.upArrowImage =  ImageCache.loadImage("/upA.png");
		}
		g.drawImage(this.downArrowImage, this.screenWidth >> 1,
				this.screenHeight - 10, 33);
		g.drawImage(this.upArrowImage, this.screenWidth >> 1,
				this.screenHeight - 20, 33);
		drawSoftKeys(g, "", "返回");
	}

	/**
	 * Draws the labels in blue (255), 4 pixels in from the bottom corners, anchored LEFT|BOTTOM
	 * (36) and RIGHT|BOTTOM (40).
	 */
	public final void drawSoftKeys(Graphics g, String left, String right) {
		g.setColor(255);
		g.drawString(left, 4, this.screenHeight - 4, 36);
		g.drawString(right, this.screenWidth - 4,
				this.screenHeight - 4, 40);
	}

	/**
	 * Same layout as drawAbout but for helpLines; the frame and clip use MainMidlet's screen
	 * fields, and the final clip is 2 pixels taller than the screen.
	 */
	public final void drawHelp(Graphics g) {
		this.background.render(g);
		g.setColor(0);
		g.setFont(GameCanvas.font);
		int i = this.helpScroll;
		g.drawString("游戏帮助", this.screenWidth >> 1, 4, 17);
		g.drawRect(0, 21, MainMidlet.screenType, MainMidlet.screenHeight - 50);
		g.setClip(0, 21, MainMidlet.screenType, MainMidlet.screenHeight - 50);
		if (this.helpLines != null) {
			for (int j = 0; j < 8; j++) {
				g.drawString(this.helpLines[i], this.screenWidth >> 1, 27
						+ j * (GameCanvas.font.getHeight() + 3), 17);
				i++;
				if (i >= this.helpLines.length) {
					i = this.helpLines.length - 1;
				}
			}
		}
		g.setClip(0, 0, MainMidlet.screenType, MainMidlet.screenHeight + 2);
		if ((this.downArrowImage == null) || (this.upArrowImage == null)) {
			this.downArrowImage =  ImageCache.loadImage("/downA.png");
			this.upArrowImage =  ImageCache.loadImage("/upA.png");
		}
		g.drawImage(this.downArrowImage, this.screenWidth >> 1,
				this.screenHeight - 10, 33);
		g.drawImage(this.upArrowImage,this.screenWidth >> 1,
				this.screenHeight - 20, 33);
		drawSoftKeys(g, "", "返回");
	}
}

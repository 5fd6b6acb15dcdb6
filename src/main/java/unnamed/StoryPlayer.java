/*
 * Plays a two-speaker dialogue in a box at the bottom of the screen, two wrapped lines at a time,
 * with a player portrait on the left and an NPC portrait on the right. lines[0] holds player texts
 * and lines[1] holds NPC texts. After the constructor or setDialog, paint draws the current page
 * each frame and advance turns the page. Turns alternate, for example lines[0][0], lines[1][0],
 * lines[0][1], lines[1][1], and the dialogue ends once every NPC entry has been shown. paint and
 * advance do nothing while done is true.
 */
package unnamed;

import com.liu.game.MainMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryPlayer{
	
	private int screenWidth;
	private int screenHeight;
	private int lineHeight;
	
	private ScreenPanel box;

	/**
	 * A single static font shared by wrapping and drawing, so line height and wrap width stay
	 * consistent.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL);
	
	private String[][] lines;
	
	private String[] currentLines;
	
    private int lineIndex;
    /**
     * pageIndex counts switches to the NPC and picks the next player text; choiceIndex counts
     * switches back and picks the next NPC text.
     */
    private int pageIndex;
	private int choiceIndex;  
	// 说话者，0玩家,1NPC
	private int speaker = 0;
	
	public boolean done = true;

	private Image portraitLeft;//玩家
	private Image portraitRight;//NPC
	
	public StoryPlayer(String[][] s) {
		
        this.screenWidth = MainMidlet.screenType;	    
        this.screenHeight = MainMidlet.screenHeight;  
		this.lineHeight = StoryPlayer.font.getHeight();

		this.lines = s;
       
        this.box = new ScreenPanel(0, 
        		this.screenHeight - (this.lineHeight << 1) - 10, 
        		this.screenWidth, 
        		(this.lineHeight << 1) + 20);
        // The wrap width is screen width minus 32, matching the 16-pixel left text margin on both
        // sides.
        currentLines = TextUtil.wrapText(s[speaker][0], font, this.screenWidth- 32);
        done=false;
	}
	
	public final void paint(Graphics pen) {
		if (this.done){
			return;
		}
		if (speaker == 1) {
			// Portraits load on first paint only when null, so an image set by loadPortrait is
			// kept.
			if (this.portraitRight == null) {
				this.portraitRight = com.liu.game.ImageCache.loadImage("/128/0.png");
			}
			
			pen.drawImage(this.portraitRight, this.screenWidth, 
					this.screenHeight - (this.lineHeight << 1), 
					Graphics.RIGHT | Graphics.BOTTOM);
		}
		
		if (speaker == 0) {
			
			if (this.portraitLeft == null) {
				portraitLeft = com.liu.game.ImageCache.loadImage("/128/5.png");
			}
			pen.drawImage(this.portraitLeft, 0, 
					this.screenHeight - (this.lineHeight << 1), 
					Graphics.LEFT | Graphics.BOTTOM);
			
		}
		

		// The box is drawn after the portrait, so it paints over the portrait's lower edge.
		this.box.render(pen);
		pen.setFont(font);
		pen.setColor(0x000000);
	    // 每次显示两行
		pen.drawString(this.currentLines[this.lineIndex], 
			16, 
			this.screenHeight-(this.lineHeight<<1)+2-8, 
			0);

		if (this.lineIndex + 1 < currentLines.length) {
			pen.drawString(currentLines[lineIndex + 1], 16,
					this.screenHeight - this.lineHeight - 5, 
					0);
		}
	}	

	public final void loadPortrait(String headSrc) {
		try {
			this.portraitRight = Image.createImage(headSrc);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * 设置对话内容和当前说话者
	 */
	public final void setDialog(String[][] s, int speakerIndex) {
		
		this.lines = null;
		this.lines = s;
		
		this.lineIndex = 0;
		this.pageIndex = 0;
		this.choiceIndex = 0;
		
		this.speaker = speakerIndex;
		// 切割
		this.currentLines = null;
        this.currentLines = 
        		TextUtil.wrapText(this.lines[this.speaker][0], 
        				font, this.screenWidth- 32);
        
        done=false;
	}

	/**
	 * 翻页，当前说话者的文字显示完后换另一方
	 */
	public final void advance() {
		if (this.done) {
			return;
		}	
		if (speaker == 0) {
			lineIndex += 2;
			if (lineIndex + 1 > this.currentLines.length) {
				this.speaker = 1;
				this.lineIndex = 0;
				this.pageIndex += 1; 
				this.currentLines =
						TextUtil.wrapText(lines[this.speaker][this.choiceIndex],font,
								this.screenWidth- 32);
				// Returning here stops the speaker 1 block below from also advancing in the same
				// call.
				return;
			}
		}
		
		if (speaker == 1){
			
			lineIndex += 2;
			
			if (lineIndex + 1 > this.currentLines.length) { 
				this.speaker = 0;
				this.lineIndex = 0;
				this.choiceIndex += 1; 

				// The dialogue finishes when choiceIndex equals the number of NPC entries, so
				// lines[0] needs at least that many entries.
				if(this.choiceIndex == lines[1].length) {
					this.done = true;
					return;
				}
				this.currentLines = 
						TextUtil.wrapText(lines[this.speaker][this.pageIndex],font,
								this.screenWidth- 32);
				return;
			}
		}
	}
}

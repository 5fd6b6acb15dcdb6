/*
 * Plays keyframed animations from SpriteData tables and draws the current frame's image parts,
 * leaving the anchor, flip, movement and end-of-action handling to subclasses. Each update reports
 * the frame's step through onStep and counts ticks, and render draws the frame that update is on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画播放器:按 SpriteData 播放动作,绘制当前帧的部件。
 */
public abstract class Renderer {

	private SpriteData data;
	private int action; // 当前动作
	private int frame; // 动作内的帧号
	private int ticks; // 当前帧已播放的次数

	public Renderer(SpriteData data) {
		this.data = data;
	}

	/** 动作最后一帧播完 */
	public abstract void onAnimationEnd();

	/** 锚点屏幕X */
	public abstract int getAnchorX();

	/** 锚点屏幕Y */
	public abstract int getAnchorY();

	/** 绘制方向,0为原样 */
	public abstract byte getTransform();

	/** 当前帧要求的位移 */
	public abstract void onStep(int dx, int dy);

	public final void setAnim(int action) {
		this.action = action;
		setFrame(0);
	}

	public final void setFrame(int frame) {
		this.frame = frame;
		this.ticks = 0;
	}

	private int currentFrame() {
		// actionFrames holds two entries per action, its first and last global frame, so frame is
		// an offset from the first.
		return data.actionFrames[action << 1] + frame;
	}

	/** 播放一次:累计帧延时,最后一帧播完后回到第0帧 */
	public final void update() {
		int f = currentFrame();
		// frames holds four ints per frame: part group, ticks to show, dx and dy.
		onStep(data.frames[f * 4 + 2], data.frames[f * 4 + 3]);
		if (++ticks < data.frames[f * 4 + 1]) {
			return;
		}
		ticks = 0;
		// With first 3 and last 5, offsets 0 to 2 play, and stepping past 2 wraps to 0 and calls
		// onAnimationEnd.
		if (++frame > data.actionFrames[(action << 1) + 1] - data.actionFrames[action << 1]) {
			frame = 0;
			onAnimationEnd();
		}
	}

	public final void render(Graphics g) {
		int group = data.frames[currentFrame() * 4];
		for (int p = data.partRanges[group * 2]; p < data.partRanges[group * 2 + 1]; p += 4) {
			int clip = data.parts[p];
			int source = data.imageStarts.length - 1;
			// Finds the last image set whose start is at or below clip; the clip's index inside
			// that set is clip minus that start.
			while (data.imageStarts[source] > clip) {
				source--;
			}
			Image img = ((Image[][]) data.images.elementAt(source))[clip - data.imageStarts[source]][0];
			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), getTransform(),
					getAnchorX() + data.parts[p + 1], getAnchorY() + data.parts[p + 2],
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/** 再次交给角色当前的位移 */
	public final void release() {
		onStep(0, 0);
	}
}

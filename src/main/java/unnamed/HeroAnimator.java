/*
 * Acts as an animation renderer for an owner. It anchors on the owner's position with no
 * transform, and forwards the animation-end and step callbacks to the owner's update and release.
 */
package unnamed;

public final class HeroAnimator extends Renderer {
	
	private Actor owner;

	public HeroAnimator(SpriteData oPAnimation, Actor owner) {
		super(oPAnimation);
		this.owner=owner;
	}

	public final void onAnimationEnd() {
		owner.update();
	}

	public final int getAnchorX() {
		return owner.getX();
	}

	public final int getAnchorY() {
		return owner.getY();
	}

	public final byte getTransform() {
		return 0;
	}

	public final void onStep(int dx, int dy) {
		owner.release();
		
	}
}

package unnamed;

public final class HeroAnimator extends Renderer {
	
	private Actor stats;

	public HeroAnimator(SpriteData oPAnimation, Actor owner) {
		super(oPAnimation);
		stats=owner;
	}

	public final void refreshStatus() {
		stats.update();
	}

	public final int getLevel() {
		return stats.getX();
	}

	public final int getAttack() {
		return stats.getY();
	}

	public final byte getKind() {
		return 0;
	}

	public final void onResize(int tileW, int tileH) {
		stats.release();
		
	}
}

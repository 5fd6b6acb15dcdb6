package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Player2: an effect sprite placed in the world; getX() / getY() return the position relative to the camera.
 */
public final class Player2 implements Actor {

  /** Animation / renderer sub-object. */
  public Renderer view;

  /**
   * World coordinates, changed only through setPosition.
   */
  private int posX = 0;
  private int posY = 0;

  public Player2(SpriteData data) {
    view = new HeroAnimator(data, this);
  }

  @Override
  public final void update() {
  }

  /**
   * Subtracts the camera offset, so world x 100 with cameraX 40 reads as 60.
   */
  public final int getX() {
    return posX - GameScreen.cameraX;
  }

  public final int getY() {
    return posY - GameScreen.cameraY;
  }

  public final void release() {
  }

  public final void render(Graphics g) {
    view.render(g);
  }

  /** Utility for world placement. */
  public final void setPosition(int x, int y) {
    // Stores world coordinates. The camera offset is applied only when they are read.
    posX = x; posY = y;
  }
}

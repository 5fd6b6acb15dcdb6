package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Player2 has a matching render method but implements only Actor, not this.
 */
public interface Drawable {

  /**
   * 重绘物件
   *
   * @param g 绘图对象
   */
  public abstract void render(Graphics g);

  /**
   * 更新物件
   */
  public abstract void update();
}

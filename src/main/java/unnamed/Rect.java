/*
 * Axis-aligned collision box with inclusive edges, so boxes that only touch count as overlapping.
 */
package unnamed;

/**
 * Rect：碰撞矩形，覆盖 x..x+w, y..y+h（含边界）。
 */
public final class Rect {

  private int x;
  private int y;
  private int w;
  private int h;

  public Rect(int x, int y, int w, int h) {
    setBounds(x, y, w, h);
  }

  public final void setBounds(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }

  /** 两个矩形是否重叠 */
  public final boolean intersects(Rect r) {
    // Edges count: (0,0,10,10) and (10,0,5,5) share x=10, so this returns true.
    return x <= r.x + r.w && r.x <= x + w && y <= r.y + r.h && r.y <= y + h;
  }

  /** 另一个矩形是否完全在本矩形内 */
  public final boolean contains(Rect r) {
    return r.x >= x && r.y >= y && r.x + r.w <= x + w && r.y + r.h <= y + h;
  }
}

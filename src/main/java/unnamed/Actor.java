/*
 * Contract every actor meets: per-frame update, release of its resources, and integer X/Y position
 * getters.
 */
package unnamed;

public interface Actor {

  /**
   * 更新角色
   */
  public abstract void update();

  /**
   * 释放角色
   */
  public abstract void release();

  /**
   * 取角色X座標
   */
  public abstract int getX();

  /**
   * 取角色Y座標
   */
  public abstract int getY();
}

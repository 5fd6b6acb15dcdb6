package unnamed;

import java.util.Vector;

public final class SpriteData {

    public short[] actionFrames; // 每项两个short
    public short[] frames; // 每帧四个值：部件组, 延时, dx, dy
    public short[] parts; // 每项四个值，按组存放
    public short[] clipRects; // 每张子图在源图中的 x, y, 宽, 高
    public int[] actions; // 每项五个值
    public int[] frameBounds; // 每项三个值
    public int[] pieceBounds; // 每项三个值
    public int[] poses; // 每项五个值
    public short[] imageStarts; // 每张源图的子图起始索引
    short[] partRanges; // 每组在 parts 中的起止索引
    boolean compact;
    /**
     * One Image[][] per source image, in file order, appended by SpriteLoader.
     */
    Vector images = new Vector();

    /**
     * The flag is kept as compact. SpriteLoader always passes true.
     */
    protected SpriteData(boolean withAnchor) {
        compact = withAnchor;
    }
}

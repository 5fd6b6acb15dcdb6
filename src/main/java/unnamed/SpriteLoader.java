/*
 * Reads a binary sprite file into a SpriteData, section by section in a fixed order: action pairs,
 * frames, grouped parts, clip rectangles per source image, then four int-tailed tables and a
 * trailing pair table. For each clip rectangle it crops a sub-image from a source image held in
 * the shared ImageCache, loading those sources on first need and choosing one by file path and
 * image group. The arrays are filled into locals and stored on the result only after the whole
 * stream has been read, and the stream is closed whether reading succeeds or fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.liu.game.ImageCache;

public final class SpriteLoader {

    /**
     * 读取SPRITE档案
     */
    public static SpriteData loadSprite(String spritePath, boolean isLoop, ImageCache imageLoader) {
        try {
            // The argument check sits inside the try, but only IOException is caught, so this
            // exception reaches the caller unchanged.
            if (imageLoader == null) {
                throw new IllegalArgumentException("Image Loader cannot be null");
            }
            SpriteData spriteData = new SpriteData(true);
            // The resource is looked up through a system class, so the path is used as an absolute
            // classpath path such as "/hero/hero.anu".
            DataInputStream dataInputStream = new DataInputStream(new String().getClass().getResourceAsStream(spritePath));
            short[] actionFramesTemp;
            short[] framesTemp;
            short[] partsTemp;
            short[] partRangesTemp;
            short[] clipRectsTemp;
            short[] imageStartsTemp;
            int[] actionsTemp;
            int[] frameBoundsTemp;
            int[] pieceBoundsTemp;
            int[] posesTemp;
            try {
                // A leading short and a UTF string form a header that is read and dropped so the
                // stream is positioned at the first section.
                dataInputStream.readShort();
                dataInputStream.readUTF();

                // The count is a signed byte, so this section holds at most 127 entries; each
                // entry takes two shorts, entry k at indices 2k and 2k+1.
                byte count = dataInputStream.readByte();
                actionFramesTemp = new short[count << 1];
                for (int idx = 0; idx < count; idx++) {
                    actionFramesTemp[idx * 2] = dataInputStream.readShort();
                    actionFramesTemp[idx * 2 + 1] = dataInputStream.readShort();
                }

                // 每帧：部件组(short), 延时(byte), dx(short), dy(short)
                short s = dataInputStream.readShort();
                // Four slots per frame: frame k uses indices 4k to 4k+3. The delay is stored on
                // disk as a byte and widened into its short slot.
                framesTemp = new short[s << 2];
                for (int id = 0; id < s; id++) {
                    framesTemp[id * 4] = dataInputStream.readShort();
                    framesTemp[id * 4 + 1] = dataInputStream.readByte();
                    framesTemp[id * 4 + 2] = dataInputStream.readShort();
                    framesTemp[id * 4 + 3] = dataInputStream.readShort();
                }

                // 分组的部件数据，并记录每组的起止索引
                partsTemp = new short[dataInputStream.readShort()];
                short groupCount = dataInputStream.readShort();
                int partIndex = 0;
                partRangesTemp = new short[groupCount << 1];
                for (int group = 0; group < groupCount; group++) {
                    // partRanges holds an inclusive start and end per group: a group of two parts
                    // starting at 0 fills slots 0 to 7 and records 0 and 7. An empty group records
                    // an end one below its start.
                    partRangesTemp[group * 2] = (short) partIndex;
                    short partCount = dataInputStream.readShort();
                    for (int idx = 0; idx < partCount; idx++) {
                        partsTemp[partIndex++] = dataInputStream.readShort();
                        partsTemp[partIndex++] = dataInputStream.readShort();
                        partsTemp[partIndex++] = dataInputStream.readShort();
                        partsTemp[partIndex++] = dataInputStream.readByte();
                    }
                    partRangesTemp[group * 2 + 1] = (short) (partIndex - 1);
                }

                // 每张源图切出的子图
                short rectCount = dataInputStream.readShort();
                // imageCount is a signed byte like the first count, and rectCount is the total
                // rectangle count across every image group.
                byte imageCount = dataInputStream.readByte();
                clipRectsTemp = new short[rectCount << 2];
                int rectIndex = 0;
                imageStartsTemp = new short[imageCount];
                int imageStart = 0;
                for (int group = 0; group < imageCount; group++) {
                    // imageStarts records where each group's pieces begin in the global piece
                    // numbering: with 5 pieces in group 0, group 1 starts at 5. Piece i's
                    // rectangle lives at clipRects[4i] to clipRects[4i+3].
                    imageStartsTemp[group] = (short) imageStart;
                    short pieceCount = dataInputStream.readShort();
                    // One entry per piece, each a one-element array holding the cropped image.
                    Image[][] images = new Image[pieceCount][];
                    for (int idx = 0; idx < pieceCount; idx++) {
                        short x = clipRectsTemp[rectIndex++] = dataInputStream.readShort();
                        short y = clipRectsTemp[rectIndex++] = dataInputStream.readShort();
                        short w = clipRectsTemp[rectIndex++] = dataInputStream.readShort();
                        short h = clipRectsTemp[rectIndex++] = dataInputStream.readShort();
                        // Each shared source image is loaded once and kept in the cache across
                        // calls; the checks run per piece but only the first one that finds a null
                        // field loads anything. The four effect images are loaded together, keyed
                        // on the first being null.
                        if (imageLoader.heroImage == null) {
                            imageLoader.heroImage = ImageCache.loadImage("/hero/hero.png");
                        }
                        if (imageLoader.heroEffect0 == null) {
                            imageLoader.heroEffect0 = ImageCache.loadImage("/hero/ef0.png");
                        }
                        if (imageLoader.heroEffect1 == null) {
                            imageLoader.heroEffect1 = ImageCache.loadImage("/hero/ef1.png");
                        }
                        if (imageLoader.npcImage0 == null) {
                            imageLoader.npcImage0 = ImageCache.loadImage("/npc/npc0.png");
                        }
                        if (imageLoader.npcImage1 == null) {
                            imageLoader.npcImage1 = ImageCache.loadImage("/npc/npc1.png");
                        }
                        if (imageLoader.effectImage0 == null) {
                            imageLoader.effectImage0 = ImageCache.loadImage("/ef/ef0_0.png");
                            imageLoader.effectImage1 = ImageCache.loadImage("/ef/ef0_1.png");
                            imageLoader.effectImage2 = ImageCache.loadImage("/ef/ef0_2.png");
                            imageLoader.effectImage3 = ImageCache.loadImage("/ef/ef0_3.png");
                        }
                        // 按档案路径与图片组选择源图
                        Image source = null;
                        Image[] frame = new Image[1];
                        if (spritePath.equals("/hero/hero.anu")) {
                            if (group == 0) {
                                source = imageLoader.heroImage;
                            } else if (group == 1) {
                                source = imageLoader.heroEffect0;
                            } else if (group == 2) {
                                source = imageLoader.heroEffect1;
                            }
                        }
                        if (spritePath.equals("/npc/npc0.anu") && group == 0) {
                            source = imageLoader.npcImage0;
                        }
                        if (spritePath.equals("/npc/npc1.anu") && group == 0) {
                            source = imageLoader.npcImage1;
                        }
                        if (spritePath.equals("/ef/ef0.anu")) {
                            if (group == 0) {
                                source = imageLoader.effectImage0;
                            }
                            if (group == 1) {
                                source = imageLoader.effectImage1;
                            }
                            if (group == 2) {
                                source = imageLoader.effectImage2;
                            }
                            if (group == 3) {
                                source = imageLoader.effectImage3;
                            }
                        }
                        // Crops the rectangle just read from the chosen source with no transform.
                        frame[0] = Image.createImage(source, x, y, w, h, 0);
                        images[idx] = frame;
                    }
                    imageStart += pieceCount;
                    // The vector gets one Image[][] per group, so its index equals the group
                    // number.
                    spriteData.images.addElement(images);
                }

                // The next four tables share one layout: a short count, then fixed-width records
                // of shorts ending in one int, five slots for actions and poses, three for frame
                // and piece bounds.
                s = dataInputStream.readShort();
                actionsTemp = new int[s * 5];
                for (int idx = 0; idx < s; idx++) {
                    actionsTemp[idx * 5] = dataInputStream.readShort();
                    actionsTemp[idx * 5 + 1] = dataInputStream.readShort();
                    actionsTemp[idx * 5 + 2] = dataInputStream.readShort();
                    actionsTemp[idx * 5 + 3] = dataInputStream.readShort();
                    actionsTemp[idx * 5 + 4] = dataInputStream.readInt();
                }

                s = dataInputStream.readShort();
                frameBoundsTemp = new int[s * 3];
                for (int idx = 0; idx < s; idx++) {
                    frameBoundsTemp[idx * 3] = dataInputStream.readShort();
                    frameBoundsTemp[idx * 3 + 1] = dataInputStream.readShort();
                    frameBoundsTemp[idx * 3 + 2] = dataInputStream.readInt();
                }

                s = dataInputStream.readShort();
                pieceBoundsTemp = new int[s * 3];
                for (int idx = 0; idx < s; idx++) {
                    pieceBoundsTemp[idx * 3] = dataInputStream.readShort();
                    pieceBoundsTemp[idx * 3 + 1] = dataInputStream.readShort();
                    pieceBoundsTemp[idx * 3 + 2] = dataInputStream.readInt();
                }

                s = dataInputStream.readShort();
                posesTemp = new int[s * 5];
                for (int idx = 0; idx < s; idx++) {
                    posesTemp[idx * 5] = dataInputStream.readShort();
                    posesTemp[idx * 5 + 1] = dataInputStream.readShort();
                    posesTemp[idx * 5 + 2] = dataInputStream.readShort();
                    posesTemp[idx * 5 + 3] = dataInputStream.readShort();
                    posesTemp[idx * 5 + 4] = dataInputStream.readInt();
                }

                // 读取后不再使用
                short sLen = dataInputStream.readShort();
                short[] unusedPairs = new short[sLen << 1];
                for (int idx = 0; idx < sLen; idx++) {
                    unusedPairs[idx * 2] = dataInputStream.readShort();
                    unusedPairs[idx * 2 + 1] = dataInputStream.readShort();
                }
            } finally {
                dataInputStream.close();
            }

            // Assigning here, after the finally has closed the stream, means a failed read never
            // hands back a partly filled SpriteData.
            spriteData.actionFrames = actionFramesTemp;
            spriteData.frames = framesTemp;
            spriteData.partRanges = partRangesTemp;
            spriteData.parts = partsTemp;
            spriteData.clipRects = clipRectsTemp;
            spriteData.actions = actionsTemp;
            spriteData.frameBounds = frameBoundsTemp;
            spriteData.pieceBounds = pieceBoundsTemp;
            spriteData.poses = posesTemp;
            spriteData.imageStarts = imageStartsTemp;

            return spriteData;
        } catch (IOException e) {
            // The IOException is rethrown unchanged but without a checked declaration, so callers
            // need no try block.
            throw sneakyThrow(e);
        }
    }

    /** 不声明地抛出受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }
}

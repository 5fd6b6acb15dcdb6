/*
 * Scrolling tile map drawn through a circular off-screen buffer a little larger than the view.
 * load or refresh fills the whole buffer; scroll then moves the view in map pixels and, once it
 * passes a tile-sized margin, redraws a single column or row into the slot of the one that left
 * view; draw copies the buffer to the screen in up to four wrapped pieces. Tile images are loaded
 * from one file per tile number and cached.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 卷动瓦片地图，使用循环缓冲图绘制 */
public final class TileMap {
  /**
   * 缓冲宽高
   */
  private final int bufferWidth;
  private final int bufferHeight;
  /**
   * 缓冲中的瓦片列数与行数
   */
  private final int tilesAcross;
  private final int tilesDown;
  /**
   * 屏幕宽高
   */
  private final int viewWidth;
  private final int viewHeight;
  /**
   * Extra pixels added to the buffer beyond the view size rounded up to whole tiles; scroll lets
   * the view drift this far before shifting the buffered region.
   */
  private final int margin;
  public int tileSize;
  private Image buffer;
  private Graphics bufferGraphics;
  /**
   * Tile numbers are laid out 10 per row, so number 23 gives tile column 3, tile row 2.
   */
  private int tilesPerRow;
  private int mapCols;
  private int mapRows;
  private int maxScrollX;
  private int maxScrollY;
  /**
   * View origin in map pixels, kept between 0 and the max scroll values by scroll.
   */
  public int scrollX;
  public int scrollY;
  /**
   * Map pixel position of the buffered region's top-left tile, always moved in whole tiles; its
   * remainder by the buffer size is where that tile sits in the buffer.
   */
  private int bufferScrollX;
  private int bufferScrollY;
  public byte[][] map;
  private String mapFileName;
  private int imageWidth;
  /**
   * Cache of 100 tile images indexed by tile number.
   */
  private Image[] tileimage;

  /**********************************************************************************************/
  public TileMap(int pWidth, int pHeight, int pMargin) {
    viewWidth = pWidth;
    viewHeight = pHeight;
    tileSize = 16;
    margin = pMargin;
    int w = 0;
    // Rounds the view size up to a whole number of tiles: 176 stays 176, 180 becomes 192. With
    // margin 32, width 176 gives a 208-pixel buffer of 13 tiles.
    for (w=0; w < viewWidth; w += tileSize) ;
    bufferWidth = w + margin;
    int h = 0;
    for (h=0; h < viewHeight; h += tileSize) ;
    bufferHeight = h + margin;
    tilesAcross = bufferWidth / tileSize;
    tilesDown = bufferHeight / tileSize;
  }
  /**********************************************************************************************/
  public final void load(String pMapFileName,byte[][] psrcMapData,int pMapCols, int pMapRows) {
    tileimage=null;
    imageWidth=10;
    // A fresh cache on each load, so images from a previous map are not reused.
    tileimage = new Image[imageWidth*imageWidth];
    mapFileName = pMapFileName;
    map = psrcMapData;
    mapRows = map.length;
    // The column count comes from the first row, so all rows are taken to have its length.
    mapCols = map[0].length;
    maxScrollX = mapCols * tileSize - viewWidth;
    maxScrollY = mapRows * tileSize - viewHeight;
    tilesPerRow = imageWidth;
    // Clearing the buffer makes rebuild create a new image and Graphics.
    buffer = null;
    rebuild();
  }
  /**********************************************************************************************/
  public final void refresh() {
    // Recomputes sizes from the current map and redraws the buffer, but keeps the buffer image and
    // the tile cache.
    mapRows = map.length;
    mapCols = map[0].length;
    maxScrollX = mapCols * tileSize - viewWidth;
    maxScrollY = mapRows * tileSize - viewHeight;
    tilesPerRow = imageWidth;
    rebuild();
  }

  /**********************************************************************************************/
  private void rebuild() {
    if (buffer == null) {
      buffer = Image.createImage(bufferWidth, bufferHeight);
      bufferGraphics = buffer.getGraphics();
    }
    int tpix = 0;
    int tpiy = 0;
    int mpox = 0;
    int mpoy = 0;
    for (int y=0; y < tilesDown; y++) {
      for (int x=0; x < tilesAcross; x++) {
        tpix = tileX(firstColumn() + x, firstRow() + y);
        tpiy = tileY(firstColumn() + x, firstRow() + y);
        // Positions wrap modulo the buffer size, so the tile at the buffered region's top-left
        // lands at bufferX, bufferY and later tiles wrap around the buffer edges.
        mpox = (bufferX() + x * tileSize) % bufferWidth;
        mpoy = (bufferY() + y * tileSize) % bufferHeight;
        // The clip limits each draw to one tile cell in the buffer.
        bufferGraphics.setClip(mpox, mpoy, tileSize, tileSize);
        bufferGraphics.drawImage(tileImage(tpix / 16, tpiy / 16),mpox, mpoy, 0);
      }
    }
  }

  /**********************************************************************************************/
  public final void draw(Graphics g, int dx, int dy) {
    // With a 208-pixel buffer, 176-pixel view and scrollX 250: sx is 42 and bw 166, so buffer
    // columns 42 to 207 go to screen x 0 and buffer columns 0 to 9 go to screen x 166; the same
    // split happens vertically.
    int sx = scrollX % bufferWidth;
    int sy = scrollY % bufferHeight;
    int bw = bufferWidth - sx;
    int bh = bufferHeight - sy;
    drawRegion(g, buffer, sx, sy, bw,
               bh, 0, 0, 0, 0);
    drawRegion(g, buffer, 0, sy, viewWidth - bw,
               bh, 0, 0 + bw, 0, 0);
    drawRegion(g, buffer, sx, 0, bw,
               viewHeight - bh, 0, 0, 0 + bh, 0);
    drawRegion(g, buffer, 0, 0, viewWidth - bw,
               viewHeight - bh, 0, 0 + bw, 0 + bh, 0);
  }

  /**********************************************************************************************/
  public final void scroll(int pDX, int pDY) {
    int nsx = pDX + scrollX;
    int nsy = pDY + scrollY;
    // If either new coordinate is negative, the whole move is ignored and nothing changes.
    if (!((nsx < 0) || (nsy < 0))) {
      if (nsx > maxScrollX) {
        nsx = maxScrollX;
      }
      if (nsy > maxScrollY) {
        nsy = maxScrollY;
      }
      scrollX = nsx;
      scrollY = nsy;
      int col;
      int rows;
      // When the view passes the margin, the first map column not yet buffered, (bufferScrollX +
      // bufferWidth) / 16, e.g. 13 from 0 and 208, is drawn over the slot of the leftmost column,
      // and the region shifts one tile.
      if (nsx > bufferScrollX + margin) {
        col = (bufferScrollX + bufferWidth) / tileSize;
        if (col < mapCols) {
          rows = rowsLeft();
          redrawColumn(col, firstRow(), rows, bufferX(),bufferY());
          bufferScrollX += tileSize;
        }
      }
      // Scrolling back shifts the region left first, so firstColumn and bufferX then name the
      // column being restored.
      if (nsx < bufferScrollX) {
        bufferScrollX -= tileSize;
        rows = rowsLeft();
        redrawColumn(firstColumn(), firstRow(), rows, bufferX(),bufferY());
      }
      // Rows follow the same rule as columns, using the vertical margin.
      if (nsy > bufferScrollY + margin) {
        rows = (bufferScrollY + bufferHeight) / tileSize;
        if (rows < mapRows) {
          col = colsLeft();
          redrawRow(firstColumn(), rows, col, bufferX(),
                    bufferY());
          bufferScrollY += tileSize;
        }
      }
      if (nsy < bufferScrollY) {
        bufferScrollY -= tileSize;
        redrawRow(firstColumn(), firstRow(), colsLeft(),
                  bufferX(), bufferY());
      }
      return;
    }
    return;
  }
  /**********************************************************************************************/
  private int tileX(int x,int y) {
    // Map values index row-major as map[y][x]; the tile number is turned into a pixel offset in a
    // 10-tiles-wide grid.
    return map[y][x] % tilesPerRow * tileSize;
  }
  /**********************************************************************************************/
  private int tileY(int x,int y) {
    return map[y][x] / tilesPerRow * tileSize;
  }
  /**********************************************************************************************/
  private void drawRegion(Graphics g,Image srcImg,
                   int sx,int sy,
                   int pw,int ph,
                   int transform,
                   int dx,int dy,
                   int anchor) {
    if ((pw <= 0) || (ph <= 0)) {
      return;
    }
    // Clamping to the view size keeps a piece wider than the screen, such as bw 208 at scrollX 0,
    // from drawing past it; non-positive pieces are skipped.
    if (pw > viewWidth)  pw = viewWidth;
    if (ph > viewHeight) ph = viewHeight;
    g.drawRegion(srcImg,sx,sy,pw,ph,transform,dx,dy,anchor);
  }

  /**********************************************************************************************/
  private void redrawColumn(int col,
                            int startX,
                            int rows,
                            int dx,
                            int dy) {
    int tpix = 0;
    int tpiy = 0;
    int mpoy = 0;
    // Draws from dy down to the buffer bottom, then wraps the rest to the top. Example: 13-row
    // buffer, bufferScrollY 48 gives rows 0 to 9 at y 48 to 192 and rows 10 to 12 at y 0 to 32.
    for (int i =0; i < rows; i++) {
      tpix = tileX(col,startX + i);
      tpiy = tileY(col,startX + i);
      mpoy = i * tileSize + dy;
      bufferGraphics.setClip(dx, mpoy, tileSize, tileSize);
      bufferGraphics.drawImage(tileImage(tpix / 16, tpiy / 16),dx, mpoy, 0);
    }
    for (int i = rows; i < tilesDown; i++) {
      tpix = tileX(col,startX + i);
      tpiy = tileY(col,startX + i);
      mpoy = (i - rows) * tileSize;
      bufferGraphics.setClip(dx, mpoy, tileSize, tileSize);
      bufferGraphics.drawImage(tileImage(tpix / 16, tpiy / 16), dx, mpoy, 0);
    }
  }

  /**********************************************************************************************/
  private void redrawRow(int startX,int row,int cols,
                  int dx,int dy) {
    int tpix; //瓦照x
    int tpiy; //瓦照y
    int mpox; //地图x
    for (int i = 0; i < cols; i++) {
      tpix = tileX(startX + i, row);
      tpiy = tileY(startX + i, row);
      mpox = i * tileSize + dx;
      bufferGraphics.setClip(mpox,dy,tileSize,tileSize);
      bufferGraphics.drawImage(tileImage(tpix / 16,tpiy / 16),mpox,dy,0);
    }
    // Tiles past the buffer's right edge wrap to x 0 in the same buffer row.
    for (int i = cols; i < tilesAcross; i++) {
      tpix = tileX(startX + i, row);
      tpiy = tileY(startX + i, row);
      mpox = (i - cols) * tileSize;
      bufferGraphics.setClip(mpox, dy, tileSize, tileSize);
      bufferGraphics.drawImage(tileImage(tpix / 16, tpiy / 16), mpox, dy, 0);
    }
  }
  /**********************************************************************************************/
  private int firstColumn() {
    return bufferScrollX / tileSize;
  }
  /**********************************************************************************************/
  private int firstRow() {
    return bufferScrollY / tileSize;
  }
  /**********************************************************************************************/
  private int bufferX() {
    return bufferScrollX % bufferWidth;
  }
  /**********************************************************************************************/
  private int bufferY() {
    return bufferScrollY % bufferHeight;
  }

  /**********************************************************************************************/
  private int rowsLeft() {
    // Whole tiles from the region's wrapped start to the buffer bottom, used as the split point
    // for column redraws.
    return (bufferHeight - (bufferScrollY % bufferHeight)) / tileSize;
  }
  /**********************************************************************************************/
  private int colsLeft() {
    return (bufferWidth - (bufferScrollX % bufferWidth)) / tileSize;
  }

  /**********************************************************************************************/
  private Image tileImage(int xx, int yy) {
    try {
      // A cached image is returned at once; an exception from the lookup is printed and loading is
      // tried anyway.
      if (tileimage[yy*10+xx] != null)
        return tileimage[yy*10+xx];
    } catch (Exception e) {
      System.out.println("EEE:::XX:" + e.toString()+"X:"+xx+"Y:"+yy);
    }
    Image img = null;
    String path="";
    // File names join the tile row and column digits: (3, 2) gives "Map_23.png" and (7, 0) gives
    // "Map_7.png".
    if(yy==0) path=mapFileName + "/Map_" + String.valueOf(xx) + ".png";
    else  path=mapFileName + "/Map_" + String.valueOf(yy) + String.valueOf(xx) + ".png";
    try {
      img = Image.createImage(path);
      tileimage[yy*10+xx] = img;
    } catch (IOException e) {
      System.out.println("dir:"+path+"X:"+xx+"Y:"+yy);
      e.printStackTrace();
    }
    return tileimage[yy*10+xx];
  }
}

/*
 * Reads /map{index}.dat. The height byte comes first, then the width byte, then height times width
 * tile bytes row by row into map[y][x].
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

// 加载地图
public final class MapLoader {
	
	public final byte[][] loadMap(int mapIndex) {
		byte[][] map = null;
		
		try {
			InputStream is = this.getClass().getResourceAsStream("/map" + mapIndex + ".dat");
			DataInputStream dis = new DataInputStream(is);
			
			// readByte is signed, so a size above 127 reads negative. Any failure returns null, or
			// a partly filled map if allocation already happened.
			int h = dis.readByte();
			int w = dis.readByte();
			map = new byte[h][w];
			
			for (int y = 0; y < h; y += 1) {
				for (int x = 0; x < w; x += 1) {
					map[y][x] = dis.readByte();
				}
			}
			dis.close();
			is.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}

/*
 * Builds a latitude-longitude sphere mesh of radius 400 in 5-degree steps into static lists, which
 * the getters copy into arrays. Callers run generate, read the three arrays, then reset. A getter
 * called after reset, or before any generate, first builds a default full sphere with offset 180.
 * All state, loop counters included, is static and shared by every caller.
 */
package bf.cloud.render;

import java.util.ArrayList;

/**
 * 用于生成球面的顶点、纹理坐标和索引信息
 */
public final class SphereMeshGenerator {

    // 定义经度，维度
    private static float lon=0, lonEnd=0, lat=0, latEnd=0;

    // 正弦、余弦表示经纬度位置
    private static float sinLat = 0, cosLat = 0, sinLon = 0, cosLon = 0;

    // 坐标位置
    private static float posX = 0, posY = 0, posZ = 0;

    // 存储顶点和坐标信息
    private static ArrayList<Float> vertexList = new ArrayList<>();
    private static ArrayList<Float> texCoordList = new ArrayList<>();
    private static ArrayList<Short> indexList = new ArrayList<>();
    
    private static float radius = 400;
    private static float step = 5;
    
    private static boolean generated = false;

    public static void generate(float startLongitude, float endLongitude, float offsetLongitude) {
        // 计算球顶点和对应坐标
        vertexList.clear();
        texCoordList.clear();
        // Rows run from latitude -90 to 90, which gives 37 rows at step 5. Each row holds one
        // vertex per 5 degrees of the longitude range, both ends included, so -180..180 gives 73.
        for (lat = -90; lat <= 90; lat += step) {
            for (lon = startLongitude; lon <= endLongitude; lon += step) {
                // The offset shifts only the position on the sphere; texture u below uses the
                // unshifted longitude.
                sinLon = (float) Math.sin((lon + offsetLongitude) / 180 * Math.PI);
                cosLon = (float) Math.cos((lon + offsetLongitude) / 180 * Math.PI);
                sinLat = (float) Math.sin(lat / 180 * Math.PI);
                cosLat = (float) Math.cos(lat / 180 * Math.PI);
                posY = radius * sinLat;
                posX = radius * cosLat * cosLon;
                posZ = radius * cosLat * sinLon;
                vertexList.add(posX);
                vertexList.add(posY);
                vertexList.add(posZ);
                // u maps longitude -180..180 to 0..1, and v maps latitude 90 to 0 and latitude -90
                // to 1.
                texCoordList.add((lon + 180) / 360);
                texCoordList.add(-lat / 90 / 2 + 0.5f);
            }
        }

        indexList.clear();
        short w = (short) ((int)(endLongitude - startLongitude));
        // For 360 degrees, w / step + 1 gives 73 vertices per row, matching the vertex loop; each
        // index is row * 73 + column.
        short pointPerRow = (short) (w / step + 1);
        // For the full sphere this gives 72 columns x (2 x 3 + 34 x 6) = 15120 indices, and the
        // highest index is 2700.
        for (lon = 0, lonEnd = w / step; lon < lonEnd; lon++) {
            for (lat = 0, latEnd = 180 / step; lat < latEnd; lat++) {
                // Row 0 and the last row touch the poles, where every vertex of the ring is the
                // same point, so one triangle per cell is built there instead of two.
                if (lat == 0) {
                    // 三角面片
                    indexList.add((short) (lat * pointPerRow + lon));
                    indexList.add((short) ((lat + 1) * pointPerRow + lon + 1));
                    indexList.add((short) ((lat + 1) * pointPerRow + lon));
                } else if (lat == latEnd - 1) {
                    // 三角面片
                    indexList.add((short) (lat * pointPerRow + lon));
                    indexList.add((short) (lat * pointPerRow + lon + 1));
                    indexList.add((short) ((lat + 1) * pointPerRow + lon + 1));
                } else {
                    indexList.add((short) (lat * pointPerRow + lon));
                    indexList.add((short) (lat * pointPerRow + lon + 1));
                    indexList.add((short) ((lat + 1) * pointPerRow + lon + 1));
                    indexList.add((short) (lat * pointPerRow + lon));
                    indexList.add((short) ((lat + 1) * pointPerRow + lon + 1));
                    indexList.add((short) ((lat + 1) * pointPerRow + lon));
                }
            }
        }

        generated = true;
    }

    public static float[] getVertices() {
        if (! generated) {
            generate(-180, 180, 180);
        }
        
        float[] vertices = new float[vertexList.size()];
        for (int i = 0; i < vertexList.size(); i++) {
            vertices[i] = vertexList.get(i);
        }
        return vertices;
    }

    public static float[] getTexCoords() {
        if (! generated) {
            generate(-180, 180, 180);
        }

        float[] texCoords = new float[texCoordList.size()];
        for (int i = 0; i < texCoordList.size(); i++) {
            texCoords[i] = texCoordList.get(i);
        }
        return texCoords;
    }

    public static short[] getIndices() {
        if (! generated) {
            generate(-180, 180, 180);
        }

        short[] indices = new short[indexList.size()];
        for (int i = 0; i < indexList.size(); i++) {
            indices[i] = indexList.get(i);
        }
        return indices;
    }

    // 清除数据
    public static void reset() {
        vertexList.clear();
        texCoordList.clear();
        indexList.clear();

        generated = false;
    }

}

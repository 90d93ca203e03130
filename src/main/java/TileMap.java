import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tile map read from a .sce text file of tokens split by white space; a token starting with #
 * comments out the rest of its line. "C R L": columns, rows, picture layers. "T f1 .. fT": the
 * flags of picture tiles 1 to T (1 can be built on, 64 never). "K" and then K keys "c v p1 .. pL":
 * map character c, its logic value and its picture tile on each layer (0 none). Then R rows of C
 * map characters. Picture tile n is cell n - 1 of the tile set, row-major in 32 by 32 cells.
 */
public final class TileMap {

    private int columns;
    private int rows;
    private byte[][] logic; //逻辑层 [row][column]
    private byte[][][] layers; //图块层 [layer][row][column]
    private byte[] flags;
    private Image[] cellImages; //每个图块所在的图片和位置
    private int[] cellX;
    private int[] cellY;
    private int viewWidth = 240;
    private int viewHeight = 320;
    private int cameraX;
    private int cameraY;
    private String text;
    private int pos;

    /**
     * mode is not used.
     */
    public TileMap(String path, byte mode) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStream in = getClass().getResourceAsStream(path);
            int c;
            while ((c = in.read()) != -1)
                sb.append((char) c);
            in.close();
        } catch (java.io.IOException e) {
            throw new RuntimeException(path);
        }
        text = sb.toString();
        columns = nextInt();
        rows = nextInt();
        int layerCount = nextInt();
        flags = new byte[nextInt() + 1];
        for (int i = 1; i < flags.length; i++)
            flags[i] = (byte) nextInt();
        int[][] keys = new int[128][];
        for (int k = nextInt(); k > 0; k--) {
            char ch = next().charAt(0);
            keys[ch] = new int[layerCount + 1];
            for (int i = 0; i <= layerCount; i++)
                keys[ch][i] = nextInt();
        }
        logic = new byte[rows][columns];
        layers = new byte[layerCount][rows][columns];
        for (int j = 0; j < rows; j++) {
            String row = next();
            for (int i = 0; i < columns; i++) {
                int[] key = keys[row.charAt(i)];
                logic[j][i] = (byte) key[0];
                for (int l = 0; l < layerCount; l++)
                    layers[l][j][i] = (byte) key[l + 1];
            }
        }
        text = null;
    }

    private String next() {
        while (text.charAt(pos) <= ' ' || text.charAt(pos) == '#') {
            if (text.charAt(pos) == '#')
                while (text.charAt(pos) != '\n')
                    pos++;
            pos++;
        }
        int start = pos;
        while (pos < text.length() && text.charAt(pos) > ' ')
            pos++;
        return text.substring(start, pos);
    }

    private int nextInt() {
        return Integer.parseInt(next());
    }

    public final int getTile(int x, int y) {
        if (x < 0 || y < 0 || x >= columns || y >= rows)
            return 0;
        return logic[y][x];
    }

    public final void setTile(int x, int y, int value) {
        if (x >= 0 && y >= 0 && x < columns && y < rows)
            logic[y][x] = (byte) value;
    }

    public final int getLayerCount() {
        return layers.length;
    }

    public final int getLayerTile(int layer, int x, int y) {
        if (x < 0 || y < 0 || x >= columns || y >= rows)
            return 0;
        return layers[layer][y][x];
    }

    public final boolean hasFlag(int tile, byte flag) {
        return tile < flags.length && (flags[tile] & flag) != 0;
    }

    /**
     * Cuts the images, in order, into 32 by 32 cells. Picture tile n is cell n - 1.
     */
    public final void setTiles(Image[] images) {
        int count = 0;
        for (int i = 0; i < images.length; i++)
            count += (images[i].getWidth() >> 5) * (images[i].getHeight() >> 5);
        cellImages = new Image[count];
        cellX = new int[count];
        cellY = new int[count];
        count = 0;
        for (int i = 0; i < images.length; i++) {
            for (int y = 0; y + 32 <= images[i].getHeight(); y += 32) {
                for (int x = 0; x + 32 <= images[i].getWidth(); x += 32) {
                    cellImages[count] = images[i];
                    cellX[count] = x;
                    cellY[count++] = y;
                }
            }
        }
    }

    public final void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public final void setPosition(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * Draws the picture tiles inside the view, layer by layer, with the camera at the screen's
     * top-left.
     */
    public final void paint(Graphics g) {
        int lastColumn = Math.min(columns, (cameraX + viewWidth + 31) >> 5);
        int lastRow = Math.min(rows, (cameraY + viewHeight + 31) >> 5);
        for (int l = 0; l < layers.length; l++) {
            for (int j = Math.max(0, cameraY >> 5); j < lastRow; j++) {
                for (int i = Math.max(0, cameraX >> 5); i < lastColumn; i++) {
                    int cell = layers[l][j][i] - 1;
                    if (cell >= 0 && cell < cellImages.length)
                        g.drawRegion(cellImages[cell], cellX[cell], cellY[cell], 32, 32, 0, (i << 5) - cameraX, (j << 5) - cameraY, 20);
                }
            }
        }
    }

    public final int getColumns() {
        return columns;
    }

    public final int getRows() {
        return rows;
    }

    public final int getWidth() {
        return columns << 5;
    }

    public final int getHeight() {
        return rows << 5;
    }
}

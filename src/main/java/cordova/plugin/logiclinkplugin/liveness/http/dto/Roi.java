/*
 * Rectangle given as integer x, y, width and height, sent by the server for each read document
 * field.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

public class Roi {

    private int x;
    private int y;
    private int width;
    private int height;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

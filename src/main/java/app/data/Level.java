/*
 * Plain holder for one entry of the venue data's "levels" array, each with an icon name and its
 * image.
 */
package app.data;

/**
 * A named icon and its image, a PNG encoded in Base64.
 */
public class Level {
    private final String icon;
    private final String imageData;

    Level(String icon, String imageData) {
        this.icon = icon;
        this.imageData = imageData;
    }

    public String getIcon() {
        return icon;
    }

    public String getImageData() {
        return imageData;
    }
}

/*
 * Plain holder pairing an image id with its URL.
 */
package calrovan.com.cdgalleryv2;

public class ImageObject {
    public int id;
    public String url;

    public ImageObject(int id, String url) {
        this.id = id;
        this.url = url;
    }
}

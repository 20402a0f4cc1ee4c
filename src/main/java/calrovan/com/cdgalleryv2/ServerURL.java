package calrovan.com.cdgalleryv2;

public class ServerURL {
    // The system property cdgallery.server.url points the app at another server (tests: the stand-in).
    public static final String ROOT_SERVER_URL = System.getProperty("cdgallery.server.url", "http://203.0.113.10/pcd");

    /**
     * Example: id 42 gives ROOT_SERVER_URL + "/Images/42".
     */
    public static String getDownloadLink(int imgId) {
        return ROOT_SERVER_URL + "/Images/" + imgId;
    }
}

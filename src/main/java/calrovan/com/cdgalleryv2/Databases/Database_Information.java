package calrovan.com.cdgalleryv2.Databases;

/**
 * Class used for a general reference.
 */
public class Database_Information {

    /**
     * Shared by both databases; raising it calls onUpgrade, which currently does nothing.
     */
    public final static int DATABASE_VERSION = 1;
}

package calrovan.com.cdgalleryv2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpServer;

import gallery.GalleryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the gallery server stand-in on the address that ServerURL gives, serving photos 1 to 4.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GalleryTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected MyApplication app;
    protected File images;
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Ion outlives the test's process: a new one, like a new process, so that no load that an
        // earlier test left on the cleared main looper holds up the same photo here
        Field instances = Ion.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        images = folder.newFolder("images");
        for (int id = 1; id <= 4; id++) {
            Files.write(new File(images, id + ".jpg").toPath(), ("photo " + id).getBytes());
        }
        // The port comes from ServerURL, so the app's own addresses reach this server on loopback.
        server = GalleryServer.start(images, URI.create(ServerURL.ROOT_SERVER_URL).getPort());
    }

    @After
    public void stopServer() {
        // stop(0) closes at once, without waiting for exchanges still open.
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for at most 40 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 2000 tries of 20 ms make the 40 s; the sleep lets Ion's and the server's threads run
        // between looper passes.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // Still false after the last try fails the test.
        assertTrue(condition.getAsBoolean());
    }

    protected static int currentId(FragmentActivity activity) {
        // Only activities that implement Fragment_View.onActivityCallback; any other throws
        // ClassCastException.
        return ((Fragment_View.onActivityCallback) activity).FragmentView_getCurrentImageObject().id;
    }

    /** A press on the photo at x1 that moves to x2 and stays there, a move each step ms, then lets go. */
    protected static void swipe(FragmentActivity activity, float x1, float x2, int moves, long step) {
        View photo = activity.getSupportFragmentManager().findFragmentById(R.id.ll_content).getView();
        // All events share down time 0 and y 200; event times of step times i set the speed a
        // fling is judged by.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, 200, 0));
        for (int i = 1; i <= moves; i++) {
            photo.dispatchTouchEvent(MotionEvent.obtain(0, step * i, MotionEvent.ACTION_MOVE, x2, 200, 0));
        }
        // The release comes one step after the last move, at x2; idle then runs what it posted.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, step * (moves + 1), MotionEvent.ACTION_UP, x2, 200, 0));
        idle();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

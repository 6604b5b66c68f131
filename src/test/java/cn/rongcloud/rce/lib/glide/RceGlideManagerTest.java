/*
 * Robolectric tests of RceGlideManager's portrait loading, with native graphics so pixels can be
 * read. setUp serves a 32x32 all-red PNG from a JDK HttpServer on a free loopback port. The server
 * records each request URI in served and answers 404 for paths starting with /missing. setUp also
 * places an ImageView in a live activity to receive results. Tests check the URI requested, the
 * pixels or resource id of the resulting drawable, and the default image for empty or failed
 * loads. tearDown stops the server and clears the router and URL provider on the shared manager.
 */
package cn.rongcloud.rce.lib.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.rongcloud.common.listener.LoadImgListener;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.AppTestSupport;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.PortraitUtils;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RceGlideManagerTest {

    private HttpServer images;
    private final List<String> served = new CopyOnWriteArrayList<>();
    private String base;
    private ImageView imageView;
    private final RceGlideManager glide = RceGlideManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // Every pixel is opaque red (0xFFFF0000), so the centre is Color.RED and a transparent
        // corner can only come from rounding.
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0xFFFF0000);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            served.add(exchange.getRequestURI().toString());
            // Paths starting with /missing get a 404 with no body, for the failure test.
            if (exchange.getRequestURI().getPath().startsWith("/missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        images.start();
        base = "http://127.0.0.1:" + images.getAddress().getPort();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        imageView = new ImageView(activity);
        activity.setContentView(imageView);
    }

    @After
    public void tearDown() {
        images.stop(0);
        glide.setOnRceLoadingRouter(null);
        glide.setGlideLoadUrlProvider(null);
    }

    /**
     * Waits until Glide has set a bitmap drawable; until then the view may hold nothing or a
     * placeholder.
     */
    private Bitmap awaitBitmap() {
        AppTestSupport.await(() -> imageView.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    @Test
    public void loadsAnHttpUrlWithTheConfiguredCorners() {
        glide.loadPortrait(base + "/a.png", imageView);
        Bitmap bitmap = awaitBitmap();
        // served holds the path only, as the server saw the request URI.
        assertEquals(List.of("/a.png"), served);
        // rce_load_img_degree_size rounds the corners: the corner is transparent, the middle red
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(Color.RED, bitmap.getPixel(16, 16));
    }

    @Test
    public void aUserIdLoadsThatStaffsPortrait() throws Exception {
        AppTestSupport.login("13800000001", "alice123");
        // A staff record for u9 whose portrait URL points at this server, so loading by user id
        // must look the record up and fetch /u9.png.
        UserTask.getInstance().saveStaffInfoToDb(new StaffInfo("u9", "Ivy", base + "/u9.png", "", "", UserType.STAFF));
        PortraitUtils.init(imageView.getContext());
        glide.loadPortrait("u9", imageView);
        awaitBitmap();
        assertEquals(List.of("/u9.png"), served);
    }

    @Test
    public void theRouterRewritesTheUrlBeforeLoading() {
        // The router receives the URL, and its result is what gets fetched, here with "?auth=1"
        // appended.
        glide.setOnRceLoadingRouter(path -> path + "?auth=1");
        glide.loadPortrait(base + "/b.png", imageView);
        awaitBitmap();
        assertEquals(List.of("/b.png?auth=1"), served);
    }

    @Test
    public void bitmapsAndDrawableIdsLoadWithoutTheNetwork() {
        Bitmap source = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        // A bitmap and a drawable resource both load locally; served staying empty shows that no
        // HTTP request was made.
        glide.loadPortraitBitmap(source, imageView, 0);
        assertEquals(Color.BLUE, awaitBitmap().getPixel(5, 5));

        imageView.setImageDrawable(null);
        glide.loadPortrait(android.R.drawable.star_on, imageView, 0);
        assertNotNull(awaitBitmap());
        assertTrue(served.isEmpty());
    }

    @Test
    public void anEmptyUrlShowsTheDefault() {
        // An empty URL sets the default drawable synchronously, so the check needs no wait.
        glide.loadPortrait("", imageView, android.R.drawable.star_off);
        Drawable drawable = imageView.getDrawable();
        assertEquals(android.R.drawable.star_off, shadowOf(drawable).getCreatedFromResId());
    }

    @Test
    public void aDefaultImageShowsUntilTheUrlLoadsAndForAFailure() throws Exception {
        glide.loadPortrait(base + "/d.png", imageView, R.drawable.rce_default_portrait);
        // The default is shown first; the wait ends once a different drawable replaces it.
        AppTestSupport.await(() -> shadowOf(imageView.getDrawable()).getCreatedFromResId() != R.drawable.rce_default_portrait);
        Bitmap loaded = awaitBitmap();
        assertEquals(Color.RED, loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() / 2));

        AppTestSupport.login("13800000001", "alice123");
        PortraitUtils.init(imageView.getContext());
        glide.loadPortrait(base + "/missing.png", imageView, R.drawable.rce_default_portrait);
        // A fresh target on the same view reads back the request Glide attached to it, so the wait
        // can tell when that request has stopped running.
        Request missing = new DrawableImageViewTarget(imageView).getRequest();
        AppTestSupport.await(() -> served.contains("/missing.png") && !missing.isRunning());
        assertEquals(R.drawable.rce_default_portrait, shadowOf(imageView.getDrawable()).getCreatedFromResId());

        imageView.setImageDrawable(null);
        // An id with no stored staff record also ends with the default drawable.
        glide.loadPortrait("u404", imageView, R.drawable.rce_default_portrait);
        AppTestSupport.await(() -> imageView.getDrawable() != null
                && shadowOf(imageView.getDrawable()).getCreatedFromResId() == R.drawable.rce_default_portrait);
    }

    @Test
    public void withoutAnImageViewTheListenerGetsTheResult() {
        final AtomicReference<Object> result = new AtomicReference<>();
        // With a listener instead of a view, success delivers the Drawable and failure stores the
        // "failed" marker.
        glide.loadPortrait(base + "/c.png", new LoadImgListener() {
            @Override
            public void onLoadSuccess(Drawable drawable) {
                result.set(drawable);
            }

            @Override
            public void onLoadFailed() {
                result.set("failed");
            }
        });
        AppTestSupport.await(() -> result.get() != null);
        assertTrue(result.get() instanceof Drawable);
    }
}

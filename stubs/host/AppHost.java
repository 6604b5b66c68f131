/*
 * The host launcher, a stand-in for the device that runs the app (the README's start command):
 * starts the app-server stand-in on the app's address (rce_app_server, port 8080), then in
 * Robolectric the app (MultiDexApp) and the screen named by -Dscreen, by its intent with the
 * extras in -Dextras (key=value,key=value; whole numbers go as ints). With -Duser and -Dpassword
 * a seed user logs in through AuthTask first, as the app's login screen would. -Dimage=<file>
 * or -Dtext=<text> share that into the screen as another app would (ACTION_SEND). Prints the
 * screen's visible texts and writes its window to target/screen.png.
 *
 *   mvn -q test -Dtest=AppHost -Dscreen=ResetPasswordActivity
 *
 * It is compiled with the tests (it needs Robolectric), and runs only when named.
 */
package host;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.LoginStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static AppServer server;

    @BeforeClass
    public static void startAppServer() throws Exception {
        server = AppServer.start(8080);
    }

    @AfterClass
    public static void stopAppServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        if (System.getProperty("user") != null) {
            // the login screen comes up once the app's config is synced
            while (!FeatureConfigManager.getInstance().isSynced()) {
                run(50);
            }
            AuthTask.getInstance().login(System.getProperty("user"), System.getProperty("password"), null,
                    LoginStatus.LOGIN_STATUS.online);
            run(2000);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen(System.getProperty("screen")));
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                if (pair[1].matches("-?\\d+")) {
                    intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                } else {
                    intent.putExtra(pair[0], pair[1]);
                }
            }
        }
        if (System.getProperty("image") != null) {
            Uri uri = SharedFileProvider.share(new File(System.getProperty("image")));
            intent.setAction(Intent.ACTION_SEND).setType(RuntimeEnvironment.getApplication().getContentResolver().getType(uri))
                    .putExtra(Intent.EXTRA_STREAM, uri);
        } else if (System.getProperty("text") != null) {
            intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, System.getProperty("text"));
        }
        Activity activity = Robolectric.buildActivity(screen(System.getProperty("screen")), intent).setup().get();
        run(2000);
        View window = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(window);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: target/screen.png");
    }

    /** The activity class whose manifest name is, or ends with, the given name. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screen(String name) throws Exception {
        assertNotNull("-Dscreen=<activity> is needed", name);
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        for (ActivityInfo info : packageManager.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return (Class<? extends Activity>) Class.forName(info.name);
            }
        }
        throw new IllegalArgumentException("no such screen in the manifest: " + name);
    }

    /** Runs the app's main looper for a while, as the device would. */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

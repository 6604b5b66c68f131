/*
 * Drives the share-receiving screen end to end under Robolectric with native graphics. A test user
 * logs in, and the screen is opened with an ACTION_SEND intent carrying a file or some text. The
 * test reads the listed conversations from the screen's RecyclerView, picks one by title and
 * clicks OK in the confirm dialog. Each test then checks the last stored message for the target,
 * the toasts, the loading spinner or the server requests the screen made. A local HTTP server
 * serves page metadata for the link-preview case.
 */
package cn.rongcloud.rce.kit.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.application.MultiDexApp;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.AppTestSupport;
import cn.rongcloud.rce.lib.CacheTask;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.SharedFileProvider;
import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedReceiverActivityTest {

    /**
     * Holds the screen opened most recently by open(); the helpers read views from it, so a second
     * open() in the same test replaces it.
     */
    private SharedReceiverActivity activity;

    /** The screen's cache login and a share into a group hand work on: it ends with the test. */
    @After
    public void tearDown() {
        AppTestSupport.awaitIdle();
    }

    /**
     * Logs in the first test user, then waits on the cache task's sync flag so that conversation
     * titles can be resolved.
     */
    private void loginAlice() throws Exception {
        AppTestSupport.login("13800000001", "alice123");
        AppTestSupport.await(CacheTask.getInstance()::isSyncDataEffective);
    }

    private void open(Intent intent) {
        // The class and the ACTION_SEND action are set on whatever intent is passed in, so callers
        // only supply the extras.
        intent.setClass(RuntimeEnvironment.getApplication(), SharedReceiverActivity.class).setAction(Intent.ACTION_SEND);
        activity = Robolectric.buildActivity(SharedReceiverActivity.class, intent).setup().get();
    }

    private Intent shareFile(File file) {
        // The file goes through the test's file provider, and EXTRA_STREAM carries the URI that
        // the provider returns.
        return new Intent().putExtra(Intent.EXTRA_STREAM, SharedFileProvider.share(file));
    }

    /**
     * Reads the title of each row currently attached to the list. Rows that are not laid out are
     * missing, so tests wait on this rather than read it once.
     */
    private List<String> titles() {
        RecyclerView list = activity.findViewById(R.id.rce_share_rv);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.rce_share_title)).getText().toString());
        }
        return titles;
    }

    /** Picks a conversation by its title and confirms the share dialog. */
    private void shareTo(String title) {
        // Waits for the row first because the conversations arrive later. indexOf then matches
        // getChildAt because both walk the same children in the same order.
        AppTestSupport.await(() -> titles().contains(title));
        RecyclerView list = activity.findViewById(R.id.rce_share_rv);
        list.getChildAt(titles().indexOf(title)).performClick();
        // The row click is expected to show the confirm dialog at once, so the latest dialog is
        // that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_ok).performClick();
    }

    /** Whether the screen's loading dialog, a spinner, is showing. */
    private static boolean spinnerShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A loading dialog is recognised by a ProgressBar as the first child of its content
            // view. Dismissed dialogs stay in the shown list, hence the isShowing check.
            if (dialog.isShowing() && ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar) {
                return true;
            }
        }
        return false;
    }

    private static Message lastMessageTo(String userId) {
        List<Message> history = RongIMClient.getHistory(userId);
        // Expects at least one message for that id; an empty history throws
        // IndexOutOfBoundsException.
        return history.get(history.size() - 1);
    }

    private static File file(String name, byte[] bytes) throws Exception {
        // Writes into the app's files directory, replacing any file of the same name.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test
    public void anImageIsSentIntoAGroupAsTheSavedCopy() throws Exception {
        loginAlice();
        // the connect has handed Alice's groups to the kit's cache
        AppTestSupport.await(() -> RongUserInfoManager.getInstance().getGroupInfo("g1") != null
                && !RongUserInfoManager.getInstance().getGroupInfo("g1").getPortraitUri().toString().isEmpty());
        // A green 20×20 bitmap saved as PNG gives a small real image that the screen can decode
        // and copy.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(shareFile(png));
        // Exactly two rows are expected; the comment below says which conversations are filtered
        // out.
        AppTestSupport.await(() -> titles().contains("Bob") && titles().contains("Project team"));
        // no title (an unknown user) and a group with only its receipt notice are left out
        assertEquals(2, titles().size());
        shareTo("Project team");
        AppTestSupport.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.rce_share_success), ShadowToast.getTextOfLatestToast());
        // The history is read under u1 even though the message targets g1; the assertions below
        // pin down the group type and the target.
        Message message = lastMessageTo("u1");
        assertEquals(Conversation.ConversationType.GROUP, message.getConversationType());
        assertEquals("g1", message.getTargetId());
        assertEquals("RC:Image", message.getObjectName());
        File copy = new File(((ImageMessage) message.getContent()).getLocalUri().getPath());
        // The sent image must point to a non-empty copy inside the activity's cache directory, not
        // to the shared original in the files directory.
        assertTrue(copy.getPath().startsWith(activity.getCacheDir().getPath()));
        assertTrue(copy.length() > 0);
    }

    @Test
    public void conversationsWithoutCachedInfoAreFetchedAndListed() throws Exception {
        loginAlice();
        // Bob's staff row is gone, and the kit has Project team without a portrait
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("u1_rce_db", Context.MODE_PRIVATE, null);
        db.delete("staff", "id = ?", new String[]{"u2"});
        db.close();
        // Replacing g1's cached info with one that has no portrait makes the screen fetch the
        // group as well.
        RongIM.getInstance().refreshGroupInfoCache(new Group("g1", "Project team", null));
        // Text without a URL stays clear of the link-preview path, so only the conversation list
        // is exercised.
        open(new Intent().putExtra(Intent.EXTRA_TEXT, "no link here"));
        AppTestSupport.await(() -> titles().contains("Bob") && titles().contains("Project team"));
        assertTrue(AppTestSupport.server().requests().contains("GET /staff/u2"));
        assertTrue(AppTestSupport.server().requests().contains("GET /group/g1"));
    }

    @Test
    public void aGifIsSentAsAGifUnlessTooLarge() throws Exception {
        loginAlice();
        ByteArrayOutputStream gifBytes = new ByteArrayOutputStream();
        // ImageIO writes a real 8×8 GIF, so the sent data size can be compared byte for byte.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", gifBytes);
        byte[] gif = gifBytes.toByteArray();
        open(shareFile(file("small.gif", gif)));
        shareTo("Bob");
        AppTestSupport.await(activity::isFinishing);
        GIFMessage sent = (GIFMessage) lastMessageTo("u2").getContent();
        assertEquals(gif.length, sent.getGifDataSize());

        // One byte over the limit. The small GIF's bytes are copied to the front so the file still
        // starts like a GIF, and the remaining bytes are zero.
        byte[] large = new byte[(int) RongIM.GIF_SIZE_LIMIT + 1];
        System.arraycopy(gif, 0, large, 0, gif.length);
        open(shareFile(file("large.gif", large)));
        shareTo("Bob");
        // A GIF that is too large makes the screen show a toast, stay open and leave no spinner
        // showing.
        AppTestSupport.await(() -> activity.getString(R.string.rce_share_gif_to_large).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(spinnerShowing());
    }

    @Test
    public void aLinkIsSentAsRichContentWithOrWithoutAPreview() throws Exception {
        loginAlice();
        // Port 0 lets the system pick a free loopback port, and the base URL reads that port back.
        HttpServer pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + pages.getAddress().getPort();
        // The page has a plain title as well as og:title, a description and og:image. The
        // assertions show that og:title wins over title and that the other two fill the content
        // and the image.
        byte[] page = ("<html><head><title>Plain</title><meta property=\"og:title\" content=\"Release notes\">"
                + "<meta name=\"description\" content=\"What is new\"><meta property=\"og:image\" content=\""
                + base + "/cover.png\"></head><body></body></html>").getBytes(StandardCharsets.UTF_8);
        pages.createContext("/", exchange -> {
            // /missing answers 404 with no body (length -1); every other path gets the same page.
            if (exchange.getRequestURI().getPath().equals("/missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        pages.start();
        try {
            open(new Intent().putExtra(Intent.EXTRA_TEXT, "Have a look: " + base + "/notes"));
            // the spinner is dismissed once the preview is fetched
            AppTestSupport.await(() -> titles().contains("Bob") && !spinnerShowing());
            RecyclerView list = activity.findViewById(R.id.rce_share_rv);
            list.getChildAt(titles().indexOf("Bob")).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog shows the preview title and only the URL taken out of the shared text,
            // without the words in front of it.
            assertEquals("Release notes", ((TextView) dialog.findViewById(R.id.share_content)).getText().toString());
            assertEquals(base + "/notes", ((TextView) dialog.findViewById(R.id.share_from)).getText().toString());
            dialog.findViewById(R.id.share_ok).performClick();
            AppTestSupport.await(activity::isFinishing);
            RichContentMessage sent = (RichContentMessage) lastMessageTo("u2").getContent();
            assertEquals("Release notes", sent.getTitle());
            assertEquals("What is new", sent.getContent());
            assertEquals(base + "/cover.png", sent.getImgUrl());
            assertEquals(base + "/notes", sent.getUrl());

            // a page that can't be fetched: no preview, and the list is usable
            open(new Intent().putExtra(Intent.EXTRA_TEXT, base + "/missing"));
            AppTestSupport.await(() -> titles().contains("Bob") && !spinnerShowing());
            shareTo("Bob");
            AppTestSupport.await(activity::isFinishing);
            // Without a preview the message is still rich content and carries the URL.
            assertEquals(base + "/missing", ((RichContentMessage) lastMessageTo("u2").getContent()).getUrl());
        } finally {
            // Stopping with zero delay frees the port even when an assertion above fails.
            pages.stop(0);
        }
    }

    @Test
    public void noConversationsShowsTheEmptyLayout() throws Exception {
        // This user has no conversations, so the empty layout must become visible instead of rows.
        AppTestSupport.login("13800000003", "carol123");
        open(new Intent().putExtra(Intent.EXTRA_TEXT, "nothing to link"));
        AppTestSupport.await(() -> activity.findViewById(R.id.rc_conversation_list_empty_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void notConnectedSyncsTheConfigAndLogsInFromTheCache() throws Exception {
        loginAlice();
        // Logging out of IM and saving the app server URL in settings means the screen has to
        // refresh the login through the server and reconnect by itself before it can list
        // anything.
        RongIMClient.getInstance().logout();
        RuntimeEnvironment.getApplication().getSharedPreferences(MultiDexApp.SETTING_SP, Context.MODE_PRIVATE).edit()
                .putString(MultiDexApp.SETTING_APP_SERVER, AppTestSupport.server().getUrl()).commit();
        open(new Intent().putExtra(Intent.EXTRA_TEXT, "no link here"));
        AppTestSupport.await(() -> titles().contains("Bob"));
        assertTrue(AppTestSupport.server().requests().contains("POST /user/login_refresh"));
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
    }
}

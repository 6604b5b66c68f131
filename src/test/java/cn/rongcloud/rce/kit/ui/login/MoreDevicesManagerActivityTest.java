/*
 * Tests the screen for a user's other logged-in device, opened with device type 1. The screen
 * shows the computer text, a push-settings block that the server config can hide, a lock switch
 * and a mute switch that write settings to the test server, a file-transfer entry and a button
 * that logs the computer out. Most tests log in u2 and open the screen before reading any views.
 * Reopening the screen is how a test checks that state was saved on the server rather than just
 * kept in the views.
 */
package cn.rongcloud.rce.kit.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.AppTestSupport;
import cn.rongcloud.rce.lib.DevicesManagerTask;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import io.rong.imkit.ConversationActivity;
import io.rong.imlib.RongIMClient;

@RunWith(RobolectricTestRunner.class)
public class MoreDevicesManagerActivityTest {

    private MoreDevicesManagerActivity activity;

    /** Bob, whose PC is logged in, opens the screen for his Mac client. */
    private void open() throws Exception {
        AppTestSupport.login("13800000002", "bob12345");
        openScreen();
    }

    /** Opens the screen and lets its status request come back. */
    private void openScreen() {
        // Device type 1 is the variant the first test checks through the PC text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreDevicesManagerActivity.class)
                .putExtra("DevicesTypeInt", 1);
        activity = Robolectric.buildActivity(MoreDevicesManagerActivity.class, intent).setup().get();
        AppTestSupport.awaitAnswers();
    }

    private CompoundButton switchButton(int id) {
        return activity.findViewById(id);
    }

    private String setting(String name) {
        // Settings are read for u2, the user that open() logs in.
        return AppTestSupport.server().setting("u2", name);
    }

    @Test
    public void showsThePcTextAndThePushItemByTheConfig() throws Exception {
        open();
        assertEquals(activity.getString(R.string.rce_qr_login_pc),
                ((TextView) activity.findViewById(R.id.qr_quit_txt)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rce_devices_config).getVisibility());

        // Restarting the tasks with the push feature turned off in the seeded config and then
        // reopening the screen must hide the config block.
        AppTestSupport.startTasks(seed -> seed.getAsJsonObject("config").getAsJsonObject("features").addProperty("push", false));
        openScreen();
        assertEquals(View.GONE, activity.findViewById(R.id.rce_devices_config).getVisibility());
    }

    @Test
    public void theLockSwitchFollowsTheServer() throws Exception {
        open();
        assertFalse(switchButton(R.id.switch_button_lock).isChecked());

        AtomicReference<Object> done = new AtomicReference<>();
        // The lock is set through the task, not the switch, so the reopened screen's switch can
        // only take its state from the server.
        DevicesManagerTask.getInstance().setComputerLock(AppTestSupport.booleanInto(done));
        AppTestSupport.await(() -> done.get() != null);
        openScreen();
        AppTestSupport.await(() -> switchButton(R.id.switch_button_lock).isChecked());
        // set from the server: no second lock request
        assertEquals(1, AppTestSupport.server().requests().stream().filter(r -> r.endsWith("lock_screen")).count());

        // Cleared so that the unlock waits for its own result.
        done.set(null);
        DevicesManagerTask.getInstance().setComputerUnLock(AppTestSupport.booleanInto(done));
        AppTestSupport.await(() -> done.get() != null);
        openScreen();
        assertFalse(switchButton(R.id.switch_button_lock).isChecked());
    }

    @Test
    public void muteSetsTheServerAndImPushReceiving() throws Exception {
        open();
        AtomicReference<Object> push = new AtomicReference<>();
        RongIMClient.ResultCallback<Boolean> pushCallback = new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean receive) {
                push.set(receive);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                push.set(e);
            }
        };
        // Bob's phone receives pushes since the first connect; checked means this phone is muted
        assertFalse(switchButton(R.id.switch_button_stop).isChecked());
        // Checks both directions: muting sets mobile_notify to true and turns IM push receiving
        // off, unmuting reverses both, and each reopened screen shows the saved state.
        for (boolean mute : new boolean[]{true, false}) {
            switchButton(R.id.switch_button_stop).setChecked(mute);
            AppTestSupport.await(() -> String.valueOf(mute).equals(setting("mobile_notify")));
            RongIMClient.getInstance().getPushReceiveStatus(pushCallback);
            // Push receiving is the inverse of the mute switch.
            assertEquals(!mute, push.get());
            openScreen();
            assertEquals(mute, switchButton(R.id.switch_button_stop).isChecked());
        }
    }

    @Test
    public void theLockSwitchLocksAndUnlocks() throws Exception {
        open();
        switchButton(R.id.switch_button_lock).setChecked(true);
        // The switch writes pc_lock_screen as the string true or false.
        AppTestSupport.await(() -> "true".equals(setting("pc_lock_screen")));
        switchButton(R.id.switch_button_lock).setChecked(false);
        AppTestSupport.await(() -> "false".equals(setting("pc_lock_screen")));
    }

    @Test
    public void aFailedLockTurnsTheSwitchBack() throws Exception {
        // Alice has no computer logged in, so the server refuses the lock
        AppTestSupport.login("13800000001", "alice123");
        openScreen();
        switchButton(R.id.switch_button_lock).setChecked(true);
        // When the server refuses the lock, the switch turns itself back off and a set-failed
        // toast shows.
        AppTestSupport.await(() -> !switchButton(R.id.switch_button_lock).isChecked());
        assertEquals(activity.getString(R.string.rce_set_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFileHelperOpensTheRobotsConversation() throws Exception {
        open();
        activity.findViewById(R.id.rce_file_help_item).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("/conversation/private", intent.getData().getPath());
        // The file helper opens a private conversation with the fixed target __file_transfer__
        // through a view URI and then closes this screen.
        assertEquals("__file_transfer__", intent.getData().getQueryParameter("targetId"));
        assertEquals(activity.getString(R.string.rce_file_transfer), intent.getData().getQueryParameter("title"));
        assertTrue(activity.isFinishing());

        // The package manager must resolve the URI to the IM kit's conversation screen, which is
        // then opened to check its title row.
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ConversationActivity.class.getName(), screen.activityInfo.name);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) conversation.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("File transfer", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void kickOffLogsTheComputerOutAndCloses() throws Exception {
        open();
        AppServer server = AppTestSupport.server();
        activity.findViewById(R.id.qr_quit_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming logs the computer out: the server's PC status becomes offline, the task stops
        // reporting the web client as online, and the screen closes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(activity::isFinishing);
        assertEquals("offline", server.status("u2", "Login_Status_PC"));
        assertFalse(DevicesManagerTask.getInstance().webIsOnline());
    }

    @Test
    public void kickOffWhileNotConnectedOnlyToasts() throws Exception {
        open();
        // With IM logged out the button only shows a toast, and the screen stays open.
        RongIMClient.getInstance().logout();
        activity.findViewById(R.id.qr_quit_btn).performClick();
        assertEquals("Not connected, check the network", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closesWhenTheComputerGoesOffline() throws Exception {
        open();
        // A presence notice about the mobile status leaves the screen open; only the PC status
        // going offline closes it.
        AppTestSupport.deliver("RCE:PresenceNtfy", "{\"type\":0,\"target_id\":\"u2\",\"title\":\"Login_Status_Mobile\","
                + "\"value\":\"offline\",\"update_dt\":1}", 1);
        assertFalse(activity.isFinishing());
        AppTestSupport.deliver("RCE:PresenceNtfy", "{\"type\":0,\"target_id\":\"u2\",\"title\":\"Login_Status_PC\","
                + "\"value\":\"offline\",\"update_dt\":1}", 1);
        assertTrue(activity.isFinishing());
    }
}

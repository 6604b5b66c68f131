/*
 * Robolectric tests drive the reset-password screen against the AppServer that AppTestSupport
 * starts fresh before each test. Each test types into fields found by id, clicks views, and uses
 * AppTestSupport.await to run the main looper until the prompt text, a layout's visibility or the
 * activity's finishing state shows the answer. The helpers build on each other: type writes
 * through field, requestCode fills the account and waits for a prompt, and verifyWithTheSentCode
 * enters the code the server recorded and waits for the password section. A reset counts as
 * working only when logging in again with the new password succeeds.
 */
package cn.rongcloud.rce.kit.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.AppTestSupport;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    private ResetPasswordActivity activity;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // The tasks and server are restarted before the activity is built, so the screen talks to
        // this test's server; server() is read afterwards because startTasks replaces it.
        AppTestSupport.startTasks();
        server = AppTestSupport.server();
        activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
    }

    /**
     * Each id names a ViewGroup wrapper whose first child is the EditText, so a layout that wraps
     * the field differently makes this cast fail.
     */
    private EditText field(int id) {
        return (EditText) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    private void type(int id, String text) {
        field(id).setText(text);
    }

    /**
     * The return type lets findViewById infer TextView, so buttons and other TextView subclasses
     * are reached through this too.
     */
    private TextView view(int id) {
        return activity.findViewById(id);
    }

    /**
     * An empty prompt means no answer has come yet, which is why tests clear it with setText(null)
     * before a second action whose answer they wait for.
     */
    private String prompt() {
        return view(R.id.resetToast).getText().toString();
    }

    /** Asks for a code and waits for the answer in the prompt. */
    private void requestCode(String phone) {
        type(R.id.account, phone);
        view(R.id.tv_verifyCode).performClick();
        // Any non-empty prompt ends the wait, success or error alike, so callers assert which text
        // arrived.
        AppTestSupport.await(() -> prompt().length() > 0);
    }

    private void verifyWithTheSentCode(String phone) {
        requestCode(phone);
        // sentCode reads back the code the server recorded for this phone, so the test never has
        // to know it in advance.
        type(R.id.verifyCode, server.sentCode(phone));
        view(R.id.actionButton).performClick();
        AppTestSupport.await(() -> activity.findViewById(R.id.ll_reset_password).getVisibility() == View.VISIBLE);
    }

    @Test
    public void resetsThePasswordByCode() throws Exception {
        // The screen refuses the first number and accepts the second, so the send button's
        // clickability follows the account text as it is typed.
        type(R.id.account, "14612345678");
        assertFalse(view(R.id.tv_verifyCode).isClickable());
        type(R.id.account, "13800000002");
        assertTrue(view(R.id.tv_verifyCode).isClickable());

        requestCode("13800000002");
        assertEquals(activity.getString(R.string.rce_verify_code_sent_prompt), prompt());
        // The action button stays disabled until a code has been typed.
        assertTrue(view(R.id.actionButton).isEnabled() == false);
        type(R.id.verifyCode, server.sentCode("13800000002"));
        assertTrue(view(R.id.actionButton).isEnabled());
        view(R.id.actionButton).performClick();
        AppTestSupport.await(() -> activity.findViewById(R.id.ll_reset_password).getVisibility() == View.VISIBLE);
        // Once the code is accepted, the code section is hidden and the password section shown in
        // its place.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_verifyCode).getVisibility());

        type(R.id.newPassword, "fresh2024");
        type(R.id.confirmPassword, "fresh2024");
        // The new password is masked while the account field is not.
        assertTrue(field(R.id.newPassword).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertFalse(field(R.id.account).getTransformationMethod() instanceof PasswordTransformationMethod);
        view(R.id.actionButton).performClick();
        AppTestSupport.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.rce_reset_password_success), ShadowToast.getTextOfLatestToast());
        // Logging in against the same server proves that the server stored the new password, not
        // only that the screen finished.
        assertTrue(AppTestSupport.loginAgain("13800000002", "fresh2024").events.contains("loginSuccess"));
    }

    @Test
    public void aRecreatedScreenKeepsTheAccountAndTheCode() {
        // The controller is kept so the activity can be recreated; every recreate gives a new
        // instance, which is assigned back to activity because all helpers read that field.
        ActivityController<ResetPasswordActivity> controller = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        activity = controller.get();
        requestCode("13800000002");
        activity = controller.recreate().get();
        // Verifying after a recreate only works if the account and the pending code step survived
        // it.
        type(R.id.verifyCode, server.sentCode("13800000002"));
        view(R.id.actionButton).performClick();
        AppTestSupport.await(() -> activity.findViewById(R.id.ll_reset_password).getVisibility() == View.VISIBLE);
        // A second recreate in the password stage must keep that stage, or the password fields
        // below would not be shown.
        activity = controller.recreate().get();
        type(R.id.newPassword, "fresh2025");
        type(R.id.confirmPassword, "fresh2025");
        view(R.id.actionButton).performClick();
        AppTestSupport.await(activity::isFinishing);
        assertTrue(AppTestSupport.loginAgain("13800000002", "fresh2025").events.contains("loginSuccess"));
    }

    @Test
    public void localRefusalsSendNothing() {
        verifyWithTheSentCode("13800000001");
        // The request count is taken after verification, so any request caused by the three clicks
        // below would raise it.
        int requests = server.requests().size();
        // With nothing typed the screen reports empty fields; then a password with a space, then
        // two different passwords, each refused before sending.
        view(R.id.actionButton).performClick();
        assertEquals(activity.getString(R.string.rce_change_password_empty), prompt());
        type(R.id.newPassword, "with space1");
        type(R.id.confirmPassword, "with space1");
        view(R.id.actionButton).performClick();
        assertEquals(activity.getString(R.string.rce_change_password_contain_spacing), prompt());
        type(R.id.newPassword, "abcdef12");
        type(R.id.confirmPassword, "abcdef13");
        view(R.id.actionButton).performClick();
        assertEquals(activity.getString(R.string.rce_change_password_not_equal), prompt());
        // Runs anything the clicks posted, so a request queued for later would still be counted.
        ShadowLooper.idleMainLooper();
        assertEquals(requests, server.requests().size());
    }

    @Test
    public void unknownUserStopsTheCountdown() {
        requestCode("13811112222");
        assertEquals(activity.getString(R.string.rce_error_user_not_found), prompt());
        // Advancing the looper clock three seconds gives a countdown time to tick, so the label
        // check shows whether it was stopped.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.rce_send_code), view(R.id.tv_verifyCode).getText().toString());
        assertFalse(view(R.id.tv_verifyCode).isClickable());
    }

    @Test
    public void aSecondRequestTooSoonIsRefused() {
        requestCode("13800000001");
        // Clearing the prompt makes the await below wait for the second request's answer rather
        // than the first one's text.
        view(R.id.resetToast).setText(null);
        view(R.id.tv_verifyCode).performClick();
        AppTestSupport.await(() -> prompt().length() > 0);
        assertEquals(activity.getString(R.string.rce_error_send_code_over_frequency), prompt());
        // The refused request still leaves the button labelled for asking again.
        assertEquals(activity.getString(R.string.rce_verify_code_get_again), view(R.id.tv_verifyCode).getText().toString());
    }

    @Test
    public void aWrongCodeIsRefused() {
        requestCode("13800000001");
        // Picks a code sure to differ from the sent one: if the sent code is 000000 use 111111,
        // otherwise 000000.
        String wrong = "000000".equals(server.sentCode("13800000001")) ? "111111" : "000000";
        type(R.id.verifyCode, wrong);
        view(R.id.resetToast).setText(null);
        view(R.id.actionButton).performClick();
        AppTestSupport.await(() -> prompt().length() > 0);
        assertEquals(activity.getString(R.string.rce_error_verify_code), prompt());
        // A refused code keeps the password section hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_reset_password).getVisibility());
    }

    @Test
    public void aPasswordAgainstTheRulesShowsThem() {
        verifyWithTheSentCode("13800000001");
        type(R.id.newPassword, "onlyletters");
        type(R.id.confirmPassword, "onlyletters");
        view(R.id.actionButton).performClick();
        // The wait uses startsWith because the format-error text is followed by the rule list; the
        // next assertion pins the whole string, so a change to either part breaks it.
        AppTestSupport.await(() -> prompt().startsWith(activity.getString(R.string.password_format_error)));
        assertEquals("The password doesn't meet the rules: 6 to 16 characters, digits, letters", prompt());
    }
}

/*
 * Robolectric tests for two shared singletons. The encryption helper must round-trip text that
 * includes non-ASCII characters and return null for input it cannot decrypt. The router must build
 * action-based intents with the right extras, flags and request codes. Router calls start
 * activities from a real Robolectric activity, and each started intent is read back from the
 * activity's shadow in launch order.
 */
package cn.rongcloud.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.rongcloud.common.router.RouterFactory;
import cn.rongcloud.common.sp.EncryptManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        String cipher = EncryptManager.getInstance().encrypt("secret 密码");
        assertNotEquals("secret 密码", cipher);
        assertEquals("secret 密码", EncryptManager.getInstance().decrypt(cipher));
        // Input that is not a cipher gives null, not an exception or garbage text.
        assertNull(EncryptManager.getInstance().decrypt("not-a-cipher"));
    }

    @Test
    public void routerBuildsIntents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        RouterFactory router = RouterFactory.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(RouterFactory.USER_ID, "u1");

        // Passing true asks for a fresh task, so the intent must carry NEW_TASK and CLEAR_TASK
        // together, and the bundle's user id must be copied onto it as an extra.
        router.toAction(activity, RouterFactory.RCE_MAIN, true, bundle);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(RouterFactory.RCE_MAIN, intent.getAction());
        assertEquals("u1", intent.getStringExtra(RouterFactory.USER_ID));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());

        router.toAction(activity, RouterFactory.RCE_LOGIN, false, bundle);
        // With false no flags are set at all, so the flag value is exactly 0.
        assertEquals(0, shadow.getNextStartedActivity().getFlags());

        // This overload takes a request code instead of the task flag and goes through
        // startActivityForResult, so it is read from the for-result queue.
        router.toAction(activity, RouterFactory.USER_DETAIL, bundle, RouterFactory.REQUEST_SELECT_RECEIPT);
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(RouterFactory.REQUEST_SELECT_RECEIPT, forResult.requestCode);
        assertEquals(RouterFactory.USER_DETAIL, forResult.intent.getAction());

        // Positional arguments are the action, the request code, the preselected ids, the ids that
        // can't be toggled, a limit, the self-check flag and a from value; each is checked below
        // in its own extra.
        router.startPickActivityForResult(activity, "pick", 7, new ArrayList<>(Arrays.asList("a")),
                new ArrayList<>(Arrays.asList("b")), 5, RouterFactory.FLAG_SELF_CHECKABLE, 3);
        forResult = shadow.getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        assertEquals("pick", forResult.intent.getAction());
        assertEquals(Arrays.asList("a"), forResult.intent.getStringArrayListExtra(RouterFactory.INITIAL_CHECKED_IDS));
        assertEquals(Arrays.asList("b"), forResult.intent.getStringArrayListExtra(RouterFactory.UN_CHECKABLE_IDS));
        assertEquals(5, forResult.intent.getIntExtra(RouterFactory.LIMIT, 0));
        assertEquals(RouterFactory.FLAG_SELF_CHECKABLE, forResult.intent.getIntExtra(RouterFactory.SELF_CHECK_FLAG, 0));
        assertEquals(3, forResult.intent.getIntExtra(RouterFactory.FROM, 0));
    }

    @Test
    public void routerPrefixesAndMeetingActionsUseThePackage() {
        RouterFactory router = RouterFactory.getInstance();
        // A null context gives an empty prefix; a real one gives the application package followed
        // by a colon.
        assertEquals("", router.getActionPrefix(null));
        assertEquals("cn.rongcloud.rce.kit:", router.getActionPrefix(RuntimeEnvironment.getApplication()));
        // The meeting action is a constant made of the package name and a class name joined by a
        // dot.
        assertEquals("cn.rongcloud.rce.kit.cn.rongcloud.sealmeeting.ui.activity.main.MainActivity",
                RouterFactory.SEAL_MEETING_MAIN);
    }
}

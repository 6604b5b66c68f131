/*
 * Robolectric tests of ActivityLifecycleManager. After init with the application, it follows
 * activities through their lifecycle. It reports the current and previous activity, looks one up
 * by class, and runs the registered create, start, resume, pause and stop callbacks. The manager
 * is a singleton, so reset runs both before and after each test, releasing it and emptying its
 * activity list.
 */
package cn.rongcloud.rce.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleManagerTest {

    public static class OtherActivity extends Activity {
    }

    private final ActivityLifecycleManager manager = ActivityLifecycleManager.getInstance();

    @Before
    @After
    public void reset() {
        manager.release();
        manager.getActivities().clear();
    }

    @Test
    public void tracksCurrentAndPreviousActivities() {
        manager.init(RuntimeEnvironment.getApplication());
        // No activity has been created since init, so there is no current activity.
        assertNull(manager.getCurrentActivity());

        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(first, manager.getCurrentActivity());
        assertNull(manager.getPreviousActivity());

        ActivityController<OtherActivity> second = Robolectric.buildActivity(OtherActivity.class).setup();
        assertSame(second.get(), manager.getCurrentActivity());
        assertSame(first, manager.getPreviousActivity());
        assertSame(second.get(), manager.getActivity(OtherActivity.class));

        // Destroying the newer activity makes the older one current again and removes it from the
        // class lookup.
        second.pause().stop().destroy();
        assertSame(first, manager.getCurrentActivity());
        assertNull(manager.getActivity(OtherActivity.class));
    }

    @Test
    public void callbacksFollowTheLifecycle() {
        final List<String> events = new ArrayList<>();
        ActivityLifecycleManager.IActivityCreateCallback create = a -> events.add("create");
        manager.registerActivityCreateCallback(create);
        manager.registerActivityCreateCallback(create);
        manager.registerActivityStartCallback(a -> events.add("start"));
        manager.registerActivityResumeCallback(a -> events.add("resume"));
        manager.registerActivityPauseCallback(a -> events.add("pause"));
        manager.registerActivityStoppedCallback(a -> events.add("stop"));
        // Callbacks registered before init still run once init has hooked the application.
        manager.init(RuntimeEnvironment.getApplication());

        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // a callback registered twice runs once
        assertEquals(List.of("create", "start", "resume", "pause", "stop"), events);

        // After release and a new init no callback fires, so release also drops the registered
        // callbacks.
        manager.release();
        manager.init(RuntimeEnvironment.getApplication());
        events.clear();
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertEquals(List.of(), events);
    }
}

/*
 * Runs HttpResults requests under Robolectric against TestHost.backend() and checks what reaches
 * the handler, which copies each message into a list. Each test waits through TestHost.await until
 * a condition holds, then asserts. One test expects a parsed version result under the caller's
 * what code; the other expects a rejected session key to be cleared, LoginActivity started, and no
 * message sent.
 */
package com.evrotec.lovebuildingmaterials.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrotec.lovebuildingmaterials.BuildConfig;
import com.evrotec.lovebuildingmaterials.TestHost;
import com.evrotec.lovebuildingmaterials.activity.LoginActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.VersionData;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** HttpResults as the app calls it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpResultsTest {
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied because the looper may recycle the original once handleMessage
            // returns.
            received.add(Message.obtain(msg));
        }
    };

    @Test
    public void versionCheckIsParsedAndHandedOnWithItsWhat() {
        TestHost.backend();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The final argument is the what code that the result message should carry back.
        new HttpResults(activity, handler, false, "").getData(Config.getUrlPost("index", "android_version"),
                HttpResults.HTTPPOST, new VersionData(), new Params(), 10036);
        TestHost.await(() -> !received.isEmpty());

        Message msg = received.get(0);
        assertEquals(10036, msg.what);
        VersionData data = (VersionData) msg.obj;
        assertTrue(data.isSuccess());
        // This expects the backend to report the build's own version code.
        assertEquals(BuildConfig.VERSION_CODE, data.getData().getVersion_code());
    }

    @Test
    public void unknownSessionLogsOutAndTellsTheHandlerNothing() {
        TestHost.backend();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Saves a key that the backend is expected to reject.
        BaseUtil.saveSesskey("no-such-session");

        new HttpResults(activity, handler, false, "").getData(Config.getUrlPost("user", "ckeckSessKey"),
                HttpResults.HTTPPOST, new BaseData(), new Params(), 10079);
        // Waits on the started activity instead of received, because no message should arrive and
        // waiting for one would never end.
        TestHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertTrue(BaseUtil.getSesskey().isEmpty());
        // Unlike the peek above, this takes the intent off the queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(received.isEmpty());
    }
}

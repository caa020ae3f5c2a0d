/*
 * Tests how StarIoExtManager reports connect and disconnect results when the port cannot be
 * opened, through both callback interfaces. record tags any call that does not arrive on the main
 * looper, and awaitCalls runs the looper so that posted callbacks are delivered. Holding the
 * manager's lock forces the second connect to see the first still in process.
 */
package com.starmicronics.starioextension;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.starmicronics.stario.StarResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StarIoExtManagerTest {
    private final List<String> calls = new ArrayList<>();

    private void record(String call) {
        // The " off main" suffix makes any expected entry fail to match when a callback does not
        // run on the main looper.
        calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
    }

    /**
     * Sleeps 10 ms and idles the main looper on each pass, for up to about 5 s, until enough calls
     * have been recorded.
     */
    private void awaitCalls(int count) throws InterruptedException {
        for (int i = 0; i < 500 && calls.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void connectFailsInProcessAndDisconnects() throws Exception {
        // "USB:none" names a port that cannot be opened, so every connect here ends in failure.
        StarIoExtManager manager = new StarIoExtManager(StarIoExtManager.Type.Standard, "USB:none", "", 1000, RuntimeEnvironment.getApplication());
        ConnectionCallback callback = new ConnectionCallback() {
            @Override
            public void onConnected(boolean result, int resultCode) {
                record("connected " + result + " " + resultCode);
            }

            @Override
            public void onDisconnected() {
                record("disconnected");
            }
        };
        IConnectionCallback iCallback = new IConnectionCallback() {
            @Override
            public void onConnected(boolean result, int resultCode) {
                record("i connected " + result + " " + resultCode);
            }

            @Override
            public void onDisconnected() {
                record("i disconnected");
            }
        };

        // openPort waits for the manager's lock, so the second connect finds the first in process.
        synchronized (manager) {
            manager.connect(callback);
            manager.connect(iCallback);
        }
        awaitCalls(2);
        // The first connect has finished by now, so this one gets FAILURE and not
        // FAILURE_IN_PROCESS.
        manager.connect(iCallback);
        awaitCalls(3);
        // The disconnect is reported through the callback passed here.
        manager.disconnect(callback);
        awaitCalls(4);

        // The first connect's failure and the second's in-process answer may arrive in either order.
        assertEquals(new HashSet<>(Arrays.asList(
                "i connected false " + StarResultCode.FAILURE_IN_PROCESS,
                "connected false " + StarResultCode.FAILURE)), new HashSet<>(calls.subList(0, 2)));
        assertEquals(Arrays.asList(
                "i connected false " + StarResultCode.FAILURE,
                "disconnected"), calls.subList(2, 4));
    }
}

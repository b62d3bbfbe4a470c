package com.evrotec.lovebuildingmaterials;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** The backend stand-in for the tests: one per test JVM, with the JVM's HTTP proxy pointed at it. */
public final class TestBackend {
    private static Backend backend;

    public static synchronized Backend get() {
        if (backend == null) {
            backend = Backend.start(0);
            backend.useAsProxy();
        }
        return backend;
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }
}

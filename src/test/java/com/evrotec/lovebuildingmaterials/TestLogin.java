package com.evrotec.lovebuildingmaterials;

import android.widget.EditText;
import android.widget.CheckBox;

import com.evrotec.lovebuildingmaterials.activity.LoginActivity;

import org.robolectric.Robolectric;

/**
 * Logs in through LoginActivity's own password login (its mode toggle, fields, agreement box and button), which saves the session as the app does.
 * The main screen the login then asks for is set aside: a test starts where its job starts, and TestHost.next takes the latest start.
 */
public final class TestLogin {
    /** The seed's buyer account (stubs/backend/seed.json). */
    public static final String USER = "demo", PASSWORD = "123456";

    public static void as(String user, String password) {
        TestHost.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_change).performClick();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        TestHost.await(login::isFinishing);
        TestHost.drainStarted();
    }

    public static void asDemo() {
        as(USER, PASSWORD);
    }
}

/*
 * Robolectric tests of the home-screen widget. Each test gets a fresh stub server and a login,
 * places the widget through the shadow AppWidgetManager, and clicks the buttons in the drawn view.
 * The outcome is read from the activities the application or Home was asked to start, from the
 * dialogs shown and from the latest toast. openedHome follows a tap through to HomeActivity,
 * either directly or through the activity that opens first.
 */
package com.renvatro.android.smartpanicsNG.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;

import support.AppRun;

/** The home-screen widget: its buttons in their modes, and a tap without a server. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Before
    public void server() throws Exception {
        // The server is started before every test and cleaned up after it, so each test begins
        // from the seeded data.
        MapAlarmsActivityTest.startServer();
    }

    @After
    public void stop() {
        MapAlarmsActivityTest.cleanUp();
    }

    /**
     * Rita's login greys fire (mode 2) and hides assistance (mode 0). SOS opens the app and its
     * alarm screen, on my way its start dialog, I am here the compose screen; greyed fire does nothing.
     */
    @Test
    public void eachButtonInItsModeStartsItsAlarmOrScreen() throws Exception {
        AppRun.loginAs("Rita Prueba", "5550008");
        View widget = placeWidget();
        assertEquals(View.GONE, widget.findViewById(R.id.mAssistance).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.mFire).getVisibility());

        // Fire is visible but greyed. After the click and an idle, nothing may have been started;
        // peek reads the queue without consuming it.
        widget.findViewById(R.id.mFire).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // From the widget the alarm goes out at once: Home opens the alarm screen for SOS.
        HomeActivity home = openedHome(widget, R.id.mSOS);
        Intent alarm = shadowOf(home).getNextStartedActivity();
        assertEquals(MapAlarmsActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("SOS", alarm.getStringExtra("alarm"));
        assertEquals("SPSO", alarm.getStringExtra("code"));

        // The returned Home is not needed here; the check is only that the on-my-way start dialog
        // is on screen.
        openedHome(widget, R.id.mSOS_timer);
        assertNotNull("no on-my-way start dialog", showing("DestinationTimeDialog"));

        widget.findViewById(R.id.mIamHere).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent compose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlertaComposeActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("SPEA", compose.getStringExtra("EXTRA_ALERT_CODE"));
        home.finish();
    }

    /** Once the server is cleared (logout), a tap on a placed widget only shows the no-server toast. */
    @Test
    public void withoutAServerATapShowsTheToast() throws Exception {
        AppRun.loginAs("Ana Prueba", "5550001");
        View widget = placeWidget();
        // The connection data is cleared after the widget is drawn, so the tap runs with no server
        // configured.
        RenvaTroApplication.getInstance().clearConnectionData();
        widget.findViewById(R.id.mSOS).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notserverurl), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** The dialog of this class now on screen, or null. */
    private static Dialog showing(String simpleName) {
        // Goes through every dialog shown so far and returns the first one still showing whose
        // class simple name matches; the package is not compared.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getClass().getSimpleName().equals(simpleName)) return d;
        }
        return null;
    }

    /** The user puts the widget on the home screen: the provider draws it. */
    private static View placeWidget() {
        // createWidget creates the provider and has it draw the given layout; idling the main
        // looper lets posted work finish before the view is read.
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.messages_widget);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getViewFor(id);
    }

    /** Taps a widget button: the app opens (through the launcher, or straight to Home with geofences) with that button's alarm. */
    private static HomeActivity openedHome(View widget, int button) throws Exception {
        // The queue is cleared first so that the intent read next is the one caused by this tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        widget.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // If the first activity started is not Home, AppRun.next is expected to reach Home from
        // it; anything else fails the assert.
        Activity first = AppRun.start(opened);
        Activity next = first instanceof HomeActivity ? first : AppRun.next(first);
        assertTrue("not at home: " + next, next instanceof HomeActivity);
        return (HomeActivity) next;
    }
}

/*
 * Walks the technical-service path from Home: the service menu, the fixes-request button, a list
 * of exactly two accounts, and the request form for the first account. The form's submit button
 * stays disabled until observations are typed. Submitting must end with the result panel visible
 * and a ticket on the server carrying the observations and the chosen service type. Several views
 * fill in from delayed posts and network replies, so await keeps the main looper's clock moving
 * while it waits. layout sizes the window at 480x800 so the spinners and the list create their
 * children.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import support.AppRun;

/** The side menu's technical service: the fixed accounts, then the request form that creates a ticket on the server. */
@RunWith(RobolectricTestRunner.class)
public class RequestServiceJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void aFilledFormCreatesATicketAndAnIncompleteOneIsRefused() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        home.findViewById(R.id.llServicioTecnico).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shown(home).requireView();
        View fixes = menu.findViewById(R.id.btn_fixes_request);
        // await rather than a plain wait, because the button may only show after posts that are
        // delayed on the main looper, and those run only when its clock is advanced.
        await(fixes::isShown);
        fixes.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView accounts = shown(home).requireView().findViewById(R.id.recyclerView);
        await(() -> accounts.getAdapter() != null && accounts.getAdapter().getItemCount() == 2);
        // A RecyclerView creates no view holders until it is measured and laid out. Without this
        // step, findViewHolderForAdapterPosition(0) would return null.
        accounts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        accounts.layout(0, 0, 480, 800);
        accounts.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment form = shown(home);
        assertTrue(form instanceof RequestServiceFormFragment);
        View view = form.requireView();
        Spinner priority = view.findViewById(R.id.spinner_priority);
        Spinner type = view.findViewById(R.id.spinner_service_type);
        // A Spinner reports a new selection to its listener during layout, so each setSelection is
        // followed by layout(home).
        priority.setSelection(1);
        layout(home);
        // The type list arrives later. The condition also rejects a first entry whose label is
        // empty before that entry is chosen.
        await(() -> type.getAdapter() != null && type.getAdapter().getCount() > 0
                && type.getAdapter().getItem(0).toString().length() > 0);
        type.setSelection(0);
        layout(home);
        ((TextView) view.findViewById(R.id.auto_complete_contact)).setText("Ana Prueba");
        View submit = view.findViewById(R.id.cv_btn_submit);
        // Contact, priority and type are set at this point, so this assert shows that observations
        // alone keep submit disabled.
        assertFalse("observations are required", submit.isEnabled());
        ((TextView) view.findViewById(R.id.et_observations)).setText("Sirena sin sonido");
        assertTrue(submit.isEnabled());
        submit.performClick();
        View result = view.findViewById(R.id.layout_result);
        await(() -> result.getVisibility() == View.VISIBLE);
        // The server's ticket search must hold both the typed observations and "Mantenimiento
        // general", which shows that type selection 0 carried that description.
        String tickets = AppRun.get("/rest/search/ServTec");
        assertTrue(tickets, tickets.contains("\"stc_mobservaciones\":\"Sirena sin sonido\""));
        assertTrue(tickets, tickets.contains("\"tip_cdescripcion\":\"Mantenimiento general\""));
    }

    /**
     * Reads whatever the function area holds right now. It is called again after every navigation
     * because the fragment there changes.
     */
    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.flFunciones);
    }

    /**
     * Measures and lays out the whole window at 480x800, then idles the looper so pending
     * selection callbacks and bindings run.
     */
    private static void layout(HomeActivity home) {
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AppRun.waitFor with the main looper's clock moving along, for delayed posts and the first calls of a run. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 80 rounds of 250 ms, about 20 seconds. Each round advances the looper clock
        // for delayed posts and sleeps in real time for background work. The final waitFor covers
        // a condition that is still false after the loop.
        for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
        }
        AppRun.waitFor(condition);
    }
}

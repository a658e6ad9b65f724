package br.com.dorvaza.money;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import br.com.dorvaza.money.model.CandidateUser;
import io.reactivex.plugins.RxJavaPlugins;
import io.realm.Realm;
import moneyapi.MoneyApiServer;
import moneyapi.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the MoneyApi stand-in on 127.0.0.1 with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Seed users of stubs/moneyapi/seed.json. */
    protected static final String ANA = "390.533.447-05", CARLOS = "714.602.185-82", JULIANA = "258.631.940-06";

    protected MoneyApiServer server;

    /** Rx errors that reached no onError: on a device each one ends the app. */
    private final List<Throwable> unhandled = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() {
        server = MoneyApiServer.start();
        System.setProperty("money.api.url", server.getBaseUrl());
        RxJavaPlugins.setErrorHandler(unhandled::add);
    }

    @After
    public void stopServer() {
        server.stop();
        RxJavaPlugins.reset();
        assertEquals("errors with no onError", List.of(), unhandled);
    }

    /** Points the app at a port where nothing listens, as when the network is down. */
    protected static void serverUnreachable() throws java.io.IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            System.setProperty("money.api.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Waits for the next activity that the given one started. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The text of a TextView, or null when the activity does not show it. */
    protected static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** True when imageView_user shows a picture other than the default avatar (both are bitmaps). */
    protected static boolean showsPhoto(Activity activity) {
        ImageView view = activity.findViewById(R.id.imageView_user);
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.default_avatar;
    }

    /** Waits until the latest alert (a progress dialog may come first) says the text, and returns it. */
    protected static AlertDialog alertSaying(String text) {
        waitFor(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != null && String.valueOf(shadowOf(alert).getMessage()).contains(text);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the step and waits for a new alert (not a progress dialog) that says the text. */
    protected static void alertAfter(Runnable step, String text) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        step.run();
        waitFor(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != before && !(alert instanceof ProgressDialog) && String.valueOf(shadowOf(alert).getMessage()).contains(text);
        });
    }

    /** Measures and lays out a view on a tall screen, so that a list's rows exist. */
    protected static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        return view;
    }

    /** Stores the seed user as logged in, as AccessPresenter does after a sign-in. */
    protected CandidateUser storeLoggedUser(String cpf) {
        User seed = server.getState().user(cpf);
        CandidateUser user = new CandidateUser();
        user.setId(seed.getId());
        user.setName(seed.getName());
        user.setEmail(seed.getEmail());
        user.setCellphone(seed.getCellphone());
        user.setId_unit(seed.getCampus());
        user.setId_city_unit(server.getState().campus(seed.getCampus()).getCity());
        user.setActive(seed.getActive());
        user.setCpf(cpf);
        user.setLogged(true);
        Realm realm = Realm.Companion.getDefaultInstance();
        realm.executeTransaction(r -> r.insertOrUpdate(user));
        return user;
    }
}

/*
 * Walks the login journeys against the fake API: the launch screen's Yes/No choice, and the CPF
 * check that opens either the password screen or first access. It also covers sign-in,
 * first-access password setting, and failures for empty fields, server errors, a newer server
 * version and an unreachable server. Activities are built one by one with Robolectric. Each
 * outcome is read from the next started intent, field errors, the latest dialog's text, the server
 * state and the CandidateUser rows in Realm.
 */
package br.com.dorvaza.money.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import br.com.dorvaza.money.AppTest;
import br.com.dorvaza.money.R;
import br.com.dorvaza.money.feature.HomeActivity;
import br.com.dorvaza.money.login.activities.AccessActivity;
import br.com.dorvaza.money.login.activities.FirstAccessActivity;
import br.com.dorvaza.money.login.activities.LoginActivity;
import br.com.dorvaza.money.login.activities.ScholarshipActivity;
import br.com.dorvaza.money.login.activities.ScholarshipNoActivity;
import br.com.dorvaza.money.login.services.LoginService;
import br.com.dorvaza.money.model.CandidateUser;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, the Yes/No answer, the CPF check, sign-in and first access. */
public class LoginJobsTest extends AppTest {

    private static String target(Intent intent) {
        // The target's class name, compared with getName of the expected activity class.
        return intent.getComponent().getClassName();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Only types the CPF; the caller chooses the button, continue or first access.
     */
    private static Activity scholarship(String cpf) {
        Activity activity = Robolectric.buildActivity(ScholarshipActivity.class).setup().get();
        type(activity, R.id.editText_cpf, cpf);
        return activity;
    }

    private static Activity access(String cpf, String password) {
        // The CPF arrives through the put_cpf extra, the same extra ScholarshipActivity sets in
        // j3.
        Activity activity = Robolectric.buildActivity(AccessActivity.class,
                new Intent().putExtra("put_cpf", cpf)).setup().get();
        type(activity, R.id.editText_password, password);
        // Submits at once, so the returned activity has already sent its request or set its field
        // error.
        click(activity, R.id.button_continue);
        return activity;
    }

    private static Activity firstAccess(String password) {
        // The extras mirror those the CPF check passes in j4.
        Intent intent = new Intent().putExtra("put_cpf", "71460218582").putExtra("put_email", "carlos.lima@exemplo.com.br")
                .putExtra("put_cellphone", "19991234567").putExtra("put_phone", "1932345678");
        Activity activity = Robolectric.buildActivity(FirstAccessActivity.class, intent).setup().get();
        type(activity, R.id.editText_password, password);
        click(activity, R.id.button_continue);
        return activity;
    }

    /** All texts of the latest dialog's window. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        // A hidden or absent dialog yields an empty string, so a waitFor on contains keeps polling
        // until the expected dialog is up.
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Depth-first: each TextView's text is followed by a newline, and groups are descended
        // into, so message and button texts inside the window are all included.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static List<CandidateUser> storedUsers() {
        return Realm.Companion.getDefaultInstance().where(CandidateUser.class).findAll();
    }

    @Test
    public void j1_launchShowsChoiceOrSkipsToHomeWhenUserStored() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Sim, sou bolsista", ((TextView) login.findViewById(R.id.button_yes)).getText().toString());
        // Nothing starts on launch while no user is stored.
        assertNull(shadowOf(login).getNextStartedActivity());
        click(login, R.id.button_yes);
        assertEquals(ScholarshipActivity.class.getName(), target(nextStarted(login)));

        // With a logged user stored, launching again goes straight to Home and finishes the login
        // screen.
        storeLoggedUser(ANA);
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), target(nextStarted(again)));
        assertTrue(again.isFinishing());
    }

    @Test
    public void j2_noAnswerOpensScholarshipNo() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.button_no);
        Intent intent = nextStarted(login);
        assertEquals(ScholarshipNoActivity.class.getName(), target(intent));
        // Building the started activity from the same intent checks that it starts with what it
        // was given.
        Robolectric.buildActivity(ScholarshipNoActivity.class, intent).setup();
    }

    @Test
    public void j3_knownCpfOpensPasswordScreenWithCpf() {
        Activity activity = scholarship(ANA);
        click(activity, R.id.button_continue);
        Intent intent = nextStarted(activity);
        assertEquals(AccessActivity.class.getName(), target(intent));
        assertEquals(ANA, intent.getStringExtra("put_cpf"));
    }

    @Test
    public void j4_firstAccessCheckPassesCandidateContacts() {
        Activity activity = scholarship(CARLOS);
        click(activity, R.id.button_access_first);
        Intent intent = nextStarted(activity);
        assertEquals(FirstAccessActivity.class.getName(), target(intent));
        assertEquals("carlos.lima@exemplo.com.br", intent.getStringExtra("put_email"));
        assertEquals("19991234567", intent.getStringExtra("put_cellphone"));
        assertEquals("1932345678", intent.getStringExtra("put_phone"));
        // The same check for the first-access screen, with the extras from the CPF check.
        Robolectric.buildActivity(FirstAccessActivity.class, intent).setup();
    }

    @Test
    public void j5_signInStoresUserLoggedAndOpensHome() {
        Activity activity = access(ANA, "senha123");
        assertEquals(HomeActivity.class.getName(), target(nextStarted(activity)));
        List<CandidateUser> users = storedUsers();
        assertEquals(1, users.size());
        assertEquals("Ana Beatriz Souza", users.get(0).getName());
        assertEquals(101, users.get(0).getId_unit());
        // The stored user also keeps the logged flag set.
        assertTrue(users.get(0).getLogged());
    }

    @Test
    public void j6_firstAccessSetsPasswordStoresUserAndOpensHome() {
        Activity activity = firstAccess("nova123");
        assertEquals(HomeActivity.class.getName(), target(nextStarted(activity)));
        // The new password is written into the server's record for CARLOS.
        assertEquals("nova123", server.getState().user(CARLOS).getPassword());
        assertEquals(1, storedUsers().size());
        assertEquals("Carlos Eduardo Lima", storedUsers().get(0).getName());
    }

    @Test
    public void emptyFieldsShowFieldErrorsAndCallNothing() {
        // The expected message comes from the app's resources, so the test follows any change of
        // that string.
        String required = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.text_error_input);
        Activity cpf = scholarship("");
        click(cpf, R.id.button_continue);
        assertEquals(required, ((EditText) cpf.findViewById(R.id.editText_cpf)).getError().toString());
        Activity password = access(ANA, "");
        assertEquals(required, ((EditText) password.findViewById(R.id.editText_password)).getError().toString());
        Activity first = firstAccess("");
        assertEquals(required, ((EditText) first.findViewById(R.id.editText_password)).getError().toString());
        // An empty password stops before any call: no activity starts and the server password
        // stays null.
        assertNull(shadowOf(first).getNextStartedActivity());
        assertNull(server.getState().user(CARLOS).getPassword());
    }

    @Test
    public void serverErroIsShownAndNothingOpens() {
        // A CPF not registered in the program.
        Activity unknown = scholarship("111.444.777-35");
        click(unknown, R.id.button_continue);
        waitFor(() -> dialogText().contains("CPF não cadastrado no programa."));
        assertNull(shadowOf(unknown).getNextStartedActivity());

        // The right CPF with a wrong password.
        Activity wrong = access(ANA, "errada");
        waitFor(() -> dialogText().contains("Senha inválida."));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        // Neither failure stores a user.
        assertTrue(storedUsers().isEmpty());
    }

    @Test
    public void newerServerVersionAsksForUpdateInsteadOfSignIn() {
        // With the server reporting a newer version, sign-in shows the update dialog instead of
        // Home.
        server.setVersao(35);
        Activity activity = access(ANA, "senha123");
        waitFor(() -> dialogText().contains("Nova versão do APP"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(storedUsers().isEmpty());
    }

    @Test
    public void loadingEndsOnNetworkError_confirmAnswersOnce() throws Exception {
        LoginService service = new LoginService();
        // CopyOnWriteArrayList because the callbacks may arrive on another thread while the test
        // thread polls the list.
        List<Object> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Subscribed before the call so the loading signal is recorded from its start.
        service.getLoading().subscribe(seen::add);
        serverUnreachable();
        // The error callback appends the Throwable, which is the end the wait below looks for.
        service.checkCandidade(ANA).subscribe(r -> {}, seen::add);
        waitFor(() -> !seen.isEmpty() && seen.get(seen.size() - 1) instanceof Throwable);
        // The first two items must be true then false: loading switched on and then off, ahead of
        // the error.
        assertEquals(List.of(true, false), seen.subList(0, 2));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        // confirm takes a Kotlin callback, so the lambda returns kotlin.Unit.INSTANCE.
        login.confirm("Sair?", yes -> {
            answers.add(yes);
            return kotlin.Unit.INSTANCE;
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // One positive click gives exactly one true answer.
        assertEquals(List.of(true), answers);
    }

    @Test
    public void unreachableServerIsShownAndNothingOpens() throws Exception {
        int closed;
        // Port 0 asks the system for a free port; closing the socket at once leaves that port with
        // nothing listening, so connections are refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The API base URL is taken from this system property, as the port in the expected dialog
        // text shows.
        System.setProperty("money.api.url", "http://127.0.0.1:" + closed + "/");
        Activity activity = access(ANA, "senha123");
        // The dialog carries the port number from the connection error.
        waitFor(() -> dialogText().contains(":" + closed));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(storedUsers().isEmpty());
    }
}

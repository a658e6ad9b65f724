/*
 * Drives password recovery through its screens under Robolectric, starting from the access
 * screen's forgot-password link and ending in RecoverPasswordActivity. Every helper looks up views
 * through whichever fragment currently fills R.id.container, so the same field id reaches the
 * current step's view. Each test checks what the screen shows, such as alerts, field errors and
 * the next started activity. Where a step should change or keep data, it also reads the test
 * server's state, such as the stored password or the sent mails.
 */
package br.com.dorvaza.money.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.dorvaza.money.AppTest;
import br.com.dorvaza.money.R;
import br.com.dorvaza.money.feature.HomeActivity;
import br.com.dorvaza.money.feature.recover_password.RecoverPasswordActivity;
import br.com.dorvaza.money.feature.recover_password.RecoveryFirstFragment;
import br.com.dorvaza.money.feature.recover_password.RecoverySecondFragment;
import br.com.dorvaza.money.login.activities.AccessActivity;
import br.com.dorvaza.money.login.activities.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recover the password from the password screen's "Esqueci minha senha". */
public class RecoverPasswordTest extends AppTest {

    /** Opens the recovery the way a user does: password screen, then the forgot-password entry. */
    private AppCompatActivity openRecovery() {
        // The "put_cpf" extra makes AccessActivity open at password entry for ANA, where the
        // forgot-password link lives.
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class,
                new Intent().putExtra("put_cpf", ANA)).setup().get();
        access.findViewById(R.id.textView_forgot_password).performClick();
        // Robolectric only records the intent AccessActivity asked to start, so the recovery
        // activity is built from that same intent, keeping any extras it carries.
        Intent intent = shadowOf(access).getNextStartedActivity();
        assertEquals(RecoverPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RecoverPasswordActivity.class, intent).setup().get();
    }

    /**
     * Looked up on every call, because moving between steps swaps the fragment held in the
     * container.
     */
    private static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static EditText field(AppCompatActivity activity, int id) {
        // The id resolves inside the current step's view, so editText_password is the CPF field on
        // the first step and the new-password field on the second.
        return (EditText) shown(activity).getView().findViewById(id);
    }

    /** First step with a valid CPF and contact; waits for the second step. */
    private static void passFirstStep(AppCompatActivity activity, String contact) {
        field(activity, R.id.editText_password).setText(ANA);
        field(activity, R.id.editText_celular_email).setText(contact);
        shown(activity).getView().findViewById(R.id.button_salvar).performClick();
        // The second step appears only after the server answers, so the wait needs both the
        // fragment type and a created view; checking the type alone could return a fragment whose
        // getView() is still null.
        waitFor(() -> shown(activity) instanceof RecoverySecondFragment && shown(activity).getView() != null);
    }

    /**
     * E-mail path: the CPF and e-mail pass the check, "nova456" is saved, OK on the success alert
     * opens LoginActivity, and a separate sign-in with the new password reaches HomeActivity.
     */
    @Test
    public void j7_newPasswordAfterCpfAndEmailCheck_thenBackToLogin() {
        AppCompatActivity activity = openRecovery();
        assertTrue(shown(activity) instanceof RecoveryFirstFragment);
        passFirstStep(activity, "ana.souza@exemplo.com.br");
        field(activity, R.id.editText_password).setText("nova456");
        shown(activity).getView().findViewById(R.id.button_salvar).performClick();
        AlertDialog done = alertSaying("Senha alterada com sucesso");
        // Reads the server's record, so the stored password is proven and not only the success
        // message.
        assertEquals("nova456", server.getState().user(ANA).getPassword());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // A fresh AccessActivity for ANA proves the saved password is the one sign-in now accepts.
        AccessActivity signIn = Robolectric.buildActivity(AccessActivity.class,
                new Intent().putExtra("put_cpf", ANA)).setup().get();
        ((EditText) signIn.findViewById(R.id.editText_password)).setText("nova456");
        signIn.findViewById(R.id.button_continue).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(signIn).getComponent().getClassName());
    }

    /**
     * With a phone number as the contact, the send button mails the password; the single mail goes
     * to the e-mail on ANA's record, not to the typed contact.
     */
    @Test
    public void j7_passwordByEmailAfterCpfAndPhoneCheck() {
        AppCompatActivity activity = openRecovery();
        passFirstStep(activity, "(11) 98765-4321");
        shown(activity).getView().findViewById(R.id.button_enviar).performClick();
        AlertDialog done = alertSaying("E-mail enviado com sucesso");
        assertEquals(1, server.getState().getMails().size());
        assertEquals("ana.souza@exemplo.com.br", server.getState().getMails().get(0).getTo());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void networkDownAlertsOnEachStep_rotationKeepsSecondStep() throws Exception {
        String down = RuntimeEnvironment.getApplication().getString(R.string.text_error_conection);
        // Built without an intent, unlike openRecovery, and kept as a controller so it can be
        // recreated later.
        ActivityController<RecoverPasswordActivity> screen = Robolectric.buildActivity(RecoverPasswordActivity.class).setup();
        // With the server unreachable before the first click, the first-step request fails and
        // shows the connection-error string.
        serverUnreachable();
        field(screen.get(), R.id.editText_password).setText(ANA);
        field(screen.get(), R.id.editText_celular_email).setText("ana.souza@exemplo.com.br");
        shown(screen.get()).getView().findViewById(R.id.button_salvar).performClick();
        alertSaying(down);

        // Pointing the money.api.url property back at the test server lets the next first step
        // succeed.
        System.setProperty("money.api.url", server.getBaseUrl());
        passFirstStep(screen.get(), "ana.souza@exemplo.com.br");
        // recreate tears the activity down and builds it again, so screen.get() is read afresh
        // afterwards; the second step must survive this.
        screen.recreate();
        assertTrue(shown(screen.get()) instanceof RecoverySecondFragment);
        serverUnreachable();
        field(screen.get(), R.id.editText_password).setText("nova456");
        shown(screen.get()).getView().findViewById(R.id.button_salvar).performClick();
        // Both actions on the second step, save and send, must surface the same connection error.
        alertSaying(down);
        shown(screen.get()).getView().findViewById(R.id.button_enviar).performClick();
        alertSaying(down);
    }

    /**
     * First, a CPF that fails validation and a contact "nada" that is neither e-mail nor phone
     * each get their own field error, and the step stays put. Next, a valid CPF with a different
     * e-mail gets the server's "não conferem" message. Last, an empty new password is stopped on
     * the field.
     */
    @Test
    public void invalidInputShowsFieldErrors_mismatchShowsServerMessage() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        AppCompatActivity activity = openRecovery();
        field(activity, R.id.editText_password).setText("123.456.789-00");
        field(activity, R.id.editText_celular_email).setText("nada");
        shown(activity).getView().findViewById(R.id.button_salvar).performClick();
        assertEquals(app.getString(R.string.text_error_invalid_cpf), field(activity, R.id.editText_password).getError().toString());
        assertEquals(app.getString(R.string.text_error_invalid_emailornumero),
                field(activity, R.id.editText_celular_email).getError().toString());
        assertTrue(shown(activity) instanceof RecoveryFirstFragment);

        field(activity, R.id.editText_password).setText(ANA);
        field(activity, R.id.editText_celular_email).setText("outra@exemplo.com.br");
        shown(activity).getView().findViewById(R.id.button_salvar).performClick();
        alertSaying("não conferem");
        assertTrue(shown(activity) instanceof RecoveryFirstFragment);

        passFirstStep(activity, "ana.souza@exemplo.com.br");
        shown(activity).getView().findViewById(R.id.button_salvar).performClick();
        assertEquals(app.getString(R.string.text_error_password_empty), field(activity, R.id.editText_password).getError().toString());
        // "senha123" is still the stored value, so the empty-password attempt changed nothing on
        // the server.
        assertEquals("senha123", server.getState().user(ANA).getPassword());
    }
}

/*
 * Opens the profile by tapping the dashboard photo, then checks the shown fields, picks a photo
 * from the gallery, saves changes and quits. Each save is checked in both Realm and the fake
 * server. The same imageView_user id is tapped twice: on the dashboard it opens the profile, and
 * inside the profile it starts the gallery for a result. The failure test shows that a server erro
 * leaves the stored user untouched. It also checks that a save with the network down ends with no
 * dialog left showing.
 */
package br.com.dorvaza.money.feature.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

import br.com.dorvaza.money.AppTest;
import br.com.dorvaza.money.R;
import br.com.dorvaza.money.feature.HomeActivity;
import br.com.dorvaza.money.login.activities.LoginActivity;
import br.com.dorvaza.money.model.CandidateUser;
import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Profile opened from the dashboard photo: fields, photo, save, quit. */
public class ProfileTest extends AppTest {

    @Test
    public void profileShowsUserSavesChangesWithPhotoAndQuits() {
        storeLoggedUser(ANA);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.imageView_user).performClick();
        // Idling the main looper commits the profile fragment before its fields are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ana Beatriz Souza", text(home, R.id.textView_name));
        assertEquals("CPF: " + ANA, text(home, R.id.textView_cpf));
        assertEquals("ana.souza@exemplo.com.br", text(home, R.id.editText_email));
        assertEquals("(11) 98765-4321", text(home, R.id.editText_phone));

        // photo picked from the gallery
        home.findViewById(R.id.imageView_user).performClick();
        // The second tap now hits the profile's photo and starts an activity for a result; the
        // recorded request is kept so a result can be delivered for it.
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        Uri photo = Uri.parse("content://media/external/images/media/1");
        // Registers the three bytes for the picked Uri, so opening that content through the
        // resolver yields data.
        shadowOf(home.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Delivers RESULT_OK with the Uri as data, as a gallery would, and the picked photo must
        // then be shown.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(showsPhoto(home));

        ((EditText) home.findViewById(R.id.editText_email)).setText("ana.nova@exemplo.com.br");
        ((EditText) home.findViewById(R.id.editText_phone)).setText("(11) 91111-2222");
        ((EditText) home.findViewById(R.id.editText_celular_email)).setText("nova123");
        home.findViewById(R.id.button_save).performClick();
        alertSaying("Alterado com sucesso.");
        CandidateUser stored = Realm.Companion.getDefaultInstance().where(CandidateUser.class).findFirst();
        assertEquals("ana.nova@exemplo.com.br", stored.getEmail());
        // The text typed into editText_celular_email ends up as the stored password.
        assertEquals("nova123", stored.getPassword());
        // Stored digits only: "(11) 91111-2222" becomes "11911112222", locally and on the server
        // alike.
        assertEquals("11911112222", stored.getCellphone());
        assertFalse(stored.getPhoto().isEmpty());
        assertEquals("ana.nova@exemplo.com.br", server.getState().user(ANA).getEmail());
        assertEquals("nova123", server.getState().user(ANA).getPassword());
        assertEquals("11911112222", server.getState().user(ANA).getCellphone());

        home.findViewById(R.id.button_quit).performClick();
        // Quitting deletes every stored CandidateUser and starts LoginActivity.
        assertEquals(0, Realm.Companion.getDefaultInstance().where(CandidateUser.class).findAll().size());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedSaveKeepsStoredUser() throws Exception {
        CandidateUser user = storeLoggedUser(ANA);
        user.setId(999999); // the server does not know this id and answers erro
        Realm.Companion.getDefaultInstance().executeTransaction(r -> {
            // All users are cleared first, so the one with the unknown id is the only stored user.
            r.delete(CandidateUser.class);
            r.insertOrUpdate(user);
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.imageView_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.findViewById(R.id.editText_email)).setText("ana.nova@exemplo.com.br");
        home.findViewById(R.id.button_save).performClick();
        alertSaying("Usuário não encontrado.").dismiss();
        // After the erro the stored email is still the old one, so a failed save must not write
        // the edit to Realm.
        assertEquals("ana.souza@exemplo.com.br", Realm.Companion.getDefaultInstance().where(CandidateUser.class).findFirst().getEmail());

        serverUnreachable();
        home.findViewById(R.id.button_save).performClick();
        // The wait ends only once the latest dialog is no longer showing, so a dialog left open
        // after the failed request would make the test hang.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Checks HomeActivity's dashboard against two sources, the fake server state and the Realm store.
 * It covers the welcome name, photo, negotiation count, balance, bank download and export of the
 * support contact, plus the paths for an inactive user, an unknown user, a network outage and an
 * answer that arrives after the user left. The @Before method grants the contacts permissions and
 * installs an empty cursor before any test builds the activity. Each test stores a logged user
 * first, adjusts server or Realm data, and only then builds HomeActivity, because the dashboard
 * reads both when it starts.
 */
package br.com.dorvaza.money.feature.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.provider.ContactsContract;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import br.com.dorvaza.money.AppTest;
import br.com.dorvaza.money.R;
import br.com.dorvaza.money.feature.HomeActivity;
import br.com.dorvaza.money.feature.dialog.InactiveDialog;
import br.com.dorvaza.money.model.Bank;
import br.com.dorvaza.money.model.BankDate;
import br.com.dorvaza.money.model.CandidateUser;
import br.com.dorvaza.money.model.Contact;
import io.realm.Realm;
import moneyapi.Entry;

import java.time.LocalDate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard a signed-in user sees on Home. */
public class DashboardTest extends AppTest {

    /** The phone's contacts: permission granted, and no contact yet matches a number. */
    @Before
    public void phoneContacts() {
        // Both contacts permissions are granted up front, so code that checks them does not stop
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Every content query now returns this cursor. Its moveToFirst returns false, so every
        // lookup looks empty, and close does nothing.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(new BaseCursor() {
            @Override public boolean moveToFirst() { return false; }
            @Override public void close() { }
        });
    }

    @Test
    public void dashboardShowsNameBalanceNegotiationsAndStoresBanks() {
        CandidateUser user = storeLoggedUser(ANA);
        // A non-empty photo value, so showsPhoto can be asserted once the user is written back to
        // Realm.
        user.setPhoto("AQID");
        // The 20.5 debit dated today is what the balance subtracts: 75,00 + 75,00 − 20,50 =
        // 129,50.
        server.getState().getEntries().add(new Entry("39053344705", null, "D", LocalDate.now(), 20.5, 0, ""));
        Contact contact = new Contact();
        contact.setId(5001);
        contact.setName("Pedro Henrique Alves");
        // The user is inserted again after setPhoto, so the photo is in the stored copy. The
        // single Contact sits beside it, and the negotiation count is expected to read 1.
        Realm.Companion.getDefaultInstance().executeTransaction(r -> {
            r.insertOrUpdate(contact);
            r.insertOrUpdate(user);
        });

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals("Ana", text(home, R.id.textView_welcome));
        assertTrue(showsPhoto(home));
        assertEquals("1", text(home, R.id.textView_in_negociation_number));
        // two paid commissions of 75,00 in the seed, less the debit
        waitFor(() -> text(home, R.id.textView_price).equals("129,50"));
        Realm realm = Realm.Companion.getDefaultInstance();
        // Banks arrive asynchronously; one BankDate row marks a finished download, and the Bank
        // count is compared only after it.
        waitFor(() -> realm.where(BankDate.class).findAll().size() == 1);
        assertEquals(server.getState().getBanks().size(), realm.where(Bank.class).findAll().size());
        // The bank with cod_compesacao "1" must carry its name exactly as served.
        assertEquals("Banco do Brasil", realm.where(Bank.class).equalTo("cod_compesacao", "1").findFirst().getNome());
        // the support contact went to the phone's contacts: raw contact, name, number, group
        assertEquals(4, shadowOf(home.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY).size());
    }

    @Test
    public void inactiveUserGetsDialogAndUnknownUserGetsServerError() {
        storeLoggedUser(JULIANA);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(((HomeActivity) home).getSupportFragmentManager().findFragmentByTag("dialog") instanceof InactiveDialog);
        Dialog inactive = ShadowDialog.getLatestDialog();
        assertTrue(inactive.isShowing());
        // No BankDate row means the inactive user never triggered the bank download.
        assertEquals(0, Realm.Companion.getDefaultInstance().where(BankDate.class).findAll().size());
        inactive.dismiss();
        // Idling the main looper runs the dismiss handling, which is what makes the activity
        // finish.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());

        // a stored user the server does not know: its erro is shown
        CandidateUser unknown = storeLoggedUser(ANA);
        // The CPF is replaced with one the server has no user for.
        unknown.setCpf("111.444.777-35");
        Realm.Companion.getDefaultInstance().executeTransaction(r -> {
            // Existing users are deleted first, so the unknown one is the only stored user the
            // next HomeActivity can read.
            r.delete(CandidateUser.class);
            r.insertOrUpdate(unknown);
        });
        Robolectric.buildActivity(HomeActivity.class).setup();
        alertSaying("Usuário não encontrado.");
    }

    @Test
    public void networkDownAlertsForBalanceAndBanks() throws Exception {
        serverUnreachable();
        storeLoggedUser(ANA);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Two dialogs are expected, one each for the balance and bank requests named in the test,
        // and the latest one carries the connection-error text.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals(home.getString(R.string.text_error_conection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void answerArrivingAfterLeavingForProfileShowsNothing() throws Exception {
        CandidateUser unknown = storeLoggedUser(ANA);
        unknown.setCpf("111.444.777-35");
        Realm.Companion.getDefaultInstance().executeTransaction(r -> {
            r.delete(CandidateUser.class);
            r.insertOrUpdate(unknown);
        });
        synchronized (server.getState()) { // the server answers only after the user has left
            // The activity is built, the photo tapped and the fragment change committed all while
            // the server state's monitor is held. The dashboard is therefore gone before the
            // server can reply.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(R.id.imageView_user).performClick();
            home.getSupportFragmentManager().executePendingTransactions();
        }
        // About one second of idling, in 50 steps of 20 ms, lets the late reply arrive and run its
        // callbacks before checking that it raised no alert.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

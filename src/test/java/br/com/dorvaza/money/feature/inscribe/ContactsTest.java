/*
 * Tests ContactActivity: newest-first ordering, search, deletion by long-click, approval, and the
 * contact-mode screens for a contracted candidate and for an offer without vacancies. storeContact
 * writes a Contact to Realm with a date some milliseconds in the past, which sets its place in the
 * list. rows returns the laid-out RecyclerView, so getChildAt has views. rowName and text read row
 * and screen labels. clickDialogButton presses a dialog button found by its visible label.
 * openContacts stores the logged user and waits for a first row, so contacts must be stored before
 * it is called.
 */
package br.com.dorvaza.money.feature.inscribe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Filterable;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import br.com.dorvaza.money.AppTest;
import br.com.dorvaza.money.R;
import br.com.dorvaza.money.contacts.activity.ContactActivity;
import br.com.dorvaza.money.feature.HomeActivity;
import br.com.dorvaza.money.model.Contact;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts in negotiation, and working a contact (InscribeFragment in contact mode). */
public class ContactsTest extends AppTest {

    /** Stores a Contact the way InscribeFragment.negociation() does. */
    private static void storeContact(long id, String name, String cellphone, long ageMillis) {
        Contact c = new Contact();
        c.setId(id);
        c.setName(name);
        c.setCellphone(cellphone);
        c.setId_campus_mantenedora(101);
        // The date is now minus the age: 2 * 3600000 is two hours ago and 3600000 is one hour ago.
        // The one-hour-old Mariana therefore lists above Pedro.
        c.setDate(System.currentTimeMillis() - ageMillis);
        Realm.Companion.getDefaultInstance().executeTransaction(r -> r.insertOrUpdate(c));
    }

    private static long storedContacts() {
        return Realm.Companion.getDefaultInstance().where(Contact.class).findAll().size();
    }

    private static RecyclerView rows(Activity a) {
        return laidOut((RecyclerView) a.findViewById(R.id.recyclerView));
    }

    private static String rowName(Activity a, int i) {
        return ((TextView) rows(a).getChildAt(i).findViewById(R.id.textView_name)).getText().toString();
    }

    private static void clickDialogButton(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the dialog's whole view tree for views showing the label and clicks the first
        // match; with no match, get(0) throws.
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private ContactActivity openContacts() {
        storeLoggedUser(ANA);
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Waits for at least one row, so callers can click row 0 right away.
        waitFor(() -> rows(contacts).getChildCount() > 0);
        return contacts;
    }

    @Test
    public void negotiationListNewestFirstSearchAndDelete() {
        storeLoggedUser(ANA);
        storeContact(5001, "Pedro Henrique Alves", "11976543210", 2 * 3600000);
        storeContact(5002, "Mariana Costa", "11965432109", 3600000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cardView_negociation).performClick();
        // The dashboard card starts ContactActivity; building it from that intent gives it the
        // same extras the app passes.
        Intent next = shadowOf(home).getNextStartedActivity();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, next).setup().get();
        waitFor(() -> rows(contacts).getChildCount() == 2);
        assertEquals("Mariana Costa", rowName(contacts, 0));
        assertEquals("Pedro Henrique Alves", rowName(contacts, 1));
        // The stored "11965432109" is shown as "(11) 96543-2109"; the first textView_number found
        // is Mariana's, in row 0.
        assertEquals("(11) 96543-2109", text(contacts, R.id.textView_number));

        Toolbar toolbar = contacts.findViewById(R.id.toolbar);
        // The search item appears only once the menu has been built, so the test waits for it
        // before taking its action view.
        waitFor(() -> toolbar.getMenu().findItem(R.id.search) != null);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        search.setQuery("pedro", false);
        waitFor(() -> rows(contacts).getChildCount() == 1);
        assertEquals("Pedro Henrique Alves", rowName(contacts, 0));

        // A long-click asks for confirmation; pressing "Sim" deletes that contact from Realm,
        // leaving only Mariana.
        rows(contacts).getChildAt(0).performLongClick();
        clickDialogButton(ShadowDialog.getLatestDialog(), "Sim");
        assertEquals(1, storedContacts());
        assertEquals("Mariana Costa", Realm.Companion.getDefaultInstance().where(Contact.class).findFirst().getName());

        boolean[] cleared = {false};
        ((Filterable) rows(contacts).getAdapter()).getFilter().filter("", n -> cleared[0] = true);
        waitFor(() -> cleared[0]);
        assertEquals(1, rows(contacts).getChildCount());
    }

    @Test
    public void approveContactRemovesIt() {
        // Stored one minute ago, the single contact becomes row 0.
        storeContact(5001, "Pedro Henrique Alves", "11976543210", 60000);
        ContactActivity contacts = openContacts();
        // Tapping a row opens the candidate; the name field shows once the candidate's data is
        // loaded.
        rows(contacts).getChildAt(0).performClick();
        waitFor(() -> "Pedro Henrique Alves".equals(text(contacts, R.id.textView_name_insc)));
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.textView_approve).getVisibility());

        contacts.findViewById(R.id.textView_approve).performClick();
        // Confirming approval must remove the contact, set the server situation to "M", finish
        // this screen and start a fresh ContactActivity.
        alertSaying("O candidato autorizou a aprovação?").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> storedContacts() == 0);
        assertEquals("M", server.getState().candidate(5001L).getSituation());
        assertTrue(contacts.isFinishing());
        assertEquals(ContactActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactModeViewsAndNoInterest() {
        // Already contracted: ja_contratado, no WhatsApp, no actions.
        server.getState().candidate(5002L).setSituation("M");
        // Mariana, one minute old, is row 0; Lucas, two minutes old, is row 1.
        storeContact(5002, "Mariana Costa", "11965432109", 60000);
        storeContact(5003, "Lucas Ferreira", "11954321098", 120000);
        ContactActivity contacts = openContacts();
        rows(contacts).getChildAt(0).performClick();
        waitFor(() -> "Mariana Costa".equals(text(contacts, R.id.textView_name_co)));
        assertEquals(View.GONE, contacts.findViewById(R.id.button_whatsapp).getVisibility());
        // For a contracted candidate both the WhatsApp button and the action block are hidden.
        assertEquals(View.GONE, contacts.findViewById(R.id.constraintLayout2).getVisibility());

        // Offer without vacancies: bolsa_indisponivel, approve hidden; no interest removes the contact.
        contacts.onBackPressed();
        // Waits until the contracted view is gone, so the next tap lands on the list rather than
        // on the detail screen.
        waitFor(() -> contacts.findViewById(R.id.textView_name_co) == null);
        rows(contacts).getChildAt(1).performClick();
        waitFor(() -> "Lucas Ferreira".equals(text(contacts, R.id.textView_name_in)));
        assertEquals("Enfermagem", text(contacts, R.id.textView_name_couse_in));
        // Lucas's offer has no vacancies, so approve is hidden while no-interest remains.
        assertEquals(View.GONE, contacts.findViewById(R.id.textView_approve).getVisibility());
        contacts.findViewById(R.id.textView_no_interest).performClick();
        alertSaying("Candidato sem interesse.").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Declining removes only Lucas, sets his server stage to sem_interesse and leaves Mariana
        // stored.
        waitFor(() -> storedContacts() == 1);
        assertEquals("sem_interesse", server.getState().candidate(5003L).getStage());
        assertEquals("Mariana Costa", Realm.Companion.getDefaultInstance().where(Contact.class).findFirst().getName());
        assertTrue(contacts.isFinishing());
    }
}

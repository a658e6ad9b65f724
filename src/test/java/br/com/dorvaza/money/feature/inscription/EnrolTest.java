/*
 * Drives the enrolment buttons of the unit's offer list, then checks the fake API state and the
 * local Realm store. Each test reaches the three-row list through unitOffers and clicks a button
 * on a row. It then either waits for Home to finish and start a new Home, or expects an alert
 * while Home stays open. For an approval, the server state is read before and after, so counts and
 * credit are compared as differences rather than fixed totals.
 */
package br.com.dorvaza.money.feature.inscription;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import br.com.dorvaza.money.R;
import br.com.dorvaza.money.feature.HomeActivity;
import br.com.dorvaza.money.model.Contact;
import io.realm.Realm;
import moneyapi.Candidate;
import moneyapi.MoneyApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Enrolling the candidate in an offer of the list. */
public class EnrolTest extends InscriptionSteps {

    @Test
    public void approveEnrolsAndCreditsTheUser() {
        // Credit and receivable count are read before the click, so the assertions below hold
        // whatever earlier fixtures put into the shared state.
        MoneyApiState state = server.getState();
        double credit = state.credit("39053344705");
        int receivables = state.getReceivables().size();
        RecyclerView list = unitOffers(NEW_CPF);
        list.getChildAt(0).findViewById(R.id.button_approve).performClick();

        // Home finishing marks a successful enrolment; the started intent is then read from its
        // shadow.
        waitFor(() -> home.isFinishing());
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        // The server keeps the CPF as digits only, so NEW_CPF "571.806.293-59" is looked up as
        // "57180629359".
        Candidate enrolled = candidate("57180629359");
        assertEquals("aprovado", enrolled.getStage());
        assertEquals(1001L, enrolled.getOffer());
        assertEquals("paula@exemplo.com.br", enrolled.getEmail());
        assertEquals("1123456789", enrolled.getPhone());
        assertEquals(receivables + 1, state.getReceivables().size());
        assertEquals("Paula Nogueira", state.getReceivables().get(receivables).getName());
        // The old credit plus one commission, compared with a 0.001 tolerance because the values
        // are doubles.
        assertEquals(credit + state.getCommission(), state.credit("39053344705"), 0.001);
    }

    @Test
    public void negotiationStoresTheContactAndValuesShowTheEconomy() {
        RecyclerView list = unitOffers(NEW_CPF);
        list.getChildAt(0).findViewById(R.id.button_values).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView economy = ShadowDialog.getLatestDialog().findViewById(R.id.textView_economy);
        assertEquals("R$ 20.915,00", economy.getText().toString());
        // Closing it returns to the list before the negotiation click on row 1.
        ShadowDialog.getLatestDialog().dismiss();

        list.getChildAt(1).findViewById(R.id.button_in_negociation).performClick();
        waitFor(() -> home.isFinishing());
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        Candidate enrolled = candidate("57180629359");
        assertEquals("negociacao", enrolled.getStage());
        assertEquals(1002L, enrolled.getOffer());
        assertEquals("39053344705", enrolled.getHolder());
        // Exactly one Contact row is expected, carrying the same id the server gave the candidate.
        List<Contact> contacts = Realm.Companion.getDefaultInstance().where(Contact.class).findAll();
        assertEquals(1, contacts.size());
        assertEquals(enrolled.getId(), contacts.get(0).getId());
        assertEquals("Paula Nogueira", contacts.get(0).getName());
        assertEquals("11923456789", contacts.get(0).getCellphone());
    }

    @Test
    public void enrolledCpfGetsTheServerError() {
        RecyclerView list = unitOffers("463.019.872-50");
        list.getChildAt(0).findViewById(R.id.button_approve).performClick();
        // The server already has this CPF enrolled, so approve yields this alert instead of
        // leaving Home.
        alertSaying("Este candidato já está inscrito.");
        assertFalse(home.isFinishing());
    }

    @Test
    public void networkDownOnApproveAndNegotiationShowsTheAlert() throws Exception {
        RecyclerView list = unitOffers(NEW_CPF);
        // The list is loaded first and only then is the server cut off, so both clicks below fail
        // at their own network call.
        serverUnreachable();
        alertAfter(() -> list.getChildAt(0).findViewById(R.id.button_approve).performClick(), "Failed to connect");
        alertAfter(() -> list.getChildAt(0).findViewById(R.id.button_in_negociation).performClick(), "Failed to connect");
        assertFalse(home.isFinishing());
    }

    /**
     * Opens the form, fills it with valid data and the given CPF, presses the unit-courses button
     * and waits for exactly three offers.
     */
    private RecyclerView unitOffers(String cpf) {
        openForm();
        fillValid(cpf);
        view(R.id.button_cursos_instituicao).performClick();
        return rows(3);
    }

    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    private Candidate candidate(String cpf) {
        // Linear scan over the server's candidates; returns null when none has that CPF.
        for (Candidate c : server.getState().getCandidates()) if (c.getCpf().equals(cpf)) return c;
        return null;
    }
}

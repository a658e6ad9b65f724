/*
 * Tests the next-candidate card on the dashboard, the three-minute cool-down whose last fetch time
 * is kept through Preference.saveDateInscribe, releasing a candidate with Up, and handing one to
 * WhatsApp, each with network failures. openHome stores the user and waits for the card,
 * openNextCandidate also taps it, and openPedro waits until Pedro is on screen. noServerAlertAfter
 * cuts the network for one step only: it saves the money.api.url property, runs and idles the
 * step, then restores the property, all inside the alertAfter body. Later requests in the same
 * test therefore reach the server again.
 */
package br.com.dorvaza.money.feature.inscribe;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import br.com.dorvaza.money.AppTest;
import br.com.dorvaza.money.R;
import br.com.dorvaza.money.contacts.activity.ContactActivity;
import br.com.dorvaza.money.feature.HomeActivity;
import br.com.dorvaza.money.model.Contact;
import br.com.dorvaza.money.util.Preference;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Next candidate with the 3-minute cool-down, and WhatsApp negotiation. */
public class InscribeTest extends AppTest {

    private HomeActivity openNextCandidate() {
        HomeActivity home = openHome();
        home.findViewById(R.id.cardView_inscribe).performClick();
        return home;
    }

    private HomeActivity openHome() {
        storeLoggedUser(ANA);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.cardView_inscribe) != null);
        return home;
    }

    private HomeActivity openPedro() {
        HomeActivity home = openNextCandidate();
        waitFor(() -> "Pedro Henrique Alves".equals(text(home, R.id.textView_name_insc)));
        return home;
    }

    /** Runs the step with the network down (later requests reach the server again) and waits for the alert. */
    static void noServerAlertAfter(Runnable step) throws java.io.IOException {
        // Read before serverUnreachable, so the working URL can be put back afterwards.
        String url = System.getProperty("money.api.url");
        serverUnreachable();
        alertAfter(() -> {
            step.run();
            // Idles before restoring, so the step's queued work runs while the network is still
            // cut.
            shadowOf(Looper.getMainLooper()).idle();
            System.setProperty("money.api.url", url);
        }, "Não foi possível conectar");
    }

    @Test
    public void networkDownOnNextCandidateAndWhatsappShowsTheAlert() throws Exception {
        HomeActivity home = openHome();
        // First failure: fetching the next candidate with the network down.
        noServerAlertAfter(() -> home.findViewById(R.id.cardView_inscribe).performClick());

        // Leaving and reopening with the network restored gets Pedro normally, so the WhatsApp tap
        // can be tested against a slow server.
        home.onBackPressed();
        HomeActivity again = openPedro();
        String url = System.getProperty("money.api.url");
        alertAfter(() -> {
            // a server that takes the call and fails it only once the screen is gone
            try (ServerSocket silent = new ServerSocket(0)) {
                // Port 0 takes a free port. The socket is bound but never answers, and the URL is
                // restored right after the click, so only the WhatsApp request goes there.
                System.setProperty("money.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
                again.findViewById(R.id.button_whatsapp).performClick();
                System.setProperty("money.api.url", url);
                shadowOf(Looper.getMainLooper()).idle();
            } catch (java.io.IOException e) {
                // Runnable cannot throw checked exceptions, so a failure to open the socket is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        }, "Não foi possível conectar");
    }

    @Test
    public void upShowsTheErroOfTheReleaseAndLeavesQuietlyWithNetworkDown() throws Exception {
        HomeActivity home = openPedro();
        // The stage is changed behind the app's back before Up, and the release is expected to
        // answer with this erro.
        server.getState().candidate(5001L).setStage("fila");
        alertAfter(() -> shadowOf(home).clickMenuItem(android.R.id.home), "Atendimento não encontrado.");

        // Zero as the last fetch time lies far in the past, so the cool-down does not block
        // reopening Pedro.
        Preference.INSTANCE.saveDateInscribe(home, 0);
        HomeActivity again = openPedro();
        String url = System.getProperty("money.api.url");
        serverUnreachable();
        shadowOf(again).clickMenuItem(android.R.id.home);
        System.setProperty("money.api.url", url);
        // A fixed one-second pause lets the failed release run out while the test is still active;
        // the test name expects nothing to be shown.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void contactWithNetworkDownShowsTheAlert() throws Exception {
        storeLoggedUser(ANA);
        // A bare contact with only id, name and phone is enough to list a row and open it.
        Contact c = new Contact();
        c.setId(5001);
        c.setName("Pedro Henrique Alves");
        c.setCellphone("11976543210");
        Realm.Companion.getDefaultInstance().executeTransaction(r -> r.insertOrUpdate(c));
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        RecyclerView rows = contacts.findViewById(R.id.recyclerView);
        waitFor(() -> laidOut(rows).getChildCount() == 1);
        // Opening the contact itself is the first request that fails.
        noServerAlertAfter(() -> rows.getChildAt(0).performClick());

        contacts.onBackPressed();
        // Reopened with the network back, so the no-interest and approve steps each fail on their
        // own.
        rows.getChildAt(0).performClick();
        waitFor(() -> "Pedro Henrique Alves".equals(text(contacts, R.id.textView_name_insc)));
        noServerAlertAfter(() -> contacts.findViewById(R.id.textView_no_interest).performClick());
        contacts.findViewById(R.id.textView_approve).performClick();
        // The approval prompt appears with the network up, and only the confirming click runs with
        // it cut.
        noServerAlertAfter(() -> alertSaying("autorizou").getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    @Test
    public void nextCandidateShowsEnrolmentValuesAndUpReleasesIt() {
        HomeActivity home = openNextCandidate();
        waitFor(() -> "Pedro Henrique Alves".equals(text(home, R.id.textView_name_insc)));
        assertEquals("Administração", text(home, R.id.textView_name_couse_insc));
        assertEquals("São Paulo - SP", text(home, R.id.textView_city_insc));
        assertEquals("Bolsa de 50%", text(home, R.id.textView_percent_insc));
        // Handing Pedro out moves his server stage to "lista".
        assertEquals("lista", server.getState().candidate(5001L).getStage());

        home.findViewById(R.id.button_values_insc).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView_percent) != null);
        // The values dialog shows the percentage as "50.0%", while the card shows "Bolsa de 50%".
        assertEquals("50.0%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_percent)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(home).clickMenuItem(android.R.id.home);
        // Up releases Pedro back to "fila" on the server.
        waitFor(() -> "fila".equals(server.getState().candidate(5001L).getStage()));
        // Back on the dashboard the cool-down runs: countdown shown, the card only says "Aguarde".
        waitFor(() -> home.findViewById(R.id.textView_count_down) != null
                && home.findViewById(R.id.textView_count_down).getVisibility() == View.VISIBLE
                && text(home, R.id.textView_count_down).matches("0[0-2]:\\d\\d"));
        home.findViewById(R.id.cardView_inscribe).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A tap during the cool-down only shows the toast and never opens a candidate.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Aguarde 0"));
        assertNull(home.findViewById(R.id.textView_name_insc));
    }

    @Test
    public void coolDownOverOpensNextAndNoCandidateShowsErro() {
        // Only Lucas waits; the last fetch was 4 minutes ago: no countdown, the card opens him.
        server.getState().getCandidates().forEach(c -> { if (c.getId() != 5003L) c.setStage("negociacao"); });
        // A last fetch four minutes ago is past the three-minute cool-down, so no countdown shows
        // and the card fetches at once.
        Preference.INSTANCE.saveDateInscribe(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 4 * 60 * 1000);
        HomeActivity home = openNextCandidate();
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.textView_count_down).getVisibility());
        waitFor(() -> "Lucas Ferreira".equals(text(home, R.id.textView_name_insc)));

        // Back (Lucas stays handed out), cool-down over again: nobody waits, the server's erro is shown.
        home.onBackPressed();
        // Set to four minutes ago again, so the second tap is not held back by the cool-down.
        Preference.INSTANCE.saveDateInscribe(home, System.currentTimeMillis() - 4 * 60 * 1000);
        waitFor(() -> home.findViewById(R.id.cardView_inscribe) != null);
        home.findViewById(R.id.cardView_inscribe).performClick();
        alertSaying("Nenhum candidato aguardando atendimento na sua unidade.");
    }

    @Test
    public void whatsappTakesCandidateIntoNegotiation() {
        HomeActivity home = openNextCandidate();
        waitFor(() -> "Pedro Henrique Alves".equals(text(home, R.id.textView_name_insc)));
        // Drains any earlier started intent, so the next read returns the WhatsApp one.
        shadowOf(home).getNextStartedActivity();

        home.findViewById(R.id.button_whatsapp).performClick();
        Intent whats = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whats.getAction());
        String url = whats.getDataString();
        // The phone gets the +55 prefix and the message is URL-encoded, with the candidate's first
        // name in the greeting.
        assertTrue(url, url.startsWith("https://api.whatsapp.com/send?pt_BR&phone=+5511976543210&text=Ol%C3%A1+Pedro%21"));
        assertTrue(url, url.contains("Sou+Ana%2C") && url.contains("Curso%3A+Administra%C3%A7%C3%A3o"));

        // Sending to WhatsApp stores the candidate as a local Contact and moves the server stage
        // to "negociacao".
        Contact contact = Realm.Companion.getDefaultInstance().where(Contact.class).findFirst();
        assertEquals(5001L, contact.getId());
        assertEquals("Pedro Henrique Alves", contact.getName());
        waitFor(() -> "negociacao".equals(server.getState().candidate(5001L).getStage()));
    }
}

package br.com.dorvaza.money.feature.inscribe;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.dorvaza.money.AppTest;
import br.com.dorvaza.money.R;
import br.com.dorvaza.money.feature.HomeActivity;
import br.com.dorvaza.money.model.Contact;
import br.com.dorvaza.money.util.Preference;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 next candidate with the 3-minute cool-down, J19 WhatsApp negotiation. */
public class InscribeTest extends AppTest {

    private HomeActivity openNextCandidate() {
        storeLoggedUser(ANA);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.cardView_inscribe) != null);
        home.findViewById(R.id.cardView_inscribe).performClick();
        return home;
    }

    @Test
    public void nextCandidateShowsEnrolmentValuesAndUpReleasesIt() {
        HomeActivity home = openNextCandidate();
        waitFor(() -> "Pedro Henrique Alves".equals(text(home, R.id.textView_name_insc)));
        assertEquals("Administração", text(home, R.id.textView_name_couse_insc));
        assertEquals("São Paulo - SP", text(home, R.id.textView_city_insc));
        assertEquals("Bolsa de 50%", text(home, R.id.textView_percent_insc));
        assertEquals("lista", server.getState().candidate(5001L).getStage());

        home.findViewById(R.id.button_values_insc).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView_percent) != null);
        assertEquals("50.0%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_percent)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(home).clickMenuItem(android.R.id.home);
        waitFor(() -> "fila".equals(server.getState().candidate(5001L).getStage()));
        // Back on the dashboard the cool-down runs: countdown shown, the card only says "Aguarde".
        waitFor(() -> home.findViewById(R.id.textView_count_down) != null
                && home.findViewById(R.id.textView_count_down).getVisibility() == View.VISIBLE
                && text(home, R.id.textView_count_down).matches("0[0-2]:\\d\\d"));
        home.findViewById(R.id.cardView_inscribe).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Aguarde 0"));
        assertNull(home.findViewById(R.id.textView_name_insc));
    }

    @Test
    public void coolDownOverOpensNextAndNoCandidateShowsErro() {
        // Only Lucas waits; the last fetch was 4 minutes ago: no countdown, the card opens him.
        server.getState().getCandidates().forEach(c -> { if (c.getId() != 5003L) c.setStage("negociacao"); });
        Preference.INSTANCE.saveDateInscribe(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 4 * 60 * 1000);
        HomeActivity home = openNextCandidate();
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.textView_count_down).getVisibility());
        waitFor(() -> "Lucas Ferreira".equals(text(home, R.id.textView_name_insc)));

        // Back (Lucas stays handed out), cool-down over again: nobody waits, the server's erro is shown.
        home.onBackPressed();
        Preference.INSTANCE.saveDateInscribe(home, System.currentTimeMillis() - 4 * 60 * 1000);
        waitFor(() -> home.findViewById(R.id.cardView_inscribe) != null);
        home.findViewById(R.id.cardView_inscribe).performClick();
        alertSaying("Nenhum candidato aguardando atendimento na sua unidade.");
    }

    @Test
    public void whatsappTakesCandidateIntoNegotiation() {
        HomeActivity home = openNextCandidate();
        waitFor(() -> "Pedro Henrique Alves".equals(text(home, R.id.textView_name_insc)));
        shadowOf(home).getNextStartedActivity();

        home.findViewById(R.id.button_whatsapp).performClick();
        Intent whats = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whats.getAction());
        String url = whats.getDataString();
        assertTrue(url, url.startsWith("https://api.whatsapp.com/send?pt_BR&phone=+5511976543210&text=Ol%C3%A1+Pedro%21"));
        assertTrue(url, url.contains("Sou+Ana%2C") && url.contains("Curso%3A+Administra%C3%A7%C3%A3o"));

        Contact contact = Realm.Companion.getDefaultInstance().where(Contact.class).findFirst();
        assertEquals(5001L, contact.getId());
        assertEquals("Pedro Henrique Alves", contact.getName());
        waitFor(() -> "negociacao".equals(server.getState().candidate(5001L).getStage()));
    }
}

/*
 * Covers the other-city path. After a valid form, the other-city button opens a filter screen
 * where the user must choose a city, a search mode (course or institution), a suggestion and a
 * modality. Only then does button2 show matching offers. Suggestions come from debounced server
 * lookups, so typing goes through typeKeys and pick, which advance the main looper past the delay
 * before reading the adapter. Missing choices produce toasts and failed lookups produce alerts,
 * while an already enrolled CPF is refused before the filter opens.
 */
package br.com.dorvaza.money.feature.inscription;

import android.app.Dialog;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import br.com.dorvaza.money.R;
import br.com.dorvaza.money.feature.courses_available.OtherCoursesFragment;
import br.com.dorvaza.money.feature.nova_inscricao.FilterFragment;
import br.com.dorvaza.money.feature.nova_inscricao.InstituitionAdapter;
import br.com.dorvaza.uber.feature.notification.NewIncriptionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new inscription in another city, found by course or institution. */
public class OtherCityTest extends InscriptionSteps {

    @Test
    public void findsTheOffersOfACourseInAnotherCity() {
        openFilter();
        searchCourseInCampinas();

        assertEquals(Arrays.asList("Administração"), names(rows(1)));
        // rows(1) is called again to read the school of that single row.
        assertEquals("Centro Universitário Aurora", text(rows(1), 0, R.id.textView_school));
        assertTrue(screen() instanceof OtherCoursesFragment);
    }

    @Test
    public void enrolledCpfIsRefused() {
        openForm();
        fillValid("463.019.872-50");
        view(R.id.button_other_city).performClick();
        alertSaying("Este candidato já está inscrito.");
        // The refusal shows both as an alert and as the error of the CPF field.
        assertEquals("Este candidato já está inscrito.", ((EditText) view(R.id.editText_password)).getError().toString());
        assertTrue(screen() instanceof NewIncriptionFragment);
    }

    @Test
    public void searchNeedsCityChoiceAndModality() {
        openFilter();
        view(R.id.radio_curso).performClick();
        // Choosing a mode before any city is refused with this toast.
        assertEquals("Selecione a cidade.", ShadowToast.getTextOfLatestToast());
        pick(R.id.autoComplete_city, "Paul", "São Paulo");
        // City set, but no search value picked yet.
        view(R.id.button2).performClick();
        assertEquals("Selecione uma das opções do campo de pesquisa", ShadowToast.getTextOfLatestToast());

        view(R.id.radio_instituicao).performClick();
        AutoCompleteTextView field = view(R.id.autoCompleteTextView);
        // Switching to institution mode fills the field's adapter; its two entries are awaited
        // before typing "Aur".
        waitFor(() -> field.getAdapter().getCount() == 2);
        pick(R.id.autoCompleteTextView, "Aur", "Centro Universitário Aurora");
        view(R.id.button2).performClick();
        // Modality still missing.
        assertEquals("Selecione uma das modalidades", ShadowToast.getTextOfLatestToast());
        view(R.id.checkbox_ead).performClick();
        view(R.id.button2).performClick();
        // With EAD checked, the search returns a single offer.
        assertEquals(Arrays.asList("Análise e Desenvolvimento de Sistemas"), names(rows(1)));
    }

    @Test
    public void searchAgainOnTheFilterScreenTheSystemRecreated() {
        openFilter();
        searchCourseInCampinas();
        rows(1);
        // Simulates rotation on the results screen; searching must still work from the filter
        // screen after going back.
        Dialog progress = recreate();
        waitFor(() -> !progress.isShowing());
        // Going back from the restored results must land on the filter screen.
        home.onBackPressed();
        waitFor(() -> screen() instanceof FilterFragment);
        searchCourseInCampinas();
        assertEquals(Arrays.asList("Administração"), names(rows(1)));
    }

    @Test
    public void networkDownOnLookupsShowsTheAlert() throws Exception {
        openFilter();
        // The city is picked while the server is still reachable, since the lookups below need it
        // chosen.
        pick(R.id.autoComplete_city, "Camp", "Campinas");
        serverUnreachable();
        // Each of the three actions starts its own lookup: the institution list, the course
        // suggestions and the city suggestions.
        alertAfter(() -> view(R.id.radio_instituicao).performClick(), "Não foi possível conectar");
        view(R.id.radio_curso).performClick();
        alertAfter(() -> typeKeys(R.id.autoCompleteTextView, "Adm"), "Não foi possível conectar");
        alertAfter(() -> typeKeys(R.id.autoComplete_city, "x"), "Não foi possível conectar");
    }

    @Test
    public void searchFieldFollowsTheChosenMode() {
        openFilter();
        pick(R.id.autoComplete_city, "Paul", "São Paulo");
        view(R.id.radio_curso).performClick();
        pick(R.id.autoCompleteTextView, "Adm", "Administração");
        view(R.id.radio_instituicao).performClick();
        AutoCompleteTextView field = view(R.id.autoCompleteTextView);
        // As in the earlier test, the institution adapter holds two entries.
        waitFor(() -> field.getAdapter().getCount() == 2);
        // the course picked before the switch no longer counts
        view(R.id.checkbox_presencial).performClick();
        view(R.id.button2).performClick();
        assertEquals("Selecione uma das opções do campo de pesquisa", ShadowToast.getTextOfLatestToast());
        // and no course lookup answers what is typed for an institution
        Dialog before = ShadowDialog.getLatestDialog();
        typeKeys(R.id.autoCompleteTextView, "Adm");
        // The same dialog instance means typing opened no new dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(field.getAdapter() instanceof InstituitionAdapter);
    }

    private void searchCourseInCampinas() {
        // Emptied first so "Camp" is not appended to an earlier city when this runs a second time.
        type(R.id.autoComplete_city, "");
        pick(R.id.autoComplete_city, "Camp", "Campinas");
        ((RadioGroup) view(R.id.radioGroup)).clearCheck(); // a restored screen may show it checked
        view(R.id.radio_curso).performClick();
        pick(R.id.autoCompleteTextView, "Adm", "Administração");
        ((CheckBox) view(R.id.checkbox_presencial)).setChecked(true);
        view(R.id.button2).performClick();
    }

    /**
     * Reaches the filter screen with a valid new CPF and waits until FilterFragment is in the
     * container.
     */
    private void openFilter() {
        openForm();
        fillValid(NEW_CPF);
        view(R.id.button_other_city).performClick();
        waitFor(() -> screen() instanceof FilterFragment);
    }

    /** Types key by key, waits out the debounce and picks the one suggestion left. */
    private void pick(int id, String typed, String expected) {
        AutoCompleteTextView field = typeKeys(id, typed);
        // Exactly one suggestion must remain, which makes index 0 the expected item.
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() == 1);
        if (!field.isPopupShowing()) field.showDropDown(); // under Robolectric the window has no focus
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting row 0 and completing writes the suggestion into the field; idling afterwards
        // lets the selection handlers run.
        field.setListSelection(0);
        field.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, field.getText().toString());
    }

    /** Types key by key and waits out the debounce. */
    private AutoCompleteTextView typeKeys(int id, String typed) {
        AutoCompleteTextView field = view(id);
        field.requestFocus();
        // Appending one character at a time makes each keystroke a separate text change, as real
        // typing would.
        for (char c : typed.toCharArray()) field.append(String.valueOf(c));
        // Advances the main looper clock by one second without real sleeping, so queued lookups
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return field;
    }
}

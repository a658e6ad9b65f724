package br.com.dorvaza.money.feature.inscription;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import br.com.dorvaza.money.R;
import br.com.dorvaza.money.feature.courses_available.OtherCoursesFragment;
import br.com.dorvaza.money.feature.nova_inscricao.FilterFragment;
import br.com.dorvaza.uber.feature.notification.NewIncriptionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: a new inscription in another city, found by course or institution. */
public class OtherCityTest extends InscriptionSteps {

    @Test
    public void findsTheOffersOfACourseInAnotherCity() {
        openFilter();
        pick(R.id.autoComplete_city, "Camp", "Campinas");
        view(R.id.radio_curso).performClick();
        pick(R.id.autoCompleteTextView, "Adm", "Administração");
        view(R.id.checkbox_presencial).performClick();
        view(R.id.button2).performClick();

        assertEquals(Arrays.asList("Administração"), names(rows(1)));
        assertEquals("Centro Universitário Aurora", text(rows(1), 0, R.id.textView_school));
        assertTrue(screen() instanceof OtherCoursesFragment);
    }

    @Test
    public void enrolledCpfIsRefused() {
        openForm();
        fillValid("463.019.872-50");
        view(R.id.button_other_city).performClick();
        alertSaying("Este candidato já está inscrito.");
        assertEquals("Este candidato já está inscrito.", ((EditText) view(R.id.editText_password)).getError().toString());
        assertTrue(screen() instanceof NewIncriptionFragment);
    }

    @Test
    public void searchNeedsCityChoiceAndModality() {
        openFilter();
        view(R.id.radio_curso).performClick();
        assertEquals("Selecione a cidade.", ShadowToast.getTextOfLatestToast());
        pick(R.id.autoComplete_city, "Paul", "São Paulo");
        view(R.id.button2).performClick();
        assertEquals("Selecione uma das opções do campo de pesquisa", ShadowToast.getTextOfLatestToast());

        view(R.id.radio_instituicao).performClick();
        AutoCompleteTextView field = view(R.id.autoCompleteTextView);
        waitFor(() -> field.getAdapter().getCount() == 2);
        pick(R.id.autoCompleteTextView, "Aur", "Centro Universitário Aurora");
        view(R.id.button2).performClick();
        assertEquals("Selecione uma das modalidades", ShadowToast.getTextOfLatestToast());
        view(R.id.checkbox_ead).performClick();
        view(R.id.button2).performClick();
        assertEquals(Arrays.asList("Análise e Desenvolvimento de Sistemas"), names(rows(1)));
    }

    private void openFilter() {
        openForm();
        fillValid(NEW_CPF);
        view(R.id.button_other_city).performClick();
        waitFor(() -> screen() instanceof FilterFragment);
    }

    /** Types key by key, waits out the debounce and picks the one suggestion left. */
    private void pick(int id, String typed, String expected) {
        AutoCompleteTextView field = view(id);
        field.requestFocus();
        for (char c : typed.toCharArray()) field.append(String.valueOf(c));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() == 1);
        if (!field.isPopupShowing()) field.showDropDown(); // under Robolectric the window has no focus
        shadowOf(Looper.getMainLooper()).idle();
        field.setListSelection(0);
        field.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, field.getText().toString());
    }
}

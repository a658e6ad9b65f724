/*
 * Checks the new-inscription form. Valid input leads to the three offers of the user's unit, and
 * the toolbar search narrows them. Invalid input sets one error per field and keeps the form on
 * screen, and recreating Home closes the progress dialog the offers screen opened. FIELDS and
 * assertErrors pair each field id with an expected message by position.
 */
package br.com.dorvaza.money.feature.inscription;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.dorvaza.money.R;
import br.com.dorvaza.uber.feature.notification.NewIncriptionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-inscription form and the offers of the user's own unit. */
public class NewInscriptionTest extends InscriptionSteps {

    @Test
    public void listsTheUnitOffersAndSearchFiltersThem() {
        openForm();
        fillValid(NEW_CPF);
        view(R.id.button_cursos_instituicao).performClick();

        RecyclerView list = rows(3);
        // Expected in the adapter's order, since names reads children from index 0 upward.
        assertEquals(Arrays.asList("Administração", "Direito", "Análise e Desenvolvimento de Sistemas"), names(list));
        assertEquals("Faculdade Horizonte", text(list, 0, R.id.textView_school));
        assertEquals("50%", text(list, 0, R.id.textView_percent));
        assertEquals("Turno Noturno", text(list, 0, R.id.textView_shift));
        assertEquals("R$ 890,00", text(list, 0, R.id.textView_price));

        Toolbar toolbar = view(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // "dir" keeps only "Direito", whose capital D shows the filter ignores case.
        search.setQuery("dir", false);
        assertEquals(Arrays.asList("Direito"), names(rows(1)));
        // Clearing the query must bring all three rows back.
        search.setQuery("", false);
        rows(3);
    }

    @Test
    public void badInputGetsFieldErrorsAndStaysOnTheForm() {
        openForm();
        // Submitting the empty form leaves every one of the five fields with its message.
        view(R.id.button_cursos_instituicao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertErrors("Preencha o cpf corretamente.", "Preenchar o nome.", "Preenchar o email corretamente.",
                "O numero do telefone deve conter 8 dígitos.", "O numero do celular deve conter 9 dígitos.");

        // invalid check digits, e-mail without domain, short landline, eight-digit cellphone
        fill("571.806.293-58", "Paula", "paula@", "112345678", "1123456789");
        // Errors from the first attempt are cleared so every message below comes from the second
        // validation; the name "Paula" then passes and stays null.
        for (int id : FIELDS) ((EditText) view(id)).setError(null);
        view(R.id.button_cursos_instituicao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertErrors("Preencha o cpf corretamente.", null, "Preenchar o email corretamente.",
                "O numero do telefone deve conter 8 dígitos.", "O numero do celular deve conter 9 dígitos.");
        // The form fragment is still in the container, so no offer screen was opened.
        assertTrue(screen() instanceof NewIncriptionFragment);
    }

    @Test
    public void offersScreenRecreatedClosesItsDialog() {
        openForm();
        fillValid(NEW_CPF);
        view(R.id.button_cursos_instituicao).performClick();
        rows(3);
        // rotated: the screen restored under the new dashboard closes the dialog it opened
        Dialog progress = recreate();
        waitFor(() -> !progress.isShowing());
    }

    /**
     * The order must match the arguments passed to assertErrors.
     */
    static final int[] FIELDS = {R.id.editText_password, R.id.editText_name, R.id.editText_email,
            R.id.editText_phone, R.id.editText_cellphone};

    private void assertErrors(String... errors) {
        for (int i = 0; i < FIELDS.length; i++) {
            CharSequence error = ((EditText) view(FIELDS[i])).getError();
            // A missing error is compared as null, so a null expected entry means that field
            // passed.
            assertEquals(errors[i], error == null ? null : error.toString());
        }
    }
}

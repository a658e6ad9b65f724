/*
 * Drives HomeActivity's contracted-candidates screen and checks three things: the three situation
 * counters, the row list as situation toggles are switched off and on, and the toolbar search. The
 * text helper reads a TextView by id from the activity held in home. The rows helper flattens
 * every adapter row into one "name SITUATION" line, so each assertion compares the whole visible
 * list in its exact order. home must be assigned before either helper runs, because both read from
 * it.
 */
package br.com.dorvaza.money.feature.account;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.dorvaza.money.AppTest;
import br.com.dorvaza.money.R;
import br.com.dorvaza.money.feature.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Contracted candidates: counts, filter toggles, search by name. */
public class ContractedTest extends AppTest {
    /**
     * Set inside the test; text and rows dereference it, so calling them before the activity is
     * built throws a NullPointerException.
     */
    private HomeActivity home;

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Name and situation of each row shown. */
    private String rows() {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) shown.append(AccountTest.texts(AccountTest.row(list, i)));
        // Collapses the middle line of each row into one space: a newline, two digits, a space, a
        // word, an optional dot and a newline. For example "Fernanda Ribeiro\n12
        // abc.\nCONTRATADO\n" becomes "Fernanda Ribeiro CONTRATADO\n".
        return shown.toString().replaceAll("\\n\\d\\d \\w+\\.?\\n", " ");
    }

    @Test
    public void countsTogglesAndSearch() {
        storeLoggedUser(ANA);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cardView_contracted).performClick();
        // The counters and rows are read only once the list and its adapter exist after the card
        // click; reading earlier would find an empty or missing list.
        waitFor(() -> home.findViewById(R.id.recyclerView) != null && ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter() != null);
        assertEquals("1 Aprovados", text(R.id.textViewCheck_aproved));
        assertEquals("1 Contratados", text(R.id.textViewCheck_contracted));
        assertEquals("1 Cancelados", text(R.id.textViewCheck_cancel));
        assertEquals("Fernanda Ribeiro CONTRATADO\nCamila Duarte CANCELADO\nGustavo Martins APROVADO\n", rows());

        home.findViewById(R.id.textViewCheck_aproved).performClick();
        // Turning off Aprovados hides Gustavo, and the two remaining rows come back in a different
        // order than the first listing; the expected order is part of what is checked.
        assertEquals("Camila Duarte CANCELADO\nFernanda Ribeiro CONTRATADO\n", rows());
        home.findViewById(R.id.textViewCheck_cancel).performClick();
        // With both Aprovados and Cancelados off, only the contracted row is left.
        assertEquals("Fernanda Ribeiro CONTRATADO\n", rows());
        home.findViewById(R.id.textViewCheck_aproved).performClick();
        // Turning Aprovados back on puts Gustavo ahead of Fernanda, while Camila stays hidden
        // because Cancelados is still off.
        assertEquals("Gustavo Martins APROVADO\nFernanda Ribeiro CONTRATADO\n", rows());

        MenuItem search = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        assertTrue(search.isVisible());
        ((SearchView) search.getActionView()).setQuery("gus", false);
        // The lowercase "gus" still finds "Gustavo". The search also works on top of the toggles,
        // since hidden rows stay hidden.
        waitFor(() -> rows().equals("Gustavo Martins APROVADO\n"));
        ((SearchView) search.getActionView()).setQuery("", false);
        // Clearing the query restores the toggled list, not all three candidates.
        waitFor(() -> rows().equals("Gustavo Martins APROVADO\nFernanda Ribeiro CONTRATADO\n"));
    }
}

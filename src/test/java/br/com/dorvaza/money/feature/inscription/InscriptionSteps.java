/*
 * Shared steps for the new-inscription tests: log ANA in, open Home, press the new-inscription
 * card, fill the form and wait for offer lists. The home and controller fields hold the current
 * Home instance, and recreate replaces it. Helpers that look up views therefore always go through
 * the latest activity. openForm must run before any other helper, since each of them reads home.
 */
package br.com.dorvaza.money.feature.inscription;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import br.com.dorvaza.money.AppTest;
import br.com.dorvaza.money.R;
import br.com.dorvaza.money.feature.HomeActivity;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the new-inscription journeys: ANA logged in, Home, the new-inscription card. */
abstract class InscriptionSteps extends AppTest {
    /**
     * Written with dots and dash; the server side matches it as digits only.
     */
    static final String NEW_CPF = "571.806.293-59";
    AppCompatActivity home;
    ActivityController<HomeActivity> controller;

    void openForm() {
        // A stored logged user lets Home open directly, without the login screens.
        storeLoggedUser(ANA);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        home.findViewById(R.id.cardView_new_inscription).performClick();
        // Runs the pending main-thread work so the fragment opened by the card is in place before
        // any field is typed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void fill(String cpf, String name, String email, String phone, String cellphone) {
        type(R.id.editText_password, cpf);
        type(R.id.editText_name, name);
        type(R.id.editText_email, email);
        type(R.id.editText_phone, phone);
        type(R.id.editText_cellphone, cellphone);
    }

    void fillValid(String cpf) {
        fill(cpf, "Paula Nogueira", "paula@exemplo.com.br", "1123456789", "11923456789");
    }

    void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    <T extends View> T view(int id) {
        // The return type is inferred at the call site, so a wrong view type fails at the caller's
        // cast.
        return home.findViewById(id);
    }

    Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The offer rows once the list arrived, laid out. */
    RecyclerView rows(int count) {
        // The adapter count must equal count exactly, so a list still loading or filtering keeps
        // the wait going; the list is looked up anew on each poll because the screen may be
        // replaced.
        waitFor(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        // Passed through laidOut before returning because callers read rows with getChildAt.
        return laidOut((RecyclerView) view(R.id.recyclerView));
    }

    /** Recreates Home as the system does on rotation; returns the progress dialog the restored screen opened. */
    android.app.Dialog recreate() {
        // home is reassigned, otherwise later helpers would keep reading the destroyed instance.
        home = controller.recreate().get();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so the result covers the rows present in the view
        // rather than the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list, i, R.id.textView_course));
        return names;
    }
}

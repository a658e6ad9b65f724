package br.com.dorvaza.money.feature.inscription;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.dorvaza.money.AppTest;
import br.com.dorvaza.money.R;
import br.com.dorvaza.money.feature.HomeActivity;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the new-inscription journeys: ANA logged in, Home, the new-inscription card. */
abstract class InscriptionSteps extends AppTest {
    static final String NEW_CPF = "571.806.293-59";
    AppCompatActivity home;

    void openForm() {
        storeLoggedUser(ANA);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cardView_new_inscription).performClick();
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
        return home.findViewById(id);
    }

    Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the latest alert (a progress dialog may come first) shows the message. */
    void waitForAlert(String message) {
        waitFor(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != null && message.equals(String.valueOf(shadowOf(alert).getMessage()));
        });
    }

    /** The offer rows once the list arrived, laid out. */
    RecyclerView rows(int count) {
        waitFor(() -> {
            RecyclerView list = home.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        RecyclerView list = view(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }
}

/*
 * Drives the account screen of HomeActivity against the local MoneyApiServer as the seed user ANA.
 * It covers bank data sent and loaded back, the form checks, the invoice picked from the gallery
 * for a rescue, the statement list, and network or server errors. Most tests go through
 * openAccount, which signs ANA in, waits for Home to store the banks and opens the account card.
 * The rest use homeWithBanks so they can change money.api.url before the card is pressed. Results
 * are checked both on screen and in server.getState(), where bank data is keyed by ANA's CPF
 * without punctuation.
 */
package br.com.dorvaza.money.feature.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;

import br.com.dorvaza.money.AppTest;
import br.com.dorvaza.money.R;
import br.com.dorvaza.money.feature.HomeActivity;
import br.com.dorvaza.money.model.Bank;
import io.realm.Realm;
import moneyapi.Entry;
import moneyapi.Rescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and bank data, the invoice for the rescue, and the statement. */
public class AccountTest extends AppTest {
    /**
     * Set by openAccount or homeWithBanks; every helper below reads its views from it.
     */
    private HomeActivity home;

    /** ANA signed in, Home with the banks stored, then the dashboard's account card. */
    private void openAccount() {
        storeLoggedUser(ANA);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home fetches the banks in the background, and the bank field's suggestions come from
        // these stored rows.
        waitFor(() -> Realm.Companion.getDefaultInstance().where(Bank.class).findAll().size() > 0);
        home.findViewById(R.id.cardView_account).performClick();
        // The account counts as loaded once the price shows an "R$" amount and the latest dialog,
        // such as the progress dialog, is no longer showing.
        waitFor(() -> home.findViewById(R.id.textView_price) != null && text(R.id.textView_price).startsWith("R$")
                && !dialogShowing());
    }

    /**
     * Unlike AppTest.text, this casts the view directly, so an id not in the current layout throws
     * NullPointerException instead of returning null.
     */
    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly; no key events or focus changes happen.
     */
    private void type(int id, String value) {
        ((TextView) home.findViewById(id)).setText(value);
    }

    /**
     * Looks only at the most recent dialog, not at older ones still open.
     */
    private boolean dialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** All texts shown in a view tree (MaterialDialog puts its title and message in its own layout). */
    static String texts(View v) {
        // A TextView ends the walk for its branch. Each text is followed by a newline, so contains
        // checks do not join texts from different views.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        return all.toString();
    }

    private void fillBankForm() {
        type(R.id.multiAutoCompleteTextView1, "237 - Bradesco");
        type(R.id.textView_agencia, "1234");
        // The account is typed together with its check digit; see the split checked after sending.
        type(R.id.textView_cc, "567894");
        type(R.id.textView_pis, "12345678901");
        home.findViewById(R.id.radio_pf).performClick();
    }

    @Test
    public void bankDataSentAndPaymentDialogOpens() {
        openAccount();
        assertEquals("R$ 150,00", text(R.id.textView_price));
        fillBankForm();
        home.findViewById(R.id.button_apply_rescue).performClick();
        // The request is answered on another thread, so the test waits for the server to record
        // it.
        waitFor(() -> server.getState().getBankData().containsKey("39053344705"));
        JsonObject sent = server.getState().getBankData().get("39053344705");
        assertEquals("237", sent.get("COD_COMPENSACAO").getAsString());
        // The last typed digit is split off: "567894" arrives as CONTA "56789" and DIGITO_CONTA
        // "4".
        assertEquals("56789", sent.get("CONTA").getAsString());
        assertEquals("4", sent.get("DIGITO_CONTA").getAsString());
        assertEquals("F", sent.get("TIPO_PESSOA").getAsString());
        // A successful save opens PaymentDialog, found by its tag.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(PaymentDialog.Companion.getTAG()));
    }

    @Test
    public void bankFormRules() {
        JsonObject saved = new JsonObject();
        saved.addProperty("COD_COMPENSACAO", "341");
        saved.addProperty("AGENCIA", "4321");
        saved.addProperty("CONTA", "12345");
        saved.addProperty("DIGITO_CONTA", "6");
        saved.addProperty("PIS", "10987654321");
        saved.addProperty("TIPO_PESSOA", "J");
        // Seeded before openAccount, so the screen's first request already returns this saved
        // data.
        server.getState().getBankData().put("39053344705", saved);
        openAccount();
        // saved data loads into the form, digits appended
        assertEquals("341 - Itaú", text(R.id.multiAutoCompleteTextView1));
        // CONTA "12345" and DIGITO_CONTA "6" come back joined as "123456", the reverse of the
        // split when sending.
        assertEquals("123456", text(R.id.textView_cc));
        assertEquals("10987654321", text(R.id.textView_pis));
        assertTrue(((RadioButton) home.findViewById(R.id.radio_pj)).isChecked());
        // bank autocomplete from the stored banks
        type(R.id.multiAutoCompleteTextView1, "Brad");
        ListAdapter banks = ((AutoCompleteTextView) home.findViewById(R.id.multiAutoCompleteTextView1)).getAdapter();
        // AutoCompleteTextView filters on a worker thread, so the count is awaited instead of read
        // at once.
        waitFor(() -> banks.getCount() == 1);
        assertEquals("237 - Bradesco", banks.getItem(0));
        // A valid bank is put back so that only the fields changed below decide the later toasts.
        type(R.id.multiAutoCompleteTextView1, "341 - Itaú");
        // PF / PJ info dialogs
        home.findViewById(R.id.radio_pf).performClick();
        // Each radio button opens an information dialog, whose text is searched through its whole
        // view tree.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(home.getString(R.string.pf_content)));
        ShadowDialog.getLatestDialog().dismiss();
        home.findViewById(R.id.radio_pj).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(home.getString(R.string.pj_content)));
        ShadowDialog.getLatestDialog().dismiss();
        // empty account -> toast
        type(R.id.textView_cc, "");
        home.findViewById(R.id.button_apply_rescue).performClick();
        assertEquals("Preencha todos os campos", ShadowToast.getTextOfLatestToast());
        // short PIS -> toast
        type(R.id.textView_cc, "123456");
        type(R.id.textView_pis, "123");
        home.findViewById(R.id.button_apply_rescue).performClick();
        // A PIS of only 3 digits passes the empty check but fails the stricter one, and in neither
        // case is PaymentDialog opened.
        assertEquals("Preencha todos os campos corretamente", ShadowToast.getTextOfLatestToast());
        assertNull(home.getSupportFragmentManager().findFragmentByTag(PaymentDialog.Companion.getTAG()));
    }

    @Test
    public void invoiceSentForRescue() throws Exception {
        openAccount();
        fillBankForm();
        home.findViewById(R.id.button_apply_rescue).performClick();
        waitFor(() -> server.getState().getBankData().containsKey("39053344705"));
        DialogFragment payment = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(PaymentDialog.Companion.getTAG());
        // Permission is granted first, so the click opens the picker directly instead of asking
        // for it as in the next test.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        payment.getView().findViewById(R.id.select_invoice).performClick();

        // the gallery answers with a photo: a small real JPEG behind a content Uri (its MediaStore path too)
        ByteArrayOutputStream jpegOut = new ByteArrayOutputStream();
        // An 8 by 8 bitmap, so the width checked after the upload shows that this exact image was
        // sent.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpegOut);
        // The file on disk lets the path answered by the cursor below point at a readable image.
        File photo = new File(home.getCacheDir(), "nota.jpg");
        Files.write(photo.toPath(), jpegOut.toByteArray());
        Uri uri = Uri.parse("content://gallery/images/7");
        shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpegOut.toByteArray()));
        // Answers any column with the file's path, as the gallery's MediaStore query would.
        shadowOf(home.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int index) { return photo.getPath(); }
            public void close() { }
        });
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The picked Uri is delivered as the picker's result, which leads to the upload awaited
        // below.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Solicitação feita com sucesso!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        Rescue rescue = server.getState().getRescues().get(0);
        // The rescue asks for the full balance shown earlier, 150,00, and its invoice is the
        // base64 JPEG from above.
        assertEquals(150.0, rescue.getValue(), 0.001);
        byte[] jpeg = Base64.decode(rescue.getInvoice(), Base64.NO_WRAP);
        assertEquals(8, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert reloads the account, whose balance is now zero.
        waitFor(() -> text(R.id.textView_price).equals("R$ 0,00"));
        // nothing left to rescue
        home.findViewById(R.id.button_apply_rescue).performClick();
        // With the balance at zero, the apply button now answers with this alert.
        assertEquals("Sem saldo para resgate", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void invoiceNeedsPermissionAndAReadableImage() {
        openAccount();
        fillBankForm();
        home.findViewById(R.id.button_apply_rescue).performClick();
        waitFor(() -> server.getState().getBankData().containsKey("39053344705"));
        View select = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(PaymentDialog.Companion.getTAG()))
                .getView().findViewById(R.id.select_invoice);
        select.performClick(); // no storage permission yet: it is asked for, the gallery stays shut
        // The only started activity is the permission request; the null below shows no picker was
        // started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // an image with no file path, then one whose file is gone
        for (String path : new String[]{null, new File(home.getCacheDir(), "gone.jpg").getPath()}) {
            // Each pass covers one failing case: first a cursor path of null, then a path to a
            // file that was never written.
            select.performClick();
            Uri uri = Uri.parse("content://gallery/images/" + (path == null ? 8 : 9));
            // A single byte is registered as content, so the Uri itself can be read and only the
            // path decides the result.
            shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1}));
            shadowOf(home.getContentResolver()).setCursor(uri, new BaseCursor() {
                public boolean moveToFirst() { return true; }
                public int getColumnIndex(String column) { return 0; }
                public String getString(int index) { return path; }
                public void close() { }
            });
            // Kept so that assertNotSame shows the failure alert is new in each pass.
            Dialog before = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
            assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Falha ao carregar a imagem", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // Neither failed image led to a rescue on the server.
        assertTrue(server.getState().getRescues().isEmpty());
    }

    /** The row at a position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        // Laying out creates the rows first. A position that was not laid out has no view holder,
        // and reading its itemView then throws NullPointerException.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertRow(RecyclerView list, int position, String name, String value, int colour) {
        TextView shown = row(list, position).findViewById(R.id.textView_value);
        assertEquals(name, ((TextView) row(list, position).findViewById(R.id.textView_name)).getText().toString());
        assertEquals(value, shown.getText().toString());
        assertEquals(colour, shown.getCurrentTextColor());
    }

    @Test
    public void statementNewestFirstWithSignAndColour() {
        // A 50,00 entry of type "D" is added to the seed entries. It is listed first, with a minus
        // sign and red text, above two seed entries of 75,00 shown with a plus sign in green.
        server.getState().getEntries().add(new Entry("39053344705", "Resgate", "D", LocalDate.parse("2024-09-01"), 50.0, 1L, "S"));
        openAccount();
        home.findViewById(R.id.imageButton_statement).performClick();
        waitFor(() -> home.findViewById(R.id.recyclerView) != null && ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter() != null);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertRow(list, 0, "Resgate", "- 50,00", Color.rgb(234, 69, 67));
        assertRow(list, 1, "Gustavo Martins", "+ 75,00", Color.rgb(46, 205, 113));
        assertRow(list, 2, "Fernanda Ribeiro", "+ 75,00", Color.rgb(46, 205, 113));
    }

    /** ANA signed in and Home with the banks stored, the account card not yet pressed. */
    private void homeWithBanks() {
        // Leaving the card unpressed lets a test redirect money.api.url before the account
        // requests, while the banks are already stored.
        storeLoggedUser(ANA);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> Realm.Companion.getDefaultInstance().where(Bank.class).findAll().size() > 0);
    }

    @Test
    public void networkDownOnOpenAndOnApplyShowsConnectionError() throws Exception {
        homeWithBanks();
        // Redirected after Home has loaded, so only the account requests meet the closed port.
        serverUnreachable();
        home.findViewById(R.id.cardView_account).performClick();
        alertSaying(home.getString(R.string.text_error_conection));
        fillBankForm();
        // Cleared so alertSaying cannot be satisfied by the alert from opening the card.
        ShadowAlertDialog.reset();
        home.findViewById(R.id.button_apply_rescue).performClick();
        alertSaying(home.getString(R.string.text_error_conection));
    }

    @Test
    public void errorAnswerWithoutBankDataIsShownAndProgressCloses() throws Exception {
        homeWithBanks();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets HTTP 200 with a body holding only an erro field. The reply is therefore
        // a success at the HTTP level, and the message shown must come from the body.
        other.createContext("/", ex -> {
            byte[] body = "{\"erro\":\"Usuário não encontrado.\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        System.setProperty("money.api.url", "http://127.0.0.1:" + other.getAddress().getPort() + "/");
        home.findViewById(R.id.cardView_account).performClick();
        alertSaying("Usuário não encontrado.");
        // Every ProgressDialog shown so far must be closed, not only the latest dialog.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Stops with no delay, since the test is done.
        other.stop(0);
    }

    @Test
    public void unknownBankCodeRefusedAndSavedDataLoadsBackUnchanged() {
        openAccount();
        fillBankForm();
        // Code 999 matches no stored bank, so the form is refused with the stricter toast.
        type(R.id.multiAutoCompleteTextView1, "999 - Banco Nenhum");
        home.findViewById(R.id.button_apply_rescue).performClick();
        assertEquals("Preencha todos os campos corretamente", ShadowToast.getTextOfLatestToast());
        assertNull(home.getSupportFragmentManager().findFragmentByTag(PaymentDialog.Companion.getTAG()));
        type(R.id.multiAutoCompleteTextView1, "237 - Bradesco");
        home.findViewById(R.id.button_apply_rescue).performClick();
        waitFor(() -> server.getState().getBankData().containsKey("39053344705"));
        // A fresh Home is built and the saved data loads back as typed before: agency "1234" and
        // the PF choice.
        openAccount();
        assertEquals("1234", text(R.id.textView_agencia));
        assertTrue(((RadioButton) home.findViewById(R.id.radio_pf)).isChecked());
    }
}

/*
 * Covers the push path, where FirebaseMessagingService.onMessageReceived stores each message in
 * the default Realm and posts a system notification through NotificationManager. It also covers
 * NotificationActivity, which reads that same store into its RecyclerView or shows the textopadrao
 * placeholder when nothing is stored. A long press on a row opens a confirm dialog; the positive
 * button deletes that notification and the negative one keeps it. Data is always written before
 * the activity is built, so its rows reflect the store at setup.
 */
package br.com.dorvaza.money.notification;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import br.com.dorvaza.money.AppTest;
import br.com.dorvaza.money.R;
import br.com.dorvaza.money.notification.activity.NotificationActivity;
import br.com.dorvaza.money.notification.model.Notification;
import br.com.dorvaza.money.service.FirebaseMessagingService;
import br.com.dorvaza.money.util.UtilKt;
import com.google.firebase.messaging.RemoteMessage;
import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push message received, and the notification list with long press delete. */
public class NotificationTest extends AppTest {

    /**
     * Rows are read as child views, so the list goes through laidOut before any lookup.
     */
    private static RecyclerView rows(Activity a) {
        return laidOut((RecyclerView) a.findViewById(R.id.recyclerView));
    }

    private static String title(RecyclerView list, int row) {
        // row is a child-view index within the laid-out list, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(R.id.textView_title)).getText().toString();
    }

    @Test
    public void pushIsStoredPostedListedAndDeletedOnLongPress() {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // before and after bracket both deliveries, so every stored time must fall between them.
        long before = System.currentTimeMillis();
        for (String title : new String[]{"Bem-vindo", "Novo candidato"}) {
            Map<String, String> data = new HashMap<>();
            data.put("title", title);
            data.put("message", "Mensagem " + title);
            service.onMessageReceived(new RemoteMessage(data));
        }
        long after = System.currentTimeMillis();
        Realm realm = Realm.Companion.getDefaultInstance();
        // Id 2 is expected to belong to the second message received, "Novo candidato".
        Notification second = realm.where(Notification.class).equalTo("id", 2L).findFirst();
        assertEquals("Novo candidato", second.getTitle());
        assertTrue(second.getTime() >= before && second.getTime() <= after);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first entry the shadow reports is expected to carry the later title.
        android.app.Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Novo candidato", shadowOf(posted).getContentTitle().toString());

        Activity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = rows(activity);
        assertEquals(2, list.getChildCount());
        // Row 0 holds the first message received, so it is listed above the later one.
        assertEquals("Bem-vindo", title(list, 0));
        assertEquals("Mensagem Bem-vindo",
                ((TextView) list.getChildAt(0).findViewById(R.id.textView_message)).getText().toString());
        for (int row = 0; row < 2; row++) {
            // Both messages arrived within the same short window, so formatting after gives the
            // same day text that each row shows.
            assertEquals(UtilKt.formattingDate(after),
                    ((TextView) list.getChildAt(row).findViewById(R.id.textView_date)).getText().toString());
        }

        // Long press opens the confirm dialog, and its positive button deletes row 0's
        // notification.
        list.getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any posted deletion and list refresh before the store and
        // rows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, realm.where(Notification.class).findAll().size());
        // Fetched again through rows, so the changed list is laid out before its children are
        // counted.
        list = rows(activity);
        assertEquals(1, list.getChildCount());
        assertEquals("Novo candidato", title(list, 0));
    }

    @Test
    public void emptyListShowsTextAndNoKeepsTheRow() {
        Activity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textopadrao).getVisibility());
        assertNotEquals(View.VISIBLE, empty.findViewById(R.id.recyclerView).getVisibility());

        Notification n = new Notification();
        n.setId(7);
        n.setTitle("Aviso");
        // Inserted before the activity is built, so setup finds one row.
        Realm.Companion.getDefaultInstance().executeTransaction(r -> r.insertOrUpdate(n));
        Activity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.textopadrao).getVisibility());
        rows(activity).getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Realm.Companion.getDefaultInstance().where(Notification.class).findAll().size());
    }
}

/*
 * Tests two areas: the home toolbar menu (notification badge, contact us, help) and the help
 * screen (server FAQ, fixed tips, copying an answer). next pops the next intent recorded by
 * Robolectric's shadow, so each menu action is followed by exactly one next call, in the same
 * order. list searches the activity's current fragments for one of the requested class and returns
 * its ExpandableListView. It fails the test by name when no such fragment is shown.
 */
package br.com.dorvaza.money.feature.home;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import br.com.dorvaza.money.AppTest;
import br.com.dorvaza.money.R;
import br.com.dorvaza.money.feature.HomeActivity;
import br.com.dorvaza.money.feature.contact_us.ContactUsActivity;
import br.com.dorvaza.money.feature.help.FaqFragment;
import br.com.dorvaza.money.feature.help.HelpActivity;
import br.com.dorvaza.money.feature.help.TipFragment;
import br.com.dorvaza.money.notification.activity.NotificationActivity;
import br.com.dorvaza.money.notification.model.Notification;
import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home menu (badge, contact us, help) and help (FAQ and tips). */
public class HelpAndMenuTest extends AppTest {

    private static Intent next(Activity a) {
        // Each call consumes the recorded intent, so a second call returns the following start, or
        // null when there is none.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void menuBadgeContactUsAndHelp() {
        storeLoggedUser(ANA);
        Realm.Companion.getDefaultInstance().executeTransaction(r -> {
            // Stores two notifications with ids 1 and 2, so the badge drawn later must read "2".
            for (long id = 1; id <= 2; id++) {
                Notification n = new Notification();
                n.setId(id);
                r.insertOrUpdate(n);
            }
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Forces the options menu to be built; the size check waits until items exist and then
        // expects four.
        home.invalidateOptionsMenu();
        waitFor(() -> toolbar.getMenu().size() > 0);
        assertEquals(4, toolbar.getMenu().size());

        LayerDrawable icon = (LayerDrawable) toolbar.getMenu().findItem(R.id.action_notification).getIcon();
        // Drawing the LayerDrawable onto a 48×48 bitmap canvas records its draw calls. The first
        // text drawn is the badge count.
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        icon.setBounds(0, 0, 48, 48);
        icon.draw(canvas);
        assertEquals("2", shadowOf(canvas).getDrawnTextEvent(0).text);

        toolbar.getMenu().performIdentifierAction(R.id.action_notification, 0);
        assertEquals(NotificationActivity.class.getName(), next(home).getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_help, 0);
        assertEquals(HelpActivity.class.getName(), next(home).getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_contact, 0);
        Intent intent = next(home);
        assertEquals(ContactUsActivity.class.getName(), intent.getComponent().getClassName());

        // ContactUsActivity is built from the intent the menu produced, so it starts with whatever
        // extras home put there.
        Activity contactUs = Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
        contactUs.findViewById(R.id.textView).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does, so the SEND
        // action and address are read from the inner intent.
        Intent mail = next(contactUs).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@contact.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        contactUs.findViewById(R.id.textView21).performClick();
        // The phone entry starts a dial intent directly; no chooser wraps it.
        Intent dial = next(contactUs);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
    }

    private static ExpandableListView list(AppCompatActivity a, Class<? extends Fragment> tab) {
        // Scans every fragment currently held by the support fragment manager and returns the
        // first whose class matches tab.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.expandableListView);
        throw new AssertionError(tab + " not shown");
    }

    @Test
    public void helpShowsServerFaqAndNineTipsAndCopiesAnAnswer() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ExpandableListView faq = list(help, FaqFragment.class);
        // The FAQ adapter is set only after the server answers, so its group count is compared
        // with the server's list only after that.
        waitFor(() -> faq.getExpandableListAdapter() != null);
        assertEquals(server.getState().getFaq().size(), faq.getExpandableListAdapter().getGroupCount());
        assertEquals("Como recebo a comissão?", faq.getExpandableListAdapter().getGroup(0));

        ExpandableListView tips = list(help, TipFragment.class);
        // The tips need no wait: the nine groups are there as soon as the activity is set up.
        assertEquals(9, tips.getExpandableListAdapter().getGroupCount());

        faq.expandGroup(0);
        // With group 0 expanded, position 0 is the question row and position 1 its first answer
        // row, which is why child 1 is taken after layout.
        View answer = laidOut(faq).getChildAt(1);
        String text = ((TextView) answer.findViewById(R.id.textView_item)).getText().toString();
        assertTrue(text.startsWith("A cada candidato aprovado"));
        // Clicking the answer must put its exact text on the clipboard as the first clip item and
        // show the "Texto copiado" toast.
        answer.performClick();
        ClipboardManager clipboard = (ClipboardManager) help.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Texto copiado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faqWithNetworkDownShowsConnectionError() throws Exception {
        // The network is cut before the activity is built, so the FAQ request made at startup is
        // the one that fails.
        serverUnreachable();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        alertSaying(help.getString(R.string.text_error_conection));
    }
}

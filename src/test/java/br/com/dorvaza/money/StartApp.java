/*
 * Runs the app once against a local MoneyApiServer and reports what its first screen shows. The
 * server starts first, and its URL goes into the money.api.url system property before the launcher
 * activity is built, so the activity's requests reach it. The finally block stops the server even
 * when launching, drawing or writing the file fails. The printed texts and the PNG both come from
 * the same decor view after a forced 480 by 800 layout.
 */
package br.com.dorvaza.money;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import moneyapi.MoneyApiServer;

/**
 * The start: Robolectric is the app's host. Starts the MoneyApi stand-in on 127.0.0.1, points the
 * app at it, launches the manifest's launcher activity, prints the screen's texts and saves a PNG
 * of it to target/start.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MoneyApiServer server = MoneyApiServer.start();
        System.setProperty("money.api.url", server.getBaseUrl());
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // get(0) takes the first launcher activity the manifest resolves; with none, it throws
            // IndexOutOfBoundsException.
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            String name = found.get(0).activityInfo.name;
            launch.setClassName(app, name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> klass = (Class<? extends Activity>) Class.forName(name);
            // setup() drives the activity through create, start and resume and makes it visible
            // before the screen is read.
            Activity activity = Robolectric.buildActivity(klass, launch).setup().get();

            View root = activity.getWindow().getDecorView();
            // Measuring and laying out by hand gives the views real sizes for the drawing below.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            System.out.println("MoneyApi stand-in: " + server.getBaseUrl());
            System.out.println("Screen: " + name);
            printTexts(root);

            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first and skips empty texts. A view that is not VISIBLE is skipped
     * together with all its children. Buttons and edit fields are TextViews, so their texts print
     * too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}

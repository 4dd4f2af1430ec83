/*
 * Runs the app's launcher screen under Robolectric, follows the activities it starts for five
 * seconds of looper time, then prints and captures the last one. launch starts StubServer first
 * and resolves the launcher activity through the package manager. open builds each screen with the
 * intent that started it. The final decor view is drawn into a bitmap and written as a PNG under
 * target.
 */
package com.wm.realname;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): Robolectric as the host launches the manifest's launcher activity with the backend
 * stand-in running, follows the screens it opens, prints the one that shows and saves a screenshot of it.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void launch() throws Exception {
        TestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app, so resolveActivity returns this manifest's
        // launcher activity; if there were none, the next line would throw a NullPointerException.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity shown = open(name, intent);
        // Ten rounds of 500 ms give delayed starts up to 5 s of looper time to fire. Each round
        // takes at most one started intent and moves to that screen, so a chain of screens
        // advances one step per round.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(shown).getNextStartedActivity();
            // Intents without an explicit component are skipped, and the current screen stays the
            // one reported.
            if (next != null && next.getComponent() != null) shown = open(next.getComponent().getClassName(), next);
        }
        // base_title may not exist on the last screen, hence the null check; the title is printed
        // only when it is visible.
        TextView title = (TextView) shown.findViewById(R.id.base_title);
        System.out.println("Screen shown: " + shown.getClass().getName()
                + (title != null && title.isShown() ? " (" + title.getText() + ")" : ""));

        View root = shown.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1 by 1, because createBitmap rejects a width or
        // height of zero, which an unlaid view reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        // The result of mkdirs is not checked; if the folder cannot be created, FileOutputStream
        // throws.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(String className, Intent intent) throws ClassNotFoundException {
        // Class.forName loads the fully qualified name taken from the intent's component, and
        // setup drives the activity through create, start and resume so that its views exist.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(className), intent).setup().get();
    }
}

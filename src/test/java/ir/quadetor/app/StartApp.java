/*
 * Runs the app once under Robolectric with native graphics, so drawing produces real pixels. The
 * server's base URL is stored in the app preferences before MainActivity is built from the
 * launcher Intent. The test then alternates real sleeps with looper time until boot has finished
 * and at least 12 cards are visible, or it runs out of rounds. It then walks the window's view
 * tree to print visible texts and draws the window into a PNG.
 */
package ir.quadetor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import ir.quadetor.stub.ReplacementServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app as Android would, under Robolectric, against the
 * replacement server on a free port of this machine, then prints what the screen shows and
 * saves it as target/screen.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        ReplacementServer server = new ReplacementServer(ReplacementServer.DATA_FILE);
        String baseUrl = server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("bm_smart_cinema", 0).edit()
                .putString("api_base_url", baseUrl).commit();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ir.quadetor.app");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // At most 300 rounds of 20 ms real sleep plus 20 ms looper time, about 6 s each way. After
        // that the screen is captured as it is.
        for (int i = 0; i < 300 && !(activity.bootFinished && countCards(activity.content) >= 12); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size, so setup() must have laid the window
        // out first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        server.stop();
    }

    /**
     * Counts a visible view as a card when it has margin layout params and is long-clickable.
     * Hidden subtrees and a null view count 0.
     */
    private static int countCards(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int count = view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams && view.isLongClickable() ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countCards(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    /**
     * Prints non-empty texts of visible TextViews in depth-first order, skipping whole hidden
     * subtrees.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Builds an intent from -Dstart or the launcher and copies the typed extras from -Dextras into it.
 * It then loads the activity class named by the intent's component and takes that activity through
 * setup. The main looper is idled for -Dseconds, 3 by default. Last, it prints the decor view tree
 * through the recursive print method and draws the same view into a PNG.
 */
package sweet.selfie.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the program in its host, Robolectric. It creates the
 * Application named in the manifest, starts the launcher, or the activity given by -Dstart with the
 * extras given by -Dextras (name=value, name:int=1, name:long=1, name:bool=true, comma-separated),
 * lets the main looper run, prints the screen's view tree and writes a PNG of the window under
 * target/. Left out of the normal test run; started with -Dtest=StartRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent;
        String start = System.getProperty("start", "");
        if (start.isEmpty()) {
            // getLaunchIntentForPackage returns null when no launcher activity is declared, and
            // the getComponent call below then fails.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, start);
        }
        String extras = System.getProperty("extras", "");
        // An empty -Dextras splits into one empty string, which has no '=' and is skipped; because
        // pairs are split on ',', a value cannot contain a comma.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            // The type suffix is cut off the key, so score:int=5 stores int 5 under score, while
            // name=1 stores the String "1"; a malformed number throws and ends the run.
            if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            else if (key.endsWith(":long")) intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            else if (key.endsWith(":bool")) intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // idleFor moves the looper clock forward by that many seconds and runs the delayed posts
        // that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("seconds", 3)));

        System.out.println("Activity: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // peekNextStartedActivity shows the next activity the screen asked to start without taking
        // it off the queue.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) System.out.println("Started next: " + next);

        // A view that was never laid out has a size of 0, and Bitmap.createBitmap rejects a width
        // or height of 0, so each side is at least 1.
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create a
        // missing target folder.
        File png = new File("target/start-" + cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath() + " (" + w + "x" + h + ")");
    }

    /**
     * Prints the tree depth-first, one line per view, with two more spaces of indent at each
     * level: the class name, then #id entry, then a TextView's text in quotes, then shown or
     * hidden.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
        // isShown is true only when this view and all its ancestors are visible and the view is
        // attached to a window.
        line.append(view.isShown() ? " shown" : " hidden");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}

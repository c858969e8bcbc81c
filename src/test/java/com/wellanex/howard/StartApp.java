/*
 * A manual run that walks the app from LauncherActivity through up to five screens. For each
 * screen it prints the visible text and writes a PNG screenshot into target/. Each activity is
 * built from the intent the previous one started, and the run stops when none was started. The
 * system property homeFlag, "Y" unless given, is written into the server state's appVersion before
 * launch.
 */
package com.wellanex.howard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"; not run by mvn test): starts the stand-ins, launches LauncherActivity,
 * follows each activity it starts, prints the visible text of each screen and writes its screenshot to target/.
 * -DhomeFlag=N makes the stand-in's getVersion open the vest app (default "Y": the formal app).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        api.state().obj("appVersion").put("homeFlag", System.getProperty("homeFlag", "Y"));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(app, "com.wellanex.howard.LauncherActivity");
        for (int n = 1; intent != null && n <= 5; n++) {
            // The class named in the intent is loaded and checked to be an Activity before
            // Robolectric builds and sets it up.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Three rounds of settle() plus 1.5 s of looper clock let requests, delayed posts such
            // as the splash timer, and image loads finish before capturing.
            for (int i = 0; i < 3; i++) {
                settle();
                idle(1500);
            }
            show(n, activity);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private void show(int n, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("==== " + n + " " + activity.getClass().getName() + " ====" + text);
        // Math.max keeps each side at least 1, because Bitmap.createBitmap rejects a zero size,
        // for example a root never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // For example, screen-1-LauncherActivity.png for the first screen; target/ must already
        // exist for the stream to open.
        File file = new File("target", "screen-" + n + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder text) {
        // isShown() is false if this view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) return;
        // Empty TextViews are skipped. Texts are appended depth-first in child order, each on its
        // own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}

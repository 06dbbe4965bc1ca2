package com.sqw.demo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.usdk.weidget.FloatButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The example game run under Robolectric as a device would run it (README: the start); it asserts
 * nothing and the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleGameStart {

    /**
     * Leaves target/selfcheck.png and a copy of each exported report in target, and prints their
     * paths.
     */
    @Test
    public void start() throws Exception {
        // A device installs the manifest's providers before Application.onCreate; Robolectric doesn't.
        Robolectric.setupContentProvider(FileProvider.class);
        // setup runs create, start and resume, so the self-check button is already in the content
        // view.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The example game has one FloatButton, the self-check button; tapping it opens the list.
        views(content, FloatButton.class).get(0).performClick();
        // Runs the work the tap posted, so the list is on screen before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The qualifiers make the screen 360 by 640 dp at xhdpi, which is 720 by 1280 px; native
        // graphics mode makes the drawing real.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/selfcheck.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // withText returns null when no view shows this text, so a changed label fails here.
        withText(content, "导出报告").performClick();
        // Robolectric deletes its external cache directory after the run, so the report is copied.
        for (File report : new File(activity.getExternalCacheDir(), "selfcheck").listFiles()) {
            File copy = new File("target", report.getName()).getAbsoluteFile();
            Files.copy(report.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("report: " + copy);
        }
        System.out.println("screen: " + png);
    }

    /**
     * Every view of the given type in the tree, depth first.
     */
    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(views(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Returns the first TextView, depth first, whose whole text equals the given text. Buttons
     * count because they are TextViews. Returns null when none matches.
     */
    static TextView withText(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }
}

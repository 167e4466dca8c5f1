/*
 * Starts an AppServer on port 18321 before any test and stops it after all of them. Each test then
 * builds one launcher activity through its full lifecycle in Robolectric. show() runs the main
 * looper until the screen has settled, walks the view tree for the visible texts and draws the
 * window into a bitmap. The texts and the PNG are written to target/start/<ActivityName>.txt and
 * .png, and the texts are also printed.
 */
package com.pribevel.wechatrestore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.DocMainActivity;
import com.pribevel.wechatrestore.ui.Main2Activity;
import com.pribevel.wechatrestore.ui.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: with the server stand-in running, opens both launchers as the launcher would
 * and writes what each shows (its visible texts and a PNG of the screen) under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The data folder is read from the working directory, while the server's work folder is a
        // new temp folder for each run.
        server = AppServer.start(18321, new File("stubs/server/data"), Files.createTempDirectory("appserver").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void docMain() throws Exception {
        // 0 means there is no view to wait for, so show() idles the looper once and stops.
        show(Robolectric.buildActivity(DocMainActivity.class).setup().get(), 0);
    }

    @Test
    public void recoveryHome() throws Exception {
        // The notice line is filled only after a server answer, so show() waits until tvNotice has
        // text.
        show(Robolectric.buildActivity(Main2Activity.class).setup().get(), R.id.tvNotice);
    }

    /** Waits (at most 5 s) for waitForText to show text, then writes the screen's texts and picture. */
    private void show(Activity activity, int waitForText) throws Exception {
        // 50 rounds of at most 100 ms sleep cap the wait at about 5 s; after that the screen is
        // captured as it is.
        for (int i = 0; i < 50; i++) {
            // Runs the tasks posted to the main thread, such as results handed back from
            // background work, before the text is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (waitForText == 0 || ((TextView) activity.findViewById(waitForText)).length() > 0) break;
            Thread.sleep(100);
        }
        // The decor view is the whole window, so both the texts and the picture cover the entire
        // screen.
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        File dir = new File("target/start");
        dir.mkdirs();
        String name = activity.getClass().getSimpleName();
        Files.write(new File(dir, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        // The bitmap takes the laid-out size of the decor view, which comes from the
        // w360dp-h640dp-xhdpi qualifiers; NATIVE graphics mode makes draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + " shows:\n" + texts);
    }

    private void collectTexts(View view, StringBuilder texts) {
        // isShown() is false when this view or any ancestor is hidden, so hidden subtrees add no
        // text.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

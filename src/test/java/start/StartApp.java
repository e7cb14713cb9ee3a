/*
 * Starts the local cloud server over a store folder with one credential pair, boots the manifest's
 * launcher Activity under Robolectric on an xhdpi 411x891 dp screen, draws its window into a
 * bitmap and saves it as a PNG. System properties override the store folder, the credential and
 * the output path. The finally block stops the server whatever happens in between.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import cos.stub.server.LocalCloudServer;

/**
 * The README's start command: starts the local server stand-in, launches the manifest's launcher
 * Activity with the manifest's Application under Robolectric and saves a screenshot.
 * Run with: mvn -B test -Dtest=StartApp [-Dstart.png=target/start.png]
 * (its name is outside Surefire's default includes, so a plain `mvn test` skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        File store = new File(System.getProperty("start.store", "target/cos-store"));
        int port = LocalCloudServer.start(store, Collections.singletonMap(
                System.getProperty("start.secretId", "AKIDstartexample"), System.getProperty("start.secretKey", "startexamplekey")));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // This is null when the manifest declares no launcher Activity, and the next line
            // would then throw a NullPointerException.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            // Runs the work posted during setup, so the decor view is laid out before it is sized
            // and drawn.
            ShadowLooper.idleMainLooper();
            View decor = activity.getWindow().getDecorView();
            // At xhdpi (2 px per dp) a 411 dp wide window is 822 px wide; createBitmap throws if
            // either size is zero.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File(System.getProperty("start.png", "target/start.png"));
            // The absolute form gives a bare name such as start.png a parent folder, so mkdirs is
            // never called on null.
            out.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("started " + app.getClass().getName() + " / " + cls.getName() + " (server on port " + port
                    + "), screenshot " + out.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } finally {
            LocalCloudServer.stop();
        }
    }
}

/*
 * The app's start here, where Robolectric is its host: it starts the time zone web service
 * stand-in (stubs/timezone) and points the app at it, copies a saved user into the app's files when
 * -Dhost.userInfo names one, takes MainActivity through the activity lifecycle as Android would
 * (create, start, resume, visible), then writes a PNG of the window to target/app-window.png and
 * prints the texts that the window shows. Run by the README's start command:
 *   mvn test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dhost.userInfo=FILE]
 */
package com.fenralia.astro.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenralia.astro.android.MainActivity;
import com.fenralia.astro.android.service.TimezoneService;
import com.fenralia.astro.android.util.FileUtils;
import com.fenralia.astro.stubs.timezone.TimezoneServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        TimezoneServer timezoneServer = TimezoneServer.start(0);
        System.setProperty(TimezoneService.URL_TIMEZONE_PROPERTY, timezoneServer.getBaseUrl());
        try {
            String userInfo = System.getProperty("host.userInfo");
            if (userInfo != null) {
                File saved = new File(FileUtils.getRootDir(RuntimeEnvironment.getApplication()), FileUtils.USER_INFO_JSON);
                Files.copy(new File(userInfo).toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/app-window.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window drawn to " + png.getAbsolutePath() + "; it shows:");
            printTexts(window);
        } finally {
            timezoneServer.stop();
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("  " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

package com.fennenor.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.fennenor.app.activities.LandingActivity;
import com.fennenor.app.stub.BackendStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (mvn test -Pstart, see README): the backend stand-in, then the launcher
 * activity as the launcher starts it. It follows the screens the app opens until none is
 * started any more, printing each with its texts, and saves a picture of the last one to
 * target/last-screen.png. With -Dfennenor.email=... it types that email into the container
 * picker and goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendStandIn server = AppDriver.startServer(Integer.getInteger("fennenor.port", 0));
        System.out.println("Backend stand-in at " + server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    @Test
    public void start() throws Exception {
        String email = System.getProperty("fennenor.email", "");
        Activity screen = AppDriver.launch(LandingActivity.class, null);
        while (true) {
            Activity current = screen;
            AppDriver.waitFor(() -> false, 2000);
            System.out.println("Screen: " + current.getClass().getSimpleName() + " " + AppDriver.texts(current));
            EditText emailField = current.findViewById(R.id.editText);
            if (emailField != null && !email.isEmpty()) {
                System.out.println("  typing " + email + " and Next");
                emailField.setText(email);
                current.findViewById(R.id.nextButton).performClick();
                email = "";
            }
            Activity next = AppDriver.follow(current, 20000);
            if (next == null) {
                break;
            }
            screen = next;
        }
        save(screen, new File("target/last-screen.png"));
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Last screen saved to " + file.getAbsolutePath());
    }
}

package com.landaria.videotomp3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.landaria.videotomp3.activity.MainActivity;

import com.landaria.videotomp3.device.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a user does (launcher intent on SplashScreen, on to MainActivity), prints what
 * the home screen shows and saves a picture of it as target/home-screen.png. Run it with
 * mvn -B test -Dtest=StartApp (the README's start command); the test suite does not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public final ExternalResource device = Device.rule();

    @Test
    public void start() throws IOException {
        MainActivity main = AppStartTest.startMain();
        View root = main.getWindow().getDecorView();
        System.out.println("=== " + main.getClass().getSimpleName() + " shows:");
        print(root, "  ");
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== picture: target/home-screen.png");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Toolbar) {
            System.out.println(indent + "[toolbar] " + ((Toolbar) view).getTitle());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}

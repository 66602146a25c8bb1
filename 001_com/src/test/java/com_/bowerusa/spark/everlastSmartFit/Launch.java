package com_.bowerusa.spark.everlastSmartFit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com_.bowerusa.spark.everlastSmartFit.view.JumpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): MainActivity as Android starts it, with the rope stand-in paired and
 * in range. It runs for -Dseconds (20 by default), then prints what the Jump screen shows and
 * writes a PNG of the screen to target/launch.png. Its name is outside surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppCase {

    @Test
    public void start() throws Exception {
        savePairedRope();
        startMain();
        host.run(Long.getLong("seconds", 20) * 1000);
        JumpActivity jump = jump();
        StringBuilder digits = new StringBuilder();
        for (int id : new int[]{R.id.tv_jump_6, R.id.tv_jump_5, R.id.tv_jump_4, R.id.tv_jump_3, R.id.tv_jump_2, R.id.tv_jump_1}) {
            digits.append('[').append(text(jump, id)).append(']');
        }
        System.out.println("Skips:    " + digits);
        System.out.println("Calories: " + text(jump, R.id.textView_calories));
        System.out.println("Speed:    " + text(jump, R.id.textView_speed));
        System.out.println("Fat:      " + text(jump, R.id.textView_fat));
        System.out.println("Time:     " + text(jump, R.id.textView_time));
        System.out.println("Target:   " + text(jump, R.id.tv_target) + " " + text(jump, R.id.textView_xiabiao));
        View screen = main.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/launch.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen:   " + new java.io.File("target/launch.png").getAbsolutePath());
    }
}

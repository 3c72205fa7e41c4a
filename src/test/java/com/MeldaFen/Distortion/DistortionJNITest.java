/*
 * Robolectric test that fills a bitmap with a position gradient, runs identical pixels through
 * both eye distortions, and checks each bitmap in place.
 */
package com.MeldaFen.Distortion;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DistortionJNITest
{
    @Test
    public void distortsEachEyeInPlace()
    {
        // red and green tell where a pixel came from
        Bitmap left = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 48; y++)
                left.setPixel(x, y, Color.rgb(4 * x, 5 * y, 0));
        // A mutable copy, so the right eye starts from the same pixels as the left.
        Bitmap right = left.copy(left.getConfig(), true);
        DistortionJNI jni = new DistortionJNI();
        // EGL setup happens once, before either distortion call.
        jni.initEGL();
        jni.DistortCameraLeft(left);
        jni.DistortCameraRight(right);
        for (Bitmap b : new Bitmap[] {left, right})
        {
            // the centre (32, 24) stays; (56, 8) now shows about (50, 12)
            int c = b.getPixel(32, 24), p = b.getPixel(56, 8);
            // The centre pixel encodes red 4*32 = 128 and green 5*24 = 120.
            assertEquals(128, Color.red(c), 5);
            assertEquals(120, Color.green(c), 6);
            // Source (50, 12) encodes red 4*50 = 200 and green 5*12 = 60; the wider tolerances
            // allow for drift in where the pixel is sampled.
            assertEquals(200, Color.red(p), 16);
            assertEquals(60, Color.green(p), 15);
        }
    }
}

// Stand-in for the outside library com.hipmob.gifanimationdrawable: a GIF's frames as an AnimationDrawable.
package com.hipmob.gifanimationdrawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifAnimationDrawable extends AnimationDrawable {
    private static final int FRAME_MS = 100;

    /**
     * Draws the GIF every 100 ms of its play time into one frame each. Where the platform can't
     * play it (no Movie decoder), the first image is the only frame.
     */
    public GifAnimationDrawable(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        byte[] data = out.toByteArray();
        Movie movie = Movie.decodeByteArray(data, 0, data.length);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            Bitmap still = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (still == null) throw new IOException("Not a GIF image");
            addFrame(new BitmapDrawable((Resources) null, still), FRAME_MS);
            return;
        }
        int duration = Math.max(movie.duration(), 1);
        for (int time = 0; time < duration; time += FRAME_MS) {
            Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            movie.setTime(time);
            movie.draw(new Canvas(frame), 0, 0);
            addFrame(new BitmapDrawable((Resources) null, frame), Math.min(FRAME_MS, duration - time));
        }
    }
}

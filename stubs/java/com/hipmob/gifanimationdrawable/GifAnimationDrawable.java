// Stand-in for the outside library com.hipmob.gifanimationdrawable: a GIF's frames as an AnimationDrawable.
package com.hipmob.gifanimationdrawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifAnimationDrawable extends AnimationDrawable {
    private static final int FRAME_MS = 100;

    /** Draws the GIF every 100 ms of its play time into one frame each. */
    public GifAnimationDrawable(InputStream in) throws IOException {
        Movie movie = Movie.decodeStream(new BufferedInputStream(in));
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            throw new IOException("Not a GIF image");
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

/*
 * Compresses each bitmap to JPEG at quality 90 and Base64-encodes the bytes without line breaks,
 * then hands the whole list, in input order, to the callback once.
 */
package br.com.cyroto.helper.extras;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns bitmaps into Base64 JPEG text for the API server.
 */
public class ImageUtil {

    public static void getBase64FromBitmap(Context context, List<Bitmap> bitmaps, ProcessBase64 processBase64) {
        List<String> base64 = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            base64.add(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
        // Runs on the caller's thread before returning; an empty list still calls back with an
        // empty list.
        processBase64.onProcessBase64(base64);
    }

    public interface ProcessBase64 {
        void onProcessBase64(List<String> base64);
    }
}

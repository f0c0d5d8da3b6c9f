/*
 * Launches the camera app to write a full-size photo into a file under the app's external files
 * directory, then, when asked, decodes that file, scales it to the Builder's height and writes the
 * scaled image back over it. Directory, name and format must be set before takePicture, which
 * fixes the file; height, compression and format are read again when the bitmap is fetched.
 */
package br.com.cyroto.helper.extras;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks the camera app for a full-size photo (request code 1) into a file set through builder(),
 * and reads it back scaled to the set height, saved in the set format and compression.
 */
public class Camera {

    private final Activity activity;
    private final Builder builder = new Builder();
    private File file;

    public Camera(Activity activity) {
        this.activity = activity;
    }

    public Builder builder() {
        return builder;
    }

    public void takePicture() {
        // With the defaults the photo goes to pics/photo.jpeg in the app's external files
        // directory.
        File directory = new File(activity.getExternalFilesDir(null), builder.directory);
        directory.mkdirs();
        file = new File(directory, builder.name + "." + builder.format);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // The caller's onActivityResult must look for request code 1 before calling
        // getCameraBitmap.
        activity.startActivityForResult(intent, 1);
    }

    public Bitmap getCameraBitmap() {
        // Gives null before takePicture, after deleteImage, or when the camera app wrote nothing.
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (photo == null) {
            return null;
        }
        // Keeps the aspect ratio with integer math: a 4000x3000 photo at height 500 gives width
        // 4000*500/3000 = 666; max keeps the width at least 1.
        int width = Math.max(1, photo.getWidth() * builder.height / photo.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(photo, width, builder.height, true);
        // Overwrites the photo file, so getCameraBitmapPath then points to the scaled image.
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(builder.compressFormat(), builder.compression, out);
        } catch (IOException e) {
            return null;
        }
        return scaled;
    }

    public String getCameraBitmapPath() {
        return file == null ? null : file.getAbsolutePath();
    }

    public void deleteImage() {
        if (file != null) {
            file.delete();
        }
    }

    public static class Builder {
        private String directory = "pics";
        private String name = "photo";
        private String format = "jpeg";
        private int compression = 75;
        private int height = 500;

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setImageFormat(String format) {
            this.format = format;
            return this;
        }

        public Builder setCompression(int compression) {
            this.compression = compression;
            return this;
        }

        public Builder setImageHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Only "png", in any case, gives PNG; every other format string, including the default
         * "jpeg", gives JPEG.
         */
        private Bitmap.CompressFormat compressFormat() {
            return format.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        }
    }
}

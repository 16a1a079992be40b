/*
 * Starts an image picker with ACTION_GET_CONTENT. For an OK result with its request code, it
 * passes the callback either a file Uri's path or the path of a content Uri's bytes copied into
 * the cache directory.
 */
package com.aminography.choosephotohelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.aminography.choosephotohelper.callback.ChoosePhotoCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Small working replacement for ChoosePhotoHelper (not served): showChooser starts a picker for an
 * image, and onActivityResult hands the chosen photo's file path to the callback (a file Uri's
 * path, or a content Uri copied to the app's cache).
 */
public class ChoosePhotoHelper {
    public static final int REQUEST_CODE_PICK_PHOTO = 0x2716;
    private final Activity activity;
    private final ChoosePhotoCallback<String> callback;

    private ChoosePhotoHelper(Activity activity, ChoosePhotoCallback<String> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public void showChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK_PHOTO || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            callback.onChoose(uri.getPath());
            return;
        }
        File copy = new File(activity.getCacheDir(), "chosen_photo_" + uri.getLastPathSegment());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            callback.onChoose(copy.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public FilePathBuilder asFilePath() {
            return new FilePathBuilder(activity);
        }
    }

    public static class FilePathBuilder {
        private final Activity activity;

        FilePathBuilder(Activity activity) {
            this.activity = activity;
        }

        public ChoosePhotoHelper build(ChoosePhotoCallback<String> callback) {
            return new ChoosePhotoHelper(activity, callback);
        }
    }
}

/*
 * Starts either the system camera or a document picker under one of two private request codes. The
 * host activity has to forward its results to onActivityResult, which turns the returned Intent
 * into a file path. For either of those codes, onActivityResult ends in one callBackImagePath
 * call, and that call is FAILED with "" unless a path was found. doSaveImageToPhotoLibrary copies
 * a file byte for byte into the shared pictures folder and reports SUCCESS or FAILED the same way.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image or video for the game (gallery or camera) and saves an image to the photo
 * library. Results reach the game as 1400/1401 and 1500/1501.
 */
public class ImageFilePath {

    /**
     * Request codes of the pickers, apart from the ones the PD layer uses.
     */
    public static final int REQUEST_CODE_PICK_FILE = 0x7401;
    public static final int REQUEST_CODE_CAMERA = 0x7402;

    /**
     * @param fileType   1 video, anything else image
     * @param sourceFlag 1 camera, anything else the gallery
     */
    public static void ShowFileChoose(Activity activity, int fileType, int sourceFlag) {
        try {
            // For example, fileType 0 with sourceFlag 1 gives ACTION_IMAGE_CAPTURE, and fileType 1
            // with sourceFlag 1 gives ACTION_VIDEO_CAPTURE.
            if (sourceFlag == 1) {
                Intent intent = new Intent(fileType == 1 ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
                activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                // CATEGORY_OPENABLE limits the offer to items that can be opened as a stream, and
                // the MIME type narrows it to images or to videos.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(fileType == 1 ? "video/*" : "image/*");
                activity.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
            }
        } catch (Exception e) {
            // Reached, for example, when no activity handles the intent; no result will ever
            // arrive, so the game gets FAILED at once.
            PlatformLog.e(e);
            PlatformCallbackHandle.callBackImagePath(Result.FAILED, "");
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes belong to other handlers, so no callback is sent for them.
        if (requestCode != REQUEST_CODE_PICK_FILE && requestCode != REQUEST_CODE_CAMERA) {
            return;
        }
        String path = null;
        // A cancelled pick, or one that returns no Intent, leaves path null and so reports FAILED.
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                // A gallery pick, or a camera that wrote to a file, returns a content or file Uri.
                if (data.getData() != null) {
                    path = getPath(activity, data.getData());
                } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    // a camera without an output file hands back its picture as a bitmap
                    File file = new File(activity.getCacheDir(), "pd_camera_" + System.currentTimeMillis() + ".jpg");
                    OutputStream out = new FileOutputStream(file);
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    path = file.getAbsolutePath();
                }
            } catch (Exception e) {
                // A failure here leaves path null, so the game still receives FAILED.
                PlatformLog.e(e);
            }
        }
        if (path == null) {
            PlatformCallbackHandle.callBackImagePath(Result.FAILED, "");
        } else {
            PlatformCallbackHandle.callBackImagePath(Result.SUCCESS, path);
        }
    }

    private static String getPath(Activity activity, Uri uri) {
        // A file Uri already carries the path; any other Uri is looked up in the content
        // resolver's DATA column.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Ends in null when the query gives no cursor or no row; getString can also return null
        // for an empty value, and that too becomes FAILED.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                // Closed in finally so the cursor is released even when reading it throws.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies the image into the public pictures folder and lets the media scanner list it.
     */
    public static void doSaveImageToPhotoLibrary(Activity activity, String path) {
        try {
            File source = new File(path);
            // mkdirs returns false when the folder already exists; that result is ignored.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // The copy keeps the source's file name, so a file of the same name already in
            // Pictures is overwritten.
            File target = new File(dir, source.getName());
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream; the loop stops on any count of 0 or less.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            // The scan broadcast lets the gallery list the new file without waiting for a full
            // rescan.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
            PlatformCallbackHandle.callBackDoSaveImageToPhotoLibrary(Result.SUCCESS);
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformCallbackHandle.callBackDoSaveImageToPhotoLibrary(Result.FAILED);
        }
    }
}

/*
 * Receives the result of taking a photo or picking an image for the product screen, and stores a
 * thumbnail path on the activity. Kind 0 handles a camera ActivityResult: it shrinks the saved
 * capture through saveThumbnail, deletes the full-size file, or deletes the temporary file if the
 * capture was cancelled. Any other kind handles a picked content Uri: it decodes the stream and
 * saves a thumbnail. Both kinds write selectedPhotoPath and then update the preview and the status
 * text.
 */
package app.listeners;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.dalmetec.ProduitActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class PhotoResultCallback implements ActivityResultCallback {
    public final int kind;
    public final ProduitActivity activity;

    public PhotoResultCallback(ProduitActivity host, int type) { kind = type; activity = host;}

    @Override
    public final void onActivityResult(Object raw) {
        ProduitActivity host = activity;
        switch (kind) {
            case 0: {
                ActivityResult result = (ActivityResult) raw;

                // A thumbnail is made only when the capture succeeded and a target path was
                // prepared. Otherwise the code falls through to the cleanup below.
                if (result.getResultCode() == Activity.RESULT_OK && host.cameraPhotoPath != null) {
                    String thumbnailPath = host.cameraPhotoPath;
                    try {
                        // If decoding fails, thumbnailPath keeps the capture's own path, and that
                        // original file becomes the selection.
                        Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
                        if (bitmap != null) {
                            thumbnailPath = host.saveThumbnail(bitmap);
                        }
                        // A null or empty return from saveThumbnail falls back to the full
                        // capture.
                        if (thumbnailPath == null || thumbnailPath.isEmpty()) {
                            host.selectedPhotoPath = host.cameraPhotoPath;
                        } else {
                            host.selectedPhotoPath = thumbnailPath;
                            // the full-size capture is dropped once a separate thumbnail exists
                            try {
                                File file = new File(host.cameraPhotoPath);
                                // The path comparison stops the deletion of the file that has just
                                // been selected, in case the thumbnail has the same absolute path
                                // as the capture.
                                if (file.exists() && !file.getAbsolutePath().equals(thumbnailPath)) {
                                    file.delete();
                                }
                            } catch (Exception ignored) {}
                        }
                    } catch (Exception e) {
                        // Any failure while making the thumbnail still leaves the original capture
                        // selected.
                        host.selectedPhotoPath = host.cameraPhotoPath;
                    }
                    TextView status = host.photoStatusView;
                    if (status != null) {
                        status.setText(host.localize("Photo miniature enregistrée", "Thumbnail photo saved", "تم حفظ صورة صغيرة"));
                        // The value 0xFF2E7D32 is an opaque ARGB color, so the status shows in a
                        // solid green.
                        host.photoStatusView.setTextColor(0xFF2E7D32);
                    }
                    host.showPreview(host.selectedPhotoPath);
                    Toast.makeText(host, host.localize("Photo enregistrée en miniature", "Photo saved as thumbnail", "تم حفظ الصورة بحجم صغير"), Toast.LENGTH_SHORT).show();
                    // This break leaves the switch, so the cleanup for a cancelled capture does
                    // not delete the photo that was just saved.
                    break;
                }
                // cancelled or failed capture: discard the temporary file
                if (host.cameraPhotoPath != null) {
                    try {
                        File file = new File(host.cameraPhotoPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ignored) {}
                }
            } break;
            default: {
                        // A null Uri means nothing was picked, and nothing happens.
                        Uri uri = (Uri) raw;

                        if (uri != null) {
                            try {
                                InputStream stream = null;
                                String thumbnailPath;
                                try {
                                    // An image that cannot be decoded throws "Image invalide",
                                    // which the outer catch shows in a toast together with the
                                    // exception message.
                                    stream = host.getContentResolver().openInputStream(uri);
                                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                                    if (bitmap == null) {
                                        throw new IOException("Image invalide");
                                    }
                                    thumbnailPath = host.saveThumbnail(bitmap);
                                } finally {
                                    // The stream is closed in finally whether decoding and saving
                                    // succeeded or threw, and errors from close are ignored.
                                    if (stream != null) {
                                        try {
                                            stream.close();
                                        } catch (Exception ignored) {}
                                    }
                                }
                                // The selection changes only when a thumbnail path came back.
                                // Otherwise the earlier photo, the preview and the status stay as
                                // they were.
                                if (thumbnailPath != null && !thumbnailPath.isEmpty()) {
                                    host.selectedPhotoPath = thumbnailPath;
                                    // Both path fields point to the thumbnail after a pick.
                                    host.cameraPhotoPath = thumbnailPath;
                                    host.showPreview(thumbnailPath);
                                    TextView status = host.photoStatusView;
                                    if (status != null) {
                                        status.setText(host.localize("Image miniature sélectionnée", "Thumbnail image selected", "تم اختيار صورة صغيرة"));
                                        host.photoStatusView.setTextColor(0xFF2E7D32);
                                    }
                                    Toast.makeText(host, host.localize("Image enregistrée en miniature", "Image saved as thumbnail", "تم حفظ الصورة بحجم صغير"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(host, host.localize("Erreur image: ", "Image error: ", "خطأ الصورة: ") + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
            } break;
        }
    }
}

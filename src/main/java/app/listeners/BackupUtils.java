/*
 * Copies the app's SQLite database file to and from a fixed save_export.db in a SuperCaisseBackup
 * folder under the public Documents directory. exportBackup checks write permission, copies the
 * database to a temporary file, then moves it over the previous export. importBackup closes the
 * caller's DatabaseHelper, stages the backup beside the live database, removes the live file with
 * its journal, WAL and shared-memory side files, and moves the staged copy into place. Both judge
 * success only by the resulting file existing and being non-empty, and both use copyFile for the
 * raw copies.
 */
package app.listeners;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class BackupUtils {

    /** Demande la permission d'ecriture du stockage (API 23 a 28). */
    public static void requestStoragePermission(Activity activity) {
        if (activity == null) return;
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(
                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 7701);
            }
        }
    }

    public static boolean exportBackup(Context context, boolean requirePermissionIfMissing) {
        if (context == null) return false;

        try {
            // Write access is assumed below API 23 and from API 29 on, the same range in which
            // requestStoragePermission does nothing; only API 23 to 28 check the granted state.
            boolean hasWrite = Build.VERSION.SDK_INT >= 29
                    || Build.VERSION.SDK_INT < 23
                    || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (!hasWrite) {
                // A missing permission always returns false; the request is raised only when the
                // caller asks for it and the context is an Activity, so the caller has to export
                // again after the user answers.
                if (requirePermissionIfMissing && context instanceof Activity) {
                    requestStoragePermission((Activity) context);
                }
                return false;
            }

            File currentDb = context.getDatabasePath("dalmetec.db");
            // An absent or zero-length database counts as nothing to export, so no empty backup is
            // written.
            if (!currentDb.exists() || currentDb.length() <= 0) return false;

            File appBackupDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "SuperCaisseBackup");
            if (!appBackupDir.exists() && !appBackupDir.mkdirs()) return false;

            // This resolves to the same folder as appBackupDir, so the temporary file and the
            // export sit in one directory.
            File publicDownloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "SuperCaisseBackup");
            File exportPublicFile = new File(publicDownloadDir, "save_export.db");

            File tempFile = new File(appBackupDir, "save_export.db.tmp");
            // Copying to a .tmp name first means an existing save_export.db is only replaced once
            // a full copy exists.
            copyFile(currentDb, tempFile);

            // If the old export cannot be deleted, the temporary copy is discarded and the old
            // export is left as it was.
            if (exportPublicFile.exists() && !exportPublicFile.delete()) {
                tempFile.delete();
                return false;
            }

            // renameTo can fail, for example across file systems; the fallback copies the bytes
            // and then drops the temporary file.
            if (!tempFile.renameTo(exportPublicFile)) {
                copyFile(tempFile, exportPublicFile);
                tempFile.delete();
            }

            // Success only means a non-empty export file is present; its content is not compared
            // with the database.
            return exportPublicFile.exists() && exportPublicFile.length() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * No permission check is made here. A missing or empty backup shows a toast and returns false
     * before any file is touched, and every other path ends with one toast that reports the
     * result.
     */
    public static boolean importBackup(AppCompatActivity activity, DatabaseHelper dbHelper) {
        boolean success = false;

        try {
            File publicDownloadDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                    "SuperCaisseBackup"
            );

            File importFile = new File(publicDownloadDir, "save_export.db");

            if (!importFile.exists() || importFile.length() <= 0) {
                Toast.makeText(activity, "Import impossible : sauvegarde introuvable", Toast.LENGTH_LONG).show();
                return false;
            }

            if (dbHelper != null) {
                // Closing the helper releases its connection before the database file is replaced;
                // any error from close is ignored.
                try { dbHelper.close(); } catch (Exception ignored) {}
            }

            File currentDb = activity.getDatabasePath("dalmetec.db");
            File dbDir = currentDb.getParentFile();
            if (dbDir != null && !dbDir.exists()) dbDir.mkdirs();
            // The backup is read in full before the live database is removed.
            File importedDb = new File(currentDb.getAbsolutePath() + ".import");
            copyFile(importFile, importedDb);

            try {
              // Each deletion has its own try so that a failure on one file does not stop the
              // others. The side files of the old database are removed so SQLite does not pair
              // them with the imported file.
              if (currentDb.exists()) currentDb.delete();
            } catch (Exception ignored) {}

            File journal = new File(currentDb.getAbsolutePath() + "-journal");
            try {
              if (journal.exists()) journal.delete();
            } catch (Exception ignored) {}

            File wal = new File(currentDb.getAbsolutePath() + "-wal");
            try {
              if (wal.exists()) wal.delete();
            } catch (Exception ignored) {}

            File shm = new File(currentDb.getAbsolutePath() + "-shm");
            try {
              if (shm.exists()) shm.delete();
            } catch (Exception ignored) {}

            // The same rename-then-copy fallback as in exportBackup moves the staged copy onto the
            // live database path.
            if (!importedDb.renameTo(currentDb)) copyFile(importedDb, currentDb);

            success = currentDb.exists() && currentDb.length() > 0;

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        Toast.makeText(activity, success ? "Import terminé depuis save_export" : "Import impossible : sauvegarde introuvable", Toast.LENGTH_LONG).show();
        return success;
    }

    /**
     * Copies the whole source with a single transferFrom starting at offset 0, and
     * FileOutputStream truncates an existing destination first. try-with-resources closes both
     * channels even when the copy throws, and the IOException is passed to the caller.
     */
    public static void copyFile(File source, File destination) throws IOException {
        try (FileChannel inChannel = new FileInputStream(source).getChannel();
             FileChannel outChannel = new FileOutputStream(destination).getChannel()) {
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
    }
}

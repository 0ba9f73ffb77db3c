// Stand-in for androidx FileProvider: content://<authority>/external_files/<path> Uris for files
// under the app's external files dir, and a provider that opens those files.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {
    private static final String ROOT_NAME = "external_files";

    /**
     * Always maps files under getExternalFilesDir(null) as external_files; androidx reads its
     * roots from the provider's paths XML meta-data.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return getPathStrategy(context, authority).getUriForFile(file);
    }

    public static PathStrategy getPathStrategy(Context context, String authority) {
        return new PathStrategy(context, authority);
    }

    /** Maps files under the root to Uris of one authority and back. */
    public static final class PathStrategy {
        private final File root;
        private final String authority;

        PathStrategy(Context context, String authority) {
            this.root = context.getExternalFilesDir(null);
            this.authority = authority;
        }

        public Uri getUriForFile(File file) {
            String rootPath = canonical(root).getPath();
            String path = canonical(file).getPath();
            if (!path.startsWith(rootPath + "/")) {
                throw new IllegalArgumentException("Failed to find configured root that contains " + path);
            }
            String relative = path.substring(rootPath.length() + 1);
            return new Uri.Builder().scheme("content").authority(authority)
                    .encodedPath(ROOT_NAME + "/" + Uri.encode(relative, "/")).build();
        }

        File getFileForUri(Uri uri) throws FileNotFoundException {
            String path = uri.getPath();
            String prefix = "/" + ROOT_NAME + "/";
            File file = path == null || !path.startsWith(prefix) ? null
                    : canonical(new File(root, path.substring(prefix.length())));
            if (file == null || !file.getPath().startsWith(canonical(root).getPath() + "/")) {
                throw new FileNotFoundException("No file for " + uri);
            }
            return file;
        }

        private static File canonical(File file) {
            try {
                return file.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve " + file, e);
            }
        }
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        return getPathStrategy(getContext(), uri.getAuthority()).getFileForUri(uri);
    }

    /**
     * There is no check of exported or grantUriPermissions, which androidx makes in attachInfo.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns null, where androidx answers with the file's display name and size columns.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws, where androidx deletes the file and returns 1 if it was removed, else 0.
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}

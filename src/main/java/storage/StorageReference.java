package storage;

import android.net.Uri;

public class StorageReference implements Comparable {

    public final b_2 app;

    public final Uri uri;

    public StorageReference(Uri storageUri, b_2 app) {
        com.google.android.gms.common.internal.a_2.b(storageUri != null, "storageUri cannot be null");
        com.google.android.gms.common.internal.a_2.b(app != null, "FirebaseApp cannot be null");
        this.uri = storageUri;
        this.app = app;
    }

    @Override
    public int compareTo(Object other) {
        // Casts without a check, so comparing against any other type throws ClassCastException.
        return this.uri.compareTo(((StorageReference) other).uri);
    }

    public String getName() {
        String uriPath = this.uri.getPath();
        // 47 is '/'; "/images/a.png" gives "a.png", and a path without a slash is returned whole.
        int index = uriPath.lastIndexOf(47);
        return index == -1 ? uriPath : uriPath.substring(index + 1);
    }

    public re.e_2 getRequest() {
            b_2 app = this.app;
        Uri path = this.uri;
        app.getClass();
            return new re.e_2(path);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StorageReference)) {
            return false;
        }
        // Compares only the string form, so references with the same authority and path are equal
        // even when their app differs; hashCode uses the same string.
        return ((StorageReference) other).toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        Uri path = this.uri;
        StringBuilder sb = android.support.v4.media.e_2.a("gs://");
        sb.append(path.getAuthority());
        // The encoded path is appended, so equality and hashing compare the encoded, not the
        // decoded, form.
        sb.append(path.getEncodedPath());
        return sb.toString();
    }
}

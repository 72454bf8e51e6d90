// Local stand-in for Firebase Storage: objects are files under firebase-storage/<bucket>/ in the
// default app's cache folder (the temp folder without an app); their download URLs are file://
// Uris of those files.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.firebase.FirebaseApp;
import java.io.File;
import java.util.List;

public final class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {}

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** Takes gs://bucket/path, a firebasestorage.googleapis.com download URL, or a download URL made here. */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        String rootPath = root().getAbsolutePath() + "/";
        if ("gs".equals(uri.getScheme()) && uri.getAuthority() != null) {
            return new StorageReference(this, uri.getAuthority(), uri.getPath());
        }
        if ("https".equals(uri.getScheme()) && "firebasestorage.googleapis.com".equals(uri.getAuthority())
                && segments.size() == 5 && segments.get(1).equals("b") && segments.get(3).equals("o")) {
            return new StorageReference(this, segments.get(2), segments.get(4));
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null && uri.getPath().startsWith(rootPath)) {
            String[] parts = uri.getPath().substring(rootPath.length()).split("/", 2);
            return new StorageReference(this, parts[0], parts.length > 1 ? parts[1] : "");
        }
        throw new IllegalArgumentException("The storage Uri could not be parsed.");
    }

    File root() {
        File base;
        try {
            base = FirebaseApp.getInstance().getApplicationContext().getCacheDir();
        } catch (IllegalStateException e) {
            base = new File(System.getProperty("java.io.tmpdir"));
        }
        return new File(base, "firebase-storage");
    }
}

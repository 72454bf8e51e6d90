// Local stand-in for Firebase Storage's reference: one object path in a bucket, kept as a file.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path == null ? new String[0] : path.split("/")) {
            if (part.equals("..")) {
                throw new IllegalArgumentException("Invalid path: " + path);
            }
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        this.storage = storage;
        this.bucket = bucket;
        this.path = String.join("/", parts);
    }

    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        return new StorageReference(storage, bucket, path + "/" + pathString);
    }

    public UploadTask putBytes(byte[] bytes) {
        File file = file();
        UploadTask.TaskSnapshot snapshot = new UploadTask.TaskSnapshot(this, bytes.length);
        try {
            // The bytes are in the local file before the task is returned, whereas Firebase
            // Storage uploads in the background and completes the task later.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return new UploadTask(Tasks.forResult(snapshot));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(notFound());
    }

    public Task<Void> delete() {
        return file().delete() ? Tasks.forResult(null) : Tasks.forException(notFound());
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }

    private File file() {
        if (path.isEmpty()) {
            throw new IllegalArgumentException("The root reference holds no object");
        }
        return new File(new File(storage.root(), bucket), path);
    }

    /**
     * Firebase Storage fails a missing object with a StorageException, but this stub uses
     * FileNotFoundException.
     */
    private FileNotFoundException notFound() {
        return new FileNotFoundException("Object does not exist at location " + this);
    }
}

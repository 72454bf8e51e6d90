/*
 * Builds a download URL for a storage reference. The constructor rejects a reference at the bucket
 * root and prepares a re.c_2 from the app's context. run passes an se.b_2, built from the
 * reference's request, to that object. When l() on it is true, run reads downloadTokens from the
 * JSON given by i() and appends alt=media and the first token to the request URI. The URI, or
 * null, then goes to the listener.
 */
package storage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class DownloadUrlTask implements Runnable {

    public sa.j_2<Uri> listener;

    public StorageReference reference;
    public re.c_2 request;

    public DownloadUrlTask(StorageReference ref, sa.j_2<Uri> listener) {
        this.reference = ref;
        this.listener = listener;
        Uri uri = ref.uri;
        Uri path = uri.buildUpon().path("").build();
        // Clearing the path gives the bucket root; a reference whose name equals the root's name
        // has no last segment of its own and is refused.
        if (new StorageReference(path, ref.app).getName().equals(ref.getName())) {
            StringBuilder sb = new StringBuilder();
            sb.append("getDownloadUrl() is not supported at the root of the bucket.");
            throw new IllegalArgumentException(sb.toString());
        }
        b_2 app = this.reference.app;
        Object obj = re.c_2.f;
        hc.d_2 firebaseApp = app.a;
        firebaseApp.a();
        Context context = firebaseApp.a;
        request = new re.c_2(context, app.b(), app.a(), 120000L);
    }

    @Override
    public void run() {
        se.c_2 result = new se.b_2(this.reference.getRequest(), this.reference.app.a);
        this.request.b(result);
        Uri res = null;
        if (result.l()) {
            String str = result.i().optString("downloadTokens");
            if (!TextUtils.isEmpty(str)) {
                // the first of the comma-separated download tokens
                String token = str.split(",", -1)[0];
                Uri.Builder b = this.reference.getRequest().b.buildUpon();
                b.appendQueryParameter("alt", "media");
                b.appendQueryParameter("token", token);
                // Example result: the request URI followed by ?alt=media&token=t1.
                res = b.build();
            }
        }
        sa.j_2<Uri> callback = this.listener;
        // res stays null when l() is false or no token is present, and that null is still passed
        // on.
        if (callback != null) {
            result.a(callback, res);
        }
    }
}

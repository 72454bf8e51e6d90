/*
 * Holds an hc.d_2 app, its auth and app-check providers, and a String-keyed map of b_2 instances,
 * empty at construction.
 */
package storage;

import java.util.HashMap;
import java.util.Map;

public class StorageRegistry {

    public final fe.b_2<nc.b_2> appCheckProvider;
    public final fe.b_2<qc.b_2> authProvider;
    public final hc.d_2 app;
    public final Map<String, b_2> instances = new HashMap<>();

    public StorageRegistry(hc.d_2 app, fe.b_2<qc.b_2> auth, fe.b_2<nc.b_2> appCheck) {
        this.app = app;
        this.authProvider = auth;
        this.appCheckProvider = appCheck;
    }
}

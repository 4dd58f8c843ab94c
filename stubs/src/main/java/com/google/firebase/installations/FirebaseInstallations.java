// Stands in for Firebase Installations: the installation id (FID) of one FirebaseApp on this device, kept until the app's data is cleared.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstallations {
    private final SharedPreferences store;

    FirebaseInstallations(FirebaseApp app) {
        store = app.getApplicationContext()
                .getSharedPreferences("firebase_installations_" + app.getName(), Context.MODE_PRIVATE);
    }

    public static FirebaseInstallations getInstance(FirebaseApp app) {
        return app.get(FirebaseInstallations.class);
    }

    /**
     * The FID, made (22 URL-safe characters) on the first request.
     */
    public synchronized Task<String> getId() {
        String id = store.getString("fid", null);
        if (id == null) {
            byte[] bytes = new byte[16];
            // All 128 bits are random in this stub, while Firebase fixes the first four bits of a
            // FID to 0111.
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            store.edit().putString("fid", id).apply();
        }
        return Tasks.forResult(id);
    }
}

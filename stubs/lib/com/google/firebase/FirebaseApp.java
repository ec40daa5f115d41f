// Stand-in for Firebase Core (FirebaseApp): hands out the app's Firebase components (only Crashlytics here).
package com.google.firebase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    public <T> T get(Class<T> component) {
        if (component == FirebaseCrashlytics.class) {
            return component.cast(FirebaseCrashlytics.getInstance());
        }
        return null;
    }
}

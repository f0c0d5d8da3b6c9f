// Stand-in for the Facebook sign-in (a sign-in service, not rebuilt): it answers a sign-in with
// the profile that a run or test gave it, or with a cancelled sign-in when none was given.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class FacebookSignIn {

    private static Profile profile;

    public static void setProfile(Profile signedIn) {
        profile = signedIn;
    }

    public static void signIn(final Callback callback) {
        final Profile answer = profile;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(answer);
                }
            }
        });
    }

    public interface Callback {
        void onSuccess(Profile profile);

        void onCancel();
    }

    public static class Profile {
        public final String id;
        public final String name;
        public final String email;
        public final String pictureUrl;

        public Profile(String id, String name, String email, String pictureUrl) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.pictureUrl = pictureUrl;
        }
    }
}

// Stand-in for firebase FirebaseInstanceId: the push service can't be reached here, so the token is made locally, one per process.
package com.google.firebase.iid;

import java.security.SecureRandom;

import com.google.android.gms.tasks.Task;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** A task that completes with this process's token. */
    public Task<InstanceIdResult> getInstanceId() {
        final String value = token();
        IdTask task = new IdTask();
        task.complete(new InstanceIdResult() {
            @Override
            public String getToken() {
                return value;
            }
        }, null);
        return task;
    }

    private synchronized String token() {
        if (token == null) {
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 11; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            sb.append(":APA91b");
            for (int i = 0; i < 134; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            token = sb.toString();
        }
        return token;
    }

    private static class IdTask extends Task<InstanceIdResult> {
        @Override
        protected void complete(InstanceIdResult result, Exception exception) {
            super.complete(result, exception);
        }
    }
}

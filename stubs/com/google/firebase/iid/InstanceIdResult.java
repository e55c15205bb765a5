// Stand-in for firebase InstanceIdResult: the result of getInstanceId().
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

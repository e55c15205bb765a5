// Stand-in for firebase InstanceIdResult (obfuscated name com.google.firebase.iid.a): the result of getInstanceId().
package com.google.firebase.iid;

public interface a_2 {
    /** getToken() */
    String a();
}

package com.adobe.creativesdk.foundation.auth;

/**
 * Stand-in for the photo-editor SDK's sign-in client configuration (not served by any registry):
 * a() is the client id, b() the client secret. Nothing here signs in.
 */
public interface c {
    String a();

    String b();
}

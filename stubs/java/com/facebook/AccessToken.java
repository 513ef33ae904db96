// Stand-in for com.facebook.AccessToken of the Facebook SDK 4.x.
package com.facebook;

/**
 * The token of the signed-in user; the Graph "me" stand-in answers with this user's id and name.
 */
public final class AccessToken {
    private final String token;
    final String userId;
    /**
     * Facebook's AccessToken holds no user name.
     */
    final String userName;

    public AccessToken(String token, String userId, String userName) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }
}

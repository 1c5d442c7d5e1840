package com.selrolix;

/**
 * Receives the result of SelroLix.requestAuthentication.
 */
public interface AuthenticationCallback {
    public void onAuthenticated();

    public void onError(SelroLixError error);
}

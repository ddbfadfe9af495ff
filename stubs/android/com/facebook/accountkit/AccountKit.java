// Stand-in for the Account Kit sign-in SDK: logging out is the only call the app makes; there is
// no sign-in session to end here.
package com.facebook.accountkit;

public final class AccountKit {
    private AccountKit() {
    }

    public static void logOut() {
    }
}

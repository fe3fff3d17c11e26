package stubs;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Google sign-in service of Google Play services, which this device lacks: GoogleAuthUtil.getToken asks
 * it for an OAuth token of the account the sign-in screen answered with. It hands each account one token per scope for the
 * whole run, as the service keeps a token until it expires, so the app's social login finds the same user again.
 * As Play services are there for every app on a phone, robolectric.properties puts it in place for the start and every test.
 */
@Implements(GoogleAuthUtil.class)
public final class GoogleSignInService {
    private static final Map<String, String> tokens = new HashMap<>();

    @Implementation
    public static synchronized String getToken(Context context, Account account, String scope) {
        return tokens.computeIfAbsent(account.name + " " + scope, k -> UUID.randomUUID().toString());
    }
}

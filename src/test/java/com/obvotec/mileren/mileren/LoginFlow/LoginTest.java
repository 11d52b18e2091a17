/*
 * Tests for log in, log out, password reset, profile edit and SSO. Each starts the app through
 * HomeTest.start and reaches the login form by showing the navigation. openLogin, logIn and
 * account build on one another, and a successful login restarts the app, so account follows that
 * restart before it opens the account screen. Assertions read the app's user profile service and
 * Realm store, and the requests, mails and users that the AppTest server records. calls counts the
 * recorded requests for an endpoint.
 */
package com.obvotec.mileren.mileren.LoginFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.obvotec.mileren.mileren.HomeActivity.HomeTest.restarted;
import static com.obvotec.mileren.mileren.HomeActivity.HomeTest.screen;
import static com.obvotec.mileren.mileren.HomeActivity.HomeTest.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import com.obvotec.mileren.mileren.Data.User.ProfileField;
import com.obvotec.mileren.mileren.HTMLActivity;
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity;
import com.obvotec.mileren.mileren.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.AppTest;

/** Log in, log out, reset password and profile edit, started from StartupActivity. */
public class LoginTest extends AppTest {

    /**
     * setText writes the field directly with no key events, so the form sees the text only through
     * its text listeners.
     */
    private static void type(HomeActivity home, int id, String text) {
        ((TextView) home.findViewById(id)).setText(text);
    }

    /** Home, then the login dialog as the home avatar opens it. */
    private HomeActivity openLogin() {
        HomeActivity home = start();
        // Passing false is what brings up the login dialog here. The form appears later, so the
        // login button is waited for.
        home.getLoginController().setNavigationHidden(false);
        waitFor("the login form", () -> home.findViewById(R.id.login_btn) != null);
        return home;
    }

    /** Fills in the login dialog and taps login. */
    private HomeActivity logIn(String user, String password) {
        HomeActivity home = openLogin();
        type(home, R.id.user_name_txt, user);
        type(home, R.id.password, password);
        home.findViewById(R.id.login_btn).performClick();
        return home;
    }

    /** Ann logged in through the login form, on the account screen. */
    private HomeActivity account() {
        // The home returned by logIn is replaced once the login restarts the app, so the account
        // screen is opened on the home that restarted returns.
        HomeActivity home = restarted(logIn("ann.learner@example.com", "Passw0rd!"));
        home.getLoginController().navigateToLanding();
        waitFor("the account screen", () -> screen(home) instanceof AccountDialogFragment);
        return home;
    }

    private long calls(String path) {
        // The trailing space stops a longer endpoint from matching. "/SignIn" counts a line that
        // has "/SignIn " but not one with "/SignInFoo ".
        return server.requests().stream().filter(r -> r.contains(path + " ")).count();
    }

    @Test
    public void aSuccessLoginEndsSignedInOnHomeWithTheUserStored() {
        restarted(logIn("ann.learner@example.com", "Passw0rd!"));

        assertTrue(app.getUserProfileService().isSignedIn());
        assertEquals("ann.learner@example.com", app.getUserProfileService().getUsername());
        assertEquals("u-1001", app.getUserProfileService().getUserUID());
    }

    @Test
    public void aLockedUserSeesTheMessageAndStaysSignedOut() {
        // A locked account must be stopped before sign-in: the message screen shows, and /SignIn
        // is never requested.
        HomeActivity home = logIn("bob.locked@example.com", "Passw0rd!");
        waitFor("the message", () -> screen(home) instanceof UserNotFoundFragment);

        assertTrue(home.findViewById(R.id.error_txt).isShown());
        assertEquals(0, calls("/SignIn"));
        assertFalse(app.getUserProfileService().isSignedIn());
    }

    @Test
    public void anEmptyPasswordIsRefusedBeforeAnyCall() {
        HomeActivity home = openLogin();
        type(home, R.id.user_name_txt, "ann.learner@example.com");
        View login = home.findViewById(R.id.login_btn);
        // Sends real touch events instead of performClick, so the button's own touch handling
        // runs. Both events use (1, 1), a point inside the view.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            login.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
        }
        // Runs the posted work, then checks that the empty password disabled the button and made
        // no /ValidateCredentials request.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(login.isEnabled());
        assertEquals(0, calls("/ValidateCredentials"));
    }

    @Test
    public void logOutClearsTheUser() {
        HomeActivity home = account();
        home.findViewById(R.id.logout_btn).performClick();
        // Logout restarts the app, so the user is checked only once the restart is queued.
        waitFor("the restart", () -> shadowOf(home).peekNextStartedActivity() != null);

        assertFalse(app.getUserProfileService().isSignedIn());
    }

    @Test
    public void resetPasswordPostsResetPassword() {
        HomeActivity home = openLogin();
        home.findViewById(R.id.reset_pass_btn).performClick();
        waitFor("the reset form", () -> screen(home) instanceof ResetPasswordFragment);
        type(home, R.id.user_name_txt, "ann.learner@example.com");
        home.findViewById(R.id.submitButton).performClick();
        waitFor("back to the login", () -> screen(home) instanceof AuthLoginDialogFragment);

        // Exactly one reset request, and the first mail the server recorded is addressed to the
        // same user.
        assertEquals(1, calls("/ResetPassword"));
        assertTrue(server.mails().get(0).startsWith("To: ann.learner@example.com\nSubject: Reset your password"));
    }

    @Test
    public void aResetForAnUnknownUserShowsTheMessage() {
        HomeActivity home = openLogin();
        home.findViewById(R.id.reset_pass_btn).performClick();
        waitFor("the reset form", () -> screen(home) instanceof ResetPasswordFragment);
        type(home, R.id.user_name_txt, "nobody@example.com");
        home.findViewById(R.id.submitButton).performClick();
        waitFor("the message", () -> screen(home) instanceof UserNotFoundFragment);
    }

    @Test
    public void aProfileEditReachesTheServerAndTheStore() {
        HomeActivity home = account();
        home.findViewById(R.id.user_holder).performClick();
        waitFor("the profile", () -> screen(home) instanceof ProfileFragment);
        home.findViewById(R.id.edit_btn).performClick();
        waitFor("the edit form", () -> screen(home) instanceof EditProfileFragment);
        // The fourth row of the edit form (index 3) is the one set, and the assertions below
        // expect it to hold jobRole.
        ViewGroup rows = home.findViewById(R.id.edit_fields);
        ((TextView) rows.getChildAt(3).findViewById(R.id.value)).setText("Doctor");
        home.findViewById(R.id.save_btn).performClick();
        waitFor("back on the profile", () -> screen(home) instanceof ProfileFragment);
        // Saving shows a "Profile Updated" dialog once the profile is back on screen.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Profile Updated", ((TextView) offer.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        offer.dismiss();
        home.onBackPressed();
        waitFor("the account screen", () -> screen(home) instanceof AccountDialogFragment);
        home.findViewById(R.id.user_holder).performClick();
        waitFor("the profile again", () -> screen(home) instanceof ProfileFragment);
        // Reopening the profile without a second edit must leave the same dialog object as the
        // latest one, so no new dialog was shown.
        assertSame("no second offer without a second edit", offer, ShadowDialog.getLatestDialog());

        // The edit must reach both the server's user record and exactly one stored ProfileField
        // row with the new value.
        assertEquals("Doctor", server.users().get("ann.learner@example.com").getAsJsonObject("profile").get("jobRole").getAsString());
        assertEquals(1, app.getRealmStore().getRealm().where(ProfileField.class).equalTo("key", "jobRole").equalTo("value", "Doctor").findAll().size());
    }

    @Test
    public void theSsoButtonOpensAuth0AndItsCallbackSignsInTheUserTheTokenBelongsTo() {
        HomeActivity home = openLogin();
        TextView sso = home.findViewById(R.id.sso_btn);
        // The SSO button shows the directory name taken from the served configuration.
        assertEquals("Demo Directory", sso.getText().toString());
        sso.performClick();
        waitFor("the SSO page", () -> screen(home) instanceof Auth0Fragment);
        // The SSO screen's WebView is the first child of its root view.
        WebView web = (WebView) ((ViewGroup) screen(home).requireView()).getChildAt(0);
        String token = server.issueSsoToken("ann.learner@example.com");
        // Feeding the callback URL to the WebViewClient stands in for the page redirecting after
        // login. The token travels in the URL fragment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mileren-demo.auth0.com/sso-callback#access_token=" + token + "&token_type=Bearer");
        restarted(home);

        assertEquals("ann.learner@example.com", app.getUserProfileService().getUsername());
    }

    /** The SSO page, then its callback with the given URL fragment. */
    private HomeActivity ssoCallback(String fragment) {
        // Shared by the SSO tests that pass their own fragment: the token's position, a locked
        // user or a refused token.
        HomeActivity home = openLogin();
        home.findViewById(R.id.sso_btn).performClick();
        waitFor("the SSO page", () -> screen(home) instanceof Auth0Fragment);
        WebView web = (WebView) ((ViewGroup) screen(home).requireView()).getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mileren-demo.auth0.com/sso-callback#" + fragment);
        return home;
    }

    @Test
    public void theSsoCallbackTakesTheAccessTokenByName() {
        // access_token comes after token_type here, so the token must be found by its name and not
        // by its position.
        restarted(ssoCallback("token_type=Bearer&access_token=" + server.issueSsoToken("ann.learner@example.com")));

        assertEquals("ann.learner@example.com", app.getUserProfileService().getUsername());
    }

    @Test
    public void aLockedUserThroughSsoSeesTheMessageAndStaysSignedOut() {
        // A locked user gets the same message through SSO as through the form, and is not signed
        // in.
        HomeActivity home = ssoCallback("access_token=" + server.issueSsoToken("bob.locked@example.com") + "&token_type=Bearer");
        waitFor("the message", () -> screen(home) instanceof UserNotFoundFragment);

        assertFalse(app.getUserProfileService().isSignedIn());
    }

    @Test
    public void anSsoTokenTheTenantRefusesShowsTheMessage() {
        // A token value the server does not know is refused, and the message screen is shown.
        HomeActivity home = ssoCallback("access_token=expired&token_type=Bearer");
        waitFor("the message", () -> screen(home) instanceof UserNotFoundFragment);
    }

    @Test
    public void legalDocumentsOpenAsPageLinkAndMail() {
        HomeActivity home = openLogin();
        // The legal list fills later; all three entries must be present before they are clicked.
        waitFor("the legal list", () -> ((ViewGroup) home.findViewById(R.id.legal_list)).getChildCount() == 3);
        ViewGroup legal = home.findViewById(R.id.legal_list);
        for (int i = 0; i < 3; i++) legal.getChildAt(i).findViewById(R.id.item_txt).performClick();

        // The names follow the order the shadow hands the started intents back: contact, then
        // privacy, then terms.
        Intent contact = shadowOf(home).getNextStartedActivity(), privacy = shadowOf(home).getNextStartedActivity(), terms = shadowOf(home).getNextStartedActivity();
        assertTrue(terms.getStringExtra("URL").endsWith("legal-info/Terms/terms.html"));
        assertTrue(privacy.getStringExtra("URL").startsWith("https://"));
        assertEquals("support@mileren.example", contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        HTMLActivity page = Robolectric.buildActivity(HTMLActivity.class, terms).setup().get();
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith("file://"));
    }
}

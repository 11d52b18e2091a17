/*
 * Drives the registration form opened from the login screen's register button. The form combines
 * fixed username, password and legal-switch fields with five dynamic profile rows. The tests check
 * when Next is enabled, what user the fake server stores after submission, and what a postcode
 * lookup writes into the form values. showForm must run before row, fill or form, since those find
 * views and fragments that exist only once the list has bound its five rows. The postcode comes
 * either from a granted location permission and a shadowed last-known fix, or, after the
 * permission is declined, from the manual search.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity;
import com.obvotec.mileren.mileren.HomeActivity.HomeTest;
import com.obvotec.mileren.mileren.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AppTest;
import stubs.device.MapsStandIn;

/** Register from the login screen's register button, with the sample profile fields. */
public class RegisterTest extends AppTest {
    /**
     * Replaced for each test by startHome.
     */
    private HomeActivity home;

    @Before
    public void startHome() {
        home = HomeTest.start();
    }

    /**
     * Unhides the login navigation so the register button is laid out. The final wait for five
     * children means every profile row is bound, which the index-based row helper relies on.
     */
    private void showForm() {
        home.getLoginController().setNavigationHidden(false);
        waitFor("the login screen", () -> home.findViewById(R.id.register_btn) != null);
        home.findViewById(R.id.register_btn).performClick();
        waitFor("the form's rows", () -> rows() != null && rows().getChildCount() == 5);
    }

    /**
     * Null until the form is shown, which is why the wait checks it before reading the child
     * count.
     */
    private RecyclerView rows() {
        return home.findViewById(R.id.fields_list);
    }

    /**
     * This is a child index among the attached views, not an adapter position. The tests rely on
     * all five rows being attached in order.
     */
    private View row(int i) {
        return rows().getChildAt(i);
    }

    /**
     * Depth-first, checking each fragment before its children and following the manager's list
     * order. It returns the first match, or null when none exists anywhere in the tree.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    private RegisterFragment form() {
        return find(home.getSupportFragmentManager(), RegisterFragment.class);
    }

    private View next() {
        return home.findViewById(R.id.nextbtn);
    }

    /** Fills every field but the postcode, the password with the given text, and sets the legal switch. */
    private void fill(String password, boolean accept) {
        ((TextView) home.findViewById(R.id.username)).setText("new.nurse@example.com");
        ((TextView) home.findViewById(R.id.password)).setText(password);
        ((TextView) row(0).findViewById(R.id.field_input)).setText("Nia");
        ((TextView) row(1).findViewById(R.id.field_input)).setText("Nurse");
        ((Spinner) row(2).findViewById(R.id.field_spinner)).setSelection(1);
        // Row 3 opens a multi-choice dialog. Ticking the first and third of its four values gives
        // the two interests stored for the user.
        row(3).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView values = dialog.findViewById(R.id.valuesList);
        // The values are bound after the dialog shows, so the taps must wait for all four rows.
        waitFor("the dialog's values", () -> values.getChildCount() == 4);
        values.getChildAt(0).findViewById(R.id.checkBox).performClick();
        values.getChildAt(2).findViewById(R.id.checkBox).performClick();
        dialog.findViewById(R.id.confirmButton).performClick();
        ((Switch) home.findViewById(R.id.agree_switch)).setChecked(accept);
        // Spinner index 1 reaching the form values as the job role shows the fill has settled. The
        // postcode is left for the device location or a manual entry to supply.
        waitFor("the rows' values", () -> form().getFormValues().get("Job role").equals("Care assistant"));
    }

    @Test
    public void aCompleteFormSendsSetUserCreateAndAPendingStatusEndsOnTheSentPage() {
        // Both location permissions plus a last-known GPS fix let the form look up the postcode by
        // itself, without any typing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5012);
        here.setLongitude(-0.1417);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        showForm();
        fill("Passw0rd1", true);
        waitFor("the postcode of the device location", () -> "SW1A 1AA".equals(form().getFormValues().get("Postcode")));
        assertTrue(next().isEnabled());

        // Next leads to a confirm page and submit to a result page. Each page renders
        // asynchronously, hence the waits.
        next().performClick();
        waitFor("the confirm page", () -> home.findViewById(R.id.submitButton) != null);
        home.findViewById(R.id.submitButton).performClick();
        waitFor("the result page", () -> home.findViewById(R.id.result_txt) != null);

        // The fake server keeps the created user under the submitted username, with the form
        // fields mapped to profile keys.
        JsonObject user = server.users().get("new.nurse@example.com");
        assertEquals("Passw0rd1", user.get("password").getAsString());
        assertEquals("RequiresApproval", user.get("state").getAsString());
        JsonObject profile = user.getAsJsonObject("profile");
        assertEquals("Nia", profile.get("forename").getAsString());
        assertEquals("Care assistant", profile.get("jobRole").getAsString());
        assertEquals("[\"Nutrition\",\"Dementia\"]", profile.get("interests").toString());
        assertEquals("SW1A 1AA", profile.get("postcode").getAsString());
        assertEquals("Westminster", profile.get("geoAdmin_district").getAsString());
        assertEquals("new.nurse@example.com", profile.get("mail").getAsString());
        assertFalse(profile.has("employeeId"));
        // The status poll is a GET whose path contains /status/ and which got a 200.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET ") && r.contains("/status/") && r.endsWith("200")));
        // status 2 (pending) is shown as the sent request, not as a failure
        assertFalse(((TextView) home.findViewById(R.id.result_txt)).getText().toString().contains("failed"));

        home.findViewById(R.id.okay_btn).performClick();
        waitFor("the way back", () -> home.findViewById(R.id.result_txt) == null);
    }

    @Test
    public void aPasswordOffThePatternANonEmailUsernameOrAnUnacceptedSwitchKeepsNextOff() {
        // Every field is valid except the password, which does not match the form's pattern, so
        // Next stays off.
        showForm();
        fill("password", true);
        ((TextView) row(4).findViewById(R.id.field_input)).setText("SW1A 1AA");
        assertFalse(next().isEnabled());

        ((TextView) home.findViewById(R.id.password)).setText("Passw0rd1");
        assertTrue(next().isEnabled());

        // the sample scope registers with the e-mail as the username
        ((TextView) home.findViewById(R.id.username)).setText("new.nurse");
        assertFalse(next().isEnabled());
        ((TextView) home.findViewById(R.id.username)).setText("new.nurse@example.com");
        assertTrue(next().isEnabled());

        ((Switch) home.findViewById(R.id.agree_switch)).setChecked(false);
        assertFalse(next().isEnabled());
    }

    @Test
    public void aPostcodeLookupFillsThePostcodeAndGeoFields() {
        showForm();
        // Without the location permission the form asks for it; this user declines.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The results array needs one entry per requested permission. Two denials are supplied for
        // the two location permissions asked.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The search button gets its listener only once the map is ready.
        waitFor("the map", () -> row(4).findViewById(R.id.search_btn).hasOnClickListeners());
        ((TextView) row(4).findViewById(R.id.postcode_search)).setText("EC1A 1BB");
        row(4).findViewById(R.id.search_btn).performClick();
        // The lookup has finished once the key postCode appears. It is written alongside Postcode
        // and the geo fields, and geoLocation is latitude,longitude with six decimals each.
        waitFor("the lookup", () -> form().getFormValues().containsKey("postCode"));

        assertEquals("EC1A 1BB", form().getFormValues().get("Postcode"));
        assertEquals("EC1A 1BB", form().getFormValues().get("postCode"));
        assertEquals("51.520180,-0.097790", form().getFormValues().get("geoLocation"));
        assertEquals("City of London", form().getFormValues().get("geoAdmin_district"));
        assertEquals("NHS North East London", form().getFormValues().get("geoCcg"));
        assertEquals("EC1A 1BB", MapsStandIn.markers.get(0).getTitle());
    }
}

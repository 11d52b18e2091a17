/*
 * Stands in for Google Play services on the device (package "com.google.android.gms"), which Robolectric
 * does not have: the installed package, allowed to send cloud messages, with its registration service,
 * which hands the Firebase instance-id library a registration token for each token request it gets.
 * Installed by stubs.AppTestRunner for every test and the start, never by the app.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public final class PlayServicesStandIn {
    public static final String PACKAGE = "com.google.android.gms";
    private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final String SEND_PERMISSION = "com.google.android.c2dm.permission.SEND";

    /** The registration token the service issues: one for the device. */
    public static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

    private PlayServicesStandIn() {
    }

    /** Installs the service into the current application's device. */
    public static void install() throws Exception {
        // A new device process: no Firebase app from an earlier test in this JVM.
        FirebaseApp.clearInstancesForTest();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = 21_000_000;
        info.setLongVersionCode(info.versionCode);
        info.requestedPermissions = new String[] {SEND_PERMISSION};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName service = new ComponentName(PACKAGE, PACKAGE + ".gcm.RegistrationService");
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(REGISTER));
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), PlayServicesStandIn::answer));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(REGISTER).setPackage(PACKAGE), service, messenger.getBinder());
    }

    /** Answers one request (its id in arg1, its reply messenger in replyTo) with the registration token. */
    private static boolean answer(Message request) {
        Bundle result = new Bundle();
        // Every request gets this one token, whatever sender it names, and never an error; the
        // device's service can reply with an error instead.
        result.putString("registration_id", TOKEN);
        Bundle data = new Bundle();
        data.putBundle("data", result);
        Message reply = Message.obtain();
        reply.arg1 = request.arg1;
        reply.setData(data);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}

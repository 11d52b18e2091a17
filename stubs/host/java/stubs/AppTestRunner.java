/*
 * The host's part of running the app under Robolectric as a device would: manifest content providers
 * are created before Application.onCreate, the device key store stand-in is registered first, and the
 * device's maps module and Play services stand-ins are installed for every test and the start.
 * Retrofit hands its callbacks to the main thread only on Android, which it tells by the VM's name: the
 * runner gives the VM Android's name, as a device's is.
 */
package stubs;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import stubs.device.AndroidKeyStoreStandIn;
import stubs.device.MapsStandIn;
import stubs.device.PlayServicesStandIn;

public class AppTestRunner extends RobolectricTestRunner {
    static {
        // Retrofit picks its Android platform only when this reads Dalvik; Robolectric keeps the
        // host VM's name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        AndroidKeyStoreStandIn.install();
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // The rest of the device: found by the app's classes, so loaded by the sandbox as they are.
        sandbox.bootstrappedClass(MapsStandIn.class).getMethod("install").invoke(null);
        sandbox.bootstrappedClass(PlayServicesStandIn.class).getMethod("install").invoke(null);
    }
}

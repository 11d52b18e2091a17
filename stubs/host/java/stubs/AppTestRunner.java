/*
 * The host's part of running the app under Robolectric as a device would: manifest content providers
 * are created before Application.onCreate, and the device key store stand-in is registered first.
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

public class AppTestRunner extends RobolectricTestRunner {
    static {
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
    }
}

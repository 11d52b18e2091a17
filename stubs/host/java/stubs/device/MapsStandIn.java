/*
 * Stands in for the maps module of Google Play services: the device service that MapView reaches
 * through Play services (MapsInitializer, getMapAsync), absent off a phone. Its map answers
 * getMapAsync on the main looper, keeps the markers added to it, and makes CameraUpdateFactory's
 * updates (camera moves are taken and not kept). install() hands it to the maps library as
 * the library's own loader does once it has found Play services; stubs.AppTestRunner calls it for
 * every test and the start; the app does not.
 */
package stubs.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.common.base.Defaults;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class MapsStandIn {

    /** Markers now on the maps handed out, in the order added. */
    public static final List<MarkerOptions> markers = new ArrayList<>();

    private MapsStandIn() {}

    /** Makes the maps library find this module (the library caches its module in zzbz.zzcl). */
    public static void install() throws ReflectiveOperationException {
        markers.clear();
        java.lang.reflect.Field creator = Class.forName("com.google.android.gms.maps.internal.zzbz").getDeclaredField("zzcl");
        creator.setAccessible(true);
        creator.set(null, proxy(com.google.android.gms.maps.internal.zze.class, (p, m, a) -> {
            switch (m.getName()) {
                case "zza": // (context, options) -> a map view; (resources, version) -> init
                    return a.length == 2 && a[1] instanceof GoogleMapOptions ? mapView((Context) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) a[0])) : null;
                case "zze": return cameraUpdates();
                case "zzf": return proxy(com.google.android.gms.internal.maps.zze.class, (q, n, b) -> null);
                default: return null;
            }
        }));
    }

    private static IMapViewDelegate mapView(Context context) {
        FrameLayout surface = new FrameLayout(context);
        IGoogleMapDelegate map = googleMap();
        return proxy(IMapViewDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getView": return ObjectWrapper.wrap(surface);
                case "getMap": return map;
                case "getMapAsync":
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try { ((zzap) a[0]).zza(map); } catch (android.os.RemoteException e) { throw new RuntimeException(e); }
                    });
                    return null;
                default: return null;
            }
        });
    }

    private static IGoogleMapDelegate googleMap() {
        return proxy(IGoogleMapDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "addMarker":
                    MarkerOptions options = (MarkerOptions) a[0];
                    markers.add(options);
                    return proxy(com.google.android.gms.internal.maps.zzt.class, (q, n, b) -> {
                        switch (n.getName()) {
                            case "remove": markers.remove(options); return null;
                            case "getTitle": return options.getTitle();
                            case "getPosition": return options.getPosition();
                            // Other marker calls answer null, false or 0, so isVisible is false
                            // and getId null, unlike a real marker.
                            default: return null;
                        }
                    });
                // Other map calls do nothing and answer null, false or 0; a real map moves its
                // camera, and its getCameraPosition is never null.
                default: return null;
            }
        });
    }

    /** Updates are {target, zoom or null}; only the target-setting kinds the app uses are made. */
    private static ICameraUpdateFactoryDelegate cameraUpdates() {
        return proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "newLatLng": return ObjectWrapper.wrap(new Object[]{a[0], null});
                case "newLatLngZoom": return ObjectWrapper.wrap(new Object[]{a[0], a[1]});
                default: throw new UnsupportedOperationException(m.getName());
            }
        });
    }

    /** An implementation of a module interface: Object's methods by identity, others by the handler, defaults for primitives. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            Object[] args = a == null ? new Object[0] : a;
            switch (m.getName()) {
                case "hashCode": if (args.length == 0) return System.identityHashCode(p); break;
                case "equals": if (args.length == 1) return p == args[0]; break;
                case "toString": if (args.length == 0) return type.getSimpleName() + " stand-in"; break;
            }
            Object result = handler.invoke(p, m, args);
            return result == null ? Defaults.defaultValue(m.getReturnType()) : result;
        });
    }
}

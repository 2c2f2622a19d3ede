package com.jallavo.screendraw;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/**
 * Starts FloatingService as the host does. Its base context gets the service as outer context,
 * as on a device, so that a layout's android:onClick reaches the service's handler.
 */
public final class ServiceHost {
    public static ServiceController<FloatingService> start() {
        ServiceController<FloatingService> controller = Robolectric.buildService(FloatingService.class).create();
        FloatingService service = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        // A fresh context to serve as the service's base.
        Context base = app.createConfigurationContext(app.getResources().getConfiguration());
        // setOuterContext is hidden, so it is reached by reflection.
        ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ClassParameter.from(Context.class, service));
        // Swapped after create() and before startCommand(), so only work from onStartCommand on
        // sees this base.
        ReflectionHelpers.setField(ContextWrapper.class, service, "mBase", base);
        controller.startCommand(0, 1);
        // Runs what the start posted before callers check the windows.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The windows that are on screen now. */
    public static List<View> windows() {
        // This is the application's window manager, so the launcher's windows and the service's
        // windows all appear here.
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }
}

/*
 * Every lookup starts from packages(), so a package the app host does not list, or one outside the
 * two namespaces, is invisible to tests. Packages come in two kinds. Lazy BaseReactPackage ones
 * answer by name through their module infos and view manager names. Eager ones build every member
 * in createNativeModules and createViewManagers. names asks both kinds, while module and
 * viewManager search only eager packages and build new instances on each call, so each test gets
 * members bound to the context it passes.
 */
package com.nortero;

import android.app.Activity;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.ViewManagerOnDemandReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plays React Native's bridge: the app host's packages, a React context whose current activity is
 * the given one, and the modules and view managers of this code that those packages give by name.
 */
public final class TestHost {

  private TestHost() {
  }

  public static List<ReactPackage> packages() {
    List<ReactPackage> own = new ArrayList<>();
    for (ReactPackage reactPackage : ((ReactApplication) RuntimeEnvironment.getApplication())
        .getReactNativeHost().getReactInstanceManager().getPackages()) {
      // The whole class name must match. com.nortero.modules.LocationPackage and
      // com.horcrux.svg.SvgPackage pass, while React Native's MainReactPackage does not.
      if (reactPackage.getClass().getName().matches("com\\.(nortero|horcrux)\\..*")) {
        own.add(reactPackage);
      }
    }
    return own;
  }

  public static BridgeReactContext context(Activity activity) {
    BridgeReactContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
    if (activity != null) {
      // Resuming makes the activity the context's current one. With null the context has no
      // current activity, which OrientationModuleTest's lock without an activity needs.
      context.onHostResume(activity);
    }
    return context;
  }

  /** Every module and view manager name that the packages give, as the bridge asks for them. */
  public static Set<String> names(ReactApplicationContext context) {
    Set<String> names = new HashSet<>();
    for (ReactPackage reactPackage : packages()) {
      // Lazy packages are asked for names only, so no module or view manager is created. The cast
      // assumes such a package also serves its view managers by name.
      if (reactPackage instanceof BaseReactPackage) {
        names.addAll(((BaseReactPackage) reactPackage).getReactModuleInfoProvider().getReactModuleInfos().keySet());
        names.addAll(((ViewManagerOnDemandReactPackage) reactPackage).getViewManagerNames(context));
        continue;
      }
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        names.add(module.getName());
      }
      for (ViewManager manager : reactPackage.createViewManagers(context)) {
        names.add(manager.getName());
      }
    }
    return names;
  }

  @SuppressWarnings("unchecked")
  public static <T extends NativeModule> T module(String name, ReactApplicationContext context) {
    for (ReactPackage reactPackage : packages()) {
      // Lazy packages such as the SVG one are skipped here, so SvgPackageTest asks that package
      // directly.
      if (reactPackage instanceof BaseReactPackage) {
        continue;
      }
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        if (module.getName().equals(name)) {
          // The first match wins. A wrong T shows up as a ClassCastException where the caller
          // assigns the result.
          return (T) module;
        }
      }
    }
    // A missing name fails the test at this point rather than returning null that breaks later.
    throw new AssertionError("No module named " + name);
  }

  public static ViewManager viewManager(String name, ReactApplicationContext context) {
    for (ReactPackage reactPackage : packages()) {
      if (reactPackage instanceof BaseReactPackage) {
        continue;
      }
      for (ViewManager manager : reactPackage.createViewManagers(context)) {
        if (manager.getName().equals(name)) {
          return manager;
        }
      }
    }
    throw new AssertionError("No view manager named " + name);
  }

  /** A promise that records how it was settled in settled[0]: the method's name, then its arguments. */
  public static Promise promise(Object[][] settled) {
    // Every Promise method, resolve or reject in any overload, is recorded the same way. A later
    // call overwrites settled[0], so a test reads only the last settlement.
    // reject("E_LOCATION_PERMISSION", message) records {"reject", "E_LOCATION_PERMISSION",
    // message}.
    return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class},
        (proxy, method, args) -> {
          Object[] call = new Object[1 + args.length];
          call[0] = method.getName();
          System.arraycopy(args, 0, call, 1, args.length);
          settled[0] = call;
          return null;
        });
  }
}

/*
 * Starts the app's React Native host. onCreate first runs the platform's application setup, then
 * prepares SoLoader with React Native's merged-library mapping, so native code can load. The host
 * is built once with the application and handed out by getReactNativeHost each time React Native
 * asks for it. Its package list decides which native modules and view managers JavaScript can
 * reach. Developer support is off in every build.
 */
package com.nortero;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;
import com.horcrux.svg.SvgPackage;
import com.nortero.modules.ImageOcrPackage;
import com.nortero.modules.LocationPackage;
import com.nortero.modules.MyToolPackage;
import com.nortero.modules.OrientationPackage;
import com.nortero.modules.SKPhotoBrowserPackage;
import com.nortero.modules.SmartCameraPackage;
import com.nortero.startScreen.StartScreenPackage;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Hosts React Native with React Native's main package and every package of this app.
 */
public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost reactNativeHost = new DefaultReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // A new list is built on each call. A package added here becomes visible to JavaScript, but
      // TestHost.packages in the tests sees it only if its class lives under com.nortero or
      // com.horcrux.
      return Arrays.asList(
          new MainReactPackage(),
          new SvgPackage(),
          new OrientationPackage(),
          new MyToolPackage(),
          new SKPhotoBrowserPackage(),
          new SmartCameraPackage(),
          new ImageOcrPackage(),
          new LocationPackage(),
          new StartScreenPackage());
    }

    @Override
    protected String getJSMainModuleName() {
      // Names index as the JavaScript entry module of the bundle.
      return "index";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    try {
      // Native libraries must be loadable before React Native starts. An IOException is rethrown
      // unchecked, so the process fails at start rather than running without them.
      SoLoader.init(this, OpenSourceMergedSoMapping.INSTANCE);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}

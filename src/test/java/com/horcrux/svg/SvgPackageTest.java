/*
 * Checks that the SVG package, taken from the app host's own list, serves its view managers and
 * its two modules by name and nothing else. The package is asked lazily, as the bridge would ask
 * it. Each name from getViewManagerNames must create a manager that reports that same name, and
 * unknown names give null.
 */
package com.horcrux.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.nortero.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SvgPackageTest {

  @Test
  public void servesEveryViewManagerAndBothModulesByName() {
    // Found by type among TestHost.packages, so the test reads the instance the app host
    // registered.
    SvgPackage svg = null;
    for (ReactPackage reactPackage : TestHost.packages()) {
      if (reactPackage instanceof SvgPackage) {
        svg = (SvgPackage) reactPackage;
      }
    }
    BridgeReactContext context = TestHost.context(null);

    List<String> names = svg.getViewManagerNames(context);
    assertEquals(29, names.size());
    for (String name : names) {
      assertEquals(name, svg.createViewManager(context, name).getName());
    }
    // The SVG view is served as RNSVGSvgViewAndroid, which is in MainActivityTest's list, so the
    // bare name gives null.
    assertNull(svg.createViewManager(context, "RNSVGSvgView"));

    assertEquals("RNSVGSvgViewModule", svg.getModule("RNSVGSvgViewModule", context).getName());
    assertEquals("RNSVGRenderableModule", svg.getModule("RNSVGRenderableModule", context).getName());
    assertNull(svg.getModule("RNSVGOther", context));
    Map<String, ReactModuleInfo> infos = svg.getReactModuleInfoProvider().getReactModuleInfos();
    assertEquals(2, infos.size());
    // The module named RNSVGRenderableModule is implemented by RNSVGRenderableManager, so its name
    // and class differ.
    assertEquals(SvgViewModule.class.getName(), infos.get("RNSVGSvgViewModule").className());
    assertEquals(RNSVGRenderableManager.class.getName(), infos.get("RNSVGRenderableModule").className());
  }
}

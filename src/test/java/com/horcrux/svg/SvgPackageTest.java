package com.horcrux.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.module.model.ReactModuleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SvgPackageTest {

  @Test
  public void servesEveryViewManagerAndBothModulesByName() {
    SvgPackage svg = null;
    for (ReactPackage reactPackage : ((ReactApplication) RuntimeEnvironment.getApplication())
        .getReactNativeHost().getReactInstanceManager().getPackages()) {
      if (reactPackage instanceof SvgPackage) {
        svg = (SvgPackage) reactPackage;
      }
    }
    BridgeReactContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());

    List<String> names = svg.getViewManagerNames(context);
    assertEquals(29, names.size());
    for (String name : names) {
      assertEquals(name, svg.createViewManager(context, name).getName());
    }
    assertNull(svg.createViewManager(context, "RNSVGSvgView"));

    assertEquals("RNSVGSvgViewModule", svg.getModule("RNSVGSvgViewModule", context).getName());
    assertEquals("RNSVGRenderableModule", svg.getModule("RNSVGRenderableModule", context).getName());
    assertNull(svg.getModule("RNSVGOther", context));
    Map<String, ReactModuleInfo> infos = svg.getReactModuleInfoProvider().getReactModuleInfos();
    assertEquals(2, infos.size());
    assertEquals(SvgViewModule.class.getName(), infos.get("RNSVGSvgViewModule").className());
    assertEquals(RNSVGRenderableManager.class.getName(), infos.get("RNSVGRenderableModule").className());
  }
}

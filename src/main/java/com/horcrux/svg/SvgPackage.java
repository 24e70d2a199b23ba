/*
 * Registers the native side of an SVG renderer with React Native: two native modules, and a table
 * of view managers keyed by the component names JavaScript asks for. getModule builds a module by
 * name. The view-manager table is built once on first use and then shared by createViewManager,
 * getViewManagers and getViewManagerNames, so all three see the same names. Each table entry holds
 * a provider that constructs a manager only when asked. Module metadata comes from a generated
 * provider class when one can be loaded, and otherwise from the modules' ReactModule annotations.
 */
package com.horcrux.svg;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

/**
 * It is both a BaseReactPackage and an on-demand view-manager package, so it answers lookups of
 * single managers by name and also requests for the full list of specs.
 */
public class SvgPackage extends com.facebook.react.BaseReactPackage implements com.facebook.react.ViewManagerOnDemandReactPackage {

  /**
   * Maps each component name to its view-manager spec. It is null until getViewManagersMap first
   * runs, and the same map is returned after that.
   */
  private Map<String, ModuleSpec> mViewManagers;

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    // A new module is built on each call for the two known names. Any other name returns null, so
    // a lookup for a module this package does not define gets nothing back.
    switch (name) {
      case "RNSVGSvgViewModule":
        return new SvgViewModule(reactContext);
      case "RNSVGRenderableModule":
        return new RNSVGRenderableManager(reactContext);
      default:
        return null;
    }
  }

  private Map<String, ModuleSpec> getViewManagersMap(final ReactApplicationContext reactContext) {
    // The table is built only on the first call. Later calls skip straight to the return and hand
    // back the same map, whatever context they pass.
    if (mViewManagers == null) {
      Map<String, ModuleSpec> viewManagers = MapBuilder.newHashMap();
      // Each key is the name JavaScript uses for a component. The provider's get() constructs a
      // new manager every time it is called, so no manager instance is held in the table itself.
      viewManagers.put(
          "RNSVGGroup",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.GroupViewManager();
                }
              }));
      viewManagers.put(
          "RNSVGPath",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.PathViewManager();
                }
              }));
      viewManagers.put(
          "RNSVGCircle",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.CircleViewManager();
                }
              }));
      viewManagers.put(
          "RNSVGEllipse",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.EllipseViewManager();
                }
              }));
      viewManagers.put(
          "RNSVGLine",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.LineViewManager();
                }
              }));
      viewManagers.put(
          "RNSVGRect",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.RectViewManager();
                }
              }));
      // Text, TSpan and TextPath each have their own key and manager class, so each text element
      // type is created through its own manager.
      viewManagers.put(
          "RNSVGText",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.TextViewManager();
                }
              }));
      viewManagers.put(
          "RNSVGTSpan",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.TSpanViewManager();
                }
              }));
      viewManagers.put(
          "RNSVGTextPath",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.TextPathViewManager();
                }
              }));
      viewManagers.put(
          "RNSVGImage",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.ImageViewManager();
                }
              }));
      viewManagers.put(
          "RNSVGClipPath",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.ClipPathViewManager();
                }
              }));
      viewManagers.put(
          "RNSVGDefs",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.DefsViewManager();
                }
              }));
      viewManagers.put(
          "RNSVGUse",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.UseViewManager();
                }
              }));
      viewManagers.put(
          "RNSVGSymbol",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.SymbolManager();
                }
              }));
      viewManagers.put(
          "RNSVGLinearGradient",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.LinearGradientManager();
                }
              }));
      viewManagers.put(
          "RNSVGRadialGradient",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.RadialGradientManager();
                }
              }));
      viewManagers.put(
          "RNSVGPattern",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.PatternManager();
                }
              }));
      viewManagers.put(
          "RNSVGMask",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.MaskManager();
                }
              }));
      // The filter container and each filter primitive are registered under separate names. A
      // primitive with no entry here cannot be created by name, because createViewManager returns
      // null for any key missing from this map.
      viewManagers.put(
          "RNSVGFilter",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FilterManager();
                }
              }));
      viewManagers.put(
          "RNSVGFeBlend",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeBlendManager();
                }
              }));
      viewManagers.put(
          "RNSVGFeColorMatrix",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeColorMatrixManager();
                }
              }));
      viewManagers.put(
          "RNSVGFeComposite",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeCompositeManager();
                }
              }));
      viewManagers.put(
          "RNSVGFeFlood",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeFloodManager();
                }
              }));
      viewManagers.put(
          "RNSVGFeGaussianBlur",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeGaussianBlurManager();
                }
              }));
      viewManagers.put(
          "RNSVGFeMerge",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeMergeManager();
                }
              }));
      viewManagers.put(
          "RNSVGFeOffset",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.FeOffsetManager();
                }
              }));
      viewManagers.put(
          "RNSVGForeignObject",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.ForeignObjectManager();
                }
              }));
      viewManagers.put(
          "RNSVGMarker",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new RenderableViewManager.MarkerManager();
                }
              }));
      // The root SVG view is the only entry whose manager, SvgViewManager, is not a nested class
      // of RenderableViewManager, and its key is the Android-specific root name.
      viewManagers.put(
          "RNSVGSvgViewAndroid",
          ModuleSpec.viewManagerSpec(
              new Provider<NativeModule>() {
                @Override
                public NativeModule get() {
                  return new SvgViewManager();
                }
              }));
      // The field is assigned only after every entry has been put, and later calls return this
      // same map unchanged.
      mViewManagers = viewManagers;
    }

    return mViewManagers;
  }

  /**
   * Declares no JavaScript modules and returns an empty list.
   */
  public List<Class<? extends JavaScriptModule>> createJSModules() {
    return Collections.emptyList();
  }

  @Override
  public ViewManager createViewManager(
      ReactApplicationContext reactContext, String viewManagerName) {
    // Returns null for a name missing from the table. Otherwise it calls the provider, which
    // builds a new manager, and casts the result, so every provider in the table must return a
    // ViewManager.
    ModuleSpec spec = getViewManagersMap(reactContext).get(viewManagerName);
    return spec != null ? (ViewManager) spec.getProvider().get() : null;
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    try {
      // The provider class is loaded by name at run time. This lets the package work whether or
      // not that class exists in the build, with ClassNotFoundException choosing the annotation
      // fallback.
      Class<?> reactModuleInfoProviderClass =
          Class.forName("com.horcrux.svg.SvgPackage$$ReactModuleInfoProvider");
      // Creating the instance needs an accessible no-argument constructor. If that fails, the
      // exception reaches the last catch rather than the fallback.
      return (ReactModuleInfoProvider) reactModuleInfoProviderClass.newInstance();
    } catch (ClassNotFoundException e) {
      // No generated provider class; build the module info map from the module annotations.
      return new ReactModuleInfoProvider() {
        @Override
        public Map getReactModuleInfos() {
          // These are the same two modules that getModule can build. When a module is added, both
          // places must list it.
          Class[] moduleList =
              new Class[] {
                SvgViewModule.class,
                RNSVGRenderableManager.class,
              };

          Map<String, ReactModuleInfo> reactModuleInfoMap = new HashMap<>();
          for (Class moduleClass : moduleList) {
            // Each listed class must carry the ReactModule annotation. Its name becomes both the
            // map key and the registered module name, and its flags are copied as they are.
            ReactModule reactModule = (ReactModule) moduleClass.getAnnotation(ReactModule.class);

            reactModuleInfoMap.put(
                reactModule.name(),
                new ReactModuleInfo(
                    reactModule.name(),
                    moduleClass.getName(),
                    reactModule.canOverrideExistingModule(),
                    reactModule.needsEagerInit(),
                    reactModule.isCxxModule(),
                    true));
          }

          return reactModuleInfoMap;
        }
      };
    } catch (InstantiationException | IllegalAccessException e) {
      // A provider class that exists but cannot be instantiated is treated as a fatal error; it
      // does not fall back to the annotations.
      throw new RuntimeException(
          "No ReactModuleInfoProvider for MyPackage$$ReactModuleInfoProvider", e);
    }
  }

  @Override
  protected List<ModuleSpec> getViewManagers(ReactApplicationContext reactApplicationContext) {
    // Copies the cached specs into a new list. The order follows the HashMap, not the order in
    // which the entries were put.
    return new ArrayList<>(getViewManagersMap(reactApplicationContext).values());
  }

  @Override
  public List<String> getViewManagerNames(ReactApplicationContext reactApplicationContext) {
    // Returns every registered name, so the host can then request only the managers it needs
    // through createViewManager.
    return new ArrayList<String>(getViewManagersMap(reactApplicationContext).keySet());
  }
}

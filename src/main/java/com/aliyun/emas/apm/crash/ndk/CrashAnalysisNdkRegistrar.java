/*
 * Registers the native crash component with the component container, together with a library
 * version entry for "ApmCrashAnalysisNdk". The component requires Context and ApmContext, is built
 * eagerly in the default app and is created through createNativeComponent. That factory pulls both
 * dependencies from the container and reads the ptrace option from the product options before
 * handing off to NativeComponentFactory.
 */
package com.aliyun.emas.apm.crash.ndk;

import android.content.Context;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmProductOptions;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.crash.CrashAnalysisOptions;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;

import java.util.Arrays;
import java.util.List;

public class CrashAnalysisNdkRegistrar implements ComponentRegistrar {

  @Override
  public List<Component<?>> getComponents() {
    return Arrays.asList(
      Component.builder(CrashAnalysisNativeComponent.class)
        .name("ApmCrashAnalysisNdk")
        .add(Dependency.required(Context.class))
        .add(Dependency.required(ApmContext.class))
        .factory(this::createNativeComponent)
        .eagerInDefaultApp()
        .build(),
      LibraryVersionComponent.create("ApmCrashAnalysisNdk", "1.5.0")
    );
  }

  /**
   * Scans the product options in order, and the first CrashAnalysisOptions found decides the
   * result, so any later ones are ignored; with none present ptrace counts as not disabled.
   */
  public static boolean isPtraceDisabled(ApmContext context) {
    for (ApmProductOptions o : context.getOptions().getProductOptions()) {
      if(o instanceof CrashAnalysisOptions){
        CrashAnalysisOptions crashAnalysisOptions = (CrashAnalysisOptions)o;
        return crashAnalysisOptions.isPtraceDisabled();
      }
    }
    return false;
  }

  /**
   * The second factory argument is fixed to true here, while the ptrace flag comes from the
   * ApmContext options.
   */
  public final CrashAnalysisNativeComponent createNativeComponent(ComponentContainer container) {
    return NativeComponentFactory.create(container.get(Context.class), true,
      isPtraceDisabled(container.get(ApmContext.class)));
  }
}

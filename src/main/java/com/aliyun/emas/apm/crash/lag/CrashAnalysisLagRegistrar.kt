/*
 * Declares the lag monitor's components: one CrashAnalysisLagComponent built by a factory from the
 * container's SettingProvider, and a version entry registered under the same name. SettingProvider
 * is declared as a required dependency, so the factory reads it from the container.
 */
package com.aliyun.emas.apm.crash.lag

import com.aliyun.emas.apm.components.Component
import com.aliyun.emas.apm.components.ComponentContainer
import com.aliyun.emas.apm.components.ComponentRegistrar
import com.aliyun.emas.apm.components.Dependency
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagComponent
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent
import com.aliyun.emas.apm.settings.SettingProvider

/**
 * 注册卡顿监控组件及其版本信息。
 */
class CrashAnalysisLagRegistrar : ComponentRegistrar {
    override fun getComponents(): List<Component<*>> {
        return listOf(
            Component.builder<CrashAnalysisLagComponent>(CrashAnalysisLagComponent::class.java)
                .name("ApmCrashAnalysisLag")
                .add(Dependency.required(SettingProvider::class.java))
                .factory { container -> provideComponent(container) }
                .build(),
            LibraryVersionComponent.create("ApmCrashAnalysisLag", "1.1.0")
        )
    }

    companion object {
        @JvmStatic
        fun provideComponent(container: ComponentContainer): CrashAnalysisLagComponent {
            val settingProvider = container.get(SettingProvider::class.java)
            val lagComponentImpl = LagComponentImpl.create(settingProvider)
            return lagComponentImpl
        }
    }
}

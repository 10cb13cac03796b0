package com.zennenix.sdk.core

import com.zennenix.sdk.core.template.TemplateFragment
import dagger.Component
import javax.inject.Singleton

/** The SDK's entry point: holds the Dagger component that injects its screens. */
object Zennenix {
    val component: ZennenixComponent = DaggerZennenixComponent.create()
}

@Singleton
@Component
interface ZennenixComponent {
    fun inject(fragment: TemplateFragment)
}

package com.zennenix.sdk.core.template

import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton

/** Counts the template images that have started loading. */
@Singleton
class TemplatePresenter @Inject constructor() {

    val imageLoads = AtomicInteger()

    fun loadTemplateImage() {
        imageLoads.incrementAndGet()
    }
}

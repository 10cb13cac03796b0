package com.zennenix.sdk.core.service.models

import java.io.Serializable

/** A notification as it reaches the SDK, with the templates that lay it out on a screen. */
data class Notification(
        val title: String?,
        val message: String?,
        val templates: List<Template>?
) : Serializable

fun Notification.hasTemplate(): Boolean = !templates.isNullOrEmpty()

data class Template(val components: List<Component>?) : Serializable

/** Width, height and biases are fractions of the screen; delay is in milliseconds. */
data class Component(
        val id: Int,
        val type: String,
        val url: String,
        val width: Double,
        val height: Double,
        val horizontalBias: Double,
        val verticalBias: Double,
        val delay: Int
) : Serializable

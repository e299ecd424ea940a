/*
 * Converts a flipper GeometryElement into a GeometryEssential, both as an extension and as a plain
 * function, under the Java class name GeometryKt.
 */
@file:JvmName("GeometryKt")

package it.taldalor.edicola.models.local

import it.taldalor.flipper.models.geometry.GeometryElement

/**
 * Both functions would compile to the same static signature, so this distinct JVM name avoids the
 * clash.
 */
@JvmName("geometryElementToGeometryEssential") fun GeometryElement.toGeometryEssential(): GeometryEssential = toGeometryEssential(this)

/**
 * Arguments are positional, so their order must match GeometryEssential's constructor.
 */
fun toGeometryEssential(element: GeometryElement): GeometryEssential {
    return GeometryEssential(
        element.articleId,
        element.real_x,
        element.real_y,
        element.real_width,
        element.real_height
    )
}

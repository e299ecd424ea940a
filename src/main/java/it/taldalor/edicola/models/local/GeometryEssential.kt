/*
 * Article id plus real position and size, all defaulting to 0; only real_x can be reassigned.
 */
package it.taldalor.edicola.models.local

data class GeometryEssential
(
    val article_id:  Int = 0,
    var real_x:      Int = 0,
    val real_y:      Int = 0,
    val real_width:  Int = 0,
    val real_height: Int = 0
)

/*
 * Pairs a section code and description with an integer page number.
 */
package it.taldalor.edicola.models.remote

data class TimoneSection (val section: String,
                          val sectionDescription: String,
                          val page: Int)

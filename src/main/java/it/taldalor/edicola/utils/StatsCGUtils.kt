/*
 * Helpers for CG stats parameters: placeholder substitution with normalized values, copying
 * event-specific parameters over numbered ones, and the index range each event uses.
 */
package it.taldalor.edicola.utils

import it.taldalor.utils.Utils

import kotlin.ranges.IntRange

object StatsCGUtils {

    /**
     * Placeholders are replaced in map iteration order over the growing result, so a substituted
     * value can itself match a later placeholder; null values and null normalization results
     * become "".
     */
    fun replaceCGPlaceholders(value : String, placeholders : Map<String, String?>) : String{
        var result = value
        placeholders.forEach { (placeHolder, value) ->
            val encodedValue = Utils.normalizeStringWithOption(value?:"", true)
            result = result.replace(placeHolder, encodedValue?:"")
        }
        return result
    }

    /**
     * Example: prefix "p", key "open", range 1..3 and {"p2_open": "x"} gives p2 = "x"; the input
     * map is copied and the suffixed keys stay in the result.
     */
    fun addSpecificEventCGParam(intialMap: Map<String, String>, prefix : String, key : String, paramsIndexes : IntRange): Map<String, String> {
        var result = intialMap.toMutableMap()
        for(i in paramsIndexes){
            result[prefix+i+"_"+key]?.let { result[prefix+i] = it }
        }
        return result
    }

    /**
     * Both ranges are inclusive: the eight listed event keys use 1..5 and any other key uses 1..3.
     */
    fun getCGIndexRange(key : String): IntRange{
        return when(key){
            "apertura_nazionale",
            "apertura_video",
            "apertura_articolo_allegato",
            "apertura_link",
            "apertura_allegato",
            "apertura_articolo_nazionale",
            "apertura_ricerca",
            "apertura_photogallery" -> IntRange(1,5)
            else->IntRange(1,3)
        }
    }
}

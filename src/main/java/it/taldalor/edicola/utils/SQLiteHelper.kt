/*
 * Reads an article's reference string and an estimated word count from a SQLite file at the given
 * path. Each call opens and closes its own database connection. If the file is absent, the call
 * returns an empty string or zero without opening it.
 */
package it.taldalor.edicola.utils

import android.database.sqlite.SQLiteDatabase
import java.io.File

object SQLiteHelper {

    fun getArticleReference(pathDB: String?, articleId: String): String {
        var toReturn = ""
        if (!File(pathDB!!).exists()) return toReturn
        val database = SQLiteDatabase.openDatabase(pathDB!!, null, SQLiteDatabase.CREATE_IF_NECESSARY)
        val cursor = database.rawQuery("select article_ref from article where id = ?;", arrayOf(articleId))
        if (cursor.moveToFirst()) {
            // The result stays empty when no row matches the id.
            if (cursor.getColumnIndex("article_ref") >= 0) toReturn = cursor.getString(cursor.getColumnIndex("article_ref"))
        }
        cursor.close()
        database.close()
        return toReturn
    }

    fun getWordCount(pathDB: String?, articleId: String): Int {
        var count = 0
        if (!File(pathDB!!).exists()) return count
        // aperto con CREATE IF NEC per evitare il crash se il file ancora non esiste
        val database = SQLiteDatabase.openDatabase(pathDB!!, null, SQLiteDatabase.CREATE_IF_NECESSARY)
        // Counts words in each matching element as its spaces plus one, so "a b c" gives 2+1=3,
        // then sums those counts over the article's elements with type_id "1".
        val cursor = database.rawQuery("SELECT sum(length(element.content) - length(replace(element.content, ' ', ''))+1) as words FROM element WHERE article_id = ? AND type_id = ?",
                arrayOf(articleId, "1"))

        if (cursor.moveToFirst()) {
            // The aggregate query yields one row, so count ends as that row's value.
            do {
                count = cursor.getInt(0)

            } while (cursor.moveToNext())
        }


        database.close()
        cursor.close()

        return count
    }
}

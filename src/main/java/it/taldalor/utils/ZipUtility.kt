/*
 * Extracts zip archives onto disk through two public entry points. Each one streams entries from a
 * ZipInputStream, checks every entry name with requireInside before writing, creates any
 * directories it needs, then copies bytes until the entry ends. unpackZip builds paths by string
 * concatenation under a directory prefix. unpackZipFolder resolves entries against a File and
 * first passes an existing target to Utils.deleteFileOrFolder. Both report failure by returning
 * false instead of throwing.
 */
package it.taldalor.utils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object ZipUtility {

    /**
     * path is joined to names by plain concatenation, so it needs a trailing separator: "/data/" +
     * "a/b.txt" gives "/data/a/b.txt", while "/data" gives "/dataa/b.txt", which requireInside
     * rejects, so the call returns false.
     */
    fun unpackZip(path: String, zipname: String): Boolean {
        var `is`: InputStream
        var zis: ZipInputStream
        try {
            var filename: String
            `is` = FileInputStream(path + zipname)
            zis = ZipInputStream(BufferedInputStream(`is`))
            var ze: ZipEntry?
            val buffer = ByteArray(1024)
            var count: Int

            // nextEntry moves the stream to the start of the next entry, and later reads return
            // only that entry's bytes.
            while (zis.nextEntry.also { ze = it } != null) {
                val entry = ze ?: continue
                filename = entry.name
                val outFile = requireInside(File(path), File(path + filename))

                if (entry.isDirectory) {
                    outFile.mkdirs()
                    continue
                }

                val folderPath = getFolderPath(filename)

                val folder = File(path + folderPath)
                if (!folder.exists())
                    folder.mkdirs()


                val fos = FileOutputStream(path + filename)

                // read returns -1 at the end of the current entry, not the end of the archive, so
                // each pass of this loop writes exactly one file.
                while (zis.read(buffer).also { count = it } != -1) {
                    fos.write(buffer, 0, count)
                }
                fos.close()
                zis.closeEntry()
            }
            zis.close()
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

        return true
    }

    @Throws(IOException::class)
    private fun requireInside(baseDir: File, target: File): File {
        // The appended separator stops a sibling such as "/outdir" from matching the base "/out",
        // and an entry "../x" under "/out" resolves to "/x" and throws.
        val basePath = baseDir.canonicalPath + File.separator
        if (!target.canonicalPath.startsWith(basePath)) {
            throw IOException("Zip entry outside target directory: ${target.path}")
        }
        return target
    }

    private fun getFolderPath(pathFile: String): String {
        // Keeps every segment except the last, each followed by a slash: "a/b/c.txt" gives "a/b/",
        // and a name without "/" gives "".
        val parts = pathFile.split("/".toRegex()).toTypedArray()
        var folder = ""
        if (parts.size > 1) {
            for (j in 0 until parts.size - 1) {
                folder += parts[j] + "/"
            }
        }

        return folder
    }

    // 1. Apre lo zip
    // 2. Svuota la directory destinazione (se esiste) e la ricrea
    // 3. Per ogni entry dello zip: se è una dir, crea la dir nella destinazione,
    //    altrimenti estrae il file e lo mette nella dir destinazione
    // 4. Restituisce true se l'unzip è riuscito
    @Throws(IOException::class)
    fun unpackZipFolder(zipFile: File, targetDir: File): Boolean 
    {
        try {
            val zis = ZipInputStream(FileInputStream(zipFile))

            if(!targetDir.exists()) targetDir.mkdirs()
            else
            {
                Utils.deleteFileOrFolder(targetDir)
                targetDir.mkdirs()
            }

            var ze: ZipEntry?
            while (zis.nextEntry.also { ze = it } != null) {
                val entry = ze!!
                // An entry that resolves outside targetDir throws here, and the catch below turns
                // that into false, after any earlier entries have already been written.
                val file: File = requireInside(targetDir, File(targetDir, entry.name))
                // filtro per solo cartelle
                if (entry.isDirectory) {
                    File(file.absolutePath).mkdirs() // Crea cartella
                    continue
                }
                // Crea cartella parent
                val parent = file.getParent()
                if (parent != null) {
                    File(parent).mkdirs()
                }
                unzipEntry(zis, file)
            }
            zis.close()

        }
        catch (ex: Exception)
        {
            // Catches Exception, not only IOException, so any failure while extracting returns
            // false.
            ex.printStackTrace()
            return false

        }

        return true
    }

    @Throws(IOException::class)
    private fun unzipEntry(zis: ZipInputStream, targetFile: File): File
    {
        val outStream: OutputStream = FileOutputStream(targetFile)

        // Copies in 51200-byte chunks until the current entry is used up, and returns the same
        // File it was given.
        val buffer = ByteArray(51200)
        var count: Int
        while (zis.read(buffer).also { count = it } != -1) {
            outStream.write(buffer, 0, count)
        }
        outStream.close()

        return targetFile
    }
}

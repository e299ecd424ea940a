/*
 * Stateless helpers in the companion object of Utils cover asset and file I/O, JSON-to-collection
 * conversion, screen metrics and orientation, reformatting of compact issue strings, storage sizes
 * and slug-style string normalization. Most functions stand alone. toMap and toList recurse into
 * each other, formatIssue delegates between its overloads, daysBetween relies on getDatePart, and
 * normalizeStringWithOption feeds removeAccents. The only shared state is MAP_NORM, a lookup table
 * filled on the first removeAccents call. Several helpers catch their exceptions and return null,
 * an empty string or false instead of throwing.
 */
package it.taldalor.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.util.TypedValue
import android.view.ViewTreeObserver
import android.widget.ImageView
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Field
import java.net.URI
import java.net.URISyntaxException
import java.nio.charset.Charset
import java.text.Normalizer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Utils {
	companion object {
		fun getJsonFromAssets(context: Context, fileName: String): String? {
			try {
				val inputStream = context.assets.open(fileName)
				// The buffer is sized from available(), filled by a single read and decoded as
				// UTF-8; an IOException prints its trace and yields null.
				val size = inputStream.available()
				val buffer = ByteArray(size)
				inputStream.read(buffer)
				inputStream.close()

				return String(buffer, Charset.forName("UTF-8"))
			} catch (ex: IOException) {
				ex.printStackTrace()
				return null
			}
		}

		@Throws(JSONException::class)
		fun jsonToMap(json: JSONObject): Map<String, Any> {
			var retMap: Map<String, Any> = HashMap()

			// A JSONObject.NULL argument yields an empty map; anything else is converted by toMap.
			if (json != JSONObject.NULL) {
				retMap = toMap(json)
			}
			return retMap
		}

		@Throws(JSONException::class)
		fun toMap(obj: JSONObject): Map<String, Any> {
			// Nested JSONArray values become Lists and nested JSONObject values become Maps,
			// recursively, so {"a":[1,{"b":2}]} becomes {a=[1,{b=2}]}; scalars, including
			// JSONObject.NULL, are stored unchanged.
			val map = HashMap<String, Any>()

			val keysItr: Iterator<String> = obj.keys()
			while (keysItr.hasNext()) {
				val key = keysItr.next()
				var value: Any = obj.get(key)

				if (value is JSONArray) {
					value = toList(value)
				} else if (value is JSONObject) {
					value = toMap(value)
				}
				map[key] = value
			}
			return map
		}

		@Throws(JSONException::class)
		fun toList(array: JSONArray): List<Any> {
			// Same recursion as toMap, keeping the array's index order.
			val list: MutableList<Any> = ArrayList()
			for (i in 0 until array.length()) {
				var value = array[i]
				if (value is JSONArray) {
					value = toList(value)
				} else if (value is JSONObject) {
					value = toMap(value)
				}
				list.add(value)
			}
			return list
		}

		fun getAppVersion(context: Context): String? {
			val manager = context.packageManager
			val info: PackageInfo
			// Starts as "" so a missing package returns "", while a null versionName returns null.
			var s: String? = ""
			try {
				info = manager.getPackageInfo(context.packageName, 0)
				s = info.versionName
			} catch (e: PackageManager.NameNotFoundException) {
				e.printStackTrace()
			}
			return s
		}

		fun getStatusBarHeight(context: Context): Int {
			var result = 0
			// getIdentifier returns 0 when the dimen is absent, so the result then stays 0.
			val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
			if (resourceId > 0) {
				result = context.resources.getDimensionPixelSize(resourceId)
			}
			return result
		}

		fun isNormalScreen(context: Context): Boolean {
			val metrics = context.resources.displayMetrics
			// Each side is pixels divided by density; at density 3.0 a 1080-pixel width gives 360,
			// and the smaller side is compared with 600.
			val yInches = (metrics.heightPixels / metrics.density + getStatusBarHeight(context)).toDouble()
			val xInches = (metrics.widthPixels / metrics.density).toDouble()

			// The smaller side in dp decides whether this is a phone-sized screen
			return (if (yInches < xInches) yInches else xInches) <= 600
		}

		fun isLandscape(context: Context): Boolean {
			return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
		}

		/**
		 * Any orientation other than landscape, including undefined, reports "portrait".
		 */
		fun getOrientation(context: Context): String {
			return if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				"landscape"
			} else {
				"portrait"
			}
		}

		fun dpToPixels(context: Context, dipValue: Float): Float {
			// For example, 16 dp at density 2.75 gives 44.0 pixels.
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue,
				context.resources.displayMetrics
			)
		}

		fun pixelsToDp(context: Context, pixels: Int): Float {
			// Inverse of dpToPixels: 44 pixels at density 2.75 gives 16.0.
			return pixels.toFloat() / context.resources.displayMetrics.density
		}

		fun getGMTOffset(): String {

			val tz: TimeZone = Calendar.getInstance().timeZone
			// rawOffset leaves out daylight saving, and the conversion truncates to whole hours,
			// so +5:30 gives "GMT+5", -3:30 gives "GMT-3" and zero gives "GMT".
			val offset = TimeUnit.HOURS.convert(tz.rawOffset.toLong(), TimeUnit.MILLISECONDS)
			var s = ""
			if (offset > 0) {
				s = "+$offset"
			} else if (offset < 0) {
				s = "-${-offset}"
			}
			return "GMT$s"
		}

		fun getCurrentDate(locale: Locale): String {
			return SimpleDateFormat("yyyy-MM-dd", locale).format(Calendar.getInstance().time)
		}

		fun issueToIssueID(issue: String) : String {
			if (issue == "") {
				return ""
			}

			// Expects at least eight characters: four for the year, two for the month, two for the
			// day, joined here with dashes; shorter non-empty input throws
			// StringIndexOutOfBoundsException.
			val year = issue.substring(0, 4)
			val month = issue.substring(4, 6)
			val day = issue.substring(6, 8)

			return "$year-$month-$day"
		}

		fun formatIssue(issue: String, locale: Locale): String {
			// The default pattern puts the localized weekday name before dd/MM/yyyy.
			return formatIssue(issue, "EEEE dd/MM/yyyy", locale)
		}

		fun formatIssue(issue: String, format: String, locale: Locale): String {
			if (issue == "") {
				return ""
			}

			val year = issue.substring(0, 4)
			val month = issue.substring(4, 6)
			val day = issue.substring(6, 8)

			val dateStr = "$day/$month/$year"
			// The rebuilt string is numeric, so a fixed locale suffices for parsing;
			// SimpleDateFormat is lenient by default, so an out-of-range month rolls over instead
			// of failing. Only the output uses the caller's locale, and a ParseException yields
			// "".
			val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN)
			return try {

				val date = sdf.parse(dateStr)!!
				val newFormat = SimpleDateFormat(format, locale)
				newFormat.format(date)
			} catch (e: ParseException) {
				""
			}

		}

		fun lockOrientationPortrait(activity: Activity) {
			// Sensor portrait allows both upright and upside-down portrait.
			activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
		}

		// COVER RESIZE DIMENS -------------------------------
		fun resizeHeightImageView(
			imageView: ImageView?,
			coverWidth: Double,
			coverHeight: Double
		) {
			// The view's width is only known after layout, so the listener waits for a global
			// layout and removes itself to run once; height = width / coverWidth * coverHeight
			// truncated, e.g. width 300 with a 600x900 cover gives 450. A null view throws at the
			// !!.
			imageView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
				override fun onGlobalLayout() {
					imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
					val scaledHeight = (imageView.width / coverWidth * coverHeight).toInt()
					imageView.requestLayout()
					imageView.layoutParams.height = scaledHeight
				}
			})
		}

		fun resizeWidthImageView(
			imageView: ImageView?,
			coverWidth: Double,
			coverHeight: Double
		) {
			imageView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
				override fun onGlobalLayout() {
					imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
					// Mirror of the height case: a height of 450 with a 600x900 cover gives width
					// 300.
					val scaledWidth = (imageView.height / coverHeight * coverWidth).toInt()
					imageView.requestLayout()
					imageView.layoutParams.width = scaledWidth
				}
			})
		}

		@Throws(IOException::class)
		fun writeStringAsFile(fileContents: String, pathFile: String): Boolean {
			// FileWriter replaces any existing file content; the method returns true or throws.
			val out = FileWriter(File(pathFile))
			out.write(fileContents)
			out.close()
			return true
		}

		// Read data from a file
		@Throws(IOException::class)
		fun readFromFile(file: File): String {
			val fin = FileInputStream(file)
			val ret = convertStreamToString(fin)
			//Make sure you close all streams.
			fin.close()
			return ret
		}

		@Throws(IOException::class)
		private fun convertStreamToString(inputStream: InputStream): String {
			// Each line gets a "\n" appended, so CRLF endings become LF, a non-empty result ends
			// with a newline, and an empty file gives "".
			val reader = BufferedReader(InputStreamReader(inputStream))
			val sb = StringBuilder()
			var line = reader.readLine()
			while (line != null) {
				sb.append(line).append("\n")
				line = reader.readLine()
			}
			return sb.toString()
		}

		/*
        A function to delete a file or
        a folder and its contents
    */
		fun deleteFileOrFolder(fileOrDirectory: File): Boolean {
			// Children are deleted first because File.delete fails on a non-empty directory; child
			// failures are ignored and only the final delete's outcome is returned.
			if(fileOrDirectory.isDirectory) fileOrDirectory.listFiles()?.forEach { child ->
				deleteFileOrFolder(child)
			}
			return if (fileOrDirectory.delete()) {
				true
			} else {
				false
			}
		}

		fun formatSize(sizeToFormat: Long): String {
			var size = sizeToFormat
			// The size is divided by 1024 at most three times with integer truncation, so 1536
			// bytes gives "1 KB" and the largest unit is GB.
			val KILOBYTE: Long = 1024
			var suffix: String? = null

			if (size >= KILOBYTE) {
				suffix = " KB"
				size /= KILOBYTE
				if (size >= KILOBYTE) {
					suffix = " MB"
					size /= KILOBYTE
					if (size >= KILOBYTE) {
						suffix = " GB"
						size /= KILOBYTE
					}
				}
			}

			val resultBuffer = StringBuilder(java.lang.Long.toString(size))

			// Commas go every three digits from the right; e.g. 1023 bytes stays below 1024 and
			// prints "1,023".
			var commaOffset = resultBuffer.length - 3
			while (commaOffset > 0) {
				resultBuffer.insert(commaOffset, ',')
				commaOffset -= 3
			}

			if (suffix != null) resultBuffer.append(suffix)
			return resultBuffer.toString()
		}

		fun daysBetween(startDate: Date, endDate: Date): Long {
			//Assures that your dates are at midnight on both days. This is important for the next part!
			val sDate = getDatePart(startDate)
			val eDate = getDatePart(endDate)

			// Stepping one calendar day at a time counts a shortened or lengthened daylight-saving
			// day as one; the loop costs one step per day and returns 0 when the end is on or
			// before the start.
			var daysBetween: Long = 0
			while (sDate.before(eDate)) {
				sDate.add(Calendar.DAY_OF_MONTH, 1)
				daysBetween++
			}

			return daysBetween
		}

		// Return a calendar set to the midnight of the given date.
		fun getDatePart(date: Date): Calendar {
			// Uses the default time zone, so "midnight" is local midnight.
			val cal = Calendar.getInstance()
			cal.time = date

			cal[Calendar.HOUR_OF_DAY] = 0 //indicates midnight.
			cal[Calendar.MINUTE] = 0
			cal[Calendar.SECOND] = 0
			cal[Calendar.MILLISECOND] = 0
			return cal
		}

		fun getTotalInternalMemorySize(): Long {
			val path: File = Environment.getDataDirectory()
			val stat = StatFs(path.path)
			val blockSize: Long = stat.blockSizeLong
			val totalBlocks: Long = stat.blockCountLong
			// Block count times block size gives bytes for the whole data partition.
			return totalBlocks * blockSize
		}

		fun getAvaiableInternalMemorySize(): Long {
			val path: File = Environment.getDataDirectory()
			val stat = StatFs(path.path)
			val blockSize: Long = stat.blockSizeLong
			// Counts only the blocks available to the app, which can be fewer than the free
			// blocks.
			val availableBlocks: Long = stat.availableBlocksLong
			return availableBlocks * blockSize
		}

		fun getBuildConfigValue(packageName: String, fieldName: String): Any? {
			try {
				val clazz: Class<*> = Class.forName("$packageName.BuildConfig")
				val field: Field = clazz.getField(fieldName)
				// The field is static, so it is read with a null receiver; any lookup failure
				// prints its trace and leads to null.
				return field[null]
			} catch (e: ClassNotFoundException) {
				e.printStackTrace()
			} catch (e: NoSuchFieldException) {
				e.printStackTrace()
			} catch (e: IllegalAccessException) {
				e.printStackTrace()
			}

			return null
		}

		fun checkFileOnSharedDocuments(filename: String): Boolean {
			return getFileOnSharedDocuments(filename).exists()
		}

		fun getFileOnSharedDocuments(filename: String): File {
			var path = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "")
			// Only builds the path under the public Documents directory; nothing is created or
			// checked.
			var outFile = File(path, filename)

			return outFile
		}

		@Throws(FileNotFoundException::class)
		fun getAppFileContent(context: Context, filename: String): String {
			var file = ""

			// Folding from "" puts "\n" before every line, so lines a and b give "\na\nb", with a
			// leading newline and none at the end; useLines closes the reader.
			return context.openFileInput(filename).bufferedReader().useLines { lines ->
				lines.fold(file) { some, text ->
					"$some\n$text"
				}
			}
		}

		@Throws(URISyntaxException::class)
		fun normalizeUrlPath(url: String): String {
			val uri = URI(url)

			return Uri.Builder()
				.scheme(uri.scheme)
				.authority(uri.authority)
				.path(if (uri.path == "") "/" else uri.path)
				.encodedQuery(uri.rawQuery)
				.fragment(uri.fragment)
				.build().toString()
		}

		fun getCurrentOperatorMobile(context: Context): String {
			val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
			// Can be empty when the device is not registered on a network.
			return manager.networkOperatorName
		}

		fun saveImageToFile(fileName: String, image: Bitmap): Boolean {
			try {
				// PNG is lossless, so the quality value has no effect; use closes the stream, and
				// only an IOException returns false.
				FileOutputStream(fileName).use { fOut ->
					image.compress(Bitmap.CompressFormat.PNG, 100, fOut)
				}
			} catch (e: IOException) {
				e.printStackTrace()
				return false
			}
			return true
		}

		fun normalizeStringWithOption(str: String, replaceSpaceWithDash: Boolean): String {
			var text = str
			if (replaceSpaceWithDash) {
				text = text.replace(" ".toRegex(), "-")
			}
			// "&amp;" is replaced before "&" so the entity becomes a single "e"; straight and
			// curly apostrophes become dashes.
			text = text.replace("&amp;", "e").replace("&", "e").replace("'".toRegex(), "-").replace("’".toRegex(), "-")
			// Mapped accents are replaced first, then any remaining non-ASCII character becomes
			// "-"; e.g. "Caffè & Tè" with dashes becomes "caffe-e-te".
			text = removeAccents(text).replace("[^\\x00-\\x7F]".toRegex(), "-")
			text = Normalizer.normalize(text, Normalizer.Form.NFD).lowercase()
			return text
		}


		/**
		 * Shared across calls and filled on first use; a null or emptied map is rebuilt.
		 */
		private var MAP_NORM: MutableMap<Char, Char>? = null
		fun removeAccents(value: String?): String {
			if (MAP_NORM == null || MAP_NORM!!.isEmpty()) {
				MAP_NORM = LinkedHashMap()
				MAP_NORM!!['À'] = 'A'
				MAP_NORM!!['Á'] = 'A'
				MAP_NORM!!['Â'] = 'A'
				MAP_NORM!!['Ã'] = 'A'
				MAP_NORM!!['Ä'] = 'A'
				MAP_NORM!!['È'] = 'E'
				MAP_NORM!!['É'] = 'E'
				MAP_NORM!!['Ê'] = 'E'
				MAP_NORM!!['Ë'] = 'E'
				MAP_NORM!!['Í'] = 'I'
				MAP_NORM!!['Ì'] = 'I'
				MAP_NORM!!['Î'] = 'I'
				MAP_NORM!!['Ï'] = 'I'
				MAP_NORM!!['Ù'] = 'U'
				MAP_NORM!!['Ú'] = 'U'
				MAP_NORM!!['Û'] = 'U'
				MAP_NORM!!['Ü'] = 'U'
				MAP_NORM!!['Ò'] = 'O'
				MAP_NORM!!['Ó'] = 'O'
				MAP_NORM!!['Ô'] = 'O'
				MAP_NORM!!['Õ'] = 'O'
				MAP_NORM!!['Ö'] = 'O'
				MAP_NORM!!['Ñ'] = 'N'
				MAP_NORM!!['Ç'] = 'C'
				MAP_NORM!!['ª'] = 'A'
				MAP_NORM!!['º'] = 'O'
				MAP_NORM!!['§'] = 'S'
				MAP_NORM!!['³'] = '3'
				MAP_NORM!!['²'] = '2'
				MAP_NORM!!['¹'] = '1'
				MAP_NORM!!['à'] = 'a'
				MAP_NORM!!['á'] = 'a'
				MAP_NORM!!['â'] = 'a'
				MAP_NORM!!['ã'] = 'a'
				MAP_NORM!!['ä'] = 'a'
				MAP_NORM!!['è'] = 'e'
				MAP_NORM!!['é'] = 'e'
				MAP_NORM!!['ê'] = 'e'
				MAP_NORM!!['ë'] = 'e'
				MAP_NORM!!['í'] = 'i'
				MAP_NORM!!['ì'] = 'i'
				MAP_NORM!!['î'] = 'i'
				MAP_NORM!!['ï'] = 'i'
				MAP_NORM!!['ù'] = 'u'
				MAP_NORM!!['ú'] = 'u'
				MAP_NORM!!['û'] = 'u'
				MAP_NORM!!['ü'] = 'u'
				MAP_NORM!!['ò'] = 'o'
				MAP_NORM!!['ó'] = 'o'
				MAP_NORM!!['ô'] = 'o'
				MAP_NORM!!['õ'] = 'o'
				MAP_NORM!!['ö'] = 'o'
				MAP_NORM!!['ñ'] = 'n'
				MAP_NORM!!['ç'] = 'c'
			}

			if (value == null) return ""

			val result = StringBuilder(value)
			// Replacement is one character for one in place, so the length is unchanged and
			// unmapped characters stay as they are.
			for (i in 0 until value.length) {
				val newChar = MAP_NORM!![value[i]]
				if (newChar != null) {
					result.setCharAt(i, newChar)
				}
			}
			return result.toString()
		}
	}
}

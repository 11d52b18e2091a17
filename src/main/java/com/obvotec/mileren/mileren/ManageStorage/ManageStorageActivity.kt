/*
 * Sums the sizes of all files under the app's private "content" folder, recursively, and shows the
 * total and the share whose MIME type mentions text or pdf. measureDirectory adds into two
 * instance counters, so the totals are correct only when the counters start at zero and the walk
 * runs once, as onCreate does. getMimeType classifies each file by its extension. SizeFormatter
 * turns the byte counts into readable strings. Before measuring, two progress bars are added to an
 * overlay on the root layout.
 */
package com.obvotec.mileren.mileren.ManageStorage

import android.content.ContentResolver
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.webkit.MimeTypeMap
import android.widget.RelativeLayout
import android.widget.TextView
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.CustomUi.ProgressOverlay
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import java.io.File
import java.util.Locale

class ManageStorageActivity : BaseActivity() {

    private var usedBytes: Int = 0
    private var documentsBytes: Int = 0

    companion object {
        val sizeFormatter = SizeFormatter()
    }

    lateinit var storageUsed: TextView
    lateinit var documentsUsed: TextView

    /**
     * Walks dir depth first, recursing into subfolders; each file's length goes into usedBytes,
     * and also into documentsBytes when its type matches. A missing directory adds nothing.
     */
    fun measureDirectory(dir: File) {
        if (!dir.exists()) {
            return
        }

        val files = dir.listFiles()

        // null when the folder cannot be listed, which adds nothing
        files?.forEach {
            if (it.isDirectory()) {
                measureDirectory(it)
            } else {
                usedBytes += it.length().toInt()
                // getMimeType returns null for an unknown extension, and the elvis turns that into
                // false, so such files count only toward the total; for example "notes.TXT"
                // resolves to text/plain and counts as a document.
                if (getMimeType(it)?.contains("text") ?: false || getMimeType(it)?.contains("pdf") ?: false) {
                    documentsBytes += it.length().toInt()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutIds.activity_manage_storage)

        val layout = this.findViewById(IdResources.manage_storage_layout) as RelativeLayout

        val progressOverlay = ProgressOverlay(layout)

        progressOverlay.addProgressBar(applicationContext, Color.BLUE, 0, 360);

        val defaultMaterialBlue: Int = 0xFF123456.toInt()

        progressOverlay.addProgressBar(applicationContext, defaultMaterialBlue, 0, 0);

        storageUsed = findViewById(IdResources.storage_used_txt)
        documentsUsed = findViewById(IdResources.documents_storage_txt)

        var filePath: String = filesDir.absolutePath + "/content/";

        measureDirectory(File(filePath))

        // Both labels use binary units (si = false), so 1024 bytes show as "1.0 KiB".
        storageUsed.text = "Storage used: "+sizeFormatter.format(usedBytes.toLong(), false)

        documentsUsed.text = sizeFormatter.format(documentsBytes.toLong(), false).toString()
    }


    /**
     * Uri.fromFile gives a file: URI, so the type comes from the file's extension, lowercased,
     * through MimeTypeMap; it is null when there is no extension or it is unknown.
     */
    fun getMimeType(file: File): String? {

        var type: String? = null
        val uri: Uri = Uri.fromFile(file)
        if (uri.getScheme() == ContentResolver.SCHEME_CONTENT) {
            // If scheme is a content
            type = contentResolver.getType( uri);
        } else {
            // If scheme is a File
            var fileExtension: String = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

            // Since getMimeTypeFromExtension() is case sensitive you have to convert filename to lowercase.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))

        }
        return type;
    }

    class SizeFormatter() {

        /**
         * Below one unit it returns plain bytes. Otherwise exp is the floored log base unit, which
         * picks the prefix. Example: 1536 with si false gives unit 1024, exp 1, prefix "Ki", and
         * 1536/1024 = 1.5, so the result is "1.5 KiB". String.format uses the default locale, so
         * the decimal separator can be a comma.
         */
        fun format(bytes: Long, si: Boolean) : String {
            val unit = if (si) 1000 else 1024;
            if (bytes < unit) return bytes.toString() + " B";
            val exp = (Math.log(bytes.toDouble()) / Math.log(unit.toDouble())).toInt();
            val prefix = ((if (si) "kMGTPE" else "KMGTPE")[exp - 1]) + (if (si) "" else "i");
            return String.format("%.1f %sB", bytes / Math.pow(unit.toDouble(), exp.toDouble()), prefix);
        }
    }


}

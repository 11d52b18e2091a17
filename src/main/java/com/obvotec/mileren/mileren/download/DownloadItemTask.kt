package com.obvotec.mileren.mileren.download

import android.content.Context
import android.os.AsyncTask
import android.os.PowerManager
import android.util.Log
import com.obvotec.mileren.mileren.course.Course
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class DownloadItemTask(context: Context?, val catalogueItem: Course, private val downloadManager: DownloadManager) : AsyncTask<String, Int, String?>()  {
    private var context: Context? = context

    private var wakeLock: PowerManager.WakeLock? = null
    private var url: String? = null
    private var outputPath: String? = null
    private var isZip: Boolean = false
    private var state = DownloadState.QUEUED
    private val itemId = catalogueItem.id
    private val unzipDir: String = catalogueItem.getContentDirectory(context!!)
    private var connection: HttpURLConnection? = null
    private var lastProgress = -1

    private fun unzip(zipFilePath: String?, destDirectory: String) {
        val buffer = ByteArray(8192)
        var zis: ZipInputStream? = null
        try {
            val bis = BufferedInputStream(FileInputStream(zipFilePath))
            zis = ZipInputStream(bis)
            val destPath = File(destDirectory).canonicalPath
            var ze: ZipEntry? = zis.nextEntry
            while (ze != null) {
                val newFile = File(destDirectory, ze.name)
                // Reject entries that would be written outside the target directory
                val newPath = newFile.canonicalPath
                // Comparing canonical paths rejects entries such as "../x" that resolve outside
                // destDirectory; the separator suffix stops a sibling like "dest2" from passing a
                // plain prefix check.
                if (newPath != destPath && !newPath.startsWith(destPath + File.separator)) {
                    throw IOException("Entry is outside of the target directory: " + ze.name)
                }
                val parent =
                    if (ze.isDirectory) newFile else newFile.parentFile
                if (!(parent.isDirectory || parent.mkdirs())) {
                    throw FileNotFoundException("Failed to ensure directory: " + parent.absolutePath)
                }
                if (!ze.isDirectory) {
                    val fos = FileOutputStream(newFile)
                    try {
                        var len: Int
                        while (zis.read(buffer).also { len = it } != -1) {
                            fos.write(buffer, 0, len)
                        }
                    } finally {
                        fos.close()
                    }
                }
                ze = zis.nextEntry
            }
        } catch (e: Exception) {
            Log.e(TAG, "unzip: Error extracting item", e)
            throw e
        } finally {
            Log.i(TAG, "unzip: Unzip completed")
            zis?.close()
        }
    }

    override fun doInBackground(vararg sUrl: String): String? {
        state = DownloadState.DOWNLOADING

        url = sUrl[0] // Download remote URL
        outputPath = sUrl[1] // Save path for download
        // The zip check is made on the remote URL, and again on the output path after the
        // download.
        isZip = url!!.endsWith(".zip")

        // Create output item and ensure clean state
        val output = File(outputPath)
        // This creates the output path itself as a directory, which the delete below then removes
        // while it is still empty.
        output.mkdirs() // Create intermediate directories if needed

        if (output.exists()) {
            output.delete()
        }

        var stream: FileOutputStream? = null
        var inputStream: InputStream? = null

        try {
            val downloadUrl = URL(url)
            connection = downloadUrl.openConnection() as HttpURLConnection
            connection!!.connect()

            // Expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection!!.responseCode != HttpURLConnection.HTTP_OK) {
                // Any non-null return value is treated as a failure by onPostExecute.
                return "Server returned HTTP " + connection!!.responseCode + " " +
                        connection!!.responseMessage
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            val fileLength: Int = connection!!.contentLength

            // download the file
            inputStream = connection!!.inputStream
            stream = FileOutputStream(output)

            val data = ByteArray(4096)
            var total: Long = 0
            var count: Int
            while (inputStream!!.read(data).also { count = it } != -1) {
                // allow canceling
                if (isCancelled) {
                    inputStream.close()
                    return null
                }
                total += count.toLong()
                // publishing the progress....
                if (fileLength > 0) { // only if total length is known
                    // Example: 512 of 2048 bytes gives 25. The Long total keeps total * 100 from
                    // overflowing Int on large files.
                    publishProgress((total * 100 / fileLength).toInt())
                }
                stream.write(data, 0, count)

                // A cancel noticed after the write leaves the loop, so a partial file can still
                // reach the unzip step.
                if (isCancelled) // Check to ensure job wasn't cancelled
                    break
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error extracting ZIP", e)
            return e.toString()
        } finally {
            try {
                stream?.close()
                inputStream?.close()
            } catch (ignored: IOException) {
            }

            connection?.disconnect()
        }

        // If the source was a ZIP file, unzip
        if (isZip || output.path.endsWith(".zip")) {
            try {
                unzip(outputPath, unzipDir)
            } catch (e: Exception) {
                // A failed extraction is reported like a failed download.
                return e.toString()
            }
        }

        return null
    }

    override fun onPostExecute(result: String?) {
        // onPreExecute always acquires the lock before this runs, so it is released exactly once
        // here.
        wakeLock!!.release()
        val state: DownloadState
        val progress: Int

        if (result == null) {
            // Success!
            state = DownloadState.DOWNLOADED
            progress = 100
        } else {
            // Error!
            state = DownloadState.DEFAULT
            progress = 0
        }

        // Report the final state
        downloadManager.broadcastProgress(catalogueItem, state, progress)
        // Removes this task from the manager's tracking; the context is dropped so the finished
        // task does not hold it.
        downloadManager.cancelTask(this)
        context = null
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)

        var progressVal = values[0]
        if (isZip) {
            // Scale the download progress for ZIP items
            progressVal = (values[0]!! * 0.9f).toInt()
        }

        // Only changed values are broadcast, since many reads produce the same percentage.
        if (progressVal!! != lastProgress) {
            downloadManager.broadcastProgress(catalogueItem, DownloadState.DOWNLOADING, progressVal)
            lastProgress = progressVal
        }
    }

    override fun onCancelled() {
        super.onCancelled()
        // Null when the task was cancelled before it was executed.
        wakeLock?.release()
        // Without a connection nothing was written, so there is nothing to delete.
        if (connection != null) {
            connection!!.disconnect()

            // Delete cancelled downloads
            val file = File(outputPath)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    override fun onPreExecute() {
        super.onPreExecute()
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        val pm: PowerManager = context!!.getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial lock keeps the CPU running while the screen may turn off.
        wakeLock = pm.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            DownloadItemTask::class.java.getName()
        )
        wakeLock!!.acquire()
    }

    companion object {
        private val TAG = "DownloadItemTask"
    }
}

package com.obvotec.mileren.mileren.download

import android.content.Context
import android.os.AsyncTask
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.StartUpActivity.StartupController
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a file into app-private storage and unzips it into the files directory, then tells the
 * controller.
 */
class FileDownloadTask(private val activity: BaseActivity, private val controller: StartupController) : AsyncTask<String, Int, String?>() {
    private var fileName = ""

    override fun doInBackground(vararg sUrl: String): String? {
        var input: InputStream? = null
        var output: OutputStream? = null
        var connection: HttpURLConnection? = null

        try {
            val url = URL(sUrl[0])

            connection = url.openConnection() as HttpURLConnection
            connection.connect()

            // Expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.responseCode
                    .toString() + " " + connection.responseMessage
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            val fileLength = connection.contentLength

            // download the file
            input = connection.inputStream
            // Kept so onPostExecute can locate the saved file by the same name.
            fileName = sUrl[1]
            output = activity.openFileOutput(sUrl[1], Context.MODE_PRIVATE)
            val data = ByteArray(4096)
            var total: Long = 0
            var count: Int
            while (input.read(data).also { count = it } != -1) {

                // allow canceling
                if (isCancelled) {
                    input.close()
                    // Cancelling only leaves the loop; the method still returns null, which reads
                    // as success, but onPostExecute does not run for a cancelled task.
                    break
                }

                total += count.toLong()

                // publishing the progress....
                if (fileLength > 0) { // only if total length is known
                    // Progress is published, but no onProgressUpdate override is present here, so
                    // nothing shows it.
                    publishProgress((total * 100 / fileLength).toInt())
                }

                output.write(data, 0, count)

                if (isCancelled) // Check to ensure job wasn't cancelled
                    break
            }
        } catch (e: Exception) {
            return e.toString()
        } finally {
            try {
                output?.close()
                input?.close()
            } catch (ignored: IOException) {
            }

            connection?.disconnect()
        }

        return null
    }

    override fun onPostExecute(result: String?) {
        if (result == null) {
            try {
                // once download is complete, decompress the contents
                val dir: String = activity.getFilesDir().getAbsolutePath()
                val file: String = activity.getFilesDir().getAbsolutePath() + "/" + fileName
                // The archive is expanded alongside itself in the files directory.
                ZipUtils.unzip(file, dir)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // let the controller know download is complete; a failed download or a damaged archive
        // leaves the resources as they were, and the start goes on
        controller.onDownloadComplete()
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }
}

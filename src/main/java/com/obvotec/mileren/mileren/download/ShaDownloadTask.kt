/*
 * Downloads a file from a URL into app-private storage on a background thread and reports the
 * outcome to StartupController. execute takes the URL first and the local file name second.
 * doInBackground returns null when the copy finishes or is cancelled, and an error text otherwise.
 * onPostExecute turns this into onDownloadResult(fileName) on success or onDownloadResult(null) on
 * failure. Progress percentages are published only when the server reports a content length.
 */
package com.obvotec.mileren.mileren.download

import android.content.Context
import android.os.AsyncTask
import com.obvotec.mileren.mileren.StartUpActivity.StartupController
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

class ShaDownloadTask(private val context: Context,private val controller: StartupController):
    AsyncTask<String, Int, String>() {
    /**
     * Set from the second argument just before the file is opened; onPostExecute passes it on
     * after a successful download.
     */
    private var fileName="";
    override fun onPreExecute() {
        super.onPreExecute()
    }
    override fun doInBackground(vararg sUrl: String): String? {
        var input: InputStream? = null
        var output: OutputStream? = null
        var connection: HttpURLConnection? = null
        try {
            val url = URL(sUrl[0])
            connection = url.openConnection() as HttpURLConnection
            connection.connect()

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                // A non-200 response becomes an error text, so nothing is written and failure is
                // reported.
                return "Server returned HTTP " + connection.responseCode
                    .toString() + " " + connection.responseMessage
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            val fileLength = connection.contentLength

            // download the file
            input = connection.inputStream
            fileName=sUrl[1]
            // MODE_PRIVATE replaces any existing file with this name.
            output = context.openFileOutput(sUrl[1], Context.MODE_PRIVATE)


            val data = ByteArray(4096)
            var total: Long = 0
            var count: Int
            while (input.read(data).also { count = it } != -1) {
                // allow canceling
                if (isCancelled) {
                    input.close();
                    return null;
                }
                total += count.toLong()
                // publishing the progress....
                if (fileLength > 0) { // only if total length is known
                    // The multiplication happens in Long before the division, e.g. 2048 of 8192
                    // bytes gives 25.
                    publishProgress((total * 100/fileLength).toInt());
                }
                output.write(data, 0, count)
                if(isCancelled)break;

            }
        } catch (e: Exception) {
            // Any exception, including a missing second argument, becomes an error text and so a
            // failure.
            return e.toString();
        } finally {
            // Each close has its own try, so a failure closing one stream does not skip the other
            // or the disconnect.
            try {
                output?.close();
            } catch (ignored: IOException) {}
            try {
                input?.close();
            } catch (ignored: IOException) {}
            connection?.disconnect()
        }
        return null
    }


    override fun onProgressUpdate(vararg values: Int?) {
        // Only the first value is forwarded, and this class displays no progress itself.
        super.onProgressUpdate(values[0]);
    }
    override fun onPostExecute(result: String?) {
        // Any non-null result counts as failure, whatever its text.
        if (result != null)controller.onDownloadResult(null)
        else controller.onDownloadResult(fileName);
    }

}

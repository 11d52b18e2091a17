/*
 * Deletes a file or directory off the main thread, then updates the object passed along with the
 * path. The path string comes first and a second object second. doInBackground returns that second
 * object unchanged to onPostExecute, which refreshes an adapter, resets a fragment, or resets a
 * course's stored download state and broadcasts the change.
 */
package com.obvotec.mileren.mileren.download

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.ContentAdapter
import com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.FileLandingFragment
import com.obvotec.mileren.mileren.course.Course
import java.io.File

class DeleteFileTask(private val context: Context): AsyncTask<Any, Any, Any>() {

    override fun doInBackground(vararg objects: Any?): Any? {
        val fileInput = objects[0] as String
        val file = File(fileInput)
        // A missing path is skipped, so the caller is still updated in onPostExecute.
        if (file.exists()) {
            FileUtils.deleteRecursively(file)
        }

        return objects[1]
    }

    override fun onPostExecute(result: Any) {
        super.onPostExecute(result)

        if (result is ContentAdapter) {
            result.notifyDataSetChanged()
        }

        if (result is FileLandingFragment) {
            result.resetDownloadState()
        }

        if (result is Course) {
            // The download state is written between beginTransaction and commitTransaction on the
            // course's own realm.
            result.realm.beginTransaction()
            result.setDownloadState(DownloadState.DEFAULT.toString())
            result.realm.commitTransaction()

            Log.i(TAG,  "onPostExecute: sending deleted notification for: "+ result.name)

            val intent = Intent()
            intent.action = DownloadManager.ACTION_ITEM_STATUS_UPDATE
            intent.putExtra("id", result.id)
            // Progress -1 with the course id is the deleted notification named in the log above.
            intent.putExtra("progress", -1)

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    companion object {
        private val TAG = "DeleteFileTask"
    }
}

/*
 * Downloads a certificate PDF for the user and certificate id passed in the launching intent and
 * saves it to app storage. It renders the first page into a bitmap, shows that bitmap in an
 * ImageView, and lets the share menu item send it through a FileProvider URI. Coroutines run on
 * the main dispatcher under a Job created in onCreate and cancelled in onDestroy. The download and
 * render repeat on every onResume. The progress bar is hidden whether this succeeds or throws, and
 * the error view is shown only when it throws.
 */
package com.obvotec.mileren.mileren

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.await

class PDFRenderActivity : AppCompatActivity(), CoroutineScope {



    private lateinit var userId : String
    private lateinit var error : View
    /**
     * Stays 0 until it is read from the "CERTID" extra; getInt also yields 0 if that extra is
     * absent.
     */
    private  var certId : Int = 0
    /**
     * Parent of every coroutine launched here, so cancelling it stops them all.
     */
    private lateinit var mJob: Job

    override val coroutineContext: CoroutineContext
        get() = mJob + Dispatchers.Main

    /**
     * Null until a render succeeds, and sharing is a no-op while it is null.
     */
    var bitmap : Bitmap? = null

    /**
     * Overwrites filesDir/fileName with the stream's contents and returns the byte count copied.
     * Both streams are closed by use, even on failure.
     */
    private fun writeStreamToFile(stream: InputStream, fileName: String): Long {

        val file = File(filesDir.path +"/" + fileName)

        stream.use { input ->

            file.outputStream().use { output ->

                return input.copyTo(output)

            }

        }

    }

    /**
     * Writes to the same cache file every time. An IOException is only printed, and sharing is
     * still attempted with whatever file is already there.
     */
    private fun saveAndShareBitmap(bitmap: Bitmap) {
        try {
            val cachePath = File(cacheDir, "images")
            cachePath.mkdirs() // don't forget to make the directory
            val stream =
                FileOutputStream("$cachePath/image.png") // overwrites this image every time
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val cachePath = File(cacheDir, "images")
        val newFile = File(cachePath, "image.png")
        // The authority must match a FileProvider declared for this package, otherwise
        // getUriForFile throws.
        val contentUri: Uri? =
            FileProvider.getUriForFile(this, this.applicationContext.packageName+".fileprovider", newFile)
        if (contentUri != null) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // Grants the receiving app read access to the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.setDataAndType(contentUri, contentResolver.getType(contentUri)
            )
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
            shareIntent.type = "image/png"
            startActivity(Intent.createChooser(shareIntent, "Choose an app"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_certificate)



        val bundle = intent.extras

        // Throws if the extras bundle or the "UID" string is missing.
        userId = bundle?.getString("UID")!!

        certId = bundle?.getInt("CERTID")!!

        mJob = Job()

        error =  findViewById(R.id.error_txt)

        // Throws if the activity's theme supplies no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_certificate, menu)

        val share = menu.findItem(R.id.share_pdf)
        // Returning true marks the click as handled.
        share.setOnMenuItemClickListener {

            bitmap?.let { saveAndShareBitmap(it) }

            true
        }

        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        mJob.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // This code will be executed when back arrow is pressed
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)

    }

    override fun onResume() {
        super.onResume()

        // await suspends the coroutine without blocking the main thread, and each resume downloads
        // the file again.
        launch {
            try {
                val apiService = PapiEndpointService(application as MilerenApplication)
                // A null call or body leaves test.pdf untouched, so the read below uses any
                // earlier copy or fails.
                apiService.getCertificate(userId, certId.toString())?.await().also {

                    it?.byteStream()?.let { stream -> writeStreamToFile(stream, "test.pdf") }
                }

                // Must use the same path that writeStreamToFile wrote to.
                val pdfFile = File(filesDir.path +"/" + "test.pdf")
                val fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
                val renderer = PdfRenderer(fileDescriptor)
                // Only page 0 is shown. An empty or unreadable PDF throws here, which the catch
                // below handles.
                val rendererPage = renderer.openPage(0)

                // Important: the destination bitmap must be ARGB (not RGB).
                this@PDFRenderActivity.bitmap = Bitmap.createBitmap(rendererPage.width, rendererPage.height, Bitmap.Config.ARGB_8888)

                rendererPage.render(this@PDFRenderActivity.bitmap!!, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

// close the page
                rendererPage.close()

// close the renderer
                renderer.close()
                // The descriptor is closed after the renderer that reads from it.
                fileDescriptor.close()

                val imageView = findViewById<ImageView>(R.id.imageView)

                imageView.setImageBitmap(this@PDFRenderActivity.bitmap)


                val myProgressBar = findViewById<ProgressBar>(R.id.progress)
                myProgressBar.visibility = View.GONE
            } catch (e: Exception) {

                Log.d("PDF", "ERROR")
                error.visibility = View.VISIBLE

                val myProgressBar = findViewById<ProgressBar>(R.id.progress)
                myProgressBar.visibility = View.GONE
            }

        }


    }



}

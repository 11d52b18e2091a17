/*
 * Displays one image file from local storage, with a toolbar whose navigation button goes back.
 * The file path arrives in the fragment arguments under the key given by getPathKey, stored as a
 * serializable String. It is decoded into a bitmap when the view is created. The DownloadCallback
 * methods have empty bodies, so download notifications change nothing here.
 */
package com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.Service.CloudContent.ContentRequestResponse
import com.obvotec.mileren.mileren.Service.CloudContent.DownloadCallback
import com.obvotec.mileren.mileren.course.Course

class ImageFragment : Fragment(), DownloadCallback{

    companion object {
        private val pathKey = "path"
        /**
         * Callers put the image file path into the arguments bundle under this key, and
         * onCreateView reads it back from there.
         */
        fun getPathKey() = pathKey

    }

    override fun onItemReady(item: Course, requestResponse: ContentRequestResponse) {
    }

    override fun onLaunchUrlReady(
        name: String,
        url: String,
        requestResponse: ContentRequestResponse
    ) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val root = inflater.inflate(LayoutIds.fragment_image, container, false)
        // Arguments must hold a String under pathKey; missing arguments throw, and a value of
        // another type throws ClassCastException.
        val pathStr = arguments!!.getSerializable(pathKey) as String

        root.findViewById<Toolbar>(IdResources.toolbar).setNavigationOnClickListener{
            activity!!.onBackPressed()
        }

        // decodeFile returns null for a file it cannot decode, which leaves the ImageView empty.
        val myBitmap = BitmapFactory.decodeFile(pathStr)
        root.findViewById<ImageView>(IdResources.image_view).setImageBitmap(myBitmap)

        return root
    }

}

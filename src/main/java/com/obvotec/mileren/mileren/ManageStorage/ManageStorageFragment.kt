/*
 * Lists items whose download state is DOWNLOADED, lets the user open or delete each one, and draws
 * a horizontal bar that splits their total size into course, media and document shares.
 * onViewCreated queries Realm, wires the adapter with two click listeners and registers a change
 * listener. The first load and every later change run recalculateSizes, which sums sizes per type
 * and posts drawStorageBar to the bar holder. The four size fields are written by recalculateSizes
 * and read by drawStorageBar. onDestroy detaches the adapter and the Realm listeners.
 */
package com.obvotec.mileren.mileren.ManageStorage

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.ColorIds
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.course.Course
import com.obvotec.mileren.mileren.download.ColorParser
import com.obvotec.mileren.mileren.download.DeleteFileTask
import com.obvotec.mileren.mileren.download.DownloadState
import com.obvotec.mileren.mileren.download.OnItemClickListener
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmResults

class ManageStorageFragment : Fragment() {

    /**
     * These sizes are getSizeInKb values divided by 1024; recalculateSizes rebuilds them from zero
     * on every run.
     */
    private var documentSize: Float = 0f;
    private var totalSize: Float = 0f
    private var courseSize: Float = 0f
    private var mediaSize: Float = 0f
    /**
     * Multiplies by the screen density and rounds; for example 10 at density 2.75 gives 27.5,
     * which rounds to 28.
     */
    private fun Int.dpToPx(): Int {
        return Math.round(this * activity!!.resources.displayMetrics.density)
    }
    /**
     * Translates the current legend label texts through the activity. It takes the base colour
     * from the app theme's primary colour if one is set, otherwise from the colorPrimary
     * attribute. It tints the legend dots with three shades of that colour, then adds a view that
     * paints three adjacent rectangles sized by each share of totalSize. Each call adds another
     * bar view to the holder.
     */
    fun drawStorageBar() {
        var courseTxt : TextView = fragmentView.findViewById(IdResources.courseTxt)
        var documentTxt : TextView = fragmentView.findViewById(IdResources.documentTxt)
        var mediaTxt : TextView = fragmentView.findViewById(IdResources.mediaTxt)

        val activity = activity as BaseActivity

        courseTxt.text = activity.translate("" + courseTxt.text)
        documentTxt.text = activity.translate("" +documentTxt.text)
        mediaTxt.text = activity.translate("" +mediaTxt.text)

        val theme = activity.milerenApplication.applicationTheme
        var color: Int
        if (theme != null && theme.hasPrimaryColor()) {
            color = ColorParser.parseRgba(theme.primaryColor!!)
        } else {
            val typedValue = TypedValue()
            activity!!.theme.resolveAttribute(ColorIds.colorPrimary, typedValue, true)
            color = typedValue.data

        }
        var courseColor: Int = Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
        // The shades differ only in alpha; a base alpha of 255 gives 185 here and 160 for media.
        var documentColor: Int = Color.argb(Color.alpha(color) - 70, Color.red(color), Color.green(color), Color.blue(color));
        var mediaColor: Int = Color.argb(Color.alpha(color) - 95, Color.red(color), Color.green(color), Color.blue(color));
        fragmentView.findViewById<View>(IdResources.courseDot)!!.background.setColorFilter(courseColor, PorterDuff.Mode.MULTIPLY);
        fragmentView.findViewById<View>(IdResources.documentDot)!!.background.setColorFilter(documentColor, PorterDuff.Mode.MULTIPLY);
        fragmentView.findViewById<View>(IdResources.mediaDot)!!.background.setColorFilter(mediaColor, PorterDuff.Mode.MULTIPLY);

        var height = storageBarHolder.layoutParams.height.dpToPx();
        // measuredWidth is 0 until layout has run, which is why recalculateSizes posts this method
        // instead of calling it directly.
        var width = storageBarHolder.measuredWidth
        var paint = Paint()
        paint.color = Color.BLUE

        // Example: course 30, media 10, documents 10, total 50 and width 500 give widths of 300,
        // 100 and 100.
        var courseWidth: Float = (courseSize / totalSize) * width;
        var mediaWidth: Float = (mediaSize / totalSize) * width;
        var documentWidth: Float = (documentSize / totalSize) * width;

        // Each rectangle starts where the previous one ends, all with the same height; the Paint
        // and widths are captured from this call.
        val barView = object : View(activity) {
            override fun onDraw(canvas: Canvas) {
                paint.color = courseColor;
                canvas.drawRect(0f, 0f, courseWidth, height.toFloat(), paint);
                paint.color = documentColor;
                canvas.drawRect(courseWidth, 0f, courseWidth + mediaWidth, height.toFloat(), paint);
                paint.color = mediaColor;
                canvas.drawRect(mediaWidth + courseWidth, 0f, courseWidth + mediaWidth + documentWidth, height.toFloat(), paint);
            }
        };

        storageBarHolder.addView(barView);
    }

    private var adapter: ItemListAdapter? = null
    private var recyclerView: RecyclerView? = null
    lateinit var realm: Realm
    lateinit var items: RealmResults<Course>
    lateinit var storageBarHolder : RelativeLayout
    lateinit var fragmentView: View

    /**
     * The order matters here. items must exist before the listeners and adapter use it, and
     * fragmentView and storageBarHolder must be set before recalculateSizes runs, because it posts
     * to the holder and drawStorageBar reads fragmentView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        val mainTitle: TextView = view.findViewById(IdResources.title)
        mainTitle.text =  (activity as BaseActivity).translate(mainTitle.text.toString())

        val realmManager = (activity as BaseActivity).realmDB
        realm = realmManager!!.realm
        // Lists only items whose download state equals DOWNLOADED, sorted by name. Realm keeps this
        // result live, so the change listener below fires on later updates.
        items = realm.where(Course::class.java).equalTo("downloadState", DownloadState.DOWNLOADED.name).sort(Course::name.name).findAll()

        // Opens the item only if it is still DOWNLOADED at click time. Inside HomeActivity its
        // controller opens the item; otherwise HomeActivity is started with the item id under
        // "CONTENT_REF".
        val onClickItemListener: OnItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val course: Course? = items.get(position)
                val homeActivity: HomeActivity? = activity as? HomeActivity

                if (course != null && course!!.getDownloadStateEnum() == DownloadState.DOWNLOADED) {

                    if (homeActivity != null) homeActivity.homeController.openItem(course, false)
                    else startActivity(Intent(activity, HomeActivity::class.java).putExtra("CONTENT_REF", course.id))
                }

            }
        }
        // Starts a DeleteFileTask with the item's content directory and the item itself.
        val onClickDeleteListener: OnItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val course: Course? = items.get(position)

                var deleteFile = DeleteFileTask(activity!!.applicationContext);
                deleteFile!!.execute(course!!.getContentDirectory(activity!!.applicationContext), course);
            }
        }

        adapter = ItemListAdapter(items, onClickItemListener, onClickDeleteListener)
        recyclerView = view.findViewById(IdResources.storage_items_list)
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.adapter = adapter
        recyclerView!!.addItemDecoration(DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL));
        recyclerView!!.layoutManager = layoutManager

        fragmentView = view
        storageBarHolder = view.findViewById(IdResources.storage_bar_holder)

        // items is a live result, so each change reruns recalculateSizes, which redraws the bar.
        items.addChangeListener(object : OrderedRealmCollectionChangeListener<RealmResults<Course>> {
            override fun onChange(element: RealmResults<Course>, changeSet: OrderedCollectionChangeSet?) {
                recalculateSizes();

            }
        });
        recalculateSizes();
    }

    /**
     * Classifies by friendlyType: "Course" goes to course, "Audio" or "Video" go to media, and
     * anything else goes to documents; every item also adds to the total. Example: a 2048 KB video
     * adds 2 to mediaSize and totalSize. The reset is needed because the fields accumulate.
     */
    fun recalculateSizes() {
        totalSize = 0f
        mediaSize = 0f
        courseSize = 0f
        documentSize = 0f

        for(thisCourse in items) {
            var thisSize = thisCourse.getSizeInKb(context!!);
            if (thisCourse.friendlyType.equals("Course")) {
                courseSize += thisSize / 1024;
            } else if (thisCourse.friendlyType.equals("Audio") || thisCourse.friendlyType.equals("Video")) {
                mediaSize += thisSize / 1024;
            } else {
                documentSize += thisSize / 1024;
            }
            totalSize += thisSize / 1024;
        }
        // Posting defers drawing until the holder has been laid out and has a measured width.
        storageBarHolder.post {
            drawStorageBar();
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater!!.inflate(LayoutIds.fragment_manage_storage, container, false);
    }

    /**
     * The adapter check means a second call does nothing more. Removing the listeners stops later
     * Realm changes from calling recalculateSizes on this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()

        recyclerView?.let {
            if (it.adapter != null) {
                it.adapter = null
                items.removeAllChangeListeners()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onDetach() {
        super.onDetach()
    }

}

/*
 * Binds a list of Comment objects into RecyclerView rows that show the commenter's name, avatar,
 * formatted date and comment text. onCreateViewHolder inflates a layout chosen by the type that
 * getItemViewType returns. The holder caches the four child views once per row, and
 * onBindViewHolder fills them from the comment at the row's position. The context must be a
 * HomeActivity, because getItemViewType casts it.
 */
package com.obvotec.mileren.mileren.HomeActivity.Search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.HomeActivity.HomeActivity
import com.obvotec.mileren.mileren.R
import com.obvotec.mileren.mileren.avatar.AvatarLoader
import com.obvotec.mileren.mileren.course.Comment
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.TimeZone

class CommentAdapter(private val taskComment:ArrayList<Comment>, private val context: Context) : RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {

    /**
     * Looks up the four child views once per inflated row, so each bind reuses them instead of
     * searching the view tree again.
     */
    class CommentViewHolder(private val contentView: View) : RecyclerView.ViewHolder(contentView) {

        val commentText: TextView = itemView.findViewById(R.id.comment_txt)
        val nameText: TextView = itemView.findViewById(R.id.name_txt)
        val dateText: TextView = itemView.findViewById(R.id.date_txt)
        val userImage: CircleImageView = itemView.findViewById(R.id.user_img)

    }
    /**
     * Casts the context to HomeActivity and reads the user UID from the application's profile
     * service, then returns type 0 for every position.
     */
    override fun getItemViewType(position:Int):Int {
        var app = (context as HomeActivity).application as MilerenApplication
        app.getUserProfileService().getUserUID()

        return 0
    }

    // Turns an ISO-8601 UTC timestamp into "dd-MMM-yyyy at HH:mm"
    private fun formatDate(inputDate:String):String {
        val utcZone = TimeZone.getTimeZone("UTC")
        val parseFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        parseFormat.setTimeZone(utcZone)

        var formattedDate = ""
        // Empty input gives an empty string. Non-empty input that does not match the parse pattern
        // makes parse throw ParseException.
        if (inputDate.length > 0) {
            // Only the parser is pinned to UTC, while both output formats use the device's default
            // zone. A timestamp ending 14:30:00Z therefore shows "at 14:30" only on a device set
            // to UTC.
            val timeFormat = SimpleDateFormat("HH:mm")
            val date = parseFormat.parse(inputDate)
            val time = timeFormat.format(date)
            val day =
                android.text.format.DateFormat.format("dd-MMM-yyyy", date)
            formattedDate = "$day at $time"
        }

        return formattedDate
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val commentText = holder.commentText
        val nameText = holder.nameText
        val dateText = holder.dateText
        val userImage = holder.userImage

        // The avatar URL is built from the commenter's mail and the image view's current pixel
        // height. Picasso then loads it asynchronously, scaled to 64 by 64, into the circular
        // view.
        val avatarUrl = AvatarLoader().getAvatarUrl(taskComment[position].commenterMail, userImage.height)
        val builder = Picasso.get().load(avatarUrl)
        builder.resize(64,64)
        builder.into(userImage)

        var formattedTime = formatDate(taskComment[position].date)

        nameText.text = taskComment[position].commenterName
        dateText.text = formattedTime
        commentText.text = taskComment[position].text

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        var view:View
        // Type 0 inflates comment_item and any other type inflates comment_item2. Either layout
        // must contain the four ids the holder looks up.
        if(viewType == 0) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.comment_item, parent, false)

        }
        else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.comment_item2, parent, false)

        }

        return CommentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return taskComment.size
    }

}

/*
 * Shows certificates in a RecyclerView through data-bound rows, with one placeholder row whenever
 * the list is unset or empty. addContext must be called with an activity before rows are bound,
 * since the placeholder text, the application lookup and the activity launch all go through it.
 * setCertificates replaces the list and rebinds every row. Each real row parses the item's
 * description as a timestamp and shows it as a localized medium date. Tapping a row opens
 * PDFRenderActivity with the user's UID and the certificate's position, at most once per second.
 */
package com.example.databinding.adapter

import android.content.Intent
import android.os.SystemClock
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.CustomUi.SafeClickListener
import com.obvotec.mileren.mileren.IdResources
import com.obvotec.mileren.mileren.LayoutIds
import com.obvotec.mileren.mileren.PDFRenderActivity
import com.obvotec.mileren.mileren.StringIds
import com.obvotec.mileren.mileren.certification.CertificationItem
import com.obvotec.mileren.mileren.databinding.CertificateItemBinding
import java.text.SimpleDateFormat
import java.util.Locale

@Keep
class CertificateDataAdapter: RecyclerView.Adapter<CertificateDataAdapter.CertificateViewHolder>()  {
    /**
     * Stays null until setCertificates is called; null and empty are handled the same way
     * throughout.
     */
    private var certificates:List<CertificationItem>?=null;

    open inner class CertificateViewHolder(val binding: CertificateItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

    }
    /**
     * Supplies resources, the application object and startActivity; it is set only through
     * addContext.
     */
    private var homeActivity:BaseActivity?=null;
    fun addContext(baseActivity:BaseActivity){
        this.homeActivity=baseActivity;
    }
    override fun getItemCount(): Int {
        val items=this.certificates;
        // Reports one row when there is nothing to show so the placeholder can appear, e.g. 0
        // items gives 1 row and 3 items give 3 rows.
        if(items==null ||items.isEmpty())return 1;
        return  items.size;
    }
    /**
     * Taps within 1000 ms of the last accepted one are dropped, e.g. accepted at 5000, ignored at
     * 5600, accepted again at 6100.
     */
    private var lastClickTime: Long = 0
    fun goToCertificate(cert:CertificationItem){
        // elapsedRealtime is monotonic, so changing the wall clock does not affect this throttle.
        if ((SystemClock.elapsedRealtime() - lastClickTime < 1000)){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime()
        val app=(this.homeActivity?.getApplication() as MilerenApplication);
        val uid=app.getUserProfileService().userUID;
        val intent= Intent(this.homeActivity, PDFRenderActivity::class.java);
        intent.putExtra("UID", uid);
        // Sends the item's own position field, not the adapter index of the row.
        intent.putExtra("CERTID", cert.position);
        this.homeActivity?.startActivity(intent);
    }
    override fun onBindViewHolder(certificateViewHolder: CertificateViewHolder, position: Int) {
        val items=this.certificates;
        if(items==null || items.isEmpty()){
            // Placeholder row: the title comes from a string resource and no date or click handler
            // is set.
            certificateViewHolder.binding.setTitle(this.homeActivity!!.resources.getString(StringIds.noCertificates));
            val titleView=certificateViewHolder.itemView.findViewById<TextView>(IdResources.certificateTitle);
            // Clears all four compound drawables so the placeholder title shows no icon.
            titleView.setCompoundDrawables(null, null, null, null);

        }else{
            val certificate=items[position];
            val pattern="yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            // Locale.ROOT keeps parsing independent of the device locale; the pattern expects
            // date, time with milliseconds and a literal Z.
            val format=SimpleDateFormat(pattern,Locale.ROOT);
            val date=format.parse(items[position].description);
            // The medium date format follows the user's locale settings for display.
            val dateFormat=DateFormat.getMediumDateFormat(certificateViewHolder.itemView.context);
            certificateViewHolder.binding.setTitle(certificate.name)
            // Always true in this branch, since items was already checked as non-empty.
            if (!this.certificates.isNullOrEmpty()) {
                certificateViewHolder.binding.setDate(dateFormat.format(date))
                // The handler captures this bind's certificate; rebinding the view replaces it.
                certificateViewHolder.itemView.setSafeOnClickListener {
                    goToCertificate(certificate);
                }
            }
        }
    }
    /**
     * Placeholder and real rows share one layout; attachToParent is false because RecyclerView
     * attaches the view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CertificateViewHolder {
        val binding: CertificateItemBinding = DataBindingUtil.inflate(
            LayoutInflater.from(viewGroup.context),
            LayoutIds.certificateItem,
            viewGroup,
            false
        )
        return CertificateViewHolder(binding)
    }
    fun setCertificates(certificates:List<CertificationItem>){
        this.certificates=certificates;
        // Rebinds every row, which also switches between the placeholder and the real list.
        this.notifyDataSetChanged();
    }
    /**
     * Wraps the lambda in SafeClickListener; as a member extension it is usable only inside this
     * adapter.
     */
    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        setOnClickListener(safeClickListener)
    }
}

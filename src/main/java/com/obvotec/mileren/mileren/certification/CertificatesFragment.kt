/*
 * Dialog that builds its RecyclerView in code and fills it with the learner's certificates once an
 * asynchronous request returns. The response carries records and certification items; each record
 * is matched to an item by certificationId, and the record's id and timestamp are written into
 * that item's position and description before the list goes to the adapter. Records with no
 * matching item are dropped, and a failed request shows an empty list.
 */
package com.obvotec.mileren.mileren.certification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.databinding.adapter.CertificateDataAdapter
import com.obvotec.mileren.mileren.BaseActivity
import com.obvotec.mileren.mileren.MilerenApplication
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The learner's certificates (LearnerCertificates), one row per held record with its certification's
 * name and the record's date; opened from the account screen's certificates row.
 */
class CertificatesFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val activity = requireActivity() as BaseActivity
        val adapter = CertificateDataAdapter()
        adapter.addContext(activity)
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        val app = activity.application as MilerenApplication
        // The call can be null, in which case no request is made and the list stays empty.
        PapiEndpointService(app).getCertificatesCall(app.getUserProfileService().userUID)?.enqueue(object : Callback<CertificationResponse> {
            override fun onResponse(call: Call<CertificationResponse>, response: Response<CertificationResponse>) {
                // A response with no body, such as one from a non-2xx answer, leaves the adapter
                // unchanged.
                val body = response.body() ?: return
                // A record names its certification; the record id is the ref of the certificate's PDF.
                adapter.setCertificates(body.records.mapNotNull { record ->
                    body.items.firstOrNull { it.certificationId == record.certificationId }?.also {
                        it.position = record.recordId
                        it.description = record.timestamp
                    }
                })
            }

            override fun onFailure(call: Call<CertificationResponse>, t: Throwable) {
                // A network or parsing failure shows an empty list rather than leaving the list
                // blank and unset.
                adapter.setCertificates(emptyList())
            }
        })
        return list
    }
}

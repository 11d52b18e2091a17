/*
 * Shows a list of string options passed as the "VALUES" argument. onCreate reads the array, and
 * onViewCreated attaches the adapter and a linear layout manager to the RecyclerView only when the
 * array is present. A view cache is emptied when the view is destroyed.
 */
package com.obvotec.mileren.mileren.LoginFlow.Register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvotec.mileren.mileren.R

class MultiSelectDialogFragment : Fragment() {
    /**
     * Null when the fragment has no arguments or no "VALUES" array.
     */
    private var values: Array<String>? = null
    private var recyclerView: RecyclerView? = null
    lateinit var adapter: SelectableValuesAdapter
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_multi_select, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById<View>(R.id.values_list) as RecyclerView
        // Without values, the RecyclerView is left with no adapter or layout manager, so it shows
        // nothing.
        if (values != null) {
            recyclerView!!.adapter = adapter

            // using a LinearLayoutManager for RecyclerView
            recyclerView!!.layoutManager = LinearLayoutManager(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            values = arguments?.getStringArray("VALUES")
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}

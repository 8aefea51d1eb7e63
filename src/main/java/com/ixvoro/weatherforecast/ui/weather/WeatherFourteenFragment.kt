/*
 * Shows a weather list in a RecyclerView. newInstance stores the column count in the arguments,
 * and onCreate reads it back along with a JSON string fetched through SharedPreferencesUtil under
 * the key "location". onCreateView parses that JSON with Gson into a WeatherResult and hands its
 * data.weather list to WeatherFourteenRecyclerViewAdapter, passing the listener along so row
 * clicks can reach it.
 */
package com.ixvoro.weatherforecast.ui.weather

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvoro.weatherforecast.R
import com.ixvoro.weatherforecast.helpers.SharedPreferencesUtil
import com.ixvoro.weatherforecast.helpers.models.weather.Weather
import com.ixvoro.weatherforecast.helpers.models.weather.WeatherResult
import com.google.gson.Gson

/**
 * A fragment representing a list of Items.
 */
class WeatherFourteenFragment : Fragment() {


    private var columnCount = 1
    private var weatherResultAsJson: String? = null
    private var listener: OnListFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values are read only when arguments were set, as newInstance does; otherwise
        // columnCount stays 1 and the JSON stays null.
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            weatherResultAsJson = SharedPreferencesUtil.read(
                context, "location"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_weatherfourteen_list, container, false)

        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                // A count of 1 or less gives a single-column list, while for example
                // newInstance(3) gives a three-column grid.
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                // Gson returns null for a null JSON string, so the let below is skipped. No
                // adapter is set when data.weather is missing either, and the list then shows
                // nothing.
                val weatherResult = Gson().fromJson(weatherResultAsJson, WeatherResult::class.java)
                weatherResult?.let {
                    if (it.data?.weather != null) {
                        adapter = WeatherFourteenRecyclerViewAdapter(it.data.weather, listener)
                    }
                }
            }
        }
        return view
    }


    override fun onDetach() {
        super.onDetach()
        // Dropping the reference means the detached fragment no longer holds on to the listener.
        listener = null
    }

    /**
     * Receives clicks on the weather items shown in this fragment's list.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: Weather)
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            WeatherFourteenFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }
}

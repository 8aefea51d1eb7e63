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
import com.ixvoro.weatherforecast.helpers.models.weather.WeatherResult
import com.google.gson.Gson

/**
 * A fragment listing the hourly entries of the cached forecast's first day.
 */
class WeatherDaysFragment : Fragment() {

    private var columnCount = 1
    private var weatherResultAsJson: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                val weatherResult = Gson().fromJson(weatherResultAsJson, WeatherResult::class.java)
                weatherResult?.data?.weather?.firstOrNull()?.hourly?.let {
                    adapter = WeatherDaysRecyclerViewAdapter(it)
                }
            }
        }
        return view
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            WeatherDaysFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }
}

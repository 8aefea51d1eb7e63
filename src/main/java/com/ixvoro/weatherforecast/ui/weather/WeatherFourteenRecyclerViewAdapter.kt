/*
 * Binds each Weather of a list to a row of fragment_weatherfourteen. A row shows the temperatures
 * and the day, plus values from the first hourly entry: wind speed, humidity, weather code and
 * wind direction. The weather code picks both a description string and a status icon by resource
 * name. Each row keeps its Weather as the view tag, so one shared click listener can pass it to
 * the fragment's OnListFragmentInteractionListener.
 */
package com.ixvoro.weatherforecast.ui.weather

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvoro.weatherforecast.R
import com.ixvoro.weatherforecast.helpers.DateUtil
import com.ixvoro.weatherforecast.helpers.ImageHelper
import com.ixvoro.weatherforecast.helpers.models.weather.Weather

/**
 * [RecyclerView.Adapter] that can display a [Weather].
 *
 */
class WeatherFourteenRecyclerViewAdapter(
    private val mValues: List<Weather?>,
    private val mListener: WeatherFourteenFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<WeatherFourteenRecyclerViewAdapter.ViewHolder>() {

    private val mOnClickListener: View.OnClickListener

    init {
        // One listener serves every row, and it depends on onBindViewHolder having stored that
        // row's Weather in the view tag.
        mOnClickListener = View.OnClickListener { view ->
            val item = view.tag as Weather
            mListener?.onListFragmentInteraction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_weatherfourteen, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.mTxtCelsiusMax.text = String.format("%s ℃", item?.maxtempC)
        holder.mTxtCelsiusMin.text = String.format("%s ℃", item?.mintempC)
        // A missing wind speed falls back to an empty string, which leaves just " KMH".
        holder.mTxtWindSpeed.text = String.format("%s KMH",item?.hourly?.get(0)?.windspeedKmph?:"")
        holder.mTxtHumidity.text = "% "+item?.hourly?.get(0)?.humidity
        holder.mTxtDay.text = DateUtil.convertDate(item?.date,"yyyy-mm-dd","dd.mm.yyyy")
        // The resource name is "d_" plus the first hourly weather code, so for example a code of
        // 116 gives d_116; it is looked up here as a string resource for the description.
        val idS:String = "d_"+item?.hourly?.get(0)?.weatherCode
        holder.mTxtWeatherText.text = holder.mImgStatus.context.getString(holder.mImgStatus.context.resources.getIdentifier(idS, "string", holder.mImgStatus.context.packageName))
        // The same name is looked up as a mipmap for the icon, and any exception thrown here is
        // caught and ignored so the rest of the row still binds.
        try {
            val id = "d_"+item?.hourly?.get(0)?.weatherCode //icon name that I want to get resource of
            val idImage =  holder.mImgStatus.context.resources.getIdentifier(id, "mipmap", holder.mImgStatus.context.packageName)
            holder.mImgStatus.setImageResource(idImage)
        } catch (e: Exception) {
        }
       ImageHelper.setImageWindDirection(
           holder.mTxtDay.context,
           item?.hourly?.get(0)?.winddirDegree,
           holder.mImgWindDirection
       )
        // The tag carries the item to mOnClickListener when the row is tapped.
        with(holder.mView) {
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    /**
     * Counts every entry, including null ones.
     */
    override fun getItemCount(): Int = mValues.size

    /**
     * Finds each child view once per holder, so rebinding a recycled row skips findViewById.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mTxtCelsiusMax: TextView = mView.findViewById(R.id.txt_celsius_max)
        val mTxtCelsiusMin: TextView = mView.findViewById(R.id.txt_celsius_min)
        val mTxtWindSpeed: TextView = mView.findViewById(R.id.txt_wind_speed)
        val mTxtHumidity: TextView = mView.findViewById(R.id.txt_humidity)
        val mTxtDay: TextView = mView.findViewById(R.id.txt_day)
        val mTxtWeatherText: TextView = mView.findViewById(R.id.txt_weather_text)
        val mImgWindDirection: ImageView = mView.findViewById(R.id.img_wind_direction)
        val mImgStatus: ImageView = mView.findViewById(R.id.img_status)

    }
}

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
import com.ixvoro.weatherforecast.helpers.models.weather.Hourly

/**
 * [RecyclerView.Adapter] that displays the [Hourly] entries of one day in the forecast row layout.
 */
class WeatherDaysRecyclerViewAdapter(
    private val mValues: List<Hourly>
) : RecyclerView.Adapter<WeatherDaysRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_weatherfourteen, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        val context = holder.mView.context
        // The service gives the hour as "0", "300", ... "2100".
        holder.mTxtDay.text = DateUtil.convertDate(String.format("%04d", item.time.toInt()), "HHmm", "HH:mm")
        holder.mTxtCelsius.text = String.format("%s ℃", item.tempC)
        holder.mTxtWindSpeed.text = String.format("%s KMH", item.windspeedKmph)
        holder.mTxtHumidity.text = "% " + item.humidity
        val id = "d_" + item.weatherCode
        holder.mTxtWeatherText.text = context.getString(context.resources.getIdentifier(id, "string", context.packageName))
        holder.mImgStatus.setImageResource(context.resources.getIdentifier(id, "mipmap", context.packageName))
        ImageHelper.setImageWindDirection(context, item.winddirDegree, holder.mImgWindDirection)
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mTxtCelsius: TextView = mView.findViewById(R.id.txt_celsius_max)
        val mTxtWindSpeed: TextView = mView.findViewById(R.id.txt_wind_speed)
        val mTxtHumidity: TextView = mView.findViewById(R.id.txt_humidity)
        val mTxtDay: TextView = mView.findViewById(R.id.txt_day)
        val mTxtWeatherText: TextView = mView.findViewById(R.id.txt_weather_text)
        val mImgWindDirection: ImageView = mView.findViewById(R.id.img_wind_direction)
        val mImgStatus: ImageView = mView.findViewById(R.id.img_status)

        init {
            // An hour has one temperature, so the row's minimum column stays hidden.
            mView.findViewById<View>(R.id.txt_celsius_min).visibility = View.GONE
        }
    }
}

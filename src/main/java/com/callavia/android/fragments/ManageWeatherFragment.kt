/*
 * Lets the reader save a zip code and shows the daily forecast for it. The saved value lives in
 * Prefs, which fills the text field on creation and feeds every forecast request. A request
 * therefore always uses the last saved code, not unsaved text in the field. The save button and
 * the first load share showForecast.
 */
package com.callavia.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.callavia.android.R
import com.callavia.android.db.Prefs
import com.callavia.android.mainactivity.repository.WeatherRepository
import com.callavia.android.mainactivity.repository.WeatherRepositoryImpl
import com.callavia.android.utilities.AppController
import kotlinx.coroutines.launch

/** The reader's zip code, kept in Prefs, and its daily forecast. */
class ManageWeatherFragment : BaseFragment() {
    /**
     * Created with the fragment, over the app-wide request queue.
     */
    private val repository: WeatherRepository = WeatherRepositoryImpl(AppController.getInstance().requestQueue)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_manage_weather, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val etZipCode = ViewCompat.requireViewById<EditText>(view, R.id.etZipCode)
        val tvForecast = ViewCompat.requireViewById<TextView>(view, R.id.tvForecast)
        // Launched in the view's lifecycle scope, so a request still running when the view is
        // destroyed is cancelled before it touches tvForecast.
        val showForecast = {
            viewLifecycleOwner.lifecycleScope.launch {
                // Any failure becomes an empty list, so errors and replies with no days both show
                // no_forecast.
                val days = runCatching { repository.getDailyWeather(Prefs.getZipCode()) }.getOrDefault(emptyList())
                // Otherwise there is one line per day from the forecast_day format with date,
                // condition, high and low; three days give three lines.
                tvForecast.text = if (days.isEmpty()) getString(R.string.no_forecast)
                else days.joinToString("\n") { getString(R.string.forecast_day, it.date, it.condition, it.high, it.low) }
            }
        }
        etZipCode.setText(Prefs.getZipCode())
        ViewCompat.requireViewById<View>(view, R.id.bSave).setOnClickListener {
            // The code is trimmed before saving. An empty code is stored too, and the forecast is
            // still requested for it.
            Prefs.setZipCode(etZipCode.text.toString().trim())
            showForecast()
        }
        // On first open, no request is made until a code has been saved.
        if (Prefs.getZipCode().isNotEmpty()) showForecast()
    }
}

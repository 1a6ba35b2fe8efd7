/*
 * Shows a list of location-history filters, lets the user highlight exactly one, and returns that
 * choice to the calling activity as a result Intent. onCreate inflates the binding and then calls
 * setupFilterOptions, which builds seven option views with ids 1 to 7 and wires their click
 * listeners. Clicking an option moves the highlight through selectedOption. The filter button
 * turns the selected id into a record limit and a millisecond time window, sets RESULT_OK and
 * finishes. With nothing selected, a toast appears and the activity stays open.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.location

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import base.BaseActivity
import binding.ActivityFiltroUbicacionBinding
import com.renvatro.android.smartpanicsNG.R
import app.alarm.widgets.FilterItemView as FilterOption
import app.alarm.widgets.DateRangeView as FilterOptionDate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class FiltroUbicacionActivity : BaseActivity() {
    private val tag = FiltroUbicacionActivity::class.java.simpleName

    private lateinit var binding: ActivityFiltroUbicacionBinding

    private lateinit var typeLayout: LinearLayout
    private lateinit var filterButton: AppCompatButton
    private val filterOptions = ArrayList<FilterOption>()
    /**
     * Holds the one highlighted option. It stays null until the first option click, and while it
     * is null the filter button only shows the toast.
     */
    private var selectedOption: FilterOption? = null

    private fun onFilterButtonClick(v: View) {
        selectedOption?.let {
            returnFilterResult(it)
        } ?: run {
            Toast.makeText(this, R.string.alert_option_not_available, Toast.LENGTH_LONG).show()
        }

    }

    private fun onFilterOptionClick(v: View) {
        // The comparison is by reference, so clicking the option that is already selected changes
        // nothing; it stays selected instead of toggling off.
        if (selectedOption != v) {
            selectedOption?.apply {
                isSelected = false
            }

            // The cast holds because setupFilterOptions attaches this listener only to views in
            // filterOptions, and every one of them is a FilterOption.
            selectedOption = v as FilterOption
            selectedOption?.apply {
                isSelected = true
            }
        }
    }

    private fun returnFilterResult(filterOption: FilterOption) {
        // These are the defaults: 100 records and -1 for both dates. Ids 1 and 2 keep the dates at
        // -1 and change only the limit. Ids 3 to 7 replace the dates and keep the limit at 100.
        var limit = 100
        var dateFrom = -1L
        var dateTo = -1L
        when(filterOption.filterId) {
            1 -> {
                dateFrom = -1
                dateTo = -1
                limit = 1
            }

            2 -> {
                dateTo = -1
                dateFrom = -1
                limit = 30
            }

            3 -> {
                // Ids 3 to 6 take the current time as dateTo and then step the same Calendar back
                // to get dateFrom. For example, id 4 at 14:30 gives a window from 13:30 to 14:30.
                val calendar = Calendar.getInstance()
                dateTo = calendar.timeInMillis
                calendar.add(Calendar.MINUTE, -10)
                dateFrom = calendar.timeInMillis
            }

            4 -> {
                val calendar = Calendar.getInstance()
                dateTo = calendar.timeInMillis
                calendar.add(Calendar.HOUR_OF_DAY, -1)
                dateFrom = calendar.timeInMillis
            }

            5 -> {
                val calendar = Calendar.getInstance()
                dateTo = calendar.timeInMillis
                calendar.add(Calendar.HOUR_OF_DAY, -10)
                dateFrom = calendar.timeInMillis
            }

            6 -> {
                val calendar = Calendar.getInstance()
                dateTo = calendar.timeInMillis
                calendar.add(Calendar.DAY_OF_MONTH, -1)
                dateFrom = calendar.timeInMillis
            }

            7 -> {
                val dateRangeView = filterOption as FilterOptionDate
                dateFrom = dateRangeView.dateFrom
                dateTo = dateRangeView.dateTo

                // day1 is the current day of the month, read before the calendar is moved to the
                // picked end date.
                val calendar = Calendar.getInstance()
                val day1 = calendar.get(Calendar.DAY_OF_MONTH)
                calendar.get(Calendar.MONTH)
                calendar.get(Calendar.YEAR)
                calendar.time = Date(dateTo)

                // If the picked end falls on a different day of the month than today, it is pushed
                // to 23:59 of that day so the window covers that day's evening. On today's day of
                // the month the picked time is kept, because an end later than now is rejected
                // below.
                if (calendar[Calendar.DAY_OF_MONTH] != day1) {
                    Log.i("DATE", "Es diferente dia")
                    calendar[Calendar.HOUR_OF_DAY] = 23
                    calendar[Calendar.MINUTE] = 59
                } else Log.i("DATE", "Es el mismo dia")

                dateTo = calendar.timeInMillis
                // A side still at -1, a reversed range, or an end after the current time shows a
                // toast and returns without setting a result, so the user can correct the range.
                if (dateFrom == -1L || dateTo == -1L
                    || dateTo < dateFrom || dateTo > Date().time) {
                    Toast.makeText(this, R.string.alert_filter_date_range, Toast.LENGTH_LONG).show()
                    return
                }
            }
        }

        val data = Intent()

        // Only id 7 appends its range to the title, as day-month-year hours:minutes for each end.
        // Locale.US keeps the digits ASCII.
        var filterDescription = filterOption.title
        if (filterOption.filterId == 7) {
            val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US)
            val from = sdf.format(Date(dateFrom))
            val to = sdf.format(Date(dateTo))
            filterDescription += ", $from - $to"
        }

        // These four extras are the whole result handed back to the caller.
        data.putExtra("FILTER_NAME", filterDescription)
        data.putExtra("FILTER_LIMIT", limit)
        data.putExtra("FILTER_DATE_FROM", dateFrom)
        data.putExtra("FILTER_DATE_TO", dateTo)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * This must run after onCreate has assigned binding. The id given to each option is what
     * returnFilterResult switches on, so these ids must match its when branches. Only id 7 uses
     * the date-range view, which returnFilterResult casts to read its dates.
     */
    protected fun setupFilterOptions() {
        typeLayout = binding.typeLayout

        filterButton = binding.filterButton
        filterButton.setOnClickListener { v: View -> onFilterButtonClick(v) }

        val typeOptionListener = View.OnClickListener{ v: View -> onFilterOptionClick(v) }

        var filterItemView = FilterOption(this, getString(R.string.last_location_android), 1)
        filterOptions.add(filterItemView)
        typeLayout.addView(filterItemView)

        filterItemView = FilterOption(this, getString(R.string.last_30_positions), 2)
        filterOptions.add(filterItemView)
        typeLayout.addView(filterItemView)

        filterItemView = FilterOption(this, getString(R.string.last_10_minutes), 3)
        filterOptions.add(filterItemView)
        typeLayout.addView(filterItemView)

        filterItemView = FilterOption(this, getString(R.string.last_hour), 4)
        filterOptions.add(filterItemView)
        typeLayout.addView(filterItemView)

        filterItemView = FilterOption(this, getString(R.string.last_10_hours), 5)
        filterOptions.add(filterItemView)
        typeLayout.addView(filterItemView)

        filterItemView = FilterOption(this, getString(R.string.last_day), 6)
        filterOptions.add(filterItemView)
        typeLayout.addView(filterItemView)

        filterItemView = FilterOptionDate(this, getString(R.string.date_range), 7)
        filterOptions.add(filterItemView)
        typeLayout.addView(filterItemView)

        // One shared listener is attached after all seven views are added, so every entry in
        // filterOptions takes part in single selection.
        for (filterOption in filterOptions) {
            filterOption.setOnClickListener(typeOptionListener)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFiltroUbicacionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Log.d(tag, "onCreate")

        initBaseViews()

        setupFilterOptions()
    }
}

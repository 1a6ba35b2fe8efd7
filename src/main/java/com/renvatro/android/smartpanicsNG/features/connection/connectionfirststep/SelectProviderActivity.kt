/*
 * Shows a searchable list of providers passed in by the caller as JSON and returns the chosen one
 * as the activity result. onCreate decodes the list, builds a selection listener and creates the
 * ProviderImageAdapter, and only then calls initViews, which attaches that adapter to the
 * RecyclerView and sends search text to its filter. A provider with no usable address only gets a
 * warning snackbar and stays on screen. A usable one is sent back to the caller as JSON, and the
 * activity finishes. Each choice is also reported through AlertSender.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvatro.android.smartpanicsNG.R
import model.Provider
import alerts.AlertSender
import provider.ui.ProviderImageAdapter
import provider.ui.ProviderSelectListener
import base.BaseActivity

class SelectProviderActivity : BaseActivity() {

    private lateinit var recyclerview: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Set in onCreate before initViews runs; initViews and the search watcher both read it, so
     * that order must be kept.
     */
    private lateinit var imageProviderAdapter: ProviderImageAdapter

    /**
     * Intent extra keys: ITEMS_KEY carries the JSON provider list in, PAIS_KEY an int passed to
     * the adapter, and PROVIDER_KEY carries the chosen provider back out.
     */
    companion object {
        val PAIS_KEY: String = "extra_pais"
        val PROVIDER_KEY: String = "extra_provider"
        val ITEMS_KEY: String = "extra_items"
    }
    protected fun initViews() {
        linearLayoutManager = LinearLayoutManager(this)
        recyclerview = findViewById<RecyclerView>(R.id.rvItems) as RecyclerView
        recyclerview.layoutManager = linearLayoutManager
        recyclerview.setAdapter(imageProviderAdapter)
        // Mostrar version
        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        tvVersion.setText(getString(R.string.version) + " V25.07.25")

        // Search filter
        var etSearch = findViewById<AppCompatEditText>(R.id.searchEditText)
        // The search watcher refilters the adapter after each edit; an empty field passes an empty
        // string to filterProviders.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                imageProviderAdapter.filterProviders(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actividad_select_provider)
        // The caller must supply extras; if the bundle is null, pais and providers are null and
        // the assertions at the adapter call throw. A missing PAIS_KEY alone yields 0.
        val arguments = intent.extras
        val jsonItems = arguments?.getString(ITEMS_KEY)
        val pais = arguments?.getInt(PAIS_KEY)
        // A TypeToken keeps the generic List<Provider> type so Gson builds Provider objects, not
        // maps.
        val providerListType = object : TypeToken<List<Provider>>() {}.type
        val providers: List<Provider>? = Gson().fromJson(jsonItems, providerListType)
        val listener = object : ProviderSelectListener {
            @SuppressLint("ResourceAsColor")
            override fun onProviderSelected(provider: Provider) {
                if(provider.ip == null || provider.ip.isBlank() || provider.puerto == 0) {
                    val snack = Snackbar.make(recyclerview,"El prestador seleccionado aún no tiene disponible este servicio. Por favor ponerse en contacto con apps@support.example", Snackbar.LENGTH_LONG)
                    snack.duration = Snackbar.LENGTH_LONG
                    AlertSender().send("Prestador elegido : " + provider.nombre + " | Servicio no disponible")
                    val view = snack.getView()

                    // Reaches the snackbar's internal text view to raise its line limit and add a
                    // warning icon, so the long message is not cut off.
                    val tv = view.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
                    tv.maxLines = 20
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_warning, 0, 0, 0)

                    snack.show()
                }else{
                    // The caller reads PROVIDER_KEY from the result intent and must decode it back
                    // into a Provider with Gson.
                    val jsonProvider = Gson().toJson(provider)
                    val resultIntent = Intent()
                    AlertSender().send("Prestador elegido : " + provider.nombre + " | id : " + provider.id)
                    resultIntent.putExtra(PROVIDER_KEY, jsonProvider)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
            }
        }

        imageProviderAdapter = ProviderImageAdapter(this, providers!!, pais!!, listener)
        initViews()
    }
}

/*
 * Shows a full-width dialog about low-battery beacons, with three numbered steps and two card
 * buttons, and reports the user's choice through a Boolean callback. The companion show()
 * dismisses the dialog it built before and builds a new one. Android runs onCreate when the dialog
 * is first shown. onCreate inflates the binding, then binds the views, fills in the text and
 * attaches the clicks, in that order, because each step reads fields the step before it sets.
 */
package app.alarm.widgets

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.R
import app.binding.ScrollTextCardsBinding

/**
 * This class invokes the listener only from the two card clicks: true for the configuration card,
 * false for the done card.
 */
class InstructionDialog(context: Context, private val listener: (config: Boolean) -> Unit) : Dialog(context, R.style.Dialog) {

    //This singleton is a HACK that allows for the caller to control the lifespan of the Dialog.
    //It should be used with caution.
    companion object {
        private var instance : InstructionDialog? = null
        /**
         * Only constructs the dialog. The caller must still call show() on the result for onCreate
         * to run and the view to appear.
         */
        fun show(context: Context, listener: (config: Boolean) -> Unit) : InstructionDialog {
            if (instance != null) instance!!.dismiss()
            instance = InstructionDialog(context, listener)
            return instance!!
        }
    }

    private lateinit var binding: ScrollTextCardsBinding

    private lateinit var tvTitle: TextView
    private lateinit var tvParagraph: TextView
    private lateinit var tvTitle2: TextView


    private lateinit var tvNumber1: TextView
    private lateinit var tvNumber2: TextView
    private lateinit var tvNumber3: TextView

    private lateinit var tvInstruction1 : TextView
    private lateinit var tvInstruction2 : TextView
    private lateinit var tvInstruction3 : TextView

    private lateinit var btnDone : CardView
    private lateinit var btnConfig : CardView

    /**
     * The label numbers do not follow the order the field names suggest (the first title is
     * label11, the first step number is label7), so any change to the layout must be matched here.
     */
    private fun bindViews() {
        tvTitle = binding.label11
        tvParagraph = binding.label3
        tvTitle2 = binding.label10
        tvNumber1 = binding.label7
        tvNumber2 = binding.label8
        tvNumber3 = binding.label9
        tvInstruction1 = binding.label4
        tvInstruction2 = binding.label5
        tvInstruction3 = binding.label6
        btnDone = binding.cardTwo
        btnConfig = binding.cardOne
    }

    /**
     * Joins the two strings with one space and bolds the second part. Example: "Open app" and
     * "Settings" give "Open app Settings", where indexOf finds "Settings" at 9, so the bold span
     * runs from 9 to 17. Because indexOf returns the first match, a bold part that also occurs
     * inside the plain part bolds that earlier copy instead.
     */
    private fun createBoldSpan(textWithoutBold: String, textInBold: String) : SpannableString {
        val newTextWithoutBold = SpannableString(textWithoutBold).toString()  + " "
        val newTextInBold = SpannableString(textInBold).toString()
        val textWithSpan = SpannableString(newTextWithoutBold + newTextInBold)
        val boldStart = textWithSpan.indexOf(newTextInBold)
        val boldEnd = boldStart + newTextInBold.length
        textWithSpan.setSpan(StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return textWithSpan
    }

    /**
     * The app name is passed as a format argument into the paragraph and the first instruction, so
     * those two string resources take one argument.
     */
    private fun populateText() {
        val appName = context.resources.getString(R.string.app_name)
        tvTitle.text = context.resources.getString(R.string.low_battery_beacons)
        tvParagraph.text = context.resources.getString(R.string.text_your_beacons_are_battery_low, appName)
        tvTitle2.text = context.resources.getString(R.string.improve_battery_life)
        tvNumber1.text = context.resources.getString(R.string.number_1)
        tvNumber2.text = context.resources.getString(R.string.number_2)
        tvNumber3.text = context.resources.getString(R.string.number_3)
        tvInstruction1.text = createBoldSpan (context.resources.getString(R.string.open_beacon_configuration, appName), context.resources.getString(R.string.b_loa_iot_button))
        tvInstruction2.text = createBoldSpan (context.resources.getString(R.string.click_device_settings), context.resources.getString(R.string.tab_off))
        tvInstruction3.text = createBoldSpan (context.resources.getString(R.string.click_advertisement_settings), context.resources.getString(R.string.tab_disabled))
    }

    private fun setClickListeners() {
        btnDone.setOnClickListener { onDoneClicked(it) }
        btnConfig.setOnClickListener { onConfigClicked(it) }
    }

    /**
     * Done dismisses first and then notifies with false. Configure notifies with true first and
     * then dismisses, so its callback runs while the dialog is still showing.
     */
    private fun onDoneClicked(view: View) {
        dismiss()
        listener.invoke(false)
    }

    private fun onConfigClicked(view: View) {
        listener.invoke(true)
        dismiss()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = ScrollTextCardsBinding.inflate(inflater)
        setContentView(binding.rootView)
        val wlp: WindowManager.LayoutParams = window!!.attributes
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = wlp
        // bindViews reads binding, and the next two calls read the fields bindViews sets. Calling
        // them any earlier would throw on an uninitialized lateinit property.
        bindViews()
        populateText()
        setClickListeners()
    }

}

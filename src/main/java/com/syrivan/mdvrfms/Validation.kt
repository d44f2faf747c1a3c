package com.syrivan.mdvrfms

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.widget.TextView
import model.AlertsModel
import model.DynamicModel
import model.VehicleStatus

/**
 * Shared display checks: missing values become the localized NA, and mobile numbers are shown as
 * dial links (the screen's own click listener dials the shown number).
 */
class Validation {

    fun checkValidation(value: String?, context: Context): String {
        return if (value == null || value == "" || value == "-" || value == "null" || value == "NA") {
            context.getString(R.string.NA)
        } else {
            value
        }
    }

    fun checkMobileValidation(textView: TextView, model: Any, context: Context) {
        // VehicleStatus carries the number as mobileno, the other models as drivermobileno.
        val number = when (model) {
            is VehicleStatus -> model.mobileno
            is AlertsModel -> model.drivermobileno
            else -> (model as DynamicModel).drivermobileno
        }
        val text = checkValidation(number, context)
        textView.text = text
        if (text == context.getString(R.string.NA)) {
            textView.setTextColor(Color.parseColor("#949494"))
            removeUnderline(textView)
            textView.isClickable = false
        } else {
            textView.setTextColor(Color.parseColor("#0000EE"))
            textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            textView.isClickable = true
        }
    }

    fun removeUnderline(textView: TextView) {
        textView.paintFlags = textView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
    }
}

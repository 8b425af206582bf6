/*
 * Small stateless helpers used by the screens to show feedback, hide the keyboard, round values
 * and store data as JSON strings.
 */
package com.ixvadex.tukiskp

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

fun View.showSnackBar(message: String) {
    val snackbar = Snackbar.make(this, message, Snackbar.LENGTH_SHORT)
    snackbar.view.findViewById<TextView>(R.id.snackbar_text).textSize = 27f
    snackbar.show()
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * count is a scale factor, not a digit count: rounding(10) turns 1.234 into round(12.34) = 12,
 * then 12 / 10 = 1.2.
 */
fun Double.rounding(count: Int): Double {
    val c = count.toDouble()
    return (Math.round(this * c)) / c
}

fun SharedPreferences.set(key: String, value: String) {
    // apply() writes asynchronously, so the write is not confirmed when this returns.
    edit().putString(key, value).apply()
}

fun convertObjToJson(obj: Any): String = Gson().toJson(obj)

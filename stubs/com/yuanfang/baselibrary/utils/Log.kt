/* Stand-in for the base library's logging helpers: they write to android.util.Log. */
package com.yuanfang.baselibrary.utils

import android.util.Log

private const val TAG = "gouyu"

fun dLog(message: String) = Log.d(TAG, message)

fun eLog(message: String) = Log.e(TAG, message)

fun iLog(message: String) = Log.i(TAG, message)

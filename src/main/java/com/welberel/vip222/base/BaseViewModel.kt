/*
 * An open, empty ViewModel that screens use as their model type or extend.
 */
package com.welberel.vip222.base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()

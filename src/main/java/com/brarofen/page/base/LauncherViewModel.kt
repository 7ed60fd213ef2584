package com.brarofen.page.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The launcher's progress: 0 welcome for a new user, 1 index behind the welcome, 3 welcome
 * leaving, 4 index shown.
 */
class LauncherViewModel : ViewModel() {
    val state = MutableLiveData<Int>()
}

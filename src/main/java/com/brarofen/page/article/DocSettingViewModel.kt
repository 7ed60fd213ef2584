package com.brarofen.page.article

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brarofen.style.LayoutStyler
import com.brarofen.theme.TextAppearanceStyler

/**
 * The reading settings: the text size (TextAppearanceStyler.textScale) and the page margin
 * (LayoutStyler.marginDp); a change is saved in the styler and handed to the watching screen.
 */
class DocSettingViewModel : ViewModel() {
    /** Whether the in-page settings panel shows. */
    val showPanel = MutableLiveData<Boolean>()
    val textStyle = MutableLiveData(TextAppearanceStyler.instance.textScale)
    val layoutStyle = MutableLiveData(LayoutStyler.instance.marginDp)

    fun setTextScale(scale: Float) {
        TextAppearanceStyler.instance.textScale = scale
        textStyle.value = scale
    }

    fun setMargin(dp: Int) {
        LayoutStyler.instance.marginDp = dp
        layoutStyle.value = dp
    }

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = DocSettingViewModel() as T
    }
}

// Stand-in for activity-ktx's androidx.activity.viewModels(), not served at a version that fits
// activity 1.1.0: a lazy ViewModelProvider lookup on the activity.
package androidx.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <reified VM : ViewModel> ComponentActivity.viewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> = lazy {
    val factory = factoryProducer?.invoke() ?: defaultViewModelProviderFactory
    ViewModelProvider(this, factory).get(VM::class.java)
}

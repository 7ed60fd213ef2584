// Stand-in for paging-runtime-ktx's androidx.paging.toLiveData, not served: hands on to
// LivePagedListBuilder.
package androidx.paging

import androidx.lifecycle.LiveData

fun <Key, Value> DataSource.Factory<Key, Value>.toLiveData(pageSize: Int): LiveData<PagedList<Value>> =
    LivePagedListBuilder(this, pageSize).build()

/*
 * Opens the detail page for one Model. The model comes from the application's shared ModelCache
 * when the intent's extras match a cached entry, and otherwise from a parcelable extra; if neither
 * gives one, the activity finishes at once. It then builds a PageInfo, gives it to the activity,
 * listens to the fragment back stack and asks PageNavigator to open the page with the model's id
 * and the intent's flags.
 */
package com.brarofen.ripple.activity;

import android.os.Bundle;

import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.model.Model;

import common.BackStackListener;
import common.ModelCache;
import common.PageInfo;
import common.PageNavigator;

public class DetailActivity extends BaseActivity{

    private int flags;
    private Model model;
    private int modelIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ModelCache modelCache = RippleApplication.getInstance().getModelCache();
        // A negative index means no cached entry. It also decides how the page path below ends and
        // whether onSaveInstanceState writes the model back.
        modelIndex = modelCache.indexOf(getIntent().getExtras());
        if (modelIndex >= 0) {
            model = (Model) modelCache.get(modelIndex);
        } else {
            model = getIntent().getParcelableExtra("model");
        }
        flags = getIntent().getIntExtra("flags", 262);

        if (model == null) {
            finish();
            return;
        }

        // The path ends in the cache index when there is one, for example 4, and otherwise in the
        // current time in milliseconds.
        PageInfo pageInfo = new PageInfo(model, "ripple://detail/" + (modelIndex >= 0 ? modelIndex : System.currentTimeMillis()));
        setPageInfo(pageInfo);
        // Registered before PageNavigator.open is called.
        getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener(this));
        PageNavigator.open(this, pageInfo, 0, model.getId(), flags);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (modelIndex >= 0) {
            // Only cached models are written back, at the same index that onCreate looked up.
            RippleApplication.getInstance().getModelCache().put(modelIndex, model);
        }
    }
}

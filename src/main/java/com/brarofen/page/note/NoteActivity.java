package com.brarofen.page.note;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.brarofen.R;
import com.brarofen.api.ApiRequest;
import com.brarofen.api.Pool;
import com.brarofen.api.PoolContext;
import com.brarofen.data.Resource;

import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

public final class NoteActivity extends AppCompatActivity {
    public NoteViewModel viewModel;
    public boolean inited;

    public final long getNoteId() {
        Intent intent = getIntent();
        Bundle bundle;
        Long noteId = (intent == null || (bundle = intent.getExtras()) == null) ? null : Long.valueOf(bundle.getLong("id"));
        if (noteId != null) {
            return noteId.longValue();
        }
        Intrinsics.throwNpe();
        throw null;
    }

    // Adds the note fragment once, the first time the note has loaded
    public static final class StateObserver<T> implements Observer {
        public final NoteActivity activity;

        public StateObserver(NoteActivity noteActivity) {
            this.activity = noteActivity;
        }

        @Override
        public final void onChanged(Object value) {
            Resource.State state = (Resource.State) value;
            NoteActivity noteActivity = this.activity;
            if (!noteActivity.inited) {
                if (Intrinsics.areEqual(state, Resource.State.SUCCESS)) {
                    FragmentManager supportFragmentManager = noteActivity.getSupportFragmentManager();
                    if (supportFragmentManager == null) {
                        throw null;
                    }
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    long noteId = this.activity.getNoteId();
                    Fragment noteFragment = new NoteFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", noteId);
                    noteFragment.setArguments(bundle);
                    transaction.add(R.id.container, noteFragment, null);
                    transaction.commit();
                    this.activity.inited = true;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_note);
        this.inited = getSupportFragmentManager().findFragmentById(R.id.container) != null;
        NoteViewModel noteViewModel = ViewModelProviders.of(this, new NoteViewModel.Factory(getNoteId())).get(NoteViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(noteViewModel, "ViewModelProviders.of(th\u2026oteViewModel::class.java)");
        this.viewModel = noteViewModel;
        noteViewModel.state.observe(this, new StateObserver(this));
        NoteViewModel model = this.viewModel;
        if (model != null) {
            MutableLiveData<Resource.State> state = model.state;
            state.setValue(Resource.State.LOADING);
            ApiRequest.Builder builder = new ApiRequest.Builder("/v2/note.events");
            builder.setParams(Collections.singletonMap("note_ids", String.valueOf(model.noteId)));
            BuildersKt.launch(GlobalScope.INSTANCE, Pool.INSTANCE.getUI(), CoroutineStart.DEFAULT, new NoteEventsTask(new PoolContext(this), builder.build(), model));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }
}

package com.brarofen.page.note;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.brarofen.R;
import com.brarofen.api.ApiRequest;
import com.brarofen.api.Pool;
import com.brarofen.api.PoolContext;
import com.brarofen.data.NoteState;

import java.util.Collections;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import m.a.a.a.h1.l.w0;

import o.a.v0;

import r.b.k.v_2;
import r.n.d.q_2;
import r.n.d.z_2;
import r.q.t_2;
import r.q.u_2;

@Metadata(bv = {1, 0, 3}, d1 = "\0.\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0010\t\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u000f2\u00020\u0001:\u0001\u000fB\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u000b\u001a\u00020\f2\b\u0010\r\u001a\u0004\u0018\u00010\u000eH\u0014R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u0005\u001a\u00020\u00068BX\u0082\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0007\u0010\bR\u000e\u0010\t\u001a\u00020\nX\u0082.\u00a2\u0006\u0002\n\0\u00a8\u0006\u0010", d2 = {"Lcom/brarofen/page/note/NoteActivity;", "Landroidx/appcompat/app/AppCompatActivity;", "()V", "inited", "", "noteId", "", "getNoteId", "()J", "viewModel", "Lcom/brarofen/page/note/NoteViewModel;", "onCreate", "", "savedInstanceState", "Landroid/os/Bundle;", "Companion", "app_release"}, k = 1, mv = {1, 1, 16})
public final class NoteActivity extends AppCompatActivity {
    public NoteViewModel viewModel;
    public boolean inited;

    public final long getNoteId() {
        Intent intent = getIntent();
        Bundle bundle;
        Long valueOf = (intent == null || (bundle = intent.getExtras()) == null) ? null : Long.valueOf(bundle.getLong("id"));
        if (valueOf != null) {
            return valueOf.longValue();
        }
        Intrinsics.throwNpe();
        throw null;
    }

    // Adds the note fragment once, the first time the note has loaded
    public static final class StateObserver<T> implements u_2 {
        public final /* synthetic */ NoteActivity activity;

        public StateObserver(NoteActivity noteActivity) {
            this.activity = noteActivity;
        }

        @Override // r.q.u_2
        public final void onChanged(Object obj) {
            NoteState.State state = (NoteState.State) obj;
            NoteActivity noteActivity = this.activity;
            if (!noteActivity.inited) {
                NoteState.State.Companion companion = NoteState.State.Companion;
                if (Intrinsics.areEqual(state, NoteState.State.SUCCESS)) {
                    q_2 supportFragmentManager = noteActivity.getSupportFragmentManager();
                    if (supportFragmentManager == null) {
                        throw null;
                    }
                    z_2 transaction = new r.n.d.a(supportFragmentManager);
                    long noteId = this.activity.getNoteId();
                    Fragment noteFragment = new NoteFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", noteId);
                    noteFragment.setArguments(bundle);
                    transaction.a(R.id.container, noteFragment, null);
                    transaction.c();
                    this.activity.inited = true;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_note);
        NoteViewModel noteViewModel = (NoteViewModel) v_2.a(this, new NoteViewModel.Factory(getNoteId())).a(NoteViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(noteViewModel, "ViewModelProviders.of(th\u2026oteViewModel::class.java)");
        this.viewModel = noteViewModel;
        noteViewModel.state.a(this, new StateObserver(this));
        NoteViewModel noteViewModel2 = this.viewModel;
        if (noteViewModel2 != null) {
            t_2<NoteState.State> t_2 = noteViewModel2.state;
            NoteState.State.Companion companion = NoteState.State.Companion;
            t_2.a(NoteState.State.STATE_OBSERVER);
            ApiRequest.Builder builder = GeneratedOutlineSupport.b("/v2/note.events");
            builder.setParams(Collections.singletonMap("note_ids", String.valueOf(noteViewModel2.noteId)));
            w0.b(v0.f, Pool.INSTANCE.getUI(), null, new NoteEventsTask(new PoolContext(this), null, builder.build(), noteViewModel2), 2, null);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }
}

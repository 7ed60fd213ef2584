/*
 * Shows an app's comments in a plain text list. onCreateView builds the list and a string adapter,
 * reads the page params from the fragment arguments and, when they are present, starts a
 * CommentLoadTask for the package name. The task fetches the comment list over HTTP in the
 * background, parses the JSON body with Gson into Comment objects, and appends each comment's
 * content on the main thread. dispatchCommentJson is the other way in: it puts a newly received
 * comment at the top. The adapter is the state both paths share.
 */
package com.brarofen.ripple.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brarofen.R;

import com.brarofen.entities.app.comment.Comment;
import com.brarofen.ripple.av.model.AppDetailPageParams;
import com.brarofen.ripple.av.model.CommentJson;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.rpc.http.client.DataApi;
import com.brarofen.rpc.http.delegate.GZipHttpDelegate;
import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.processor.Processor;
import com.brarofen.rpc.http.request.AbstractHttpRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import core.CommentJsonReceiver;

/**
 * The comment tab of an app's detail: the app's comments from the comment server, newest first,
 * and on top of them the comment the user has just sent.
 */
public class AppCommentFragment extends Fragment implements CommentJsonReceiver {

    /**
     * A fixed endpoint; the package name is the only parameter the request sends.
     */
    private static final String COMMENT_LIST_URL = "http://comment.appstore.example/v1/comment/list";

    /**
     * Created in onCreateView and null before that, which both dispatchCommentJson and
     * onPostExecute check.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = ViewUtils.inflate(container, R.layout.rip_app_comment);
        ListView list = (ListView) root.findViewById(R.id.comment_list);
        adapter = new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // The empty view shows while the adapter has no rows, for example before loading ends or
        // after a failed load.
        list.setEmptyView(root.findViewById(R.id.comment_empty));
        // With no arguments, or nothing stored under that key, params is null and no load starts,
        // so only comments pushed through dispatchCommentJson appear.
        AppDetailPageParams params = getArguments() == null ? null
            : (AppDetailPageParams) getArguments().getSerializable("extra_page_params");
        if (params != null) {
            // Each call to onCreateView starts a new task, which loads into the adapter made in
            // that call.
            new CommentLoadTask(params.packageName).execute();
        }
        return root;
    }

    @Override
    public void dispatchCommentJson(CommentJson comment) {
        // Comments with null or empty content are ignored. Inserting at 0 puts the latest
        // dispatched comment first, and loaded comments are appended at the end, so a comment
        // dispatched before loading ends stays above them.
        if (adapter != null && !TextUtils.isEmpty(comment.getContent())) {
            adapter.insert(comment.getContent(), 0);
        }
    }

    /**
     * Network and parsing run in doInBackground; the adapter is changed only in onPostExecute, on
     * the main thread, where Android requires adapter changes to happen.
     */
    private class CommentLoadTask extends AsyncTask<Void, Void, List<Comment>> {
        private final String packageName;

        CommentLoadTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        protected List<Comment> doInBackground(Void... voids) {
            try {
                // DataApi runs the request built by the builder through a GZipHttpDelegate, and
                // the Processor turns the response string into the result list.
                return new DataApi().execute(new GZipHttpDelegate<AbstractHttpRequestBuilder, List<Comment>>(
                    new AbstractHttpRequestBuilder() {
                        @Override
                        protected String getUrl() {
                            return COMMENT_LIST_URL;
                        }

                        @Override
                        protected void setParams(Params params) {
                            // The package name is sent under the key pn.
                            params.put("pn", packageName);
                        }
                    }, new Processor<String, List<Comment>, ContentParseException>() {
                        @Override
                        public List<Comment> process(String input) throws ContentParseException {
                            try {
                                // Expects a top-level JSON array; any syntax error is rethrown as
                                // a ContentParseException.
                                Comment[] comments = new Gson().fromJson(input, Comment[].class);
                                List<Comment> list = new ArrayList<Comment>();
                                // A null array gives an empty list rather than null, so
                                // onPostExecute treats it as a successful load with no rows.
                                if (comments != null) {
                                    for (Comment comment : comments) {
                                        list.add(comment);
                                    }
                                }
                                return list;
                            } catch (JsonSyntaxException e) {
                                throw new ContentParseException(e);
                            }
                        }
                    }));
            } catch (ExecutionException e) {
                // Null tells onPostExecute that the load failed, and it then adds nothing.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Comment> comments) {
            if (comments == null || adapter == null) {
                return;
            }
            // Comments are appended in the order the server sent them, after any rows already
            // present.
            for (Comment comment : comments) {
                adapter.add(comment.getContent());
            }
        }
    }
}

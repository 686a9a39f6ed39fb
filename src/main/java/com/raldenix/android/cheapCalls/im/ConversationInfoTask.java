/*
 * Loads the text costs for one chat partner number off the UI thread and hands the
 * ConversationInfo to the weakly held chat detail fragment through onTextCostsLoaded. The number
 * is fixed at construction, and params[0] from execute is sent with it to the client's
 * getTextCosts. Like the other tasks here it records started and finished for its owner to check.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.Context;
import android.os.AsyncTask;

import com.raldenix.android.cheapCalls.background.BackendClient;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;

class ConversationInfoTask extends AsyncTask {
    private WeakReference fragmentRef;
    private boolean started;
    private boolean finished = false;
    private Context appContext;
    private String number;

    public ConversationInfoTask(ChatDetailFragment inFragment, String number) {
        setFragment(inFragment);
        this.number = number;
        // getActivity() is dereferenced, so the fragment must be attached when the task is built.
        appContext = inFragment.getActivity().getApplicationContext();
    }

    protected ConversationInfo fetchInfo(String... params) {
        try {
            return BackendClient
                    .getInstance(appContext).getTextCosts(params[0], number);
        } catch (URISyntaxException e) {
            // A URISyntaxException yields an empty ConversationInfo, so the fragment still gets a
            // non-null result, with its price fields null.
            return new ConversationInfo();
        }
    }

    public void setFragment(ChatDetailFragment inFragment) {
        fragmentRef = new WeakReference(inFragment);
    }

    protected void deliverResult(final ConversationInfo result) {
        finished = true;
        super.onPostExecute(result);

        ChatDetailFragment fragment = (ChatDetailFragment) fragmentRef.get();
        if (fragment != null) {
            fragment.onTextCostsLoaded(result);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchInfo((String[]) params);
    }

    @Override
    protected void onCancelled() {
        finished = true;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ConversationInfo) result);
    }

    @Override
    protected void onPreExecute() {
        finished = false;
        started = true;
        super.onPreExecute();
    }
}

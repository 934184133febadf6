/*
 * List fragment that receives search results as the search listener and shows them with a progress
 * spinner and an empty-text line. Each delivered cursor is appended to one adapter, so results
 * from several apps accumulate. An item click goes to ResultItemClickListener, and the enter and
 * exit animators slide the fragment between the screen bottom and the header.
 */
package com.lanrilor.search.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrilor.core.LayoutIds;
import com.lanrilor.core.ViewIds;
import com.lanrilor.search.SearchListener;
import com.lanrilor.search.ui.adapter.SearchItemPositionMap;
import com.lanrilor.search.ui.adapter.SearchResultAdapter;

public final class SearchResultFragment extends Fragment implements SearchListener {
    SearchResultAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener = new ResultItemClickListener(this);
    LinearLayout resultContainer;
    private ListView resultList;
    private ProgressBar progressBar;
    private TextView emptyText;

    /**
     * loading shows the spinner and hides the text; otherwise the spinner is hidden and the
     * message shown.
     */
    private void showMessage(String message, boolean loading) {
        this.resultContainer.setVisibility(View.VISIBLE);
        if (loading) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.emptyText.setVisibility(View.GONE);
        } else {
            this.progressBar.setVisibility(View.GONE);
            this.emptyText.setVisibility(View.VISIBLE);
            this.emptyText.setText(message);
        }
    }

    /**
     * showMessage makes the container visible again, so the net result is container visible, text
     * hidden, and spinner hidden when gone is true and shown when false.
     */
    private void showResults(boolean gone) {
        this.resultContainer.setVisibility(gone ? View.GONE : View.VISIBLE);
        showMessage(null, true);
        this.progressBar.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onResults(Cursor queryCursor) {
        // Null cursors, which ResultDelivery sends for empty results, change nothing.
        if (queryCursor != null) {
            this.adapter.appendCursor(queryCursor);
            if (queryCursor.getCount() > 0) {
                // A cursor with rows hides the spinner.
                showResults(true);
            } else {
                // A non-null cursor with no rows replaces the spinner with "No result found".
                showMessage("No result found", false);
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, after onCreateView has found the views and once the activity
        // is available.
        this.adapter = new SearchResultAdapter(this, getActivity(), new SearchItemPositionMap());
        // Starts in the loading state with the spinner shown.
        showResults(false);
        this.resultList.setOnItemClickListener(this.itemClickListener);
        this.resultList.setAdapter(this.adapter);
        showResults(false);
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        float displayHeight = displaySize.y;
        AnimatorSet animatorSet = new AnimatorSet();
        View header = getActivity().findViewById(ViewIds.searchHeader);
        // The fragment slides in up to the bottom of the header view.
        float headerHeight;
        // Without a header the slide ends at the top.
        if (header == null) {
            headerHeight = 0.0F;
        }else {
            // The header's full height at its width; its layout height is kept, raising 0 to 1.
            headerHeight = SearchFilterFragment.measureHeight(header);
        }
        ObjectAnimator slide;
        ObjectAnimator fade;
        if (enter) {
            // Example: on a 1920-pixel-tall display with a 120-pixel header, entering moves from
            // 1920 to 120 while fading in, and exiting moves from 0 to 1920 while fading out, both
            // over 700 ms.
            slide = ObjectAnimator.ofFloat(this, "translationY", new float[] { displayHeight, headerHeight });
            fade = ObjectAnimator.ofFloat(this, "alpha", new float[] { 0.0F, 1.0F });
        } else {
            slide = ObjectAnimator.ofFloat(this, "translationY", new float[]{0.0F, displayHeight});
            fade = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0F, 0.0F});
        }
        animatorSet.playTogether(slide, fade);
        animatorSet.setDuration(700);
        return animatorSet;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.searchResultFragment, container, false);
        this.resultList = (ListView) rootView.findViewById(ViewIds.resultList);
        this.emptyText = (TextView) rootView.findViewById(ViewIds.emptyText);
        this.progressBar = (ProgressBar) rootView.findViewById(ViewIds.progressBar);
        this.resultContainer = (LinearLayout) rootView.findViewById(ViewIds.resultContainer);
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}

/*
 * Collapsible filter panel for choosing which apps to search. Checkbox changes rebuild two
 * strings, a label joined from box labels and a package list, which buildFilterBundle later hands
 * out. The arrow toggles the panel through FilterClickListener using the shared collapsed flag,
 * and the entering animator starts a height expansion through FilterAnimatorListener.
 */
package com.lanrilor.search.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilor.core.LayoutIds;
import com.lanrilor.core.ViewIds;
import com.lanrilor.search.ui.animation.HeightCollapseAnimation;
import com.lanrilor.search.ui.animation.TranslationYFraction;

/**
 * Filter panel in which All Apps overrides the per-app boxes. packageFilter is either the sentinel
 * "All Packages" or a comma-terminated list such as
 * "com.lanrilor.browser,com.lanrilor.contentlocker,".
 */
public class SearchFilterFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = SearchFilterFragment.class.getSimpleName();
    private CheckBox allAppsBox;
    private CheckBox browserBox;
    private CheckBox contentLockerBox;
    private CheckBox contentLockerTitleBox;
    /**
     * Read and written by FilterClickListener; collapseFilter does not change it.
     */
    boolean collapsed = false;
    private TextView filterLabel;
    LinearLayout filterLayout;
    ImageView arrowIcon;
    /**
     * Changes together with selectedLabel in addFilter, removeFilter and the All Apps branch.
     */
    private String packageFilter;
    private String selectedLabel;

    /**
     * Created with the fragment and attached to the arrow in onCreateView.
     */
    private View.OnClickListener arrowClickListener = new FilterClickListener(this);

    /**
     * Clears the sentinels, then appends. For example, from "All Apps" and "All Packages", adding
     * the browser gives "Example Browser" and "com.lanrilor.browser,". Labels are joined with no
     * separator.
     */
    private void addFilter(String label, String packageValue) {
        this.selectedLabel = this.selectedLabel.replace("All Apps", "");
        this.packageFilter = this.packageFilter.replace("All Packages", "");
        this.selectedLabel = (this.selectedLabel + label);
        this.packageFilter = (this.packageFilter + packageValue + ",");
        this.filterLabel.setText(this.selectedLabel);
    }

    /**
     * Removes every occurrence of both. For example, "Example BrowserExample ContentLocker" minus
     * the browser gives "Example ContentLocker" with only the content locker package left;
     * removing that too empties the label, and both sentinels return.
     */
    private void removeFilter(String label, String packageValue) {
        this.selectedLabel = this.selectedLabel.replace(label, "");
        // Both content locker boxes share one package value, so with both checked the list holds
        // it twice, and unchecking either removes both copies.
        this.packageFilter = this.packageFilter.replace(packageValue + ",", "");
        if (this.selectedLabel.equals("")) {
            this.selectedLabel = "All Apps";
            this.packageFilter = "All Packages";
        }
        this.filterLabel.setText(this.selectedLabel);
    }

    // Returns the measured full height of the view at its width (any width before its first
    // layout), keeping its current layout height (at least 1).
    static int measureHeight(View target) {
        int previousHeight = target.getHeight();
        int width = target.getWidth();
        // With a known width the height is measured for exactly that width; otherwise the width is
        // unconstrained too.
        target.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredHeight = target.getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        // Only the params field is written here: a view of height 0 gets layout height 1, while
        // one of height 40 keeps 40.
        layoutParams.height = previousHeight <= 0 ? 1 : previousHeight;
        return measuredHeight;
    }

    /**
     * The bundle carries the package list and two fixed values; the caller adds the query.
     */
    public final Bundle buildFilterBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("packageNames", this.packageFilter);
        bundle.putString("filterValue", "0");
        bundle.putString("fromDateValue", "");
        return bundle;
    }

    public final void collapseFilter() {
        // Turns the arrow from 0 to 180 over 300 ms, which FilterClickListener reverses.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(this.arrowIcon, "rotationX", new float[]{0, 180});
        rotation.setDuration(300);
        rotation.start();
        // The collapse starts from the layout's measured full height.
        new HeightCollapseAnimation(this.filterLayout, measureHeight(this.filterLayout)).startFadeOut();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == ViewIds.allAppsCheckBox) {
            // setChecked on each box fires this method again and runs addFilter, so the sentinels
            // are set after the three calls to overwrite the labels they appended.
            if (isChecked) {
                this.browserBox.setChecked(true);
                this.browserBox.setEnabled(false);
                this.contentLockerBox.setChecked(true);
                this.contentLockerBox.setEnabled(false);
                this.contentLockerTitleBox.setChecked(true);
                this.contentLockerTitleBox.setEnabled(false);
                this.selectedLabel = "All Apps";
                this.packageFilter = "All Packages";
                this.filterLabel.setText(this.selectedLabel);
            } else {
                this.browserBox.setChecked(false);
                this.browserBox.setEnabled(true);
                this.contentLockerBox.setChecked(false);
                this.contentLockerBox.setEnabled(true);
                this.contentLockerTitleBox.setChecked(false);
                this.contentLockerTitleBox.setEnabled(true);
                this.selectedLabel = "All Apps";
                this.packageFilter = "All Packages";
                this.filterLabel.setText(this.selectedLabel);
            }
        } else if (id == ViewIds.browserCheckBox){
           if (isChecked) {
             addFilter("Example Browser", "com.lanrilor.browser");
           } else {
             removeFilter("Example Browser", "com.lanrilor.browser");
           }
        }
        else if (id== ViewIds.contentLockerCheckBox) {
           if (isChecked) {
               // This label comes from the box's own text, unlike the other two boxes.
               addFilter(this.contentLockerBox.getText().toString(), "com.lanrilor.contentlocker");
           } else {
               removeFilter(this.contentLockerBox.getText().toString(), "com.lanrilor.contentlocker");
           }
        }
        else if( id == ViewIds.contentLockerTitleCheckBox){
            if (isChecked)
            {
                addFilter("Example ContentLocker", "com.lanrilor.contentlocker");
            } else
            {
                removeFilter("Example ContentLocker", "com.lanrilor.contentlocker");
            }
        }

    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator;
        if (enter) {
            // The target is null here; the entering slide goes from -1 to 0 through
            // TranslationYFraction and starts the height expansion through the listener.
            animator = ObjectAnimator.ofFloat(null, new TranslationYFraction(), new float[] {-1.0F, 0.0F});
            animator.addListener(new FilterAnimatorListener(this));
        }else {
            animator = ObjectAnimator.ofFloat(null, new TranslationYFraction(), new float[] {0.0F, -1.0F});
        }
        // Both directions last 700 ms, the same as the result fragment's animation.
        animator.setDuration(700);
        return animator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.searchFilterFragment, container, false);
        this.filterLayout = ((LinearLayout) rootView.findViewById(ViewIds.filterLayout));
        this.arrowIcon = ((ImageView) rootView.findViewById(ViewIds.arrowIcon));
        this.filterLabel = ((TextView) rootView.findViewById(ViewIds.filterLabel));
        this.filterLayout = ((LinearLayout) rootView.findViewById(ViewIds.filterLayout));
        this.allAppsBox = ((CheckBox) rootView.findViewById(ViewIds.allAppsCheckBox));
        this.browserBox = ((CheckBox) rootView.findViewById(ViewIds.browserCheckBox));
        this.contentLockerBox = ((CheckBox) rootView.findViewById(ViewIds.contentLockerCheckBox));
        this.contentLockerTitleBox = ((CheckBox) rootView.findViewById(ViewIds.contentLockerTitleCheckBox));

        // All Apps is checked before the listeners are attached, so no onCheckedChanged callback
        // runs here.
        this.selectedLabel = "All Apps";
        this.filterLabel.setText(this.selectedLabel);
        this.allAppsBox.setChecked(true);
        // The per-app boxes start disabled because All Apps is checked.
        this.browserBox.setEnabled(false);
        this.contentLockerTitleBox.setEnabled(false);
        this.contentLockerBox.setEnabled(false);
        this.arrowIcon.setOnClickListener(this.arrowClickListener);
        this.allAppsBox.setOnCheckedChangeListener(this);
        this.browserBox.setOnCheckedChangeListener(this);
        this.contentLockerBox.setOnCheckedChangeListener(this);
        this.contentLockerTitleBox.setOnCheckedChangeListener(this);
        return rootView;
    }
}

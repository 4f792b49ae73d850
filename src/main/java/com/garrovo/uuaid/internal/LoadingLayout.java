/*
 * The owner drives it through three states: reset while pulling, releaseToRefresh once the pull is
 * far enough, and refreshing while work runs. Labels and the arrow direction are fixed in the
 * constructor.
 */
package com.garrovo.uuaid.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrovo.uuaid.R;

/**
 * Header (or footer) of a pull-to-refresh view: arrow and label while pulling, spinner and label
 * while refreshing. mode 2 (pull up from bottom) shows the up arrow, any other the down arrow.
 */
public class LoadingLayout extends FrameLayout {

    private TextView headerText;
    private ImageView headerImage;
    private ProgressBar headerProgress;
    private String pullLabel;
    private String releaseLabel;
    private String refreshingLabel;

    public LoadingLayout(Context context, int mode, String releaseLabel, String pullLabel,
            String refreshingLabel, TypedArray attrs) {
        super(context);
        // Inflates the header layout into this frame, so the three views are its children.
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
        headerText = (TextView) findViewById(R.id.pull_to_refresh_text);
        headerImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
        headerProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        this.pullLabel = pullLabel;
        this.releaseLabel = releaseLabel;
        this.refreshingLabel = refreshingLabel;
        headerImage.setImageResource(mode == 0x2 ? R.drawable.pulltorefresh_up_arrow
                : R.drawable.pulltorefresh_down_arrow);
        // Text colour changes only when the attribute is set; the black fallback is never used
        // here.
        if (attrs.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
            headerText.setTextColor(attrs.getColor(R.styleable.PullToRefresh_headerTextColor, Color.BLACK));
        }
        // Starts in the pulling state.
        reset();
    }

    public void reset() {
        headerText.setText(pullLabel);
        // Undoes the 180° turn of releaseToRefresh and brings back the arrow that refreshing hid.
        headerImage.setRotation(0);
        headerImage.setVisibility(View.VISIBLE);
        headerProgress.setVisibility(View.GONE);
    }

    public void releaseToRefresh() {
        headerText.setText(releaseLabel);
        // Half a turn points the arrow the other way, to show that letting go will refresh.
        headerImage.setRotation(180);
    }

    public void refreshing() {
        headerText.setText(refreshingLabel);
        // INVISIBLE hides the arrow but keeps its space in the layout.
        headerImage.setVisibility(View.INVISIBLE);
        headerProgress.setVisibility(View.VISIBLE);
    }
}

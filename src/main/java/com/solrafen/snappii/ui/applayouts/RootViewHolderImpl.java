/*
 * Looks up the app bar, toolbar, content container, loader and the loader's label and progress bar
 * once, in the constructor, and returns them through getters. The root view must already be
 * inflated with these ids; findViewById returns null for a missing id, and that null is what the
 * getter then returns. Content is the container the navigation layout colours and uses for its
 * empty-state message.
 */
package com.solrafen.snappii.ui.applayouts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.solrafen_corp.construction_manager.R;

public class RootViewHolderImpl implements RootViewHolder {
    private ViewGroup rootView;
    private ViewGroup content;
    private TextView progressLabel;
    private View progressLayout;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    public RootViewHolderImpl(ViewGroup rootView) {
        this.rootView = rootView;
        appBarLayout = rootView.findViewById(R.id.appbar);
        toolbar = rootView.findViewById(R.id.toolbar);
        content = rootView.findViewById(R.id.app_content);
        progressLayout = rootView.findViewById(R.id.loader);
        progressLabel = rootView.findViewById(R.id.loader_label);
        progressBar = rootView.findViewById(R.id.loader_progress_bar);
    }

    @Override
    public ViewGroup getContentView() {
        return content;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getProgressLabel() {
        return progressLabel;
    }

    public View getProgressLayout() {
        return progressLayout;
    }

    @Override
    public ViewGroup getRootView() {
        return rootView;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}

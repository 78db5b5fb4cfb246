/*
 * Shows an RSS feed as a list inside a form. The value given to setValue holds the feed address;
 * loadData fetches and parses it on an IO thread, and RssSubscriber hands the items back on the
 * main thread to addItems or showEmptyView. A progress bar shows from construction until the first
 * result, and after that exactly one of the list or the error text is visible. Tapping an item
 * pushes a new form that shows either the item itself or its link in a web view. The pending
 * request is disposed when a new load starts or when the view leaves the window.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.HttpClientFactory;
import com.solrafen.snappii.rssfeeds.RSS;
import com.solrafen.snappii.rssfeeds.RssItem;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.adapters.RSSArrayAdapter;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SRSSItemValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SWebViewValue;
import com.solrafen_corp.construction_manager.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class SRSSView extends FrameLayout implements AdapterView.OnItemClickListener, AbsListView.RecyclerListener, SView {
    /**
     * Starts as the no-op listener, so setValue can call it before a real listener is set.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private SValue value;
    private String controlId;

    private ListView listView;
    private Control control;
    private RSSArrayAdapter adapter;
    private ContentLoadingProgressBar progressBar;
    /**
     * Handle of the feed request in flight; disposing it stops delivery to RssSubscriber.
     */
    private Disposable disposable;
    private TextView emptyView;

    public SRSSView(Context context, Control control) {
        super(context);

        this.control = control;
        this.controlId = control.getControlId();

        LayoutInflater.from(getContext()).inflate(R.layout.rss_view_layout, this);
        listView = findViewById(R.id.rss_list);

        final Config config = SnappiiApplication.getConfig();
        // The cast requires the context to be a SnappiiContext. The app's initial text size is
        // turned into the font size the rows use.
        float fontSize = ((SnappiiContext) context).getSnappiiResources().getFontSize(config.getInitTextSize());

        adapter = new RSSArrayAdapter(getContext(), fontSize, GlideApp.with(context));

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setRecyclerListener(this);

        progressBar = findViewById(R.id.content_progress_bar);
        progressBar.show();

        emptyView = findViewById(R.id.empty_text);
        // The same message covers a failed request and a feed with no items, because both end in
        // showEmptyView.
        emptyView.setText(Utils.getLocalString("rssLoadingError"));

    }

    private void addItems(RssItem[] items) {
        // A null or empty feed hides the list but leaves the adapter's earlier items in place.
        if (items == null || items.length <= 0) {
            showEmptyView();
            return;
        }
        // Clearing first means a reloaded feed replaces the old items instead of being appended to
        // them.
        adapter.clear();
        adapter.addAll(items);
        showListView();
    }

    private void loadData(String url) {
        // Only the newest request may reach the view. An older one still running is disposed, so
        // its result can't overwrite the newer feed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        final String secureUrl = Utils.makeSecureUrl(url);
        RssSubscriber subscriber = new RssSubscriber(this);

        disposable = Single.<RssItem[]>create(emitter -> {
            // Try-with-resources closes the response, and with it the body stream, on every path,
            // including parse failures.
            try (Response response = HttpClientFactory.createHttpClient()
                        .newCall(new Request.Builder().get().url(secureUrl).build())
                        .execute()) {
                // Emitting after disposal would send errors to RxJava's global handler, so each
                // emission point checks first.
                if (emitter.isDisposed()) return;

                if (!response.isSuccessful()) {
                    // A non-success status becomes an IOException, which makes RssSubscriber show
                    // the empty view.
                    emitter.onError(new IOException("Unexpected code " + response));
                    return;
                }
                final RSS rss = new RSS();
                rss.parse(response.body().byteStream());
                final RssItem[] items = rss.getChannel().getItems();
                if (emitter.isDisposed()) return;
                emitter.onSuccess(items);
            } catch (Exception ex) {
                if (emitter.isDisposed()) return;
                emitter.onError(ex);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(subscriber);

    }

    private void showEmptyView() {
        listView.setVisibility(GONE);
        progressBar.hide();
        emptyView.setVisibility(VISIBLE);
    }

    private void showListView() {
        listView.setVisibility(VISIBLE);
        progressBar.hide();
        emptyView.setVisibility(GONE);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        RssItem rssItem = adapter.getItem(position);
        SValue sControlValue;
        String controlIdInner;
        // An item without a link opens in the RSS item control. An item with a link, such as an
        // article URL, opens that URL in the web item control.
        if (rssItem.getLink().isEmpty()) {
            sControlValue = new SRSSItemValue();
            ((SRSSItemValue) sControlValue).setRssItem(rssItem);
            controlIdInner = "rss-item-control";
        } else {
            sControlValue = new SWebViewValue();
            ((SWebViewValue) sControlValue).setUrl(rssItem.getLink());
            controlIdInner = "web-item";
        }
        final Control newControl = SnappiiApplication.getConfig().getControlById(controlIdInner);
        ((SnappiiButton) control).setControl(newControl);
        sControlValue.setControlId(controlIdInner);

        // The new form carries this view's control id and one value for the chosen target control.
        SFormValue sFormValue = new SFormValue(controlId);
        sFormValue.addControlValue(sControlValue);
        SnappiiApplication.getFormManager().pushForm(sFormValue);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Passes each row view the ListView recycles to the adapter's clear(View) overload.
        adapter.clear(view);
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        // Listeners are told before the load starts, so they see the new value even if the feed
        // fails.
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(this.value);
        }
        // The text value is the feed address. It passes through Utils.makeSecureUrl before the
        // request is made.
        loadData(value.getTextValue());
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }

    /**
     * Holds the view weakly, so a running request doesn't keep a discarded view alive; if the view
     * has been collected, the result is dropped.
     */
    static class RssSubscriber extends DisposableSingleObserver<RssItem[]> {
        private final WeakReference<SRSSView> viewRef;

        RssSubscriber(SRSSView srssView) {
            viewRef = new WeakReference<>(srssView);
        }

        @Override
        public void onError(Throwable e) {
            // Errors are logged even when the view is gone.
            Timber.e(e);
            final SRSSView view = viewRef.get();
            if (view == null) return;

            view.showEmptyView();

        }

        @Override
        public void onSuccess(RssItem[] rssItems) {
            final SRSSView view = viewRef.get();
            if (view == null) return;
            view.addItems(rssItems);
        }
    }
}

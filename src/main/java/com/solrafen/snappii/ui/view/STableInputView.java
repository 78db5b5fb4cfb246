/*
 * Edits a table of rows inside a form. A header, whose tap asks for a new row, is stacked with a
 * RecyclerView whose adapter renders the rows of an STableInputValue. onMeasure sums the
 * children's heights and onLayout places them one under another, so the view's height grows with
 * its children. privateSetValue is the path every value takes into the view: it clears values
 * flagged empty, refreshes the header's required or empty state, prepares each row and hands the
 * rows to the adapter. RefreshTask builds such a value synchronously from a data source query for
 * a TableInput control.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.ui.applayouts.STableInputItemsRecyclingAdapter;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.utils.view.TableUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;
import com.solrafen_corp.construction_manager.R;

import java.util.List;

import timber.log.Timber;

public class STableInputView extends ViewGroup implements SView, SClickable, SCanBeCleared, SCanBeChanged, ViewLifecycleListener, View.OnClickListener {
    /**
     * Rebuilds the child views whenever it is notified of a change or an invalidation.
     */
    private final AdapterDataSetObserver dataSetObserver = new AdapterDataSetObserver();
    private STableInputItemsRecyclingAdapter adapter;
    private String controlId;

    private SViewListener sViewListener = SViewListener.DUMMY;

    private RecyclerView recyclerView;

    private UserInputListener listener;
    private TableInput tableInput;
    private TableHeaderLayout header;
    private STableInputValue value;
    private SButtonListener sButtonClickListener;
    /**
     * Set after the first header tap and reset by privateSetValue, so further taps are ignored
     * until a new value is applied.
     */
    boolean clicked = false;

    public STableInputView(Context context, TableInput tableInput) {
        super(context);
        controlId = tableInput.getControlId();
        this.tableInput = tableInput;
        value = new STableInputValue(controlId);
        // The context must be an Activity, because its layout inflater is used. The header is
        // inflated unattached and added later by createLayout.
        header = (TableHeaderLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.table_input_list_header, this, false);
        header.setOnClickListener(this);
        header.setCaption(tableInput.getNewLineText());
        int color = SnappiiApplication.getAppTheme().getButtonTheme().getBackgroundColor();
        header.setColor(color);
        // setAdapter builds the children, so the header must be fully set up before this call.
        setAdapter(new STableInputItemsRecyclingAdapter(getContext(), this, tableInput));
    }

    private void createLayout() {
        // The header is inserted at index 0, and the list is then also inserted at index 0. The
        // list therefore comes first, and onLayout places the rows above the header.
        addViewInLayout(header, 0, header.getLayoutParams(), true);

        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setNestedScrollingEnabled(false);
        addViewInLayout(recyclerView, 0, recyclerView.getLayoutParams(), tableInput.hasReordering());
        final STableInputItemsRecyclingAdapter.RowTouchCallback rowTouchCallback = new STableInputItemsRecyclingAdapter.RowTouchCallback(
                adapter, tableInput.hasReordering());

        // Row touch gestures go through RowTouchCallback, which is told whether the table allows
        // reordering.
        ItemTouchHelper helper = new ItemTouchHelper(rowTouchCallback);
        helper.attachToRecyclerView(recyclerView);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);


    }

    public static STableInputView createView(Context context, TableInput tableInput) {
        return new STableInputView(context, tableInput);
    }

    /**
     * Unlike createLayout, an empty adapter leaves only the header, and the new list gets no touch
     * helper or divider.
     */
    private void populateFromAdapter() {
        addViewInLayout(header, 0, header.getLayoutParams(), true);
        if (adapter.getItemCount() == 0) {
            Timber.e("Adapter is empty");
            return;
        }
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setNestedScrollingEnabled(false);
        addViewInLayout(recyclerView, 0, recyclerView.getLayoutParams(), true);
    }

    @Override
    public void clear() {
        // Marks the current value empty and reapplies it, so privateSetValue clears its rows and
        // updates the header.
        STableInputValue sTableInputValue = getValue();
        sTableInputValue.setEmpty(true);
        setValue(sTableInputValue);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public UserInputListener getUserInputListener() {
        return listener;
    }

    @Override
    public STableInputValue getValue() {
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
    public void onClick(View v) {
        // Only the first tap reaches the button listener, and that listener must be set before the
        // header is tapped.
        if (!clicked) {
            sButtonClickListener.onSButtonClick(this);
        }
        clicked = true;
    }

    @Override
    public void onDestroyView() {
        // Drops the listeners this view holds. sViewListener becomes null, which privateSetValue
        // checks before notifying.
        header.setOnClickListener(null);
        sViewListener = null;
        listener = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed top to bottom from the padding edge, each at its own measured size.
        int top = getPaddingTop();
        int left = getPaddingStart();
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            final int w = child.getMeasuredWidth();
            final int h = child.getMeasuredHeight();

            child.layout(left, top, left + w, top + h);
            top += h;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec's size whatever the mode. Height is the sum of the children's heights:
        // a 120-pixel header and a 600-pixel list give 720.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightResult = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            heightResult += child.getMeasuredHeight();
        }

        setMeasuredDimension(width, heightResult);
    }

    public void privateSetValue(STableInputValue value, boolean isSave) {
        this.value = value;

        // A value flagged empty has its rows cleared before anything reads them.
        if (value.isEmpty()) {
            value.clear();
        }
        // Runs after the clear, so the header reflects the rows the value actually holds.
        updateViewState();

        final List<SFormValue> rows = value.getRows();
        for (SFormValue row : rows) {
            // Every row takes the table's parent value and mode 0 before the adapter binds it.
            row.setParentValue(value.getParentValue());
            row.setMode(0);
        }
        if (adapter != null) {
            // isSave is true when this is called from setValue. Other callers of this public
            // method may pass false.
            adapter.privateSetValues(rows, isSave);
        }

        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(this.value);
        }
        // Allows header taps again once a value is applied.
        clicked = false;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void setAdapter(STableInputItemsRecyclingAdapter adapter) {
        // Removes existing children without a layout pass; the requestLayout at the end starts one
        // after the new children are added.
        removeAllViewsInLayout();

        this.adapter = adapter;

        if (adapter != null) {
            createLayout();
        } else {
            Timber.e("No adapter attached.");
        }

        requestLayout();
    }

    @Override
    public void setControlId(String id) {
        controlId = id;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Does nothing when the state is unchanged. Otherwise the new state reaches the adapter's
        // rows, the value, the header and every direct child.
        if (isEnabled() != isEnabled) {
            super.setEnabled(isEnabled);
            if (adapter != null)
                adapter.setViewsAreEnabled(isEnabled);
            if (value != null)
                value.setEnabled(isEnabled);
            header.setEnabled(isEnabled);
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).setEnabled(isEnabled);
            }
        }
    }

    @Override
    public void setSButtonClickListener(SButtonListener sButtonClickListener) {
        this.sButtonClickListener = sButtonClickListener;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
        // Forwarded so the adapter's rows report through the same listener.
        if (adapter != null) {
            adapter.setSViewListener(sViewListener);
        }
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        this.listener = listener;
    }

    public void setValue(STableInputValue value) {
        privateSetValue(value, true);
    }

    @Override
    public void setValue(SValue value) {
        // A value of any other SValue type throws a ClassCastException here.
        setValue((STableInputValue) value);
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }

    public void updateViewState() {
        // The required marker shows only for a required table with no rows. Otherwise the header
        // gets the empty flag: an optional empty table gets setRequired(false) and
        // isTableEmpty(true).
        boolean isRequired = tableInput.isRequired() && value.isEmpty();
        header.setRequired(isRequired);
        if (!isRequired) {
            header.isTableEmpty(value.isEmpty());
        }

    }

    class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            // Turns off vertical scrolling of the list, so its rows never scroll inside it.
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // An IndexOutOfBoundsException thrown during layout is printed and swallowed, so
                // it doesn't propagate out of this layout pass.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            removeAllViewsInLayout();
            populateFromAdapter();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            removeAllViewsInLayout();
            populateFromAdapter();
            requestLayout();
        }
    }

    /**
     * Holds the control id and the value to fall back on. refresh queries synchronously on the
     * calling thread and touches no views.
     */
    public static class RefreshTask {
        private final String controlId;
        private boolean allowCache = true;
        private SValue initialValue;

        public RefreshTask(SValue sValue) {
            controlId = sValue.getControlId();
            initialValue = sValue;
        }

        private SValue getEmptyValue() {
            // Mutates and returns the initial value instead of creating a new one, so the caller
            // gets back its own object.
            initialValue.setEmpty(true);
            initialValue.setTextValue("");
            return initialValue;
        }

        SValue loadData(SelectDataQuery query, TableInput tableInput) {
            try {
                // Blocks the calling thread until the query result is available.
                final DataSourceSelectResult result = DataSourceManager.getInstance().selectSync(query);
                final List<Control> controls = tableInput.getControls();
                final STableInputValue value = new STableInputValue(tableInput.getControlId());

                for (DatasourceItem item : result.getItems()) {
                    // Items flagged as deleted produce no row.
                    if (item.isSnappiiIsDeleted()) continue;
                    final SFormValue sFormValue = new SFormValue(tableInput.getControlId());
                    for (Control control : controls) {
                        // Each control of the table yields one cell value from the item. A control
                        // that yields null is left out of the row.
                        SValue sValue = SValueFactory.createControlValue(control, item, true);
                        if (sValue == null) continue;
                        sValue.setControlId(control.getControlId());
                        sFormValue.addControlValue(sValue);

                    }
                    // The row keeps the source item it was built from.
                    sFormValue.setDatasourceItem(item);

                    value.add(sFormValue);
                }

                // Recalculation runs once, after all rows have been added.
                TableUtils.fullRecalculateTableRows(value, tableInput);
                return value;

            } catch (Exception ex) {
                // Any failure, from the query to the recalculation, is logged with the control id,
                // and the emptied initial value is returned.
                Timber.e(ex, "Table data source %s", controlId);
                return getEmptyValue();
            }

        }

        public SValue refresh(String searchFilter, DatasourceItem sourceItem) {
            final Config config = SnappiiApplication.getConfig();
            if (config == null) {
                Timber.e("Config is null");
                return getEmptyValue();
            }
            // The control with this id must be a TableInput. Otherwise the cast throws here,
            // outside the try block of loadData.
            final TableInput tableInput = (TableInput) config.getControlById(controlId);
            // No query runs until the server filter accepts the search text; until then the table
            // comes back empty.
            if (!tableInput.getServerFilter().isFilterReady(searchFilter)) {
                Timber.d("search filter is not ready");
                return getEmptyValue();
            }

            // The query depends on both the search text and the source item.
            final SelectDataQuery query = tableInput.getSelectQuery(searchFilter, sourceItem);

            return loadData(query, tableInput);


        }
    }
}

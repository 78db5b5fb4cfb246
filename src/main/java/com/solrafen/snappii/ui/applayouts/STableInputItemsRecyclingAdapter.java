/*
 * Backs the rows of a table input control shown in a RecyclerView. The adapter holds a list of row
 * form values, and onCreateViewHolder picks one holder kind per table: a simple one showing
 * summary text and one image, or a custom one that lays out cell views. On bind, each holder
 * builds formula managers over its row value, recalculates it and pushes the results into its
 * views, while the adapter wires edit and update listeners that report the table view's value to
 * the registered SViewListener. RowTouchCallback turns left swipes into deletes and, when
 * reordering is on, up/down drags into swaps on the table view's value, followed by a refresh once
 * the row is dropped.
 */
package com.solrafen.snappii.ui.applayouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.formulas.ResultHandler;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.SImageView;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.TableInputItemView;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;
import com.solrafen.snappii.values.SVideoValue;
import com.solrafen_corp.construction_manager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Rows live in the values list, filled through privateSetValues, while deletes and moves also edit
 * the value held by tableInputView.
 */
public class STableInputItemsRecyclingAdapter extends RecyclerView.Adapter {

    /**
     * Table configuration that supplies the cell height, the reordering flag, the cell controls
     * and the detail controls used by the holders.
     */
    private final TableInput tableInputControl;
    private final Context context;
    /**
     * Owning view; its getValue is what listeners receive on every change, and deletes and swaps
     * are applied to it.
     */
    private final STableInputView tableInputView;
    /**
     * Optional; while it is null, notifyValueChanged drops every notification.
     */
    private SViewListener sViewListener = null;
    /**
     * Final list that privateSetValues clears and refills in place, so the adapter always keeps
     * the same list instance.
     */
    private final List<SFormValue> values;
    /**
     * One factory created here and shared by every CustomItemView this adapter creates.
     */
    private SViewFactory viewFactory;
    /**
     * Read only in onBindViewHolder, so a change reaches rows only when they are next bound.
     */
    private boolean viewsAreEnabled = true;

    public STableInputItemsRecyclingAdapter(Context context, STableInputView tableInputView, TableInput tableInputControl) {
        Timber.d("Create table input adapter");
        this.tableInputControl = tableInputControl;
        this.context = context;
        this.tableInputView = tableInputView;
        viewFactory = new SViewFactory(context, NewSnappiiRequestor.getSharedInstance());
        values = new ArrayList<>();
    }

    /**
     * A notification is delivered only when a listener is set and its wantReceive returns true.
     */
    private void notifyValueChanged(STableInputValue value) {
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    /**
     * Touches only the adapter's own list; onItemDelete removes the same index from the table
     * view's value separately.
     */
    private void remove(int position) {
        if (values != null && position <= values.size()) {
            values.remove(position);
        }
    }

    /**
     * Plain list lookup, so an index outside 0 to size-1 throws like List.get.
     */
    public SFormValue getItem(int position) {
        return values.get(position);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public boolean isViewsAreEnabled() {
        return viewsAreEnabled;
    }

    /**
     * RecyclerView calls this raw-typed overload; the cast holds because onCreateViewHolder only
     * returns ItemViewHolder subclasses.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ItemViewHolder) holder, position);
    }

    /**
     * The holder is bound first so it has its row and position, and the enabled state is applied
     * after that; the reorder button is only ever made visible here.
     */
    public void onBindViewHolder(ItemViewHolder viewHolder, final int position) {

        viewHolder.bind(getItem(position), position);
        viewHolder.setEnabled(isViewsAreEnabled());
        if (tableInputControl.hasReordering()) {
            View view = viewHolder.getItemView();
            if (view instanceof TableInputItemView) {
                ((TableInputItemView) view).getReorderButton().setVisibility(View.VISIBLE);
            }
        }
        // A new listener is set on each bind; it receives the row and the holder's position at
        // click time.
        ItemViewHolder.OnEditListener onEditListener = new ItemViewHolder.OnEditListener() {
            @Override
            public void onEdit(SFormValue formValue, int position) {
                notifyValueChanged(tableInputView.getValue());
                if (formValue != null) {
                    // The editor gets a clone of the row that keeps the parent link, with a
                    // one-based tableIndex, e.g. the row at position 0 gets tableIndex 1.
                    SFormValue clone = formValue.clone(formValue.getControlId());
                    clone.setParentValue(formValue.getParentValue());
                    clone.tableIndex = position + 1;
                    // The table's control id goes under both "table_id" and "parentControlId", and
                    // the zero-based position goes under "position".
                    Bundle bundle = new Bundle();
                    bundle.putString("table_id", tableInputView.getControlId());
                    bundle.putInt("position", position);
                    bundle.putString("parentControlId", tableInputView.getControlId());

                    // Hands the clone and bundle to the form manager with the
                    // ENTER_TABLE_EDIT_FORM action.
                    SnappiiApplication.getFormManager().pushFormForResult(clone, NavigationAction.ENTER_TABLE_EDIT_FORM, bundle);
                }
            }
        };
        viewHolder.setOnEditListener(onEditListener);
        // Holders reach this through valueUpdated whenever recalculation changes what a row shows,
        // so the listener hears about formula-driven changes too.
        ItemViewHolder.OnValueUpdatedListener updatedListener = new ItemViewHolder.OnValueUpdatedListener() {
            @Override
            public void onValueUpdated() {
                notifyValueChanged(tableInputView.getValue());
            }
        };
        viewHolder.setOnValueUpdatedListener(updatedListener);
    }

    /**
     * viewType is ignored, so every row of one adapter gets the same holder kind, which is decided
     * by whether the table has cell controls.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        TableInputItemView view = new TableInputItemView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int cellHeight = tableInputControl.getCellHeight();
        // A cell height of -1 keeps WRAP_CONTENT; any other value is scaled to pixels, e.g. 44
        // with scale 2.0 gives 88. The parent's context must be a SnappiiContext, or the cast
        // throws.
        if (cellHeight != -1) {
            float scale = ((SnappiiContext) context).getSnappiiResources().getScale();
            layoutParams.height = (int) (cellHeight * scale);
        }
        view.setLayoutParams(layoutParams);
        view.setReorderingVisible(tableInputControl.hasReordering());
        List<Control> cellControls = tableInputControl.getCellControls();
        // A non-null list, even an empty one, selects CustomItemView; only a null list falls back
        // to SimpleItemView over the table's detail controls.
        if (cellControls != null) {
            return new CustomItemView(view, viewFactory, tableInputControl, cellControls);
        }
        return new SimpleItemView(view, tableInputControl, tableInputControl.getControls());
    }

    /*
    Delete the view from the adapter
    */
    public void onItemDelete(int position, RecyclerView.ViewHolder viewHolder) {
        // Remove the item from the adapter's data set
        remove(position);

        // tell the recycler view that the item has been deleted
        // this prompts the recycler view to add a delete animation to the view
        notifyItemRemoved(position);

        // remove the item from the table value
        tableInputView.getValue().remove(position);
        // notify the listener about the changed value
        notifyValueChanged(tableInputView.getValue());
        // The user-input callback runs only when the view has one, and updateViewState runs last
        // so it sees the already shortened value.
        if (tableInputView.getUserInputListener() != null) {
            tableInputView.getUserInputListener().onUserInput();
        }
        tableInputView.updateViewState();
    }

    /**
     * Swaps entries only in the table view's value, not in this adapter's list. ItemTouchHelper
     * calls onMove once per neighbour step, so dragging row 0 to row 2 swaps 0 with 1 and then 1
     * with 2.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        tableInputView.getValue().swap(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /*
    Was called after reordering is over(only at the moment of dropping)
     */
    public void onItemsUpdate() {
        // refresh the control
        // order of the data may have changed
        STableInputValue tableValue = tableInputView.getValue();
        // Sets the reordered value back on the view with the flag false, then rebinds rows 0 to
        // size-1 so that tableIndex and the alternating backgrounds follow the new order.
        tableInputView.privateSetValue(tableValue, false);
        notifyItemRangeChanged(0, tableValue.size());
    }

    /*
     * sets a list of SFormValues by value of table.
     * */
    public void privateSetValues(List<SFormValue> values, boolean notify) {
        // The caller's list is copied into the existing list, so later changes to the caller's
        // list don't reach the adapter; when notify is false, refreshing the rows is left to the
        // caller.
        this.values.clear();
        this.values.addAll(values);

        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces any previous listener; passing null turns notifications off.
     */
    public void setSViewListener(SViewListener listener) {
        sViewListener = listener;
    }

    /**
     * Stored only; call a notify method or wait for the next bind to apply it to visible rows.
     */
    public void setViewsAreEnabled(boolean viewsAreEnabled) {
        this.viewsAreEnabled = viewsAreEnabled;
    }

    /**
     * Holder used when the table has no cell controls: it shows the row's toString text and, when
     * there is one, the first usable image.
     */
    public static class SimpleItemView extends ItemViewHolder {
        private ImageView imgItemPhoto;
        private TextView textView;
        /**
         * Raw list of the table's detail controls, handed to the formulas manager on each bind.
         */
        private List controls;

        public SimpleItemView(TableInputItemView itemView, TableInput tableControl, List controls) {
            super(itemView, tableControl);
            this.controls = controls;
            init();
        }

        private void init() {
            // Inflated without a parent and then swapped in place of the placeholder with id
            // table_input_item_layout_children.
            View detailView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.table_input_simple_item_children, null);
            imgItemPhoto = detailView.findViewById(R.id.img_item_photo);
            textView = detailView.findViewById(R.id.txt_item_text);
            textView.setTextColor(Color.BLACK);
            Typeface typeface = StylingUtils.getAppTypeFace();
            textView.setTypeface(typeface);
            // Size is in pixels, taken from the static fontSize set by the ItemViewHolder
            // constructor.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            View children = itemView.findViewById(R.id.table_input_item_layout_children);
            ViewUtils.replaceView(children, detailView);
        }

        /**
         * Runs after each recalculated value and once at the end of bind; each call also fires
         * valueUpdated, so the adapter's listener is told each time.
         */
        private void updateText() {
            textView.setText(formValue.toString());
            valueUpdated();
        }

        @Override
        public void bind(SFormValue formValue, int position) {
            super.bind(formValue, position);
            List<String> imagePaths = new ArrayList<>();
            // Keeps only image values with a non-blank path whose control in the app config is a
            // FormInput, and shows just the first one found.
            for (SValue child : formValue.getValues()) {
                if (child instanceof SImageValue) {
                    SImageValue imageValue = (SImageValue) child;
                    String path = imageValue.getPath();
                    Config config = SnappiiApplication.getConfig();
                    Control control = config.getControlById(child.getControlId());
                    if (StringUtils.isNotBlank(path) && control instanceof FormInput) {
                        imagePaths.add(path);
                    }
                }
            }
            if (imagePaths.isEmpty()) {
                imgItemPhoto.setVisibility(View.GONE);
            } else {
                imgItemPhoto.setVisibility(View.VISIBLE);
                String item = imagePaths.get(0);
                // Disk and memory caching are both off, so the image at that path is loaded again
                // on every bind.
                GlideApp.with(itemView)
                        .load(item)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .into(imgItemPhoto);

            }


            // A new manager is built on each bind; it writes results into this row's formValue
            // through the listener below.
            ControlValueFormulasManager detailViewFormulasManager = new ControlValueFormulasManager(controls, formValue);

            // we don't need to recalculate parent form, because this Table is a part of Parent form
            detailViewFormulasManager.setNotRecalculateParent(true);

            detailViewFormulasManager.setEnabled(true);

            // Every recalculated value leads to a full text refresh, whichever control changed.
            DetailControlsRecalculateListener listener = new DetailControlsRecalculateListener(formValue, detailViewFormulasManager) {
                @Override
                protected void update(String cellControl, SValue valueByControlId) {
                    updateText();
                }
            };
            detailViewFormulasManager.setValueRecalculatedListener(listener);

            // Each formula result passes through the listener, which writes it into the row,
            // refreshes the text and recalculates dependents.
            detailViewFormulasManager.recalculateAll();

            // Also covers rows where no formula fires, so the text always reflects the bound row.
            updateText();
        }

        @Override
        public void setEnabled(boolean enabled) {
            textView.setEnabled(enabled);
        }

    }

    /**
     * Listener for the cell controls' own formulas: it copies the text and empty flag onto the
     * row's existing value or adopts the new value, then stores it back on the row.
     */
    private static class RecalculateListener implements ResultHandler.OnValueRecalculatedListener {
        private SFormValue formValue;

        private RecalculateListener(SFormValue formValue) {
            this.formValue = formValue;
        }

        public SFormValue getFormValue() {
            return formValue;
        }

        @Override
        public void valueRecalculated(String controlId, SValue value) {
            SValue valueByControlId = formValue.getValueByControlId(controlId);
            if (valueByControlId != null) {
                valueByControlId.setTextValue(value.getTextValue());
            } else {
                valueByControlId = value;
            }
            // In the else branch valueByControlId is the incoming value itself, so only the if
            // branch needs the copied flag.
            valueByControlId.setEmpty(value.isEmpty());
            formValue.addControlValue(valueByControlId);
        }
    }

    /**
     * Touch rules for table rows: left swipe deletes, and up/down drag is registered only when
     * reordering is on.
     */
    public static class RowTouchCallback extends ItemTouchHelper.SimpleCallback {

        private final STableInputItemsRecyclingAdapter adapter;
        private boolean isReordering;

        /**
         * Set by onSwiped and cleared by onMove; clearView reads it to tell a finished drag from a
         * swipe.
         */
        private boolean wasSwipe = false;

        public RowTouchCallback(STableInputItemsRecyclingAdapter adapter, boolean isReordering) {
            // if isReordering is true - add ItemTouchHelper.UP and ItemTouchHelper.DOWN flags to register the up/down drag events
            //	Always add the ItemTouchHelper.LEFT flag, this is the swipe delete event
            super(isReordering ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, ItemTouchHelper.LEFT);
            this.adapter = adapter;
            this.isReordering = isReordering;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // do not call update if item was swiped
            if (!wasSwipe) {
                adapter.onItemsUpdate();
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Only swipes get a custom background; drags go straight to the default drawing.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;

                Paint p = new Paint();
                if (dX < 0) {
                    // swipe to the left
                    p.setColor(Color.RED);
                    // The red area runs from where the row's right edge has moved to its original
                    // right edge, e.g. right 1080 and dX -200 fill x 880 to 1080.
                    c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), p);

                    // draw delete icon
                    Drawable deleteIcon = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.ic_action_delete);
                    int itemHeight = itemView.getHeight();
                    int intrinsicHeight = deleteIcon.getIntrinsicHeight();
                    // The same padding centres the icon vertically and sets it in from the right
                    // edge, e.g. a 120 px row and a 48 px icon give 36, so the icon spans top+36
                    // to top+84.
                    int padding = (itemHeight - intrinsicHeight) / 2;
                    int top = itemView.getTop() + padding;
                    int bottom = top + deleteIcon.getIntrinsicHeight();
                    int right = itemView.getRight() - padding;
                    int left = right - deleteIcon.getIntrinsicWidth();
                    deleteIcon.setBounds(left, top, right, bottom);
                    deleteIcon.draw(c);

                }
            }

            // The default drawing then shifts the row by dX and dY over the background drawn
            // above.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Both are adapter positions, the same indices used for the swap on the table value.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            adapter.onItemMove(fromPosition, toPosition);
            wasSwipe = false;
            // The reordering flag is returned as the move result that ItemTouchHelper reads.
            return isReordering;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // swipe to delete
            int adapterPosition = viewHolder.getAdapterPosition();
            // The position is read before the row is removed; wasSwipe is set afterwards so the
            // following clearView skips the refresh.
            adapter.onItemDelete(adapterPosition, viewHolder);
            // mark the swipe so that clearView skips the update
            wasSwipe = true;
        }

    }

    /**
     * Base holder that keeps the row and bind position and turns a click on the row into an
     * OnEditListener call.
     */
    public static abstract class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Static, so all holders share one value, which every constructor overwrites from the
         * config's initial text size.
         */
        protected static int fontSize;
        protected SFormValue formValue;
        protected TableInputItemView itemView;
        /**
         * Position from the last bind; subclasses use it for backgrounds and tableIndex.
         */
        protected int position;
        private TableInput tableControl;
        private OnEditListener onEditListener;
        private OnValueUpdatedListener onValueUpdatedListener;

        public ItemViewHolder(TableInputItemView itemView, TableInput tableControl) {
            super(itemView);
            this.itemView = itemView;
            this.tableControl = tableControl;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onEditListener != null) {
                        // getPosition here is RecyclerView.ViewHolder's own method, so the editor
                        // gets the holder's current position rather than the position field saved
                        // in bind.
                        onEditListener.onEdit(getFormValue(), getPosition());
                    }
                }
            });

            Config config = SnappiiApplication.getConfig();
            SnappiiContext snappiiContext = (SnappiiContext) itemView.getContext();
            // The item view's context must be a SnappiiContext, or this cast throws.
            fontSize = (int) snappiiContext.getSnappiiResources().getFontSize(config.getInitTextSize());
        }

        public void bind(SFormValue formValue, int position) {
            this.formValue = formValue;
            this.position = position;
        }

        protected SFormValue getFormValue() {
            return formValue;
        }

        public ViewGroup getItemView() {
            return itemView;
        }

        protected TableInput getTableControl() {
            return tableControl;
        }

        /**
         * SimpleItemView enables or disables its text view; CustomItemView leaves it empty.
         */
        public abstract void setEnabled(boolean enabled);

        public void setOnEditListener(OnEditListener onEditListener) {
            this.onEditListener = onEditListener;
        }

        public void setOnValueUpdatedListener(OnValueUpdatedListener onValueUpdatedListener) {
            this.onValueUpdatedListener = onValueUpdatedListener;
        }

        /**
         * Subclasses call this after changing what the row shows; nothing happens when no listener
         * is set.
         */
        protected void valueUpdated() {
            if (onValueUpdatedListener != null) {
                onValueUpdatedListener.onValueUpdated();
            }
        }

        public interface OnValueUpdatedListener {
            void onValueUpdated();
        }

        public interface OnEditListener {
            void onEdit(SFormValue formValue, int position);
        }
    }

    /**
     * Handles the table detail controls' formula results: it writes each one into the row, lets
     * the subclass update its views, then recalculates the formulas that depend on it.
     */
    public abstract static class DetailControlsRecalculateListener implements ResultHandler.OnValueRecalculatedListener {
        private SFormValue formValue;
        private ControlValueFormulasManager formulasManager;

        public DetailControlsRecalculateListener(SFormValue formValue, ControlValueFormulasManager formulasManager) {
            this.formValue = formValue;
            this.formulasManager = formulasManager;

        }

        protected abstract void update(String cellControl, SValue valueByControlId);

        @Override
        public void valueRecalculated(String controlId, SValue value) {
            SValue valueByControlId = formValue.getValueByControlId(controlId);
            if (valueByControlId != null) {
                valueByControlId.setTextValue(value.getTextValue());
                valueByControlId.setEmpty(value.isEmpty());
                update(valueByControlId.getControlId(), valueByControlId);
                // Dependents run after update, so views show this value before any value derived
                // from it arrives.
                formulasManager.recalculateDependentCalc(valueByControlId);
            } else {
                // A result for a control that the row has no value for is only logged, and nothing
                // else changes.
                Timber.e("SValue for recalculated control is null: " + controlId + " = " + value);
            }
        }
    }

    /**
     * Holder used when the table defines cell controls; it builds their layout once and refills
     * the cell views from the row on each bind.
     */
    private static class CustomItemView extends ItemViewHolder {
        /**
         * Created once from the app theme; bind takes a copy through newDrawable, so rows never
         * share one drawable.
         */
        private static final ColorDrawable rowBackground = new ColorDrawable(SnappiiApplication.getAppTheme().getListBackgroundColor());
        private static final ColorDrawable altRowBackground = new ColorDrawable(SnappiiApplication.getAppTheme().getListAltBackgroundColor());
        /**
         * The detail manager runs the table's detail formulas and copies results into matching
         * cells; the cell manager runs the cell controls' own formulas.
         */
        private ControlValueFormulasManager cellViewFormulasManager;
        private ControlValueFormulasManager detailViewFormulasManager;
        /**
         * Filled once in init from the layout builder's callback and keyed by control id; bind and
         * updateCellViewFromDetail look views up here.
         */
        private Map<String, SView> cellViews = new HashMap<>();
        private SViewFactory viewFactory;
        private List<Control> cellControls;

        public CustomItemView(TableInputItemView itemView, SViewFactory viewFactory, TableInput tableControl, List<Control> cellControls) {
            super(itemView, tableControl);
            this.cellControls = cellControls;
            this.viewFactory = viewFactory;
            init();
        }

        /**
         * Disables a manager left from an earlier bind and detaches its listener, so its results
         * are no longer routed into this holder once it shows another row.
         */
        private void clearFormulasManager(ControlValueFormulasManager formulasManager) {
            if (formulasManager != null) {
                Timber.d("Destroy formulas manager");
                formulasManager.setEnabled(false);
                formulasManager.setValueRecalculatedListener(null);
            }
        }

        /**
         * Image cells show a video as an image of its thumbnail, marked empty when the thumbnail
         * is blank. For locations an empty path is first set on the original value to a
         * default-size map image URL. Every other value is cloned before it reaches the view.
         */
        private SValue createCellViewValue(SValue value, SView cellView) {
            if (value instanceof SVideoValue && cellView instanceof SImageView) {
                SImageValue imageValue = new SImageValue(value.getControlId());
                imageValue.setPath(((SVideoValue) value).getThumbnail());
                imageValue.setEnabled(value.isEnabled());
                imageValue.setEmpty(StringUtils.isBlank(imageValue.getPath()));
                return imageValue;
            } else if (value instanceof SLocationValue && cellView instanceof SImageView) {
                SLocationValue locationValue = (SLocationValue) value;
                if (StringUtils.isEmpty(locationValue.getPath())) {
                    locationValue.setPath(LocationUtils.getMapImageUrlDefaultSize(locationValue.getLatitude(), locationValue.getLongitude()));
                }
            }
            return value.clone(value.getControlId());
        }

        /**
         * Runs once per holder; the layout built from the cell controls replaces the placeholder
         * child of the item view.
         */
        private void init() {
            LayoutBuilder layoutBuilder = SnappiiApplication.getInstance().getAppModule().getLayoutBuilder();
            ViewGroup layout = layoutBuilder.buildLayout(cellControls, itemView.getContext(), null, true, viewFactory, new LayoutBuilder.ViewCreatedListener() {
                @Override
                public void onViewCreated(SView sView) {
                    cellViews.put(sView.getControlId(), sView);
                }
            });
            ViewUtils.replaceView(itemView.findViewById(R.id.table_input_item_layout_children), layout);
            itemView.requestLayout();
        }

        /**
         * Uses the first cell control whose table input id matches the detail control and stops
         * there, even when that control has no view.
         */
        private void updateCellViewFromDetail(String cellControlId, SValue value) {
            for (Control control : cellControls) {
                if (cellControlId.equals(control.getTableInputId())) {
                    SView cellView = cellViews.get(control.getControlId());
                    if (cellView != null) {
                        cellView.setValue(createCellViewValue(value, cellView));
                        valueUpdated();
                    }
                    break;
                }
            }
        }

        @Override
        public void bind(SFormValue formValue, int position) {
            super.bind(formValue, position);


            // Even positions use the list background and odd ones the alternate one, e.g. position
            // 3 gets the alternate colour.
            Drawable background = (position % 2 == 0 ? rowBackground : altRowBackground).getConstantState().newDrawable();
            ViewUtils.setBackgroundDrawable(itemView, background);


            // The old managers are cleared before new ones are made, so only this bind's managers
            // write into this holder.
            clearFormulasManager(detailViewFormulasManager);
            clearFormulasManager(cellViewFormulasManager);

            // One-based row number, e.g. position 0 becomes 1; it is set before recalculation so
            // row-item formulas can read it.
            formValue.tableIndex = position + 1;
            if (formValue.hasRowItemFormulaControl()) {
                formValue.needRecalculate = true;
            }

            detailViewFormulasManager = new ControlValueFormulasManager(getTableControl().getControls(), formValue);

            // we don't need to recalculate parent form, because this Table is a part of Parent form
            detailViewFormulasManager.setNotRecalculateParent(true);

            detailViewFormulasManager.setEnabled(true);

            DetailControlsRecalculateListener listener = new DetailControlsRecalculateListener(formValue, detailViewFormulasManager) {

                @Override
                protected void update(String cellControl, SValue valueByControlId) {
                    updateCellViewFromDetail(cellControl, valueByControlId);
                }
            };
            detailViewFormulasManager.setValueRecalculatedListener(listener);

            // Detail formulas run first, so the cell formulas built next read values that are
            // already updated.
            detailViewFormulasManager.recalculateAll();

            cellViewFormulasManager = new ControlValueFormulasManager(cellControls, formValue);
            // we don't need to recalculate parent form, because this Table is a part of Parent form
            cellViewFormulasManager.setNotRecalculateParent(true);
            RecalculateListener recalculateListener = new RecalculateListener(formValue);
            cellViewFormulasManager.setValueRecalculatedListener(recalculateListener);
            cellViewFormulasManager.recalculateAll();

            // This is the same formValue passed to the listener, now holding the cell formula
            // results.
            SFormValue calculatedFormValue = recalculateListener.getFormValue();

            for (Control cellControl : cellControls) {
                SView cellView = cellViews.get(cellControl.getControlId());
                if (cellView == null) continue;
                String tableInputId = cellControl.getTableInputId();
                SValue controlValue;
                // A cell tied to a table input id other than "_dontuse_" shows the row's value for
                // that control; any other cell gets a value created from its own control
                // definition.
                if (tableInputId != null && !"_dontuse_".equals(tableInputId)) {
                    controlValue = calculatedFormValue.getValueByControlId(tableInputId);
                } else {
                    controlValue = SValueFactory.createControlValue(cellControl, null);
                }
                // A missing value leaves the cell view without a setValue call on this bind.
                if (controlValue != null) {
                    cellView.setValue(createCellViewValue(controlValue, cellView));
                }
            }
        }

        @Override
        public void setEnabled(boolean enabled) {

        }
    }

}

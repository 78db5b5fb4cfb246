/*
 * Tests table inputs. On the Orders tab, rows of the order-lines table are added through a row
 * form whose amount is computed as qty times price. Rows are then edited, dragged into a new order
 * and swiped away. Through More, a data-source table loads three stored rows and keeps an edit
 * made to one of them. view finds an SView by controlId under the app content, and rows measures
 * and lays out the table's RecyclerView so its rows exist as child views for texts.
 */
package com.solrafen.snappii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.applayouts.STableInputItemsRecyclingAdapter;
import com.solrafen.snappii.ui.view.FieldView;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen_corp.construction_manager.R;

import org.junit.Test;

public class TableTest extends AppTest {
    /**
     * Each test sets this from start() before view or rows are used.
     */
    private TabBottomAppActivity activity;

    private SView view(String controlId) {
        return find(activity.findViewById(R.id.app_content), controlId);
    }

    private static SView find(View view, String controlId) {
        // Depth-first in child order; the first SView with a matching controlId is returned, and
        // null if there is none.
        if (view instanceof SView && controlId.equals(((SView) view).getControlId())) {
            return (SView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SView found = find(((ViewGroup) view).getChildAt(i), controlId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // the row form's amount follows the typed qty and price
    private void fillRow(String item, String qty, String price, String amount) {
        ((FieldView) view("item")).setText(item);
        ((FieldView) view("qty")).setText(qty);
        ((FieldView) view("price")).setText(price);
        // The amount is checked right after price is set. Back then returns to the table, and
        // settle lets it rebuild.
        assertEquals(amount, ((FieldView) view("amount")).getText().toString());
        activity.onBackPressed();
        settle();
    }

    private RecyclerView rows() {
        RecyclerView list = (RecyclerView) ((ViewGroup) view("order-lines")).getChildAt(0);
        // Measuring at 720 wide with unspecified height and laying out at the measured height
        // gives every row a child view, so texts sees them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 720, list.getMeasuredHeight());
        return list;
    }

    private String rowTexts() {
        return texts(rows()).toString();
    }

    @Test
    public void addEditDeleteReorderRowsWithFormulas() {
        activity = start();
        click(activity.getWindow().getDecorView(), "Orders");
        STableInputView table = (STableInputView) view("order-lines");
        View header = ((ViewGroup) table).getChildAt(1);
        assertTrue(texts(header).contains("Add line *"));

        // The header's caption takes a finger's tap.
        touch(((ViewGroup) header).getChildAt(1));
        fillRow("Bolts", "3", "2.5", "7.5");
        // The header is read again from the table instead of reusing the reference taken before
        // the row form opened.
        header = ((ViewGroup) view("order-lines")).getChildAt(1);
        assertTrue(texts(header).contains("Add line"));
        // A plain click on the header adds a row too.
        header.performClick();
        settle();
        fillRow("Nails", "10", "0.5", "5");
        // The amount formula (qty * price) fills each row.
        assertEquals("[Bolts, 3, 2.5, 7.5, Move, Nails, 10, 0.5, 5, Move]", rowTexts());

        // Tapping a row edits a copy; the result lands back in that row.
        rows().getChildAt(0).performClick();
        settle();
        // The fragment's arguments show the table edit form was entered, not the add form.
        assertEquals(NavigationAction.ENTER_TABLE_EDIT_FORM,
                activity.getFragmentManager().findFragmentByTag("mainFragment").getArguments().getSerializable("action_to"));
        ((FieldView) view("qty")).setText("4");
        // 4 × 2.5 = 10, recomputed as soon as qty changes.
        assertEquals("10", ((FieldView) view("amount")).getText().toString());
        activity.onBackPressed();
        settle();
        // Only the first row changed; Nails keeps 10, 0.5 and 5.
        assertEquals("[Bolts, 4, 2.5, 10, Move, Nails, 10, 0.5, 5, Move]", rowTexts());

        // Dragging the second row up swaps the rows in the value.
        RecyclerView list = rows();
        // The callback is driven by hand: onMove and then clearView, as a finished drag would call
        // them.
        STableInputItemsRecyclingAdapter.RowTouchCallback touch = new STableInputItemsRecyclingAdapter.RowTouchCallback(
                (STableInputItemsRecyclingAdapter) list.getAdapter(), true);
        touch.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        touch.clearView(list, list.findViewHolderForAdapterPosition(0));
        STableInputValue value = ((STableInputView) view("order-lines")).getValue();
        // The swap is checked in the table's value, not only on screen.
        assertEquals("Nails", value.getRows().get(0).getValueByControlId("item").getTextValue());

        // Swiping a row left deletes it.
        touch.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // The swipe removes the row from both the value and the adapter, leaving Bolts.
        assertEquals(1, value.size());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bolts", value.getRows().get(0).getValueByControlId("item").getTextValue());
    }

    @Test
    public void dataSourceTableLoadsStoredRows() {
        activity = start();
        click(activity.getWindow().getDecorView(), "More");
        // Selects position 1 of the More list.
        find(activity.findViewById(R.id.app_content), ListView.class).performItemClick(null, 1, 1);
        // Waits for the stock table to appear and for its value to hold the three stored rows.
        assertTrue(waitFor(() -> view("stock") != null && ((STableInputView) view("stock")).getValue().size() == 3));
        settle();
        // Child 0 of the table view is its row list.
        RecyclerView list = (RecyclerView) ((ViewGroup) view("stock")).getChildAt(0);
        assertEquals("[Cement, 40, Rebar, 120, Bricks, 2500]", texts(list).toString());

        // A row's cells pass a finger's tap to the row, which opens it; the edit lands and stays.
        touch(list.getChildAt(0));
        ((FieldView) view("count")).setText("45");
        activity.onBackPressed();
        settle();
        RecyclerView edited = (RecyclerView) ((ViewGroup) view("stock")).getChildAt(0);
        // Asserting false on the negated condition means the edited texts must hold for the whole
        // wait, so a reload of the stored rows may not undo the edit.
        assertFalse(waitFor(() -> !texts(edited).toString().equals("[Cement, 45, Rebar, 120, Bricks, 2500]")));
    }
}

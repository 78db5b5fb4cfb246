/*
 * Reruns the formulas of a table value one row at a time. Each row gets its own formula manager,
 * bound to that row and to the table's column controls.
 */
package com.solrafen.snappii.utils.view;

import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;

public class TableUtils {
    /**
     * Recalculates the formulas of every row, writing the results into the rows.
     */
    public static void fullRecalculateTableRows(STableInputValue value, TableInput tableInput) {
        for (int i = 0; i < value.size(); i++) {
            final SFormValue row = value.getRows().get(i);
            // Rows are numbered from 1, so a formula over tableIndex sees 1 for the first row. The
            // number is set before recalculating so the formulas read the right index.
            row.tableIndex = i + 1;
            ControlValueFormulasManager manager = new ControlValueFormulasManager(tableInput.getControls(), row);
            manager.setNotRecalculateParent(true);
            manager.setEnabled(true);
            // A result whose control id has no cell in the row is added as a new cell. Otherwise
            // only its text is copied, so the existing cell object stays in the row.
            manager.setValueRecalculatedListener((controlId, result) -> {
                SValue cell = row.getValueByControlId(controlId);
                if (cell == null) {
                    row.addControlValue(result);
                } else {
                    cell.setTextValue(result.getTextValue());
                }
            });
            manager.recalculateAll();
        }
    }
}

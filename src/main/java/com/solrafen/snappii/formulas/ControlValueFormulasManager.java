/*
 * Recalculates control formulas with one shared JEXL engine and hands each new value to a
 * listener. recalculateAll walks every control, and recalculateDependentCalc walks only those
 * whose formula text mentions a changed control id. Both lead into recalculate, which builds
 * variables from the form's current values, evaluates, formats the result and reports it. Nothing
 * is computed until setEnabled(true) has been called and a listener is set.
 */
package com.solrafen.snappii.formulas;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Evaluates the formulas of a form's controls over the form's values (numbers where they parse,
 * else text; "tableIndex" is the row index) and reports each result.
 */
public class ControlValueFormulasManager {
    /**
     * Non-strict, so unknown variables don't stop evaluation. Not silent, so errors surface as
     * exceptions, which evaluate() catches.
     */
    private static final JexlEngine engine = new JexlBuilder().strict(false).silent(false).create();

    private final List controls;
    private final SFormValue formValue;
    private boolean enabled;
    private ResultHandler.OnValueRecalculatedListener listener;

    public ControlValueFormulasManager(List controls, SFormValue formValue) {
        this.controls = controls;
        this.formValue = formValue;
    }

    /**
     * The value of an expression over the variables; null when it cannot be evaluated.
     */
    public static Object evaluate(String formula, Map<String, Object> variables) {
        // Any runtime failure, such as a syntax error, is logged and turned into null, which
        // callers treat as no value.
        try {
            return engine.createExpression(formula).evaluate(new MapContext(variables));
        } catch (RuntimeException e) {
            Timber.e(e, "Formula %s", formula);
            return null;
        }
    }

    /**
     * Only this form's controls are recalculated here, never its parent form's.
     */
    public void setNotRecalculateParent(boolean notRecalculateParent) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValueRecalculatedListener(ResultHandler.OnValueRecalculatedListener listener) {
        this.listener = listener;
    }

    public void recalculateAll() {
        for (Object item : controls) {
            recalculate((Control) item);
        }
    }

    /**
     * Recalculates the controls whose formula names the changed value's control.
     */
    public void recalculateDependentCalc(SValue changed) {
        for (Object item : controls) {
            Control control = (Control) item;
            // Skipping the changed control itself keeps a formula from recalculating from its own
            // output. The match is a plain substring test on the formula text.
            if (!StringUtils.equals(control.getControlId(), changed.getControlId())
                    && StringUtils.contains(control.getFormula(), changed.getControlId())) {
                recalculate(control);
            }
        }
    }

    private void recalculate(Control control) {
        if (!enabled || listener == null || StringUtils.isBlank(control.getFormula())) {
            return;
        }
        // Text that parses as a number becomes a BigDecimal so arithmetic works, e.g. "12.50"
        // becomes 12.50. Other text, including null, is stored as is.
        Map<String, Object> variables = new HashMap<>();
        for (SValue value : formValue.getValues()) {
            String text = value.getTextValue();
            variables.put(value.getControlId(), NumberUtils.isCreatable(text) ? new BigDecimal(text) : text);
        }
        variables.put("tableIndex", formValue.tableIndex);
        Object result = evaluate(control.getFormula(), variables);
        SValue value = new SValue(control.getControlId());
        if (result != null) {
            // Numbers are normalised: 12.50 becomes "12.5", and 100 stays "100" because
            // toPlainString avoids the 1E+2 form that stripTrailingZeros gives. A null result
            // leaves the value without text, and it is still reported.
            value.setTextValue(result instanceof BigDecimal ? ((BigDecimal) result).stripTrailingZeros().toPlainString() : result.toString());
        }
        listener.valueRecalculated(control.getControlId(), value);
    }
}

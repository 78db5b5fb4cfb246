/*
 * Picks the SView for a Control and stamps it with the control's id. The class checks run first,
 * so a SearchButton, TableInput or MoreTabControl gets its own view whatever its type string says.
 * Only after that does the type string choose among the RSS, image, web and deal views. One
 * context and one requestor serve every view the factory makes, and only search views receive the
 * requestor.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.MoreTabControl;
import com.solrafen.snappii.config.controls.SearchButton;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.network.NewSnappiiRequestor;

/**
 * Makes the view of a control, by its class or its type ("RSS", "Image", "WebView", "Deals");
 * any other control shows its text in a FieldView, editable for a FormInput.
 */
public class SViewFactory {
    private final Context context;
    private final NewSnappiiRequestor requestor;

    public SViewFactory(Context context, NewSnappiiRequestor requestor) {
        this.context = context;
        this.requestor = requestor;
    }

    public SView createView(Control control) {
        SView view;
        if (control instanceof SearchButton) {
            view = SearchView.createView(context, (SearchButton) control, requestor);
        } else if (control instanceof TableInput) {
            view = STableInputView.createView(context, (TableInput) control);
        } else if (control instanceof MoreTabControl) {
            view = new MoreTabView(context, (MoreTabControl) control);
        } else if ("RSS".equals(control.getControlTypeConfig())) {
            view = new SRSSView(context, control);
        } else if ("Image".equals(control.getControlTypeConfig())) {
            view = new SImageView(context);
        } else if ("WebView".equals(control.getControlTypeConfig())) {
            view = new SWebView(context);
        } else if ("Deals".equals(control.getControlTypeConfig())) {
            view = new SDealView(context);
        } else {
            // Fallback view: the control's name becomes the hint.
            FieldView field = new FieldView(context, null);
            field.setHint(control.getName());
            // A control that is not a FormInput gets no key listener and no background, so its
            // text can't be typed into and looks like plain text.
            if (!(control instanceof FormInput)) {
                field.setKeyListener(null);
                field.setBackground(null);
            }
            view = field;
        }
        // The id is set after construction, so view constructors can't read it; SDealView, for
        // instance, reads it only in setValue.
        view.setControlId(control.getControlId());
        return view;
    }
}

/*
 * Builds the login form from the control's children with the app's layout builder, bound to a new
 * SFormValue that the field views fill as the user types. Sign in and Sign up buttons are appended
 * and the whole form is wrapped in a ScrollView. A click reads the first two values and calls
 * AccountService.authorize on the IO scheduler. On success it stores the user, posts a sticky
 * UserInfoChanged and finishes the activity; on failure it shows the error message in a toast.
 * Subscriptions are kept in disposables and cleared in onDestroyView.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.AccountService;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The sign-in and sign-up form of a LoginControl: its fields (login, then password) and two
 * buttons.
 */
public class CustomLoginSignupFormFragment extends Fragment {
    /**
     * Cleared when the view is destroyed, so a request still running at that point delivers
     * nothing to this fragment.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Recreated on each onCreateView, and read by authorize at click time.
     */
    private SFormValue formValue;

    /**
     * The control id travels in the arguments bundle, which Android keeps when it recreates the
     * fragment through its no-arg constructor.
     */
    public static CustomLoginSignupFormFragment create(String controlId) {
        CustomLoginSignupFormFragment fragment = new CustomLoginSignupFormFragment();
        Bundle arguments = new Bundle();
        arguments.putString("controlId", controlId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // The form value starts from the control id alone; the field views write into it as the
        // user types.
        formValue = new SFormValue(getArguments().getString("controlId"));
        List<Control> fields = SnappiiApplication.getConfig().getControlById(formValue.getControlId()).getControls();
        ViewGroup layout = SnappiiApplication.getInstance().getAppModule().getLayoutBuilder().buildLayout(fields, context, formValue, false,
                new SViewFactory(context, NewSnappiiRequestor.getSharedInstance()), null);
        // A password input type turns the field monospace: it keeps the login field's typeface.
        TextView password = (TextView) layout.getChildAt(1);
        Typeface typeface = password.getTypeface();
        // This input type pair makes the field mask its characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setTypeface(typeface);
        // Sign in passes newAccount false and Sign up passes true. Both buttons go below the
        // fields.
        layout.addView(button(Utils.getLocalString("signInButton", "Sign in"), false));
        layout.addView(button(Utils.getLocalString("signUpButton", "Sign up"), true));
        // A ScrollView takes a single child, so the whole form layout is wrapped. This keeps the
        // buttons reachable on short screens.
        ScrollView view = new ScrollView(context);
        view.addView(layout);
        return view;
    }

    private SystemButton button(String title, boolean newAccount) {
        SystemButton button = new SystemButton(getActivity(), null);
        button.setText(title);
        // Each button captures its own newAccount flag.
        button.setOnClickListener(v -> authorize(newAccount));
        return button;
    }

    private void authorize(boolean newAccount) {
        // The form value got its values in the fields' order.
        String login = formValue.getValues().get(0).getTextValue();
        String password = formValue.getValues().get(1).getTextValue();
        // authorize runs on the IO scheduler; the result comes back on the main thread, where the
        // toast and the activity are touched.
        disposables.add(Single.fromCallable(() -> AccountService.authorize(login, password, newAccount))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    SnappiiApplication.getInstance().getAppModule().getUserCredentialsProvider().setUserInfo(user);
                    // Posted sticky so subscribers that register later still receive the latest
                    // user.
                    EventBus.getDefault().postSticky(new BusMessages.UserInfoChanged(user));
                    getActivity().finish();
                }, error -> Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the pending subscriptions but leaves the container usable when the view
        // is created again.
        disposables.clear();
    }
}

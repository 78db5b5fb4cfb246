package com.solrafen.snappii.ui.fragments;

import android.app.Fragment;

/**
 * The sign-in and sign-up form of a LoginControl.
 */
public class CustomLoginSignupFormFragment extends Fragment {
    public static CustomLoginSignupFormFragment create(String controlId) {
        return new CustomLoginSignupFormFragment();
    }
}

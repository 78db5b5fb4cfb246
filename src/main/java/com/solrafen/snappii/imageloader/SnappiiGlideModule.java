package com.solrafen.snappii.imageloader;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide generate GlideApp for the app.
 */
@GlideModule
public class SnappiiGlideModule extends AppGlideModule {
}

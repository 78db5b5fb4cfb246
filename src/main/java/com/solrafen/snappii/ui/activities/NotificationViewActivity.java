/*
 * Builds its screen in code from the intent's extras. The message text is always shown; an image
 * and a tappable link are added only when those extras are present. Everything sits in a vertical
 * layout inside a ScrollView, so long messages scroll.
 */
package com.solrafen.snappii.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.imageloader.GlideApp;

/**
 * Shows a push message: its text, its image and its web link, which opens on tap.
 */
public class NotificationViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(intent.getStringExtra("message"));
        layout.addView(message);
        String imageUrl = intent.getStringExtra("image_url");
        if (imageUrl != null) {
            ImageView image = new ImageView(this);
            layout.addView(image);
            // Glide is tied to this activity, so the load stops when the activity is destroyed.
            GlideApp.with(this).load(imageUrl).into(image);
        }
        String link = intent.getStringExtra("web_link");
        if (link != null) {
            TextView linkView = new TextView(this);
            linkView.setText(link);
            linkView.setTextColor(SnappiiApplication.getAppTheme().getNavBarColor());
            // The tap opens the link with ACTION_VIEW, which leaves the choice of app to the
            // system.
            linkView.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
            layout.addView(linkView);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }
}

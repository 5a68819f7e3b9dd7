/*
 * Loads whatever string the launching intent carries into the saved_image view through Glide,
 * whose request is tied to this activity and dropped when the activity is destroyed.
 */
package com.galrilio.drawinggraffiti;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows one saved picture, named by the "path_location" extra (a file:// URI).
 */
public class Saved_items extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_items);

        ImageView image = findViewById(R.id.saved_image);
        String path = getIntent().getStringExtra("path_location");
        Glide.with(this).load(path).into(image);
    }
}

/*
 * Builds one row per pack in code inside the packs_list LinearLayout. Each row is a TextView with
 * the pack's preview as its background, its icon on the left and its title, 90 dp high with 6 dp
 * margins. A tap plays the tap sound when the sound setting is on, then starts Module_items with
 * the row's index.
 */
package com.galrilio.drawinggraffiti;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galrilio.drawinggraffiti.Ui.SettingsPreferences;

/**
 * The list of the six packs. A tap opens Module_items with the pack's position.
 */
public class Module_list extends AppCompatActivity {

    /**
     * Parallel arrays read by the same index; the loop runs over previews.length, so icons and
     * titles need at least as many entries.
     */
    int[] previews = {R.drawable.preview_1, R.drawable.preview_2, R.drawable.preview_3,
            R.drawable.preview_4, R.drawable.preview_5, R.drawable.preview_6};
    int[] icons = {R.drawable.icon_pack1, R.drawable.icon_pack2, R.drawable.icon_pack3,
            R.drawable.icon_pack4, R.drawable.icon_pack5, R.drawable.icon_pack6};
    int[] titles = {R.string.title_pack1, R.string.title_pack2, R.string.title_pack3,
            R.string.title_pack4, R.string.title_pack5, R.string.title_pack6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_list);

        LinearLayout packsList = findViewById(R.id.packs_list);
        int height = dp(90);
        int margin = dp(6);
        int padding = dp(16);

        for (int i = 0; i < previews.length; i++) {
            // Copied into a final local so each click listener keeps its own row index, 0 to 5.
            final int position = i;
            TextView row = new TextView(this);
            row.setBackgroundResource(previews[i]);
            row.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
            row.setCompoundDrawablePadding(padding);
            row.setText(getString(titles[i]));
            row.setTextColor(Color.WHITE);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            params.setMargins(margin, margin, margin, margin);
            packsList.addView(row, params);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sound setting is read on every tap, so a changed setting takes effect
                    // without rebuilding the list.
                    if (SettingsPreferences.checkSound(getApplicationContext())) {
                        BackgroundMusic.ClickSounds(getApplicationContext(), R.raw.tap);
                    }
                    Intent intent = new Intent(getApplicationContext(), Module_items.class);
                    intent.putExtra(Module_items.EXTRA_POSITION, position);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Converts dp to pixels by the screen density, rounded; at density 2.75, 90 dp is 247.5 and
     * rounds to 248 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

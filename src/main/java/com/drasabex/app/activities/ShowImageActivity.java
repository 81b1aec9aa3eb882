/*
 * Inflates big_image_dialog, hands its image view to the shared ImageLoader, hides default_plate,
 * then ends the activity on a tap.
 */
package com.drasabex.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drasabex.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a photo ("image_path") over the whole screen; a tap or back closes it.
 */
public class ShowImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_image_dialog);
        ImageView image = (ImageView) findViewById(R.id.bigImage);
        ImageLoader.getInstance().displayImage("file://" + getIntent().getStringExtra("image_path"), image);
        findViewById(R.id.default_plate).setVisibility(View.GONE);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Shows a welcome slideshow of three drawables with dot indicators. The activity closes when the
 * indicator reports a position equal to the page count, and a tap on the last page opens
 * MainActivity and finishes.
 */
package com.melreria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melreria.R;
import com.melreria.base.BaseActivity;
import com.melreria.view.ImageIndicatorView;

public class GuideActivity extends BaseActivity {
    private static final String TAG = GuideActivity.class.getSimpleName();
    private ImageIndicatorView mImageIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        mImageIndicatorView = (ImageIndicatorView) findViewById(R.id.guide_indicate_view);
        mImageIndicatorView.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {
            @Override
            public void onPosition(int position, int totalCount) {
                // The activity closes only when the reported position equals totalCount, which is
                // 3 with the three pages set up below.
                if (position == totalCount) {
                    finish();
                }
            }
        });

        // The array order sets the page order; resArray.length - 1 in the click listener marks the
        // final page.
        final Integer[] resArray = new Integer[]{R.drawable.welcome_p1, R.drawable.welcome_p2, R.drawable.welcome_p3};
        mImageIndicatorView.setupLayoutByDrawable(resArray);
        mImageIndicatorView.setIndicateStyle(ImageIndicatorView.INDICATE_DOT);
        mImageIndicatorView.show();

        mImageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // Only a tap on the last image, index 2 of three, moves on to MainActivity; taps
                // on earlier pages do nothing.
                if (position == resArray.length - 1) {
                    GuideActivity.this.startActivity(new Intent(GuideActivity.this, MainActivity.class));
                    GuideActivity.this.finish();
                }
            }
        });
    }
}

/*
 * Shows one image from the EXTRA_MULTI_URL extra, with a loading view and an error view that has a
 * retry button. onCreate shows the loading view and calls loadImage. Picasso's callback hides the
 * loading view and, on failure, shows the error view. Retry restores the loading state and calls
 * loadImage again, so every attempt starts from the same view state.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;


import com.renvatro.android.smartpanicsNG.R;
import com.squareup.picasso.Callback;

import http.HttpClientProvider;

public class ImageViewActivity extends AppCompatActivity {

    private final static String TAG = ImageViewActivity.class.getSimpleName();

    String imageUrl;

    ImageView imageView;

    RelativeLayout errorView;
    RelativeLayout loadingView;

    AppCompatButton retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageUrl = getIntent().getStringExtra("EXTRA_MULTI_URL");

        setContentView(R.layout.activity_image_view);

        Log.d(TAG, "onCreate");

        imageView = findViewById(R.id.imageView);

        errorView = findViewById(R.id.errorView);
        loadingView = findViewById(R.id.progressLayout);

        retryButton = findViewById(R.id.retryButton);

        // Made visible before the first request; each outcome in the callback hides it again.
        loadingView.setVisibility(View.VISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the views back into the state onCreate sets before the first load, so a
                // second failure shows the error view again.
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadImage();
            }
        });

        loadImage();
    }

    public void loadImage() {
        // The app's one image loader, also on each retry. It downloads through the client from
        // HttpClientProvider.
        HttpClientProvider.getPicasso(this)
                .load(imageUrl)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure both views change, so only the error view with its retry
                        // button is shown.
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
    }
}

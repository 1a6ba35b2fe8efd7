/*
 * An image button that shows a PNG decoded from local storage, or an image fetched from a URL by
 * Picasso. setIconFormat turns a code into a file path, clears the background, and delegates to
 * setIconPath. setIconPath stores the path before any load is tried, so getIconPath returns it
 * even when the file is missing or fails to decode.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import permissions.FeatureFlags;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class IconButton extends AppCompatImageButton {
    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private String iconPath;
    public String getIconPath() {
        return iconPath;
    }

    public void setIconFormat(String formatCode) {

        // The code is appended straight to FeatureFlags.iconsPath with no separator, so "home"
        // becomes iconsPath + "home.png".
        setIconPath(FeatureFlags.iconsPath+formatCode+".png");
        setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }
    public void setIconPath(String path) {
        this.iconPath = path;
        try {

            // Get a  BufferedInputStream object
            File f = new File(path);
            // A missing file leaves the current image as it is. Any exception or OutOfMemoryError
            // while decoding is swallowed the same way.
            if (f.exists()) {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
                Bitmap bMap = BitmapFactory.decodeStream(buf);
                this.setImageBitmap(bMap);
            }
        } catch (Exception e) {

            return;

        } catch (OutOfMemoryError e) {

            return;
        }
    }

    public void setIconUrl(String url) {
        // Picasso fetches the image and sets it on this view. iconPath is left unchanged.
        Picasso.get().load(url).into(this);
    }
}

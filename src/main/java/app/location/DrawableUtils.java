package app.location;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {
   public static StateListDrawable stateListOf(Drawable defaultIcon, Drawable selectedIcon) {
      StateListDrawable iconStateList = new StateListDrawable();
      // The state-specific entry must come first; StateListDrawable uses the first match, and the
      // empty state array matches everything.
      iconStateList.addState(new int[]{16842913}, selectedIcon);
      iconStateList.addState(new int[0], defaultIcon);
      return iconStateList;
   }

   // Keeps the bitmap's aspect ratio: fits the target height when the target is at least as wide in proportion as the bitmap, else the target width.
   public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
      // A non-positive bound returns the input bitmap unscaled.
      if (maxHeight > 0 && maxWidth > 0) {
         float widthRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
         float width = (float)maxWidth;
         float height = (float)maxHeight;
         // Scaling a 200x100 bitmap to a 300x150 target keeps the height of 150 and sets the width
         // to 150 * 2 = 300.
         if (width / height >= widthRatio) {
            maxWidth = (int)(height * widthRatio);
         } else {
            maxHeight = (int)(width / widthRatio);
         }

         bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
      }

      return bitmap;
   }
}

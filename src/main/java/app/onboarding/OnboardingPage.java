/*
 * Builds an onboarding page entirely in code. The factory stores an image and a text resource id
 * in the fragment's arguments, and onCreateView reads them back into a centred vertical column.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One onboarding page: an image over a text, both given as resource ids.
 */
public class OnboardingPage extends Fragment {

    public static final class OnboardingPageCompanion {
        private OnboardingPageCompanion() {
        }

        /**
         * Use this instead of the bare constructor: onCreateView calls requireArguments, which
         * throws when no arguments were set. Both values are resource ids, passed to
         * setImageResource and setText.
         */
        public static OnboardingPage create(int drawable, int text) {
            Bundle args = new Bundle();
            args.putInt("drawable", drawable);
            args.putInt("text", text);
            OnboardingPage page = new OnboardingPage();
            page.setArguments(args);
            return page;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout file is used; the image is added first, so it sits above the text.
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(requireContext());
        image.setImageResource(requireArguments().getInt("drawable"));
        TextView text = new TextView(requireContext());
        text.setGravity(Gravity.CENTER);
        text.setText(requireArguments().getInt("text"));
        layout.addView(image);
        layout.addView(text);
        return layout;
    }
}

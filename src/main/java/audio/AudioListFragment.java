/*
 * Keeps at most one MediaPlayer in a field. A new tap releases the player before building the
 * next, and leaving the view releases it as well.
 */
package audio;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/** The audio files of an event (AUDIO_PATHS URLs), one button each; a tap plays that file. */
public class AudioListFragment extends Fragment {
    private MediaPlayer player;

    public static AudioListFragment newInstance(ArrayList<String> audioPaths) {
        AudioListFragment fragment = new AudioListFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("AUDIO_PATHS", audioPaths);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        ArrayList<String> paths = requireArguments().getStringArrayList("AUDIO_PATHS");
        // A missing AUDIO_PATHS argument is treated as an empty list, and the view is an empty
        // column.
        for (int i = 0; paths != null && i < paths.size(); i++) {
            String url = paths.get(i);
            Button button = new Button(inflater.getContext());
            // Labels count from 1: the first URL gets "Audio 1".
            button.setText("Audio " + (i + 1));
            button.setOnClickListener(v -> play(url));
            list.addView(button);
        }
        return list;
    }

    private void play(String url) {
        // Releasing first means a second tap cuts off the file already playing instead of
        // overlapping it.
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(url);
            // prepareAsync returns at once; playback starts only when the prepared callback fires.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            // On any failure in setting the source or preparing, the half-built player is released
            // and nothing plays; no error is shown.
            stop();
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the player before the view goes, so audio does not outlive the screen.
        stop();
        super.onDestroyView();
    }
}

/*
 * A Fragment that shows one inbox message: its name, date and HTML body in a WebView. The layout
 * is inflated in onCreateView. onViewCreated then binds the views, reads the message from the
 * "EXTRA_MESSAGE" parcelable argument and fills them in. The back button pops the parent fragment
 * manager's back stack.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import inbox.InboxMessage;

public final class InboxMessageActivity extends Fragment {
   public static final Companion Companion = new Companion();

   private WebView body;
   private TextView dateLabel;
   private TextView nameLabel;

   private InboxMessage message;

   private final void bindViews(View v) {
      this.nameLabel = v.findViewById(R.id.name);
      this.dateLabel = v.findViewById(R.id.date);
      ImageView back = v.findViewById(R.id.back);
      WebView bodyView = v.findViewById(R.id.body);
      this.body = bodyView;
      // The message body is display-only: touches are consumed
      bodyView.setOnTouchListener((view, event) -> onBodyTouch(view, event));
      this.body.setEnabled(false);
      this.body.setClickable(false);
      // Colour 0 makes the WebView transparent, so the white body text is drawn over the layout
      // behind it.
      this.body.setBackgroundColor(0);
      this.body.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      back.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick( View it) {
            // Popping returns to the previous back stack entry; with an empty back stack the pop
            // does nothing.
            InboxMessageActivity.this.getParentFragmentManager().popBackStack();
         }
      });
   }

   private static final boolean onBodyTouch(final View v, final MotionEvent event) {
      return true;
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      Log.d("InboxMessageActivity", "onCreate");
      this.bindViews(view);

      // With no arguments or no message, message stays null, and the labels and body keep their
      // layout contents.
      InboxMessage message = null;
      Bundle arguments = this.getArguments();
      if (arguments != null) {
         message = (InboxMessage) arguments.getParcelable("EXTRA_MESSAGE");
      }

      this.message = message;
      if (message != null) {
         this.nameLabel.setText(message.getName());
         this.dateLabel.setText(message.getDate());
         // The body is placed through a %s argument, so a '%' inside it is not treated as a format
         // code. Its markup is rendered inside a page with no margins and white text.
         String html = String.format("<html><head><style>body {padding: 0; margin: 0; color: white;}</style></head><body>%s</body></html>",
               message.getBody());
         // A null base URL and UTF-8 encoding are used when loading the built page.
         this.body.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
      }

      // The notification listener is started on each view creation, whether or not a message was
      // found.
      HomeActivity.listenNotifications();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.activity_inbox_message, container, false);
   }

   public static final class Companion {
      private Companion() {
      }
   }
}

/*
 * Hosts one of several screens in a single container, chosen by the integer "EXTRA_ACTIVITY_ID"
 * intent extra. The fragment is created and placed only on first creation; after a recreation with
 * saved state, the fragment manager restores the one already shown.
 */
package com.renvatro.android.smartpanicsNG.features.home.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.accounts2.AccountsFragment;
import base.BaseActivity;
import app.camera.CamerasFragment;
import com.renvatro.android.smartpanicsNG.R;
import fallback.FallbackFragment;
import app.groupmap.ModuleHostFragment;
import services.ServicesFragment;
import app.vehicles.map.VehiclesMapFragment;

public final class FragmentHolderActivity extends BaseActivity {
   public static final Companion Companion = new Companion();

   public FragmentHolderActivity() {
   }

   /**
    * It has a private constructor and no members, so the static Companion field is its only
    * instance.
    */
   public static final class Companion {
      private Companion() {
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_fragment_holder);
      this.initBaseViews();
      // Skipping this on restore avoids placing a second fragment over the one the fragment
      // manager brings back.
      if (savedInstanceState == null) {
         Fragment fragment;
         // The hosted screen is chosen by the id passed in the intent
         switch(this.getIntent().getIntExtra("EXTRA_ACTIVITY_ID", 0)) {
            case 0:
               fragment = new accountlist.AccountsFragment();
               break;
            case 1:
               fragment = new VehiclesMapFragment();
               break;
            case 2:
               fragment = new ModuleHostFragment();
               break;
            case 3:
               // A different AccountsFragment class from case 0, imported from the accounts2
               // package.
               fragment = new AccountsFragment();
               break;
            case 4:
               fragment = new ServicesFragment();
               break;
            case 5:
               fragment= new CamerasFragment();
               break;
            default:
               fragment= new FallbackFragment();
         }

         // replace clears whatever the content container holds, and the transaction is not added
         // to the back stack.
         this.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
      }

   }
}

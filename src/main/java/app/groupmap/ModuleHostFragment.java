/*
 * Hosts the group module's screens in one container and picks what to show from the member count
 * that GroupListFragment stores in GroupSettings. onCreateView inflates the binding, and
 * onViewCreated takes the disabled and content views from it, then calls updateVisibility: with
 * zero members the disabled view is shown and no fragment is added, otherwise a GroupMapFragment
 * goes into the container. FragmentNavigator is the shared helper both fragments use to swap
 * fragments in that container, with or without a back stack entry.
 */
package app.groupmap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.binding.ModuleFragmentBinding;

import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import settings.GroupSettings;

import ui.viewextensions.ViewExtensionsKt;

public final class ModuleHostFragment extends Fragment {
    /**
     * Stateless, so one shared instance serves every caller.
     */
    public static final FragmentNavigator navigator = new FragmentNavigator(null);
    private ModuleFragmentBinding binding;

    private View contentLayout;

    private View moduleDisabledView;

    /**
     * Runs only from onViewCreated, so a count changed later by a load is not seen until the view
     * is created again. E.g. a count of 0 shows moduleDisabled and hides contentLayout; a count of
     * 3 places the map, hides moduleDisabled and shows contentLayout.
     */
    private final void updateVisibility() {

        if (GroupSettings.getMemberCount() == 0) {
            View moduleDisabledView = this.moduleDisabledView;
            if (moduleDisabledView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("moduleDisabled");
                moduleDisabledView = null;
            }
            ViewExtensionsKt.setVisible(moduleDisabledView);

            View contentLayout = this.contentLayout;
            if (contentLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("contentLayout");
                contentLayout = null;
            }
            ViewExtensionsKt.setGone(contentLayout);
            return;
        }

        // The child fragment manager places the map inside this fragment's own view hierarchy.
        FragmentNavigator fragmentNavigator = ModuleHostFragment.navigator;
        FragmentManager childFragmentManager = getChildFragmentManager();
        fragmentNavigator.replace(childFragmentManager, new GroupMapFragment());

        View moduleDisabledView2 = this.moduleDisabledView;
        if (moduleDisabledView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("moduleDisabled");
            moduleDisabledView2 = null;
        }
        ViewExtensionsKt.setGone(moduleDisabledView2);

        View contentLayout2 = this.contentLayout;
        if (contentLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contentLayout");
            contentLayout2 = null;
        }
        ViewExtensionsKt.setVisible(contentLayout2);
    }



    /**
     * Both methods target the same container and call commit, which schedules the transaction
     * rather than running it at once.
     */
    public static final class FragmentNavigator {
        private FragmentNavigator() {
        }

        // 2131362350 is the container that hosts the module's fragments
        public final void replace(FragmentManager fragmentManager, Fragment fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(2131362350, fragment).commit();
        }

        /**
         * addToBackStack(null) records the transaction without a name, so Back reverses it and
         * restores the fragment it replaced.
         */
        public final void replaceAndAddToBackStack(FragmentManager fragmentManager, Fragment fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(2131362350, fragment).addToBackStack(null).commit();
        }

        public /* synthetic */ FragmentNavigator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume also refreshes the home screen banners.
        HomeActivity.refreshBanners();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // binding is set in onCreateView, which runs before this.
        ModuleFragmentBinding moduleFragmentBinding = this.binding;
        if (moduleFragmentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            moduleFragmentBinding = null;
        }
        this.moduleDisabledView = moduleFragmentBinding.moduleDisabled;

        ModuleFragmentBinding moduleFragmentBinding2 = this.binding;
        if (moduleFragmentBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            moduleFragmentBinding2 = null;
        }
        this.contentLayout = moduleFragmentBinding2.contentLayout;

        updateVisibility();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {

        ModuleFragmentBinding inflatedBinding = ModuleFragmentBinding.inflate(inflater, viewGroup, false);

        this.binding = inflatedBinding;
        if (inflatedBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflatedBinding = null;
        }

        RelativeLayout root = inflatedBinding.getRoot();

        return root;
    }
}

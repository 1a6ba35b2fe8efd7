package app.groups;

import app.binding.ColumnsFragmentBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ui.viewextensions.ViewExtensionsKt;

/**
 * Fragment that allows the user to select the number of columns to display in a camera grid.
 *
 * <p>This fragment communicates with its host through
 * the {@link ICameraGridCallbacks} interface.
 *
 * <p>Use {@link Companion#newInstance(boolean)} to create instances with proper arguments.
 *
 */
public final class ColumnsFragment extends Fragment {

    public static final Companion Companion = new Companion();

    /**
     * Declaration order matters: restoreColumns indexes values() with count minus one, so
     * reordering these constants changes which layout a count selects.
     */
    public enum Columns { COLUMN, COLUMN_FOUR, COLUMN_SIX }

    private boolean isNewGroup = true;
    /**
     * Stays 1 until restoreColumns or a column button changes it.
     */
    private int columns = 1;
    private ColumnsFragmentBinding binding;
    private ICameraGridCallbacks viewType;

    public ColumnsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement ICameraGridCallbacks; otherwise this cast throws
        // ClassCastException at attach time.
        viewType = (ICameraGridCallbacks) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the default true remains. With arguments but no "is_new_group"
            // key, getBoolean returns false.
            isNewGroup = getArguments().getBoolean("is_new_group");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = ColumnsFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateButtons();
        setupClickListeners();
        // Runs last, so the host's stored count overrides the default of 1 and the initial checked
        // states.
        restoreColumns();
    }

    /**
     * Configures the visibility of action buttons according to the current mode.
     * - In new group mode: shows "Back" and "Next" buttons and hides "Accept".
     * - Otherwise: shows "Accept" and hides "Back" and "Next".
     */
    private void updateButtons() {
        if (isNewGroup) {
            ViewExtensionsKt.setVisible(binding.btnBack);
            ViewExtensionsKt.setVisible(binding.btnNext);
            ViewExtensionsKt.setGone(binding.btnAccept);
        } else {
            ViewExtensionsKt.setVisible(binding.btnAccept);
            ViewExtensionsKt.setGone(binding.btnBack);
            ViewExtensionsKt.setGone(binding.btnNext);
        }
    }

    /**
     * Associates click handlers to control buttons and columns options.
     */
    private void setupClickListeners() {
        binding.btnViewType.setOnClickListener(v -> viewType.onClose());
        binding.btnBack.setOnClickListener(v -> requireActivity().onBackPressed());
        // Accept hands the current count to onViewTypeChanged and Next hands it to onViewTypeSelected; both send
        // 1, 2 or 3.
        binding.btnAccept.setOnClickListener(v -> viewType.onViewTypeChanged(columns));
        binding.btnNext.setOnClickListener(v -> viewType.onViewTypeSelected(columns));

        binding.btnColumnOne.setOnClickListener(v -> setColumns(Columns.COLUMN));
        binding.btnColumnFour.setOnClickListener(v -> setColumns(Columns.COLUMN_FOUR));
        binding.btnColumnSix.setOnClickListener(v -> setColumns(Columns.COLUMN_SIX));
    }

    /**
     * Sets the number of columns for the camera grid and updates the UI visually
     * to reflect the current selection.
     *
     * @param column Enum indicating the column layout.
     */
    private void setColumns(@NonNull Columns column) {
        // Maps the enum to a count: COLUMN to 1, COLUMN_FOUR to 2, COLUMN_SIX to 3. Only one
        // button ends up checked.
        switch (column) {
            case COLUMN_FOUR:
                //2 Columns
                columns = 2;
                binding.btnColumnOne.setChecked(false);
                binding.btnColumnFour.setChecked(true);
                break;
            case COLUMN_SIX:
                //3 Columns
                columns = 3;
                binding.btnColumnOne.setChecked(false);
                binding.btnColumnFour.setChecked(false);
                binding.btnColumnSix.setChecked(true);
                // Returns early because btnColumnSix was just checked; the other cases fall
                // through to uncheck it below.
                return;
            default:
                //1 Column
                columns = 1;
                binding.btnColumnOne.setChecked(true);
                binding.btnColumnFour.setChecked(false);
        }
        binding.btnColumnSix.setChecked(false);
    }

    /**
     * Restores the current column selection of the grid
     * (obtained from the host callback) and updates the UI.
     */
    private void restoreColumns() {
        int columns = viewType.getViewType();
        // The host count must be 1 to 3. For example, 2 gives index 1, which is COLUMN_FOUR. A 0
        // or 4 throws ArrayIndexOutOfBoundsException.
        ColumnsFragment.Columns columnType = ColumnsFragment.Columns.values()[columns - 1];
        setColumns(columnType);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Stores the flag under "is_new_group", the key f1 reads back.
         */
        public final ColumnsFragment newInstance(boolean newGroup) {
            ColumnsFragment fragment = new ColumnsFragment();
            Bundle args = new Bundle();
            args.putBoolean("is_new_group", newGroup);
            fragment.setArguments(args);
            return fragment;
        }
    }
}

package homepager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.MainFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import login.LoginResponse;
import loginmodel.FunctionName;
import preferences.AppPreferences;

/**
 * What the home screen was built from (tabs and side-menu entries), read when the screen is
 * created. A later login that changes any of it means the screen has to be built again.
 * Side-menu states: 0 hides the entry, 1 shows it, 2 shows it greyed. A module of the account
 * whose tab is hidden is offered as an extra function of the side menu.
 */
public class PlanState {
    private final int technicalService;
    private final int commands;
    private final List<Object> layout;

    public PlanState() {
        technicalService = readTechnicalService();
        commands = readCommands();
        layout = readLayout();
    }

    public int technicalServiceState() {
        return technicalService;
    }

    public int commandsState() {
        return commands;
    }

    public boolean requiresRestart() {
        return technicalService != readTechnicalService() || commands != readCommands() || !layout.equals(readLayout());
    }

    /**
     * The account's modules (login main functions) whose home tab is hidden, titled with their
     * tab path (the upper-case label the home screen opens them by) and the tab's icon.
     */
    public List<MainFunction> extraFunctions() {
        List<MainFunction> extra = new ArrayList<>();
        LoginResponse response = RenvaTroApplication.getLoginResponse();
        if (response == null || response.account() == null || response.account().mainFunctions() == null) {
            return extra;
        }
        AppConfigData config = RenvaTroApplication.mAppConfigData;
        String[] codes = {"FuncMisAlarmas", "FuncMisCuentas", "FuncMisMoviles", "FuncMiGrupo", "FuncMisCamaras", "FuncMiEntorno"};
        int[] paths = {R.string.tab_path_alarms, R.string.tab_path_accounts, R.string.tab_path_vehicles,
                R.string.tab_path_group, R.string.tab_path_cameras, R.string.tab_path_environment};
        int[] icons = {R.drawable.ic_action_users, R.drawable.ic_bell, R.drawable.ic_remote_mobile_black_24dp,
                R.drawable.ic_sensors, R.drawable.ic_url_map, R.drawable.ic_environment};
        int[] visibility = {config.getGroupsVisibility(), config.getAlarmVisibility(), config.getRemoteVisibility(),
                config.getSensorVisibility(), config.getMapVisibility(), config.getEnvironmentVisibility()};
        for (int i = 0; i < codes.length; i++) {
            if (visibility[i] == 0 && response.account().mainFunctions().contains(new FunctionName(codes[i]))) {
                String title = RenvaTroApplication.getInstance().getString(paths[i]).toUpperCase(Locale.getDefault());
                extra.add(new MainFunction(title, icons[i], true));
            }
        }
        return extra;
    }

    /** The banner mode of the wesafe build; the login of this build names none. */
    public String adsMode() {
        return "";
    }

    private static int readTechnicalService() {
        return RenvaTroApplication.mAppConfigData.getSupportEnabled();
    }

    /** Shown when the account's main functions include the commands module. */
    private static int readCommands() {
        LoginResponse response = RenvaTroApplication.getLoginResponse();
        if (response == null || response.account() == null || response.account().mainFunctions() == null) {
            return 0;
        }
        return response.account().mainFunctions().contains(new FunctionName("FuncMisComandos")) ? 1 : 0;
    }

    private static List<Object> readLayout() {
        AppConfigData config = RenvaTroApplication.mAppConfigData;
        return Arrays.asList(config.isRestricted(), config.getGroupsVisibility(), config.getAlarmVisibility(),
                config.getRemoteVisibility(), config.getSensorVisibility(), config.getMapVisibility(),
                config.getEnvironmentVisibility(), AppPreferences.getAppMode(), AppPreferences.getDeviceMode());
    }
}

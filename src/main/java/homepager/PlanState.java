package homepager;

import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.Arrays;
import java.util.List;

import login.LoginResponse;
import loginmodel.FunctionName;
import preferences.AppPreferences;

/**
 * What the home screen was built from (tabs and side-menu entries), read when the screen is
 * created. A later login that changes any of it means the screen has to be built again.
 * Side-menu states: 0 hides the entry, 1 shows it, 2 shows it greyed.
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

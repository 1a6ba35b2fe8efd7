package base;

/**
 * Base of the screens shown before the app is set up (the language choice).
 */
public abstract class AppActivity extends BaseActivity {
}

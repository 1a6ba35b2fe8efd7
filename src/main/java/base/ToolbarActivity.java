package base;

/**
 * Base of the screens that draw their own toolbar in their layout (the QR scanner).
 */
public abstract class ToolbarActivity extends BaseActivity {
}

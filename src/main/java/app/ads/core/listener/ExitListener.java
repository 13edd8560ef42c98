package app.ads.core.listener;

/**
 * The exit listener as the app's screens write it: leaving, by the exit dialog or by a double back
 * press, ends in onExitConfirmed.
 */
public interface ExitListener extends app.main.exit.ExitListener {
    void onExitConfirmed();

    void onExitCancelled();

    @Override
    default void onExit() {
        onExitConfirmed();
    }

    @Override
    default void onDoubleBackPressed() {
        onExitConfirmed();
    }
}

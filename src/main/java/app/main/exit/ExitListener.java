package app.main.exit;

/**
 * Told when the user leaves through the exit dialog or its ad page, or by pressing back twice.
 */
public interface ExitListener {
    void onExit();

    void onDoubleBackPressed();
}

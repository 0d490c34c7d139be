package unnamed;

// ScreenListener.java - Listener interface for screen callbacks
public interface ScreenListener {
    /**
     * Callbacks a screen gets for results, status, errors and account changes.
     */
    void handleResult(String responseCode, Command2 response);
    void handleStatus(int status);
    void handleError(String responseCode, Command2 response);
    void onClose();
    void bindAccount(Account account);
    void onRefresh2();
    void onCancel2();
    void onAccountChanged(Account account);
}

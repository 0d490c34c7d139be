/*
 * Callbacks for response results and errors keyed by a code, status values, closing, account
 * binding and changes, and friend-list completion.
 */
package unnamed;

public interface ScreenListener {
    void handleResult(String responseCode, ChunkReader response);
    void handleStatus(int status);
    void handleError(String responseCode, ChunkReader response);
    void onClose();
    void bindAccount(AccountData account);
    void onFriendListEnd();
    void onFriendListComplete();
    void onAccountChanged(AccountData account);
}

/*
 * Holds the user-facing error texts as non-final public static strings, so other code can read or
 * reassign them. Some fields carry identical text: the three action-not-allowed fields share one
 * text, and incorrectPassword and incorrectPasswordLogin share another.
 */
package unnamed;

public final class ErrorMessages {

    public static String noSuchUser = "There is no such user";
    public static String sessionExpired = "Session expired";
    public static String unknownData = "Unknown data";
    public static String unknownError = "Unkown error";
    public static String userIdInUse = "User ID has been used";
    public static String incorrectPassword = "Incorrect password";
    public static String incorrectUserId = "Incorrect user ID";
    public static String incorrectPasswordLogin = "Incorrect password";
    public static String incorrectOldPassword = "Incorrect old password";
    public static String actionNotAllowed = "The action is not allowed";
    public static String actionNotAllowedAlt = "The action is not allowed";
    public static String actionNotAllowedOther = "The action is not allowed";
    public static String commentNotAllowed = "No comment is allowed";
    public static String uploadPrivate = "The upload is set as private";
    public static String subscriptionUnavailable = "The subscription is not available";
    public static String serverBusy = "Server busy!";
}

/*
 * Stand-in for the second store's (IranApps') in-app helper library: an error code and
 * message. Codes: 1 user cancelled (a buy that ended unpaid), 4 item unavailable (not in
 * the catalog), -1 the helper could not reach the store's service.
 */
package ir.quavilin.iranapps.billing.helper.util;

public class InAppError {
	public static final InAppError USER_CANCELED = new InAppError(1, "User canceled");
	public static final InAppError ITEM_UNAVAILABLE = new InAppError(4, "Item unavailable");
	public static final InAppError LOCAL_CANT_CONNECT_TO_IAB_SERVICE = new InAppError(-1, "Can't connect to the in-app billing service");

	private final int code;
	private final String message;

	private InAppError(int code, String message) {
		this.code = code;
		this.message = message;
	}
}

/*
 * Holds one saved token: the key with its halves swapped, the validity date as the server sent it,
 * and the clock offset in milliseconds to add to local time.
 */
package ir.tapsell.tapselldevelopersdk.services.tokenhelper;

public class StoredToken {
    private String key;
    private String validityDate;
    private long timeDiff;

    public StoredToken(String key, String validityDate, long timeDiff) {
        this.key = key;
        this.validityDate = validityDate;
        this.timeDiff = timeDiff;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValidityDate() {
        return validityDate;
    }

    public long getTimeDiff() {
        return timeDiff;
    }
}

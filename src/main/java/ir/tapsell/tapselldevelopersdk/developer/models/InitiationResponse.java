/*
 * Gson model for a reply that carries a UUID from "guid" and a long from "serverDate", each with a
 * getter and setter.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.UUID;

public class InitiationResponse implements NoProguard {
    @SerializedName("guid")
    private UUID guid;

    /**
     * Primitive long, so it reads 0 when the key is missing.
     */
    @SerializedName("serverDate")
    private long serverDate;

    public UUID getGuid() {
        return guid;
    }

    public long getServerDate() {
        return serverDate;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public void setServerDate(long serverDate) {
        this.serverDate = serverDate;
    }
}

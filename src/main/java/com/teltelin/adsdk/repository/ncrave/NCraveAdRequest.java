package com.teltelin.adsdk.repository.ncrave;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Body of the ad call: the token (which names the member), the winner flag and the data string
 * the server passed back with the last ad.
 */
public class NCraveAdRequest {

    @SerializedName("token")
    private final String token;
    @SerializedName("winner")
    private final boolean winner;
    @SerializedName("data")
    private final String data;

    public NCraveAdRequest(String token, boolean winner, String data) {
        this.token = token;
        this.winner = winner;
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NCraveAdRequest that = (NCraveAdRequest) o;
        return winner == that.winner
                && Objects.equals(token, that.token)
                && Objects.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(token, winner, data);
    }
}

package com.vellafen.nwsociallib.Model;

/**
 * A request to send to friends (an invite to download, for example), as the game builds it: the
 * deep link it opens and its type.
 */
public class NwRequestToFriendsParams {

    private String deepLinkId;
    private String typeOfRequest;

    public NwRequestToFriendsParams(String deepLinkId, String typeOfRequest) {
        this.deepLinkId = deepLinkId;
        this.typeOfRequest = typeOfRequest;
    }

    public String getDeepLinkId() {
        return deepLinkId;
    }

    public String getTypeOfRequest() {
        return typeOfRequest;
    }
}

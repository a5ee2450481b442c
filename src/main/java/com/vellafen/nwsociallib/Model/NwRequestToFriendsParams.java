package com.vellafen.nwsociallib.Model;

/**
 * A request to send to friends (an invite to download, for example), as the game builds it: the
 * deep link it opens, its type, its message and the friends it goes to (none: the player picks).
 */
public class NwRequestToFriendsParams {

    private String deepLinkId;
    private String typeOfRequest;
    private String message;
    private String[] friendsIds;

    public NwRequestToFriendsParams(String deepLinkId, String typeOfRequest, String message, String[] friendsIds) {
        this.deepLinkId = deepLinkId;
        this.typeOfRequest = typeOfRequest;
        this.message = message;
        this.friendsIds = friendsIds;
    }

    public String getDeepLinkId() {
        return deepLinkId;
    }

    public String getTypeOfRequest() {
        return typeOfRequest;
    }

    public String getMessage() {
        return message;
    }

    public String[] getFriendsIds() {
        return friendsIds;
    }
}

package com.vellafen.nwsociallib.Model;

/**
 * A request or notification a social manager received for the player, handed to the game through
 * NwSocialLibDelegate.notificationsReceivedCallback: its id (to ignore or delete it later), who
 * sent it, its message and the data sent with it.
 */
public class NwNotificationData {

    private final String notificationId;
    private final String senderId;
    private final String senderName;
    private final String message;
    private final String data;

    public NwNotificationData(String notificationId, String senderId, String senderName, String message, String data) {
        this.notificationId = notificationId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.message = message;
        this.data = data;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}

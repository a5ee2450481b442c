package com.vellafen.nwsociallib.Model;

/**
 * A request or notification a social manager received for the player, handed to the game through
 * NwSocialLibDelegate.notificationsReceivedCallback.
 */
public class NwNotificationData {
}

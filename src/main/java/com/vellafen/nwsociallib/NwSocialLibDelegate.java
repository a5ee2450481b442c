package com.vellafen.nwsociallib;

import com.vellafen.nwloginlib.NwLoginLibDelegate;
import com.vellafen.nwsociallib.NwSocialLibConstants.NwSocialManagerType;
import com.vellafen.nwsociallib.Model.NwNotificationData;
import com.vellafen.nwsociallib.Model.NwSocialUserData;

import java.util.ArrayList;

/**
 * Callback that has to be implemented by the game to get all the results and events from the NwSocialLib.
 *
 */
public interface NwSocialLibDelegate {
	
	/**
	 * Once a user is logged in to a particular social manger this will notify
	 *	the game about the result for that login action.
	 * @param managerType -in-  A NwSocialManagerType -it will specify from wich social manager came the result for the login action.
	 * @param success        -in- True if login was successful, false otherwise.
	 * @param nwLoginStatus  -in- The detailed status fo the login 
	 */
	void nwSocialLogInFinishedCallback(NwSocialManagerType managerType, boolean success, NwLoginLibDelegate.NW_LOGIN_STATUS nwLoginStatus);

    /**
     * Notifies the game whether a request has been completed successfully or not
     * @param managerType -in- A NwSocialManagerType -it will specify from wich social manager came the result for the send request action.
     * @param requestID -in- The requestID of the request send
     * @param success -in- If the operation was success or not
     */

    void requestSentCallback(NwSocialManagerType managerType, String requestID, boolean success);
    
	/** 
	 * Notifies the caller that fetching details about current player finished
	 * @param managerType -in- A NwSocialManagerType -it will specify from wich social manager came the result for the fetchCurrentPlayerDetails action.
	 * @param nwCurrentSocialUserData	-in- A NwSocialUserData that will contain the results of the fetching of details.
	 */
	void fetchCurrentPlayerDetailsFinishedCallback(NwSocialManagerType managerType, NwSocialUserData nwCurrentSocialUserData);

	/**
	 * Once a user fetchFriends it will get a list of friends
	 * @param managerType -in- A NwSocialManagerType -it will specify from wich social manager came the result for the fetchCurrentPlayerFriendsList action.
	 * @param friendsList -in- An ArrayList<NwSocialUserData> with the current friends.
	 */
	void fetchCurrentPlayerFriendsListCallback(NwSocialManagerType managerType, ArrayList<NwSocialUserData> friendsList);
	
	/**
	 * Notifies the caller that loading avatar finished . listener will know about the status and tag
	 * @param managerType -in- A NwSocialManagerType -it will specify from wich social manager came the result for the loadAvatarsForPlayers action.
	 * @param stateDownload  -in- int
	 * @param avatarData     -in- byte[] with the avatar data
	 */
	boolean loadAvatarFinishedCallback(NwSocialManagerType managerType, int stateDownload, byte[] avatarData);

	/**
	 * Notifies if there are any new requests
	 * @param managerType          -in- A NwSocialManagerType -it will specify from wich social manager came the result for the new requests action.
	 * @param newRequestsList      -in- An ArrayList<NwNotificationData> with the new requests.
	 * @param hasNextToken         -in- Has data about next token or not
	 * @param success              -in- True if there are any new requests, false otherwise.
	 */
	void notificationsReceivedCallback(NwSocialManagerType managerType, ArrayList<NwNotificationData> newRequestsList, boolean hasNextToken, boolean success);

}

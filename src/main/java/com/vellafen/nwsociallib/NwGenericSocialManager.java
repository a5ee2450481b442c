package com.vellafen.nwsociallib;

import android.content.Intent;

import com.vellafen.nwsociallib.NwSocialLibConstants.NwSocialManagerType;
import com.vellafen.nwsociallib.Model.NwRequestToFriendsParams;
import com.vellafen.nwsociallib.Model.NwSocialUserData;

/**
 * Abstract class used to define all the methods that all the social services
 * classes should implement.
 *
 */

public abstract class NwGenericSocialManager
{
	/** Contains the type of this manager. **/
	protected NwSocialManagerType	managerType;
	/** Callback to the game to notify the different operation results. **/
	protected NwSocialLibDelegate 	nwSocialLibDelegate;
	/** NwSocialUserData used by any manager that needs to hold information about the current user. **/
	protected NwSocialUserData 	  	me;		
	
	/**
	 * This constructor needs to be called by other manger that inherits from it.
	 * @param managerType -in- manager type 
	 * @param nwSocialLibDelegate -in- callback delegate
	 */
	public NwGenericSocialManager(NwSocialManagerType managerType, NwSocialLibDelegate nwSocialLibDelegate)
	{
		// managerType is the key NwSocialLib uses to route calls and to reject a second manager of
		// the same type, so each subclass must pass its own type.
		this.managerType = managerType;
		this.nwSocialLibDelegate = nwSocialLibDelegate;
	}
	
	/**
	 * Returns the social manager type.
	 * @return the social manager type.
	 */
	public NwSocialManagerType getManagerType() {
		// NwSocialLib compares this with ==. Enum constants are single instances, so identity
		// comparison is exact.
		return managerType;
	}
	
	/**
	 * Method used to trigger the login for a given manager.
	 * @param resourceStringAppID the param explain below
	 * Facebook: resourceStringAppID represent the Facebook Application ID
	 * Google: resourceStringAppID represent the ResourceString that will be searched
	 * before initiating Google Play Game Services
	 * @return true for Ok and false otherwise.
	 */
	public boolean login(String resourceStringAppID)
	{
		// Each default here returns false, so an operation a subclass does not override is
		// reported to NwSocialLib's callers as failed.
		return false;
	};
	
	/**
	 * Will tell you if the manager is logged in.
	 * @return true if manager is logged in, false otherwise
	 */
	public boolean isManagerLoggedIn()
	{
		return false;
	};
	
	/**
	 * Will trigger a logout for this manager
	 * @return true if operation was successful, false otherwise
	 */
	public boolean logout()
	{
		return false;
	};
	/**
	 * Get all the details about the current player from this manager.
	 * They will be sent to the game via delegate.
	 * @return true if the operation is Ok, false otherwise.
	 */
	public boolean fetchCurrentPlayerDetails()
	{
		return false;
	};
	
	/**
	 * Needs to be here to be able to forward the onActivityResult event.
	 * @param requestCode -in- requestCode
	 * @param resultCode -in- resultCode
	 * @param intent -in- intent
	 */
	public void onActivityResult(int requestCode,int resultCode,Intent intent){}
	
	/**
	 * Will get the current friend list for this manger. This will only work if the
	 * player is logged into this manger.
	 * @return true if operation is OK, false otherwise.
	 */
	public boolean fetchCurrentPlayerFriendsList()
	{
		return false;
	};
	
	/**
	 * Will load the avatars for every player in the array NwSocialUserData[] socialUserData.
	 * @param socialUserData -in- A NwSocialUserData[] where the avatar will be loaded.
	 * @return true if all is Ok, false otherwise.
	 */
	public boolean loadAvatarsForPlayers(NwSocialUserData[] socialUserData)
	{
		return false;
	};
	
	/**
	 * Will send a request to the manager to display a UI with a list of friends.
	 * @param requestToFriendsParams -in- A NwRequestToFriendsParams object containing the list
	 * of friends we want to send the request to.
	 * @return true if all is Ok, false otherwise
	 */
	public boolean sendRequestToFriends(NwRequestToFriendsParams requestToFriendsParams)
	{
		return false;
	};
	
	/**
	 * Will get the current new requests for this manger. This will only work if the
	 * player is logged into this manger.
	 * @return true if operation is OK, false otherwise.
	 */
	public boolean getNewRequests(String[] notificationIdToIgnore)
	{
		return false;
	};
	
	/**
	 * Method used to process all the deep links for this manger.
	 * @param intent -in- An Intent that contains the extra where the notification id is.
	 * @return true if all is Ok, false otherwise.
	 */
	public boolean handleDeepLink(Intent intent)
	{
		return false;
	}
	
	/**
	 * Method used to delete a notification for this manager.
	 * @param notificationID -in- The notification that will be deleted.
	 * @return true if the operation was succsessful, false otherwise.
	 */
	public boolean deleteNotification(String notificationID)
	{
		return false;
	}

}

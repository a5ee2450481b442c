package com.norvitra.Utils;

/**
 * Constants shared by the utility library, its delegate and the engine.
 */
public class NwUtilityLibConstants {

	/** The store the game is sold in. CheckForceUpdate sends its name as "platform". */
	public enum NW_UTILITY_STORE {
		GOOGLE_PLAY
	}

	/** The kind of an NwUtilityLibError. */
	public enum NW_UTILITY_ERROR_TYPE {
		NW_UTILITY_UNKNOWN_ERROR,
		NW_UTILITY_SERVER_FAILED_TO_PROCESS_REQUEST,
		NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER,
		NW_UTILITY_HTTP_ERROR,
		NW_UTILITY_INCOMPLETE_SERVER_ANSWER
	}
}

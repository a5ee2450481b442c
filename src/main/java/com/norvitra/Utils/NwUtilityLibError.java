package com.norvitra.Utils;

/**
 * Why a utility-library job failed, as its delegate callback receives it (a null error means
 * success). The engine reads the two fields.
 */
public class NwUtilityLibError {
	public final String message;
	public final NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE type;

	public NwUtilityLibError(String message, NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE type) {
		this.message = message;
		this.type = type;
	}
}

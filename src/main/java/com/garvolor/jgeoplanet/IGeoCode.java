package com.garvolor.jgeoplanet;

/**
 * Marker interface for geocodes.
 * 
 */
public interface IGeoCode {
}

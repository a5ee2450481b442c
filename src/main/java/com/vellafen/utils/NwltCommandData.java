package com.vellafen.utils;

/**
 * The engine's command behind a file download: where the file is fetched from.
 */
public class NwltCommandData {
	public String m_urlOfLocation;
}

package com.vellafen.utils;

/**
 * A file to download, filled in by native code and handed back to it when the download finishes.
 */
public class NwltFileInfoData {
	public NwltCommandData m_command;
	public String m_fileName;
	public String m_tempPath;
	public String m_calculatedCrc;
}

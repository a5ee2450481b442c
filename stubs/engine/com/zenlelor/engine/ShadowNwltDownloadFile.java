// Part of the engine stand-in: the download's native callbacks. The CRC is a real CRC-32 of the
// bytes given, in hex.
package com.zenlelor.engine;

import com.vellafen.nwlthttp.NwltDownloadFile;
import com.vellafen.utils.NwltFileInfoData;

import java.util.zip.CRC32;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NwltDownloadFile.class)
public class ShadowNwltDownloadFile {

	@Implementation
	protected static void DataDownloaded(int downloadedBytes) {
		Engine.record("DataDownloaded", downloadedBytes);
	}

	@Implementation
	protected static void FileDownloadFinishedCallback(boolean result, NwltFileInfoData fileInfoToCallback) {
		Engine.record("FileDownloadFinishedCallback", result, fileInfoToCallback);
	}

	@Implementation
	protected static String GetCalculatedCrc(byte[] buffer, int bufferSize) {
		Engine.record("GetCalculatedCrc", buffer, bufferSize);
		CRC32 crc = new CRC32();
		crc.update(buffer, 0, bufferSize);
		return String.format("%08x", crc.getValue());
	}
}

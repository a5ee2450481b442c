/*
 * Downloads one remote file on a background thread. It sends a GET with the shared connection
 * cookies and streams the body into the temp path, keeping a full in-memory copy. The native side
 * gets each chunk's size and later computes the checksum text from the whole body. At the end it
 * clears NwltHttpLib.downloadingFile, which NwltHttpLib.downloadFile set before starting it, and
 * hands the outcome to the native finish callback.
 */
package com.vellafen.nwlthttp;

import com.vellafen.utils.NwltFileInfoData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NwltDownloadFile
{
    /**  Downloads a file to the file system. This is a separate thread
    *    @param fileInfo info to be used for downloading the file
    */
    public static void downloadFile( final NwltFileInfoData fileInfo )
    {
        (new Thread ()
        {
            @Override
            public void run () 
            {
                // Stays false on any caught exception; it only becomes true once the status line
                // reads 200.
                boolean result = false;
                // Same object as fileInfo; its m_calculatedCrc is filled in below and it is passed
                // back to the native callback.
                NwltFileInfoData fileInfoToCallback = fileInfo;
                
                
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet(fileInfo.m_command.m_urlOfLocation);
                
                // Reuses the cookies held by NwltHttpConnection so the download shares the session
                // of earlier requests.
                request.addHeader("Cookie", NwltHttpConnection.getCookies());
                
                try
                {
                    HttpResponse response = client.execute(request);
                    HttpEntity responseEntity = response.getEntity();
                    
                    // With no entity, nothing is written and m_calculatedCrc is left untouched,
                    // but result still follows the status code.
                    if (responseEntity != null) 
                    {
                            InputStream input = responseEntity.getContent();
                            
                            FileOutputStream output = new FileOutputStream(new File(fileInfo.m_tempPath));
                            
                            try
                            {
                                byte buffer[] = new byte[32 * 1024];
                                // The whole body is also kept in memory for the checksum, so
                                // memory use grows with the file size.
                                ByteArrayOutputStream wholeFile = new ByteArrayOutputStream();
                                int nBytes;
                                while ((nBytes = input.read(buffer)) > 0) {
                                	output.write(buffer, 0, nBytes);
                                	wholeFile.write(buffer, 0, nBytes);
                                	
                                	// Reports the size of each chunk, for example 32768 for a full
                                	// buffer, not a running total.
                                	DataDownloaded( nBytes );
                                }                           
                                // Reached only if the loop finishes; a read or write exception
                                // skips it and goes straight to the finally block.
                                fileInfoToCallback.m_calculatedCrc = GetCalculatedCrc( wholeFile.toByteArray(), wholeFile.size() );
                            }
                            finally
                            {
                                // Closed on success and when a read or write throws.
                                output.close();
                                input.close();
                            }
                    }
                    
                    System.out.println("File "+fileInfo.m_fileName+" has been downloaded");
                    
                    // The status is read after the body is saved, so a non-200 body is still
                    // written to the temp path while result stays false.
                    result = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
                    
                }
                catch (ClientProtocolException e) 
                {
                    e.printStackTrace();
                }
                catch (IOException e) 
                {
                    e.printStackTrace();
                }

                // Runs after both caught exception types as well as on success, so the next
                // NwltHttpLib.downloadFile call is accepted.
                NwltHttpLib.downloadingFile = false;
                // Called on this download thread, not on the thread that started the download.
                FileDownloadFinishedCallback(result, fileInfoToCallback);
            }
        }).start();
    }
    // ################## Callback
	public static native void DataDownloaded( int downloadedBytes );
	public static native void FileDownloadFinishedCallback(boolean result, NwltFileInfoData fileInfoToCallback);
	
	public static native String GetCalculatedCrc( byte[] buffer, int bufferSize );
}

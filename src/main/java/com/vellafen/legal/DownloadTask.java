/*
 * Runs one HTTP GET on its own thread and hands the outcome to native code. run connects with
 * 15-second connect and read timeouts. On HTTP 200 it either reads the body as text (LEGAL_JSON)
 * or saves it as legal.zip in the internal files directory and checks its MD5 (LEGAL_UPDATE).
 * onPostExecute then routes the text, the zip's absolute path, or an empty string to the native
 * handler for that operation.
 */
package com.vellafen.legal;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

class DownloadTask implements Runnable {
    private static final String TAG = "NwLegal:Java:Download";
    /**
     * toMillis returns a long, and the cast to int is exact for 15000 ms.
     */
    private static final int CONNECTION_TIMEOUT = (int)TimeUnit.SECONDS.toMillis( 15 );
    private static final int READ_TIMEOUT = (int)TimeUnit.SECONDS.toMillis( 15 );

    public static final int LEGAL_JSON = 1;
    public static final int LEGAL_UPDATE = 2;

    URL mUrl;
    private int mDownloadOperation;
    private String mExpectedChecksum;

    DownloadTask(URL url, int downloadOperation, String expectedChecksum) {
        mUrl = url;
        mDownloadOperation = downloadOperation;
        mExpectedChecksum = expectedChecksum;
    }

    @SuppressWarnings( "resource" )
    @Override
    public void run() {

        Log.i(TAG, "downloadFile: " + mUrl);
        // Stays empty unless a step below succeeds. Non-200 responses, IOExceptions and checksum
        // mismatches therefore all reach native code as an empty string.
        String downloadedFile = "";

        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) mUrl.openConnection();
            urlConnection.setReadTimeout( READ_TIMEOUT );
            urlConnection.setConnectTimeout( CONNECTION_TIMEOUT );
            urlConnection.setUseCaches(false);
            // Asks the server not to keep the connection alive; the disconnect in the finally
            // block then releases it.
            urlConnection.setRequestProperty( "Connection", "close" );

            urlConnection.connect();

            int nStatus = urlConnection.getResponseCode();

            if( nStatus == HttpURLConnection.HTTP_OK )
            {
                InputStream inputStream = urlConnection.getInputStream();

                //switch depending on datatype for download
                switch( mDownloadOperation )
                {
                    case LEGAL_JSON:
                        Log.i(TAG, "downloadFile: LEGAL_JSON");
                        inputStream = new BufferedInputStream(inputStream);

                        // With no charset argument, InputStreamReader decodes using the platform
                        // default charset.
                        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( inputStream ) );
                        StringBuilder sb = new StringBuilder();

                        String line;

                        // readLine drops line terminators, so the joined text has no line breaks:
                        // "{\n\"a\":1\n}" becomes "{\"a\":1}".
                        while( ( line = bufferedReader.readLine() ) != null )
                            sb.append( line );

                        downloadedFile = sb.toString();

                        inputStream.close();
                        break;
                    case LEGAL_UPDATE:
                        Log.i(TAG, "downloadFile: LEGAL_UPDATE");
                        // Any legal.zip already at this path is overwritten.
                        File file = new File(NwLegal.getFilesDirInternalPath() + "/legal.zip");
                        FileOutputStream fileOutput = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[1024];
                            int bufferLength = 0; //used to store a temporary size of the buffer

                            while ((bufferLength = inputStream.read(buffer)) != -1) {
                                fileOutput.write(buffer, 0, bufferLength);
                            }

                            fileOutput.flush();
                            fileOutput.close();
                            inputStream.close();
                        } finally {
                            // Closed here too, so a copy that threw leaves no file open.
                            fileOutput.close();
                            // Because the checksum runs in the finally block, it also runs after a
                            // copy that threw. A partial file that fails the check is deleted
                            // before the IOException reaches the outer catch.
                            if(DownloadHelper.checkChecksum(mExpectedChecksum, file)) {
                                Log.i(TAG, "LEGAL_UPDATE OK");
                                downloadedFile = file.getAbsolutePath();
                            } else {
                                Log.i(TAG, "LEGAL_UPDATE MISMATCH");
                                file.delete();
                            }
                        }

                        break;
                }
            }
        }
        catch (IOException e) {
            // The error is only logged; control falls through to onPostExecute, so native code
            // still hears that this download finished.
            Log.e(TAG, Log.getStackTraceString(e));
        }
        finally
        {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        //hand the result over to the native side
        onPostExecute(downloadedFile);
    }

    private void onPostExecute(String aResult)
    {
        Log.i(TAG, "onPostExecute: " + aResult);
        switch(mDownloadOperation)
        {
            case LEGAL_JSON:
                NwLegal.nativeProcessLegalConfigJson( aResult );
                break;
            case LEGAL_UPDATE:
                // The expected checksum goes back with the zip path, so native code gets both
                // together.
                NwLegal.nativeProcessLegalZip( aResult, mExpectedChecksum );
                break;
        }
    }
}

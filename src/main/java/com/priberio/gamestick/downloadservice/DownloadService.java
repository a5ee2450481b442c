/*
 * Relays download status messages to an IDownloadResponse on a thread of its own. A LooperThread
 * prepares a Looper, wraps a ResponseHandler in a Messenger and signals readiness through the
 * shared lock before looping. Senders then post Messages whose Bundle carries an "id" and related
 * strings. The handler maps each id to a callback and removes the destination file after a final
 * result.
 */
package com.priberio.gamestick.downloadservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloadService
{
    class ResponseHandler
        extends Handler
    {
        IDownloadResponse response;

        public ResponseHandler (IDownloadResponse response)
        {
            this.response = response;
        }

        @Override
        public void handleMessage (Message message)
        {
            Bundle info = message.getData ();

            boolean remove_file = false;

            // An id of 0 reports progress, 1 success and 2 failure; any other id calls nothing and
            // deletes nothing.
            switch (info.getInt ("id"))
              {
                case 0:
                    response.DownloadProgress (info.getString ("url"),
                                               info.getInt ("progress") );

                    break;

                case 1:
                    response.DownloadSuccess (info.getString ("url"),
                                              info.getString ("destination") );

                    remove_file = true;

                    break;

                case 2:
                    response.DownloadFailed (info.getString ("url"),
                                             info.getString ("message"),
                                             info.getString ("destination") );

                    remove_file = true;

                    break;
              }

            // Deletion happens after the callback returns, so DownloadSuccess has to consume or
            // copy the file before returning.
            if (remove_file == true)
              {
                String destination = info.getString ("destination");

                                  if (destination != null && destination.length () > 0)
                  {
                    File file = new File (destination);

                    if (file.exists () == true)
                      {
                        file.delete ();
                      }
                  }
              }
        }
    }

    public interface IDownloadResponse
    {
        void DownloadProgress (String url, int progress);

        void DownloadSuccess (String url, String destination);

        void DownloadFailed (String url, String message, String destination);
    }

    class LooperThread
        extends Thread
    {
        DownloadService service;
        IDownloadResponse response;
        Messenger messenger;
        boolean ready;

        @Override
        public void run ()
        {
            // A Handler binds to the current thread's Looper, so the Looper has to be prepared
            // before the ResponseHandler is built.
            Looper.prepare ();

            messenger = new Messenger (service.new ResponseHandler (response) );

            // Setting ready under the lock and notifying lets a thread waiting on service.lock see
            // the messenger once it wakes.
            synchronized (service.lock)
              {
                ready = true;

                service.lock.notifyAll ();
              }

            Looper.loop ();
        }
    }

    Object lock;
}

/*
 * Copies a bundled asset from the activity's assets into the app's internal files directory. If
 * the asset name ends in .zip, it expands the archive into that same directory and deletes the
 * copied zip. SaveAsset does the copy and calls unzip, which can also be used on its own. unzip
 * streams each entry to disk and stops with an IOException at any entry whose canonical path falls
 * outside the target directory.
 */
package com.vellafen.legal;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AndroidHelper {
    private static final String TAG = "NwLegal:AndroidHelper";

    static void SaveAsset(Activity activity, String resource )
            throws IOException
    {
        Log.i( TAG, "SaveAsset: " + resource );

        // The asset name is used as a relative path under the files directory. A name with
        // subfolders needs those folders to exist already, because FileOutputStream does not
        // create parent directories.
        final String path = NwLegal.getFilesDirInternalPath() + "/" + resource;
        final File file = new File( path );
        FileOutputStream fileOut = null;
        InputStream in = null;
        try
        {
            Log.i( TAG, "SaveAsset: " + file.getAbsolutePath() );
            fileOut = new FileOutputStream( file );
            in = activity.getAssets().open( resource );
            byte[] buf = new byte[ 1024 ];
            int len;
            // Copies in 1 KB chunks and stops on the first read that returns 0 or -1.
            while( ( len = in.read( buf ) ) > 0 )
                fileOut.write( buf, 0, len );

            // unzip
            int nDotIndex = path.lastIndexOf( '.' );
            // A dot counts as the extension separator only when it comes after the last / or \
            // separator. For example, "dir.v2/readme" gives -1 and an empty extension, while
            // "dir/legal.zip" gives "zip".
            nDotIndex = ( nDotIndex > Math.max( path.lastIndexOf( '/' ), path.lastIndexOf( '\\' ) ) )
                    ? nDotIndex
                    : -1;
            String extension = nDotIndex != -1
                    ? path.substring( nDotIndex + 1 )
                    : "";
            if( extension.equalsIgnoreCase( "zip" ) )
            {
                unzip( file, new File( NwLegal.getFilesDirInternalPath() ) );
                // The zip is deleted only after unzip returns, so an exception from unzip leaves
                // the copied archive on disk.
                file.delete();
            }
        }
        finally
        {
            // Each stream is closed only if it was actually opened, whether the copy or the unzip
            // succeeded or threw.
            if( fileOut != null )
                fileOut.close();
            if( in != null )
                in.close();
        }
    }

    /**
     * Extracts every entry under targetDirectory, creating directories as needed and overwriting
     * existing files. The first entry that fails the path check, or whose directory cannot be
     * made, aborts with an IOException and leaves entries already written in place.
     */
    public static void unzip( File zipFile, File targetDirectory )
            throws IOException
    {
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(
                        new FileInputStream( zipFile )
                )
        );
        try
        {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[ 8192 ];
            // The canonical form resolves .. segments and symbolic links, so the string comparison
            // below compares real locations.
            String targetPath = targetDirectory.getCanonicalPath();
            while( ( ze = zis.getNextEntry() ) != null )
            {
                File file = new File( targetDirectory, ze.getName() );
                // reject entries that resolve outside the target directory
                String entryPath = file.getCanonicalPath();
                // An entry is accepted only when it resolves to the target itself or somewhere
                // below it. Appending the separator stops a sibling such as /files2 from matching
                // a target of /files.
                if( !entryPath.equals( targetPath ) && !entryPath.startsWith( targetPath + File.separator ) )
                    throw new IOException( "Entry outside target directory: " + ze.getName() );
                Log.d( TAG, "unzipping " + file.getAbsolutePath() );
                // For a file entry its parent directory is ensured first, since an archive need
                // not list a directory entry before the files inside it.
                File dir = ze.isDirectory()
                        ? file
                        :file.getParentFile();
                if( !dir.isDirectory() && !dir.mkdirs() )
                    throw new FileNotFoundException( "Failed to ensure directory: " + dir.getAbsolutePath() );
                if( ze.isDirectory() )
                    continue;
                FileOutputStream fout = new FileOutputStream( file );
                try
                {
                    // zis.read returns -1 at the end of the current entry, not the whole archive,
                    // so each loop copies exactly one entry.
                    while( ( count = zis.read( buffer ) ) != -1 )
                        fout.write( buffer, 0, count );
                }
                finally
                {
                    fout.close();
                }
            }
        }
        finally
        {
            zis.close();
        }
    }
}

/*
 * Fetches the text body at a URL over HttpURLConnection and returns it as one string. download
 * parses the URL into the url field, opens a connection with 30-second timeouts, reads lines until
 * end of stream, then closes the reader and disconnects in finally.
 */
package com.garrovo.uuaid.internet;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpDownloader {


    private static final String TAG = "HttpDownloader";
    /**
     * Overwritten by every download call with the URL just parsed.
     */
    private URL url = null;

    /**
     * 根据指定url获取所需资源
     */
    public String download(String urlstring) {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        HttpURLConnection urlConn =null;

        try {
            url = new URL(urlstring);
            urlConn = (HttpURLConnection) url.openConnection();
            // A stall beyond 30 000 ms raises SocketTimeoutException, caught below.
            urlConn.setConnectTimeout(30 * 1000);
            urlConn.setReadTimeout(30 * 1000);
            // No charset is given, so the platform default decodes the bytes.
            br = new BufferedReader(new InputStreamReader(
                    urlConn.getInputStream()));
            String line ;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so lines "a" and "b" become "ab".
                sb.append(line);
            }
        } catch (UnknownHostException e) {
            // Drops lines already read, so partial content is never returned.
            sb.setLength(0);
            e.printStackTrace();
            Log.w(TAG, e.getMessage() + "\n" + e.getStackTrace());
        } catch (SocketTimeoutException e){
            sb.setLength(0);
            e.printStackTrace();
            Log.w(TAG, e.getMessage() + "\n" + e.getStackTrace());
        }catch (Exception e) {
            sb.setLength(0);
            e.printStackTrace();
            Log.w(TAG, e.getMessage() + "\n" + e.getStackTrace());
        }finally {
            try {
                if(br!=null){
                    br.close();
                }
                if(urlConn!=null){
                    urlConn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // A failure, also partway through the reply, gives an empty string; never null.
        return sb.toString();
    }
}

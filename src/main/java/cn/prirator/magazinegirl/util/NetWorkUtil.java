/*
 * Sends HTTP requests on behalf of BaseRequest objects and hands the reply text back to them.
 * Several methods take a request, send it with the application's User-Agent header, and on a 200
 * reply keep the body from its first '{' onward, storing it with setResponse. httpGet, httpPost
 * and getHttpResponseStr use a client built over one static thread-safe connection pool and
 * parameter set, both created once in the static block. post and dopost build their own default
 * clients, while httpGetConntection, getConnection and donwLoadFile use HttpURLConnection. Caught
 * failures are printed or logged rather than thrown, so callers see them only as an unset
 * response, a null stream or a false result.
 */
package cn.prirator.magazinegirl.util;

import android.util.Log;

import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.model.UploadFile;
import cn.prirator.magazinegirl.request.BaseRequest;
import cn.yohoutils.Logger;
import cn.yohoutils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetWorkUtil {

    /**
     * Total and per-route limits are equal, so requests to a single host may take the whole pool
     * of 30 connections.
     */
    public static final int MAX_TOTAL_CONNECTIONS = 30;
    public static final int MAX_ROUTE_CONNECTIONS = 30;
    /**
     * All three timeouts are in milliseconds: WAIT_TIMEOUT is how long a request waits for a free
     * pooled connection, and the other two bound connecting and each socket read.
     */
    public static final int WAIT_TIMEOUT = 5000;
    public static final int CONNECT_TIMEOUT = 5000;
    public static final int READ_TIMEOUT = 5000;

    /**
     * Shared by every instance: the static block fills these once, and each constructed client is
     * built over them.
     */
    private static HttpParams httpParams;
    private static ClientConnectionManager connectionManager;

    private HttpClient httpClient;
    /**
     * Holds the latest reply from httpGet, httpPost or getHttpResponseStr; each of those calls
     * overwrites it, so its value depends on which call ran last on this instance.
     */
    private HttpResponse httpResponse;

    static {
        httpParams = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(httpParams, MAX_TOTAL_CONNECTIONS);
        ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);

        // Plain sockets on port 80 for http and the default SSL factory on port 443 for https;
        // URLs with any other scheme cannot be served by the pooled clients.
        SchemeRegistry scheme = new SchemeRegistry();
        scheme.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        scheme.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        connectionManager = new ThreadSafeClientConnManager(httpParams, scheme);
    }

    private static final String TAG = "NetWorkUtil";

    public NetWorkUtil() {
        httpClient = new DefaultHttpClient(connectionManager, httpParams);
    }

    /**
     * On a 200 reply the trimmed body is cut at its first '{' and stored on the request; for
     * example "null{"a":1}" becomes "{"a":1}". A body with no '{' makes substring get -1 and
     * throw, which the catch turns into hasException = true with no response stored.
     */
    public void httpGet(BaseRequest request) {
        if (httpClient == null) {
            httpClient = new DefaultHttpClient(connectionManager, httpParams);
        }
        String url = request.getUrl();
        Logger.v("http:--- ", url);
        HttpEntity httpEntity = null;
        HttpGet httpGet = null;
        try {

            httpGet = new HttpGet(url);
            httpGet.addHeader("User-Agent", YohoZineApplication.USER_AGENT);

            httpResponse = httpClient.execute(httpGet);

            // A non-200 reply aborts and returns without setting a response and without touching
            // hasException, so the flag keeps whatever value an earlier call left.
            if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                httpGet.abort();
                return;
            }

            if (httpResponse != null && (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
                Logger.i(TAG, "Http_Ok");
                YohoZineApplication.hasException = false;
                httpEntity = httpResponse.getEntity();
                String strResult = EntityUtils.toString(httpEntity, HTTP.UTF_8).trim();
                strResult = strResult.substring(strResult.indexOf("{"));
                request.setResponse(strResult);
            }
        } catch (Exception e) {
            YohoZineApplication.hasException = true;
            e.printStackTrace();
        } finally {
            if (httpEntity != null) {
                try {
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpGet != null) {
                httpGet.abort();
            }
        }
    }

    public void httpPost(BaseRequest request, String strUrl) {
        if (strUrl == null) {
            return;
        }
        if (httpClient == null) {
            httpClient = new DefaultHttpClient(connectionManager, httpParams);
        }
        String service = request.getmService();
        if (service != null && !"".equals(service)) {
            strUrl = strUrl + service;
        }

        Logger.v("httppost:--- ", strUrl);
        HttpEntity httpEntity = null;
        HttpPost httpPost = null;
        try {
            httpPost = new HttpPost(strUrl);

            @SuppressWarnings("unchecked")
            List<NameValuePair> params = request.getParamsList();
            // Only the logging differs between the branches. With no service, a list printing as
            // "[a=1, b=2]" is logged as "a=1, b=2" after its brackets are cut. A non-null service,
            // even an empty one, logs the request's toString as a "parameters" query instead.
            if (service == null) {
                Logger.v("request", "request:   " + strUrl + "&"
                        + params.toString().substring(1, params.toString().length() - 1));
            } else {
                String post_url = strUrl + "?" + "parameters" + "=" + request.toString();
                Logger.v("post_url", "post_url:  " + post_url);
            }
            httpPost.addHeader("User-Agent", YohoZineApplication.USER_AGENT);
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            httpResponse = httpClient.execute(httpPost);

            if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                httpPost.abort();
                return;
            }

            if (httpResponse != null && (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
                Logger.i(TAG, "POSTHttp_Ok");
                httpEntity = httpResponse.getEntity();
                String strResult = EntityUtils.toString(httpEntity, HTTP.UTF_8).trim();
                Logger.v(TAG, "NetWorkUtil--getContent  " + strResult);
                // As in httpGet, a body with no '{' throws here, and the generic catch below logs
                // it, leaving the request without a response.
                strResult = strResult.substring(strResult.indexOf("{"));
                request.setResponse(strResult);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            Logger.e(TAG, TAG + " " + e.getMessage());
            e.printStackTrace();

        } catch (Exception e) {
            Logger.e(TAG, TAG + " " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (httpEntity != null) {
                try {
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpPost != null) {
                httpPost.abort();
            }
        }
    }


    /**
     * Builds a multipart body: one "parameters" text part holding request.toString(), plus one
     * part per upload whose type is exactly "image" or "voice". Uploads of any other type are
     * skipped. Several images add several parts, all named "image". A null service is concatenated
     * as the text "null".
     */
    public void post(String strUrl, BaseRequest request, List<UploadFile> uploadFileList) {

        strUrl = strUrl + request.getmService();
        HttpPost httpPost = null;
        HttpEntity httpEntity = null;
        try {
            httpPost = new HttpPost(strUrl);
            // A fresh default client is made for each call, so the pool limits and 5000 ms
            // timeouts from the static block do not apply here.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpPost.addHeader("User-Agent", YohoZineApplication.USER_AGENT);
            String post_url = strUrl + "?" + "parameters" + "=" + request.toString();
            Logger.v("post_url", "post_url:  " + post_url);

            MultipartEntity reqEntity = new MultipartEntity();
            StringBody parameters = new StringBody(request.toString(), Charset.forName("utf-8"));
            reqEntity.addPart("parameters", parameters);
            if (uploadFileList != null) {
                for (UploadFile entity : uploadFileList) {

                    File file = new File(entity.getmFilePath());
                    if ("image".equals(entity.getmType())) {
                        FileBody body = new FileBody(file, "image.jpg", "image/jpg", "utf-8");
                        reqEntity.addPart("image", body);
                    } else if ("voice".equals(entity.getmType())) {
                        FileBody body = new FileBody(file, "voice.amr", "audio/amr", "utf-8");
                        reqEntity.addPart("voice", body);
                    }

                }
            }

            httpPost.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httpPost);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                httpEntity = response.getEntity();
                String strResult = EntityUtils.toString(httpEntity, "UTF-8").trim();
                Log.v("content", "post____content:--" + strResult);
                // Unlike httpGet and httpPost, a body without '{' is kept whole through
                // setResponseString instead of throwing.
                if (strResult.indexOf("{") >= 0) {
                    strResult = strResult.substring(strResult.indexOf("{"));
                    request.setResponse(strResult);
                } else {
                    request.setResponseString(strResult);
                }
            }
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        } catch (ClientProtocolException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (httpEntity != null) {
                try {
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpPost != null) {
                httpPost.abort();
            }
        }
    }

    /**
     * Fetches a GET reply and stores it with setmStringResponse after passing it through
     * StringUtil.GetURLDecoder, without cutting it at a '{'. The connect timeout is set to 20000
     * ms (10000 * 2) on this client's parameters, replacing the 5000 ms default. The change
     * remains in effect for later requests made with those parameters.
     */
    public void getHttpResponseStr(BaseRequest request) {
        String url = request.getUrl();
        int timeout = 0;
        HttpGet get = null;
        HttpEntity entity = null;
        try {
            get = new HttpGet(url);
            httpClient.getParams().setParameter("http.connection.timeout", 10000 * 2);
            get.addHeader("User-Agent", YohoZineApplication.USER_AGENT);
            httpResponse = httpClient.execute(get);
            if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Log.i(TAG, "Http_Ok");
            } else {
                // Any reply other than 200 returns here with nothing stored; the finally block
                // still aborts the request.
                timeout = 1;
                return;
            }

            if (timeout == 0) {
                entity = httpResponse.getEntity();
                String result = EntityUtils.toString(entity, HTTP.UTF_8).trim();
                result = StringUtil.GetURLDecoder(result, "");
                request.setmStringResponse(result);
            }
        } catch (Exception e) {
            // Appending "" keeps the log call from receiving a null message; an exception without
            // one is logged as "null".
            Log.e(TAG, e.getMessage() + "");
        } finally {
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (get != null) {
                get.abort();
            }
        }
    }

    /**
     * The manager belongs to this instance's client, and clients built by the constructor all
     * share the static pool. Shutting it down therefore affects every such instance, not just this
     * one.
     */
    public void shutdownConnection() {
        try {
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the reply with HttpURLConnection and the JVM's default timeouts rather than the pool.
     * readLine drops line breaks, so a two-line body "{\"a\":\n1}" is joined into "{\"a\":1}"
     * before the cut at the first '{'.
     */
    public void httpGetConntection(BaseRequest request) {
        String strurl = request.getUrl();
        InputStream ins = null;
        try {
            URL url = new URL(strurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn.getResponseCode() == HttpStatus.SC_OK) {
                ins = conn.getInputStream();
            }
            // no body to read unless the server answered OK
            if (ins == null) {
                return;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(ins, "utf-8"));
            String inputLine;
            StringBuffer result = new StringBuffer("");
            while ((inputLine = in.readLine()) != null) {
                result.append(inputLine);
            }
            String strResult = result.toString();
            // with no '{' the request is left without a response, as on a failed request
            if (strResult.indexOf("{") >= 0) {
                strResult = strResult.substring(strResult.indexOf("{"));
                request.setResponse(strResult);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the open response stream on a 200 reply and null on any other status or on an I/O or
     * URL error. The caller reads and closes the stream.
     */
    public InputStream getConnection(String strurl) {
        InputStream ins = null;
        try {
            URL url = new URL(strurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn.getResponseCode() == HttpStatus.SC_OK) {
                ins = conn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ins;
    }

    /**
     * Posts contentBody as a plain string entity to a fixed logging URL using a new client. It
     * returns true only for a 200 reply, and any exception yields false silently.
     */
    public static boolean dopost(String userAgent, String contentBody) {

        boolean result = false;

        try {
            HttpClient httpclient = new DefaultHttpClient();
            String url = "http://analysis.example/log.php";
            HttpPost httppost = new HttpPost(url);
            httppost.addHeader("User-Agent", userAgent);
            httppost.setEntity(new StringEntity(contentBody));

            HttpResponse response;

            response = httpclient.execute(httppost);

            // The log line runs only after execute returns, so requests that fail with an
            // exception are never logged.
            Log.i("w", "POST: User-Agent: " + userAgent + " body:  " + contentBody);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                result = true;
        } catch (ClientProtocolException e) {

        } catch (IOException e) {
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Downloads urlString into filepath, replacing any existing file. When the file does not exist
     * yet, its parent directories are created first. Returns true once the whole body has been
     * copied and false on an IOException, which also removes the partly written file.
     */
    public static boolean donwLoadFile(String urlString, String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        } else {
            File parent = file.getParentFile();
            parent.mkdirs();
        }
        HttpURLConnection urlConnection = null;
        BufferedOutputStream fileOutput = null;
        try {
            file.createNewFile();
            // These are JVM-wide system properties, so the 30000 ms connect and read defaults
            // remain for later HttpURLConnection use elsewhere in the process.
            System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
            System.setProperty("sun.net.client.defaultReadTimeout", "30000");
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();


            BufferedInputStream input = new BufferedInputStream(urlConnection.getInputStream());
            fileOutput = new BufferedOutputStream(new FileOutputStream(filepath));
            int value;
            // The copy goes one byte at a time, with both buffered streams keeping this from
            // turning into one system call per byte.
            while ((value = input.read()) != -1) {
                fileOutput.write(value);
            }

            // The return value is fixed here, but the finally block still runs before the method
            // exits. Closing fileOutput there flushes the last buffered bytes to disk.
            return true;
        } catch (final IOException e) {
            if (file.exists()) {
                file.delete();
            }

            Logger.e("", "Error in downloadBitmap - " + e);

        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (fileOutput != null)
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    // A failed close is only logged and does not change the result, so the method
                    // can return true even if the final flush failed.
                    Logger.e("", "Error in downloadBitmap - " + e);
                }
        }
        return false;
    }
}

/*
 * Posts form-encoded parameters to a PHP web service and wraps its JSON reply in a WSAnswer.
 * conexionWS checks connectivity, then calls callWS up to three times, two seconds apart, until a
 * JSON object arrives. callWS sends one POST with 2-second timeouts and parses an HTTP 200 body
 * through convertStreamToString. Failures become a WSAnswer with success false and a message
 * rather than a thrown exception.
 */
package com.pelletra.util.ws;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.pelletra.util.InfoApp;
import com.pelletra.util.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WSConexionManager {
	
	/**
	 * True only when an active network exists and reports itself connected; this says nothing
	 * about whether the server can be reached.
	 */
	public static Boolean haveConexion(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		return (activeInfo != null && activeInfo.isConnected()) ? true : false;	
	}
	
	public static WSAnswer conexionWS(String WS, List<NameValuePair> input) {
		WSAnswer answer = new WSAnswer();
	    // The first attempt runs at once and each retry sleeps 2000 ms first. Both the sleep and
	    // the network calls block the calling thread.
	    Boolean firstTime = true;
		if (haveConexion(InfoApp.myContext)) {
			Boolean ok = false;
	    	int count  = 0;
	    	do{
		        try {
		        	if (!firstTime){
		        		SystemClock.sleep(2000);
		        	} else{
		        		firstTime = false;
		        	}
		        	count++;
		        	// A null result (non-200 status or no body) leaves ok false and triggers
		        	// another attempt. The answer keeps whatever an earlier attempt set on it.
		        	JSONObject output = callWS(WS, input);
                    if (output != null){
                        answer.setDataAnswer(output);
                        answer.setSuccess(true);
                        ok = true;
                    }
		        } catch (SocketTimeoutException e) {
		        	answer.setSms(InfoApp.myContext.getResources().getString(R.string.error_conecting));
		        	answer.setSuccess(false);
		            e.printStackTrace();
		        } catch (ConnectTimeoutException e) {
		        	answer.setSms(InfoApp.myContext.getResources().getString(R.string.error_conecting));
		        	answer.setSuccess(false);
		            e.printStackTrace();
		        } catch (IOException e) {
                    answer.setSms(InfoApp.myContext.getResources().getString(R.string.error_conecting));
                    answer.setSuccess(false);
		            e.printStackTrace();
		        } catch (ParseException e) {
                    answer.setSms("error parse");
                    answer.setSuccess(false);
		            e.printStackTrace();
		        }  catch (JSONException e) {
                    answer.setSms("error JSON");
                    answer.setSuccess(false);
		        	e.printStackTrace();
		        }  catch (Exception e) {
                    answer.setSms("Error:"+e.getMessage());
                    answer.setSuccess(false);
		        	e.printStackTrace();
		        }
	    	}while(!ok && count<=2);
	    } else {
            answer.setSms(InfoApp.myContext.getResources().getString(R.string.error_conecting));
            answer.setSuccess(false);
        }
		return answer;
	}
	
	public static JSONObject callWS(String WS, List<NameValuePair> input)
			throws SocketTimeoutException, ConnectTimeoutException,
			ParseException, IOException, JSONException, Exception {
		HttpParams my_httpParams = new BasicHttpParams();
		// 2000 ms for connecting and 2000 ms for waiting on data. Expiry surfaces in conexionWS as
		// ConnectTimeoutException or SocketTimeoutException.
		HttpConnectionParams.setConnectionTimeout(my_httpParams, 2000);
		HttpConnectionParams.setSoTimeout(my_httpParams, 2000);
		HttpClient httpclient = new DefaultHttpClient(my_httpParams);

		// The URL is the db_mysql resource followed by the service name and ".php"; for example,
		// service regUser becomes <base>regUser.php.
		HttpPost httppost = new HttpPost(InfoApp.myContext.getString(R.string.db_mysql) + WS + ".php");

		if (input != null) {
			// The entity set here is replaced a few lines below. The one sent is a UTF-8 string
			// entity of the same pairs, encoded as UTF-8 and marked as form content.
			httppost.setEntity(new UrlEncodedFormEntity(input));
			String data = EntityUtils
					.toString(new UrlEncodedFormEntity(input, "UTF-8"));
			StringEntity se = new StringEntity(data, "UTF-8");
			se.setContentType("application/x-www-form-urlencoded");
			se.setContentEncoding("UTF-8");
			httppost.setEntity(se);
		}

		try {
			HttpResponse response = httpclient.execute(httppost);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null){
					InputStream instream = entity.getContent();

					// The whole body must be a single JSON object. Any other text, such as a JSON
					// array, throws JSONException.
					JSONObject object = new JSONObject(convertStreamToString(instream));
		            instream.close();
		            
		            return object;
				}
			}
			return null;
		} finally {
			// Shutting down in finally releases the connection on every path, including a non-200
			// status and exceptions; each call builds a fresh client.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Reads line by line with the default charset, appending "\n" after each line, and closes the
	 * stream itself. A read error is logged and the text read so far is returned.
	 */
	private static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
}

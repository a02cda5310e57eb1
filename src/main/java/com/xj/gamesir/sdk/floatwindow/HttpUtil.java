/*
 * Sends a blocking form-encoded POST and returns the response body as a UTF-8 string. A new
 * DefaultHttpClient is built for each call with the given timeouts and shut down in finally, so no
 * connection outlives the call. Encoding, protocol and I/O failures are printed, and the empty
 * string is returned both then and for an empty body.
 */
package com.xj.gamesir.sdk.floatwindow;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class HttpUtil {
	private static final String userAgent="xjappstore";
	/**
	 * Timeouts are in seconds and multiplied by 1000 for the client: 5 and 10 become 5000 ms to
	 * connect and 10000 ms between reads. A null params list sends the POST with no body.
	 */
	public static String Post(String url, List<BasicNameValuePair> params, int connectionTimeout,
			int socketTimeout) {
		HttpPost post = new HttpPost(url);
		String result="";
		post.setHeader("User-Agent", userAgent);
		HttpParams httpParameters = new BasicHttpParams();
		DefaultHttpClient httpClient = null;
		try {
			if(params!=null){
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
						"utf-8");
				post.setEntity(formEntity);
			}
			//超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout*1000);
			//数据端超时
			HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout*1000);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(post);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			BufferedInputStream bis = new BufferedInputStream(is);
	        // The body is read byte by byte into a growable buffer that starts at 50 bytes. It is
	        // decoded once at the end, so multi-byte UTF-8 characters are never split.
	        ByteArrayBuffer baf = new ByteArrayBuffer(50);
	        int current = 0;
	        while ((current = bis.read()) != -1) {
	            baf.append((byte) current);
	        }
	        result = EncodingUtils.getString(baf.toByteArray(), "utf-8"); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
        	e.printStackTrace();
		} catch (IOException e) {
        	e.printStackTrace();
		} finally {
			// Shutting the client down also closes the response's stream and its socket.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
}

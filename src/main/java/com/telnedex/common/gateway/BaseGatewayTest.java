/*
 * Posts gateway requests over HTTP for manual testing: a payload is wrapped in a Req envelope,
 * serialized with Gson, sent as the form field req, and the response body comes back as a string.
 * sendRequest(Object, url) builds the envelope, _sendRequest turns it into form fields, and
 * postRequest performs the POST; main runs one round trip against the URL configured under
 * gateway.url.
 */
package com.telnedex.common.gateway;

import com.google.gson.Gson;
import com.telnedex.common.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;

public class BaseGatewayTest
{
    /**
     * Default Gson settings, so fields holding null are left out of the request JSON.
     */
    protected Gson gson = new Gson();

	/**
	 * Returns the response body, or null when the status is anything but 200 or when any step
	 * throws; lines are joined with no separator, so a multi-line body comes back as one line.
	 */
	private String postRequest(List<NameValuePair> paras, String url)
	{
        try
        {
            org.apache.http.params.HttpParams params = new BasicHttpParams();
            HttpPost request = new HttpPost(url);

            MultipartEntity me = new MultipartEntity();
            for (NameValuePair nvp : paras)
            {
                me.addPart(nvp.getName(), new StringBody(nvp.getValue()));
            }
            request.setEntity(new UrlEncodedFormEntity(paras, "UTF-8"));
            // the form's bytes are UTF-8, but no charset is named: Main reads them as ISO-8859-1 and decodes them as UTF-8
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            params.setBooleanParameter("http.protocol.expect-continue", false);

            org.apache.http.client.HttpClient client = new DefaultHttpClient();
            org.apache.http.HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() != 200)
                return null;
            InputStream is = response.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
            StringBuffer buffer = new StringBuffer();
            String s;
            while ((s = br.readLine()) != null)
            {
                buffer.append(s);
            }
            is.close();
            br.close();
            return buffer.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
	}
    /**
     * The envelope JSON is printed, then sent as the req form field next to a fixed second field.
     */
    private String _sendRequest(Req req, final String url)
	{
		final String request_content = gson.toJson(req);
		System.out.println(request_content);
		final ArrayList<NameValuePair> _paras = new ArrayList<NameValuePair>();

		_paras.add(new BasicNameValuePair("req", request_content));
        _paras.add(new BasicNameValuePair("abc", "ddd"));
		String data = postRequest(_paras,url);
		return  data;
	}

  /**
   * Posts an empty form, so the server receives no req value.
   */
  public String sendRequest(final String url)
  {
    final ArrayList<NameValuePair> _paras = new ArrayList<NameValuePair>();
    String data = postRequest(_paras,url);
    return  data;
  }

	/**
	 * ts here is in milliseconds, whereas makeReq uses seconds; no account or digest is set on
	 * this envelope.
	 */
	protected String sendRequest(Object obj, final String url)
	{
		final Req req = new Req();
		req.setOstype("ios");
		req.setTs(System.currentTimeMillis() + "");
		req.setPayload(obj);

        return _sendRequest(req, url);
	}

	public static void main(String[] args)
	{
		BaseGatewayTest gt = new BaseGatewayTest();
        // The empty string goes through the two-argument overload as the payload object.
        String res = gt.sendRequest("", new Util().getProperties("setting.properties").getProperty("gateway.url"));
		System.out.println(res);
	}

	/**
	 * Both t1 and ts are epoch seconds, e.g. a clock reading of 5000 ms gives 5 and "5".
	 */
	protected Req makeReq()
	{
		Req req = new Req();
		req.setT1(System.currentTimeMillis()/1000);
		req.setTs(System.currentTimeMillis()/1000 + "");
		req.setOstype("ios");

		return req;
	}

}

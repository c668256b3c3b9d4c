/*
 * Sends SOAP 1.1 requests through ksoap2 with a 5-second timeout and returns the reply as text, or
 * null on failure or when there is no response. getListForJson projects a JSON array reply into
 * rows holding only the requested keys. Static helpers report whether a mobile or Wi-Fi connection
 * is up or connecting. showTips shows a dialog whose positive button calls intoNetworkSetting to
 * open the system wireless settings.
 */
package com.fenvirex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Network_Test {

	public String GetWebService(String _serviceNameSpace, String _serviceURL,
			String _methodName, Map<String, String> _inputPropertyMap,
			Map<String, String> _outputPropertyMap) {
		String retStu = null;

		try {
			// 指定WebService的命名空间和调用的方法名
			SoapObject rpc = new SoapObject(_serviceNameSpace, _methodName);

			// 设置需调用WebService接口需要传入的参数
			Set<String> key = _inputPropertyMap.keySet();
			// Parameters go out in the iteration order of the map's key set, which a HashMap does
			// not fix.
			for (Iterator<String> it = key.iterator(); it.hasNext();) {
				String name = it.next().toString();
				rpc.addProperty(name, _inputPropertyMap.get(name));
			}

			// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			// Tells ksoap2 to encode the request the way .NET services expect.
			soapEnvelope.dotNet = true;

			soapEnvelope.setOutputSoapObject(rpc);

            // Lets byte[] property values be serialized as base64 on this envelope.
            MarshalBase64 marshal = new MarshalBase64();
			marshal.register(soapEnvelope);
			
			// The timeout is in milliseconds, here 5 seconds.
			HttpTransportSE httpTransportSE = new HttpTransportSE(
					_serviceURL,5000);

			httpTransportSE.debug = true;

			// The SOAPAction is namespace + method with no separator added, so "urn:svc/" and
			// "Add" give "urn:svc/Add".
			httpTransportSE.call(_serviceNameSpace + _methodName, soapEnvelope);
			if (soapEnvelope.getResponse() == null)
				return null;

			// Exceptions leave retStu null, so null means either failure or no response.
			retStu = soapEnvelope.getResponse().toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retStu;
	}

	public List<Map<String, String>> getListForJson(String _Json,
			Map<String, String> _Map) {
		List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
		try {
			JSONArray array = new JSONArray(_Json);

			// Each element must be a JSON object; for each one, only the keys present in _Map are
			// copied, and their values in _Map are ignored.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.opt(i);

				Map<String, String> param = new HashMap<String, String>();
				Set<String> key = _Map.keySet();
				for (Iterator<String> it = key.iterator(); it.hasNext();) {
					String name = it.next().toString();
					// A missing key or a non-object element throws, which stops the loop. The rows
					// already added are kept, and unparsable JSON yields an empty list.
					param.put(name, obj.getString(name));
				}

				myList.add(param);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return myList;
	}
	
    /**
     * CONNECTING counts as available. A null NetworkInfo, meaning the device lacks that type,
     * leaves the state null, and network types other than mobile and Wi-Fi are never checked.
     */
    public static boolean isNetworkAvailable(Context context) {  
        ConnectivityManager connectivity = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        State mobStat =null;  
        NetworkInfo n=connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
        if (n!= null)  
        {  
        	mobStat=n.getState();  
        }  
        n=connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State wifiStat =null;  
        if (n!= null)  
        {  
            wifiStat=n.getState();  
        }  
        boolean flag = false;  
        if (mobStat== State.CONNECTED || mobStat== State.CONNECTING)  
        {  
                flag = true;  
        } else if (wifiStat==State.CONNECTED || wifiStat== State.CONNECTING)  
        {  
            flag = true;  
           }  
        return flag;   
    }  
      
       /**
        * 显示网络提示
        * @param ctx
        */
    public static void showTips(final Context ctx) {  
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);  
            builder.setIcon(android.R.drawable.ic_dialog_alert);  
            builder.setTitle("\ufffd\ufffd\u02be");  
            builder.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");  
            // The positive button opens wireless settings. The negative handler is empty, so
            // pressing it just dismisses the dialog.
            builder.setPositiveButton("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", new OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                    Network_Test.intoNetworkSetting(ctx);
                }
            });  
            builder.setNegativeButton("\u0221\ufffd\ufffd", new OnClickListener() {     
                @Override  
                public void onClick(DialogInterface dialog, int which) {       
  
                }  
            });  
          
            builder.create();  
            builder.show();  
    }  
    /**
     * 进入手机网络设置
     * @param ctx
     */ 
    public static void intoNetworkSetting(Context  ctx){
    	// Without FLAG_ACTIVITY_NEW_TASK this launch needs ctx to be an Activity.
    	Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);  
    	ctx.startActivity(i);  
    }
}

/*
 * Calls SOAP web services through ksoap2 and turns JSON array replies into lists of string maps.
 * It also has static helpers that check mobile and Wi-Fi connectivity and offer a dialog leading
 * to the system wireless settings. GetWebService and GetWebService2 each build a SoapObject from
 * their arguments, wrap it in a SOAP 1.1 envelope, post it over HTTP and return the response as
 * text. They return null when there is no response or when any exception occurs. getListForJson
 * can turn a JSON array reply into rows. showTips's positive button calls intoNetworkSetting.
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

import com.fenvirex.datamodle.WCFVo;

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

public class Network {

	public String GetWebService(String _serviceNameSpace, String _serviceURL,
			String _methodName, Map<String, String> _inputPropertyMap,
			Map<String, String> _outputPropertyMap) {
		String retStu = null;

		try {
			// 指定WebService的命名空间和调用的方法名
			SoapObject rpc = new SoapObject(_serviceNameSpace, _methodName);

			// 设置需调用WebService接口需要传入的参数
			Set<String> key = _inputPropertyMap.keySet();
			// Parameters are added in whatever order the input map's key set iterates, so a
			// HashMap gives no fixed parameter order.
			for (Iterator<String> it = key.iterator(); it.hasNext();) {
				String name = it.next().toString();
				rpc.addProperty(name, _inputPropertyMap.get(name));
			}

			// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			// Makes ksoap2 encode the request in the style .NET services expect.
			soapEnvelope.dotNet = true;

			soapEnvelope.setOutputSoapObject(rpc);

			// Registering MarshalBase64 lets byte[] property values be sent as base64 on this
			// envelope.
			MarshalBase64 marshal = new MarshalBase64();
			marshal.register(soapEnvelope);

			// The second argument is the timeout in milliseconds, here 20 seconds.
			HttpTransportSE httpTransportSE = new HttpTransportSE(
					_serviceURL,20000);

			httpTransportSE.debug = true;

			// The SOAPAction is the namespace and method name joined with nothing between them.
			// For example "urn:svc/" plus "Add" gives "urn:svc/Add", so the namespace must carry
			// its own trailing separator.
			httpTransportSE.call(_serviceNameSpace + _methodName, soapEnvelope);
			if (soapEnvelope.getResponse() == null){
				return null;
			}

			// Any exception from building, sending or reading lands in the catch and leaves retStu
			// null, so callers see null both for failure and for an empty response.
			retStu = soapEnvelope.getResponse().toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retStu;
	}

	public String GetWebService2(String _serviceNameSpace, String _serviceURL,
			String _contract,String _methodName, List<WCFVo> _proertyList,
			Map<String, String> _outputPropertyMap) {
		String retStu = null;
		try {
			// 指定WebService的命名空间和调用的方法名
			SoapObject rpc = new SoapObject(_serviceNameSpace, _methodName);
			
			// A null list adds no parameters, and the list order is the order in which parameters
			// are sent.
			for(int i=0;_proertyList!= null && i<_proertyList.size();i++){
				rpc.addProperty(_proertyList.get(i).getKey(), 
						_proertyList.get(i).getValue());
			}
			// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			soapEnvelope.dotNet = true;

			soapEnvelope.setOutputSoapObject(rpc);

			MarshalBase64 marshal = new MarshalBase64();
			marshal.register(soapEnvelope);

			HttpTransportSE httpTransportSE = new HttpTransportSE(
					_serviceURL,20000);

			httpTransportSE.debug = true;

			// The action takes the form namespace + contract + "/" + method, so "urn:svc/" +
			// "IService" + "/" + "Add" gives "urn:svc/IService/Add".
			httpTransportSE.call(_serviceNameSpace + _contract +"/"+ _methodName, soapEnvelope);
			if (soapEnvelope.getResponse() == null){
				return null;
			}

			retStu = soapEnvelope.getResponse().toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retStu;
	}

	/**
	 * From each object in the JSON array, keeps only the keys named by _Map; the map's values are
	 * ignored. For example, [{"id":1,"n":"a"}] with keys {id} gives one row mapping id to "1".
	 */
	public List<Map<String, String>> getListForJson(String _Json,
			Map<String, String> _Map) {
		List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
		try {
			JSONArray array = new JSONArray(_Json);

			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.opt(i);

				Map<String, String> param = new HashMap<String, String>();
				Set<String> key = _Map.keySet();
				for (Iterator<String> it = key.iterator(); it.hasNext();) {
					String name = it.next().toString();
					// getString throws when a key is missing, and a non-object element fails the
					// cast above. Either exception ends the loop, so rows built before it are
					// returned and later ones are dropped. Unparsable JSON gives an empty list.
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
     * Only the mobile and Wi-Fi types are consulted, and CONNECTING counts as available.
     * getNetworkInfo returns null when the device lacks that type, which leaves its state null and
     * so not counted.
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
            builder.setTitle("提示");  
            builder.setMessage("网络错误，请检查网络");  
            // The positive button opens wireless settings. The negative button's handler is empty,
            // so pressing it only dismisses the dialog.
            builder.setPositiveButton("网络设置", new OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                    Network.intoNetworkSetting(ctx);
                }
            });  
            builder.setNegativeButton("取消", new OnClickListener() {     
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
    	// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which
    	// this intent does not set, so ctx should be an Activity.
    	Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);  
    	ctx.startActivity(i);
    }
}

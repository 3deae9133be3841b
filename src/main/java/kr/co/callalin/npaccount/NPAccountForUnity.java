/*
 * Bridges calls from a Unity script to an NPAccount object and sends the results back as Unity
 * messages. Unity passes a method name, an argument string (usually a JSON array) and a call id to
 * ExecuteMethod. ExecuteMethod first checks a chain of case-insensitive names that need their own
 * argument handling. If none matches, it looks for a public NPAccount method with that exact name
 * and parameter count and invokes it by reflection on the UI thread. Replies arrive later through
 * listeners that call UnitySendMessage on the game object named by NXP_UNITY_GAME_OBJECT, with the
 * JSON result followed by "$" and the call id. The last login listener made is kept in a field,
 * and onActivityResult hands it on so activity results can finish a login.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginTypeResult;
import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResult;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one NPAccount and turns string-typed calls from Unity into typed calls on it, with
 * listener replies sent back as Unity messages.
 */
public class NPAccountForUnity {
	private NPAccount account;
	/**
	 * Set by the constructors, not by getInstance, so it points at the most recently constructed
	 * wrapper.
	 */
	public static	NPAccountForUnity	instance = null;

	/**
	 * When no wrapper exists, this builds one, and its constructor stores it in instance. Later
	 * calls return that stored wrapper and ignore both arguments, so applicationId only takes
	 * effect on the first call.
	 */
	public static final NPAccountForUnity	getInstance(Activity activity, String applicationId) {
		if(instance == null){
			synchronized (NPAccountForUnity.class) {
				if(instance == null){
					return new NPAccountForUnity(activity, applicationId);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Same as the two-argument form, but the wrapped NPAccount is obtained without an application
	 * id.
	 */
	public static final NPAccountForUnity	getInstance(Activity activity) {
		if(instance == null){
			synchronized (NPAccountForUnity.class) {
				if(instance == null){
					return new NPAccountForUnity(activity);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Assigning instance here is what makes later getInstance calls return this object instead of
	 * building another.
	 */
	private NPAccountForUnity(Activity activity, String applicationId) {
		instance = this;
		account = NPAccount.getInstance(activity, applicationId);
	}
	
	private NPAccountForUnity(Activity activity) {
		instance = this;
		account = NPAccount.getInstance(activity);
	}
	
	/**
	 * Each call replaces loginListener, so onActivityResult always receives the listener of the
	 * latest login call made through ExecuteMethod.
	 */
	public NPListener makeLoginListener(final String callId) {
		loginListener = new NPListener() {
			
			@Override
			public void onResult(NXToyResult result) {
				// The payload is the Gson JSON of the result, then "$", then the call id. For call
				// id "7" it reads {...}$7, and the script splits on the last "$" to match the
				// reply to its request.
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult",
						new Gson().toJson(result) + "$" + callId);
			}
		};
		
		return loginListener;
	}
	/**
	 * Dispatches one call from Unity. args is "" for no arguments, a JSON array for most names, or
	 * a raw JSON object for showCustomerService, dispatchLocalPush and, in one case,
	 * showHelpCenter. The callId is echoed in every reply that has a listener.
	 */
	public void ExecuteMethod(final Activity activity, final String methodName, final String args, final String callId) {
		// Only the reflective fallback at the end uses this array, which holds NPAccount's public
		// methods, including inherited ones.
		Method[] methods = NPAccount.class.getMethods();
		List<Object> parser = null;
		try {
			// An empty string becomes an empty list, so zero-argument methods can still match in
			// the fallback. Gson reads untyped JSON numbers as Double, so "[82]" yields 82.0. This
			// is why the numeric branches below test for Double. If parsing throws, the error is
			// only logged and parser stays null.
			if(args.equals("")) {
				parser = new ArrayList<Object>();
			}else {
				parser = new Gson().fromJson(args, List.class);
			}
		}catch(Exception e) {
			NXLog.debug(e.toString());
		}
		

		// This reply is sent synchronously and, unlike the others, has no "$" and call id
		// appended.
		if(methodName.equalsIgnoreCase("getLoginType")){
			NXToyLoginTypeResult result = new NXToyLoginTypeResult();
			result.requestTag = NXToyRequestTag.GetLoginType.getValue();

			result.result.loginType = account.getLoginType();
			UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult",
					new Gson().toJson(result));
		}
		else if(methodName.equalsIgnoreCase("initAccount")){
			// The Unity name initAccount maps to clear() on the account.
			account.clear();
		}
		else if(methodName.equalsIgnoreCase("registerPush")){
			account.registerPush(new NPListener() {

				@Override
				public void onResult(NXToyResult result) {
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult",
							new Gson().toJson(result) + "$" + callId);
				}
			});
		}
		else if(methodName.equalsIgnoreCase("unregisterPush")){
			account.unregisterPush(new NPListener() {

				@Override
				public void onResult(NXToyResult result) {
					
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult",
							new Gson().toJson(result) + "$" + callId);
				}
			});
		}
		else if(methodName.equalsIgnoreCase("showCustomerService")){
			// Here args is a JSON object rather than an array. An empty string sends a null map. A
			// string Gson cannot read also leaves the map null after the stack trace is printed.
			if("".equals(args)) {
				account.showCustomerService(activity, null);
			}else {
				Map<String, String> map = null;
				try {
					map = new Gson().fromJson(args, Map.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				account.showCustomerService(activity, map);
			}
		}
		else if(methodName.equalsIgnoreCase("setCountry")){
			// The code number may arrive as a Gson Double (82.0 becomes 82), as a numeric string
			// ("82" becomes 82), or as anything else, which is cast to Integer. NXLocale then maps
			// the number to a country.
			Object 	codenumberObject = parser.get(0);
			int codenumber = 0;
			if(codenumberObject.getClass().getName().contains("double") || codenumberObject.getClass().getName().contains("Double")) {
				codenumber = ((Double) codenumberObject).intValue();
			}else if(codenumberObject.getClass().getName().contains("String")) {
				codenumber = Integer.parseInt((String) codenumberObject);
			}else {
				codenumber = (Integer) codenumberObject;
			} 
			account.setCountry(NXLocale.getCountryFromCodeNumber(codenumber));
			
		}
		else if(methodName.equalsIgnoreCase("setLocale")){
			// Uses the same three-way number conversion as setCountry, but NXLocale maps the
			// number to a locale instead.
			Object 	codenumberObject = parser.get(0);
			int codenumber = 0;
			if(codenumberObject.getClass().getName().contains("double") || codenumberObject.getClass().getName().contains("Double")) {
				codenumber = ((Double) codenumberObject).intValue();
			}else if(codenumberObject.getClass().getName().contains("String")) {
				codenumber = Integer.parseInt((String) codenumberObject);
			}else {
				codenumber = (Integer) codenumberObject;
			} 
			account.setLocale(NXLocale.getLocaleFromCodeNumber(codenumber));
			
		}
		else if (methodName.equalsIgnoreCase("dispatchLocalPush")) {
			// Here args is the JSON object of a notification, decoded straight into
			// NPNotificationData. An empty string does nothing.
			if(!args.equals("")) {
				NPNotificationData notiData = new Gson().fromJson(args, NPNotificationData.class);
				account.dispatchLocalPush(activity, notiData);
			}
		}
		else if (methodName.equalsIgnoreCase("showNotice")) {
			
			// The contents of args are never read here. Empty args shows the notice with no
			// callback, and any non-empty string adds a close listener that reports OnClose with
			// the call id.
			if(args.equals("")) {
				account.showNotice(activity);
			}else {
				account.showNotice(activity, new NPCloseListener() {
					
					@Override
					public void onClose(NXToyCloseResult result) {
						UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnClose",
								new Gson().toJson(result) + "$" + callId);
					}
				});
			}
		}
		else if (methodName.equalsIgnoreCase("showPlate")) {
			
			// Argument 0 is the event number, converted the same way as the code number in
			// setCountry. Argument 1 must be a string holding a JSON object. If it is not a string
			// or not valid JSON, the map passed on stays null.
			Object 	eventNumberObject = parser.get(0);
			int eventNo = 0;
			if(eventNumberObject.getClass().getName().contains("double") || eventNumberObject.getClass().getName().contains("Double")) {
				eventNo = ((Double) eventNumberObject).intValue();
			}else if(eventNumberObject.getClass().getName().contains("String")) {
				eventNo = Integer.parseInt((String) eventNumberObject);
			}else {
				eventNo = (Integer) eventNumberObject;
			} 
			
			Map<String, String> map = null;
			
			try {
				map = new Gson().fromJson((String)parser.get(1), Map.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			account.showPlate(activity, eventNo, map, new NPPlateListener() {
				
				@Override
				public void onActionPerformedResult(NXToyResult result) {
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnActionPerformedResult",
							new Gson().toJson(result) + "$" + callId);
				}
			});
		}
		else if(methodName.equalsIgnoreCase("showHelpCenter")){
			// A non-empty argument list means argument 0 is a title. Otherwise (no list, or args
			// that is not a list) the raw args string is read as a JSON object, and a null map is
			// passed if that fails.
			if(parser != null && parser.size() > 0) {
				// Argument 0 must be a string. The other branch covers a null parser, which
				// happens when args could not be read as a JSON array.
				String title = (String)parser.get(0);
				account.showHelpCenter(activity, title);
			}else {
				Map<String, String> map = null;
				try {
					map = new Gson().fromJson(args, Map.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				account.showHelpCenter(activity, map);
			}
		}
		else if(methodName.equalsIgnoreCase("fbLogPurchase")){
			// The amount arrives as a string and is parsed with Double.valueOf, so "4.99" becomes
			// 4.99. The third argument is optional and stays null when absent.
			String amount = (String)parser.get(0);
			String currency = (String)parser.get(1);
			String parameter = null;
			if(parser.size() > 2) {
				parameter = (String)parser.get(2);
			}
			NXLog.debug(amount + " " + currency + " " + parameter);
			
			account.fbLogPurchase(Double.valueOf(amount), currency, parameter);
			
		}
		else if(methodName.equalsIgnoreCase("fbLogEvent")){
			// The argument count selects the overload. One argument sends the name only. Two
			// arguments send the value as a double when it parses ("3" becomes 3.0) and as a
			// string otherwise ("gold"). Three arguments require a numeric value and add the
			// parameter string.
			String eventName = (String)parser.get(0);
			String value = null;
			String parameter = null;
			if(parser.size() > 1) {
				value = (String)parser.get(1);
			}
			
			if(parser.size() == 3) {
				parameter = (String)parser.get(2);
			}
			
			if(parser.size() == 1) {
				NXLog.debug(eventName );
				account.fbLogEvent(eventName);
			}
			else if(parser.size() == 2) {
				
				try {
					NXLog.debug(eventName + " " +value);
					account.fbLogEvent(eventName, Double.valueOf(value));
				} catch (NumberFormatException e) {
					
					NXLog.debug(eventName + " " +value);
					account.fbLogEvent(eventName, value);
				}
				
            }
			else if(parser.size() == 3) {
				NXLog.debug(eventName + " " +value + " " + parameter);
				account.fbLogEvent(eventName, Double.valueOf(value), parameter);
				
            }
		}
		else if(methodName.equalsIgnoreCase("fbActivateApp")){
			account.fbActivateApp();
		}
		else if(methodName.equalsIgnoreCase("fbDeactivateApp")){
			account.fbDeactivateApp();
		}
		else if(methodName.equalsIgnoreCase("fbFetchDeferredAppLink")){
			account.fbFetchDeferredAppLink(activity, new NPListener() {
				
				@Override
				public void onResult(NXToyResult result) {
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult",
							new Gson().toJson(result) + "$" + callId);
				}
			});
		}
		else if(methodName.equalsIgnoreCase("fbAddPermission")){
			// Gson turns a JSON array into an ArrayList, which allows this cast. The audience must
			// arrive as a string such as "2", because a JSON number would be a Double and fail the
			// String cast.
			ArrayList<String> permission = (ArrayList)parser.get(0);
			int audience = Integer.valueOf((String)parser.get(1));
			account.fbAddPermission(activity, permission, audience, new NPListener() {
				
				@Override
				public void onResult(NXToyResult result) {
					UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult",
							new Gson().toJson(result) + "$" + callId);
				}
			});
		}
		else if (methodName.equalsIgnoreCase("requestPermissions")) {
			// The arguments are, in order, a permission list, a request code (converted like the
			// setCountry number) and a rationale message string.
			@SuppressWarnings("unchecked")
			List<String> permissionList = (List)parser.get(0);
			Object 	requestcodeObject = parser.get(1);
			int requestCode = 0;
			String rationaleMsg = (String)parser.get(2);
			// The array is sized to the list, so toArray fills and returns this same array.
			String[] permissions = new String[permissionList.size()];
			if(requestcodeObject.getClass().getName().contains("double") || requestcodeObject.getClass().getName().contains("Double")) {
				requestCode = ((Double) requestcodeObject).intValue();
			}else if(requestcodeObject.getClass().getName().contains("String")) {
				requestCode = Integer.parseInt((String) requestcodeObject);
			}else {
				requestCode = (Integer) requestcodeObject;
			} 
			
			
			account.requestPermissions(activity, permissionList.toArray(permissions), requestCode, rationaleMsg,
					new NPRuntimePermissionListener() {
						@Override
						public void onResult(int requestCode, String[] permissions, int[] grantResults) {
							// Copies the three callback values into a result object so they can be
							// sent as one JSON payload.
							NXToyRuntimePermissionResult result = new NXToyRuntimePermissionResult();
							result.requestCode 	= requestCode;
							result.permissions 	= permissions;
							result.grantResults = grantResults;
							
							UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnRequestPermissionsResult",
									new Gson().toJson(result) + "$" + callId);
						}
					});
		}else if(methodName.equalsIgnoreCase("billingPayment")){
			// Argument 0 is a JSON string for the payment info. It is decoded inside the UI-thread
			// task, and if decoding fails, null is passed on to billingPayment.
			final String paymentInfoStr = (String)parser.get(0);
			NXLog.debug("paymentInfoStr:" + paymentInfoStr);
			// This branch uses Unity's current activity, not the activity passed in, both for the
			// UI-thread post and for the billing call.
			UnityPlayer.currentActivity.runOnUiThread(
   			   new Runnable() {
   				   @Override
   				   public void run() {
   					    NXPPaymentInfo paymentInfo = null;
   						try{
   							paymentInfo = NXJsonUtil.fromObject(paymentInfoStr, NXPPaymentInfo.class);
   						}catch(Exception e){
   							NXLog.error("billingPayment parameter casting exception. :" + e.toString());
   						}
   						
   						account.billingPayment(paymentInfo, UnityPlayer.currentActivity, new NPListener() {
							@Override
							public void onResult(NXToyResult billingResult) {
								UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult",
										new Gson().toJson(billingResult) + "$" + callId);
							}
   						});
   				   }
   			   });
		}else if(methodName.equalsIgnoreCase("billingRequestProducts")){	
			// Argument 0 is expected to be a JSON array of product ids. If the cast throws, the
			// stack trace is printed and a null list is passed on.
			List<String> productIdsTmp = null;
			try {
				productIdsTmp = (List<String>)parser.get(0);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// A final copy is needed so the anonymous Runnable can capture the list.
			final List<String> productIds = productIdsTmp;
			
			UnityPlayer.currentActivity.runOnUiThread(
          			   new Runnable() {
          				   @Override
          				   public void run() {
          					   
	          				    account.billingRequestProducts(productIds, new NPListener() {
								@Override
								public void onResult(NXToyResult productsResult) {
									UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult",
											new Gson().toJson(productsResult) + "$" + callId);
								}
	          				    });
          				   }
          			   });
			
		}else if (methodName.equalsIgnoreCase("setMapFieldDefaultValues")){
			// Argument 0 is a string holding a JSON object. Invalid JSON leaves fields null, and
			// null is still passed to the account on the UI thread.
			String fieldsTmp = (String)parser.get(0);
			
			JSONObject tmpJsonField = null;
			try {
				tmpJsonField = new JSONObject(fieldsTmp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			final JSONObject fields = tmpJsonField;
			NXLog.debug("setMapFieldDefaultValues :" + fields);
			
			UnityPlayer.currentActivity.runOnUiThread(
       			   new Runnable() {
       				   @Override
       				   public void run() {
       					   account.setMapFieldDefaultValues(fields);
       		
       				   }
       			   });
			
		}else if (methodName.equalsIgnoreCase("reportMapCustomEvent")){
			// Argument 0 is the event type and argument 1 a JSON-object string for its fields. The
			// fields are parsed the same way as in setMapFieldDefaultValues.
			final String eventType = (String)parser.get(0);
			
			String fieldsTmp = (String)parser.get(1);
			
			JSONObject tmpJsonField = null;
			try {
				tmpJsonField = new JSONObject(fieldsTmp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			final JSONObject fields = tmpJsonField;
			
			
			
			UnityPlayer.currentActivity.runOnUiThread(
       			   new Runnable() {
       				   @Override
       				   public void run() {
       					account.reportMapCustomEvent(eventType, fields);

       				   }
       			   });
			
		}else if (methodName.equalsIgnoreCase("reportMapRevenueEvent")){
			// Expects seven string arguments in this fixed order. The last one is parsed as a JSON
			// object, and invalid JSON is passed on as null.
			final String productId = (String)parser.get(0);
			final String displayPrice = (String)parser.get(1);
			final String priceLocale = (String)parser.get(2);
			final String receiptId = (String)parser.get(3);
			final String storeId = (String)parser.get(4);
			final String paymentType = (String)parser.get(5);
			String optionalFieldsTmp = (String)parser.get(6);
			
			JSONObject tmpOptionalField = null;
			try {
				tmpOptionalField = new JSONObject(optionalFieldsTmp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final JSONObject additionalFields = tmpOptionalField;
			
			UnityPlayer.currentActivity.runOnUiThread(
       			   new Runnable() {
       				   @Override
       				   public void run() {
       					 account.reportMapRevenueEvent(productId, displayPrice, priceLocale, receiptId, storeId, paymentType, additionalFields);

       				   }
       			   }); 
			
		}else  if (methodName.equalsIgnoreCase("setOptions")){
			// Any failure here is logged and the method returns. A JSON string that Gson decodes
			// to null is skipped without calling setOptions.
			try{
				String optionStr = (String)parser.get(0);
				NPOptions options = new Gson().fromJson(optionStr, NPOptions.class);
				NXLog.debug("NPOptions:" + options);
				if(options != null){
					account.setOptions(options);
				}
			}catch(Exception e){
				e.printStackTrace();
				NXLog.debug("jsonstring to NPOption exception:" + e.toString());
				return;
			}
		}else if(methodName.equalsIgnoreCase("setPushPolicy")){
			// Decoding uses NXJsonUtil, and the reply is also encoded with NXJsonUtil instead of
			// Gson. Exceptions are printed and logged, and no reply is sent in that case.
			try{
				String policiesStr = (String)parser.get(0);
				NXLog.debug("unityBridge, policiesStr:" + policiesStr);
				NXPPushPolicies policies = NXJsonUtil.fromObject(policiesStr, NXPPushPolicies.class);
				NXLog.debug("unityBridge, NXPPushPolicies :" + policies);
				if(policies != null){
					account.setPushPolicy(policies, new NPListener() {
							@Override
							public void onResult(NXToyResult nxToyResult) {
								UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", NXJsonUtil.toJsonString(nxToyResult) + "$" + callId);
								
							}
						});
				}
			}catch(Exception e){
				e.printStackTrace();
				NXLog.debug("setPushPolicy exception:" + e.toString());
			}
		}else if(methodName.equalsIgnoreCase("sendFunnel")){
			// The funnel info is optional and passed as null when only a name is given.
			try{
				String funnelName  = (String)parser.get(0);
				String funnelInfo = null;
				if(parser.size() > 1) {
					funnelInfo  = (String)parser.get(1);
				}
				account.sendFunnel(UnityPlayer.currentActivity, funnelName, funnelInfo);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(methodName.equalsIgnoreCase("sendNXLog")){
			// Expects two string arguments, a type and the log data, passed on with Unity's
			// current activity.
			String type = (String)parser.get(0);
			String logData = (String)parser.get(1);
			account.sendNXLog(UnityPlayer.currentActivity, type, logData);
		}
		else{
			
			// Reached only when no name above matched. Names here are compared exactly, not
			// ignoring case. Overloads are tried in getMethods order, and the first one whose
			// parameter count fits is invoked.
			for (final Method method : methods) {
				if (method.getName().equals(methodName)) {
					
					Class<?>[] types = method.getParameterTypes();
					ArrayList<Object> in = new ArrayList<Object>();
					
					// parameters filled in here rather than taken from the JSON arguments
					int injectedCount = 0;
					// Parameters whose type name contains Activity or one of the listener names
					// are supplied by this bridge, so they do not use up JSON arguments.
					for (int i = 0; i <types.length; i++) {
						Class<?> cl = types[i];
						if(cl.getName().contains("Activity")) {

							injectedCount++;
						}
						else if(cl.getName().contains("NPListener")) {

							injectedCount++;
						}
						else if(cl.getName().contains("NPBannerListener")) {
							injectedCount++;
						}
						else if(cl.getName().contains("NPCloseListener")) {

							injectedCount++;
						}
						else if(cl.getName().contains("NPGCMListener")) {
							injectedCount++;
						}
					}

					// An overload fits when JSON arguments plus injected parameters equal its
					// parameter count. For example, (Activity, String, NPListener) with args
					// ["abc"] gives 1 + 2 = 3 and is chosen.
					if(parser.size() + injectedCount != types.length) {
						continue;
					}
					
					NXLog.debug("ORG ARGS " +args);
					NXLog.debug("ARGS " +parser.toString());
					// i walks the parameter types, and j walks the JSON arguments. j advances only
					// for non-injected parameters.
					int j = 0;
					for (int i = 0; i <types.length; i++) {
						Class<?> cl = types[i];
						if(cl.getName().contains("Activity")) {
							in.add(activity);
							continue;
						}
						
						if(cl.getName().contains("NPListener")) {
							
							// The login variants get the stored login listener so that
							// onActivityResult can later deliver results to it. Other methods get
							// a listener that is not stored.
							if(methodName.equalsIgnoreCase("login") || methodName.equalsIgnoreCase("loginForKakao") || methodName.equalsIgnoreCase("nxLogin")) {
								in.add(makeLoginListener(callId));
							}
							else {
								
								in.add(new NPListener() {
									
									@Override
									public void onResult(NXToyResult result) {
										UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult",
												new Gson().toJson(result) + "$" + callId);
									}
								});
							}
							
							continue;
						}
						
						if(cl.getName().contains("NPBannerListener")) {
							in.add(new NPBannerListener() {
								
								@Override
								public void onFailed(NXToyResult result) {
									UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerFailed",
											new Gson().toJson(result) + "$" + callId);
									NXLog.debug(result.toString());
								}
								
								@Override
								public void onDismissBanner() {
									UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerDismiss",
											"$" + callId);
									
								}
								
								@Override
								public void onBannerClick(Activity bannerActivity, String landInfo) {
									UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerClick",
											landInfo + "$" + callId );
									NXLog.debug("onbannerclick " + landInfo);
								}
							});
							continue;
						}
						
						if(cl.getName().contains("NPCloseListener")) {
							in.add(new NPCloseListener() {
								
								@Override
								public void onClose(NXToyCloseResult result) {
									UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnClose",
											new Gson().toJson(result) + "$" + callId);
								}
							});
							
							continue;
						}
						
						if(cl.getName().contains("NPGCMListener")) {
							in.add(new NPGCMListener() {
								
								@Override
								public void onResult(int resultCode) {
									// The GCM reply carries only the result code, with no call id.
									UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnGCMResult",
											String.valueOf(resultCode));
								}
							});
							
							continue;
						}
												
						// An int parameter accepts a Gson Double (5.0 becomes 5) or a numeric
						// string ("5" becomes 5). Any other value is passed unchanged.
						if(cl.getName().contains("int")) {
							Object 	inarg = parser.get(j);
							NXLog.debug("inarg name = " + String.valueOf(inarg.getClass()));
							if(inarg.getClass().getName().contains("double") || inarg.getClass().getName().contains("Double")) {
								in.add(((Double) inarg).intValue());
							}else if(inarg.getClass().getName().contains("String")) {
								in.add(Integer.parseInt((String) inarg));
							}else {
								in.add(inarg);
							} 
						}
						else if(cl.getName().contains("long") || cl.getName().contains("Long")) {
							// Handles primitive long and Long the same way. For example, 1.0E10
							// from Gson becomes 10000000000L.
							Object 	inarg = parser.get(j);
							NXLog.debug("inarg name = " + String.valueOf(inarg.getClass()));
							if(inarg.getClass().getName().contains("double") || inarg.getClass().getName().contains("Double")) {
								in.add(((Double) inarg).longValue());
							}else if(inarg.getClass().getName().contains("String")) {
								in.add(Long.parseLong((String) inarg));
							}else {
								in.add(inarg);
							}
						}
						else if(cl.getName().contains("double") || cl.getName().contains("Double")) {
							Object 	inarg = parser.get(j);
							NXLog.debug("inarg name = " + String.valueOf(inarg.getClass()));
							// A Double from Gson is passed as is, and a numeric string is parsed.
							if(inarg.getClass().getName().contains("double") || inarg.getClass().getName().contains("Double")) {
								in.add(inarg);
							}else if(inarg.getClass().getName().contains("String")) {
								in.add(Double.parseDouble((String) inarg));
							}else {
								in.add(inarg);
							}
						}
						else if (cl.getName().contains("boolean") || cl.getName().contains("Boolean")) {
							Object 	inarg = parser.get(j);
							NXLog.debug("inarg name = " + String.valueOf(inarg.getClass()));
							// A string "true" or "false" is parsed. A JSON boolean is already a
							// Boolean from Gson and passes as is.
							if(inarg.getClass().getName().contains("String")) {
								in.add(Boolean.parseBoolean((String) inarg));
							} else {
								in.add(inarg);
							}
						}
						else {
							// Any other parameter type receives the raw Gson value, for example a
							// String, a List or a Map.
							Object inarg = parser.get(j);
							in.add(inarg);
						}
						// The injected branches continue before this line, so only consumed JSON
						// arguments advance j.
						j++;
					}

					// The invocation runs later on the UI thread of the given activity. Exceptions
					// from invoke are only printed, and no message is sent to Unity for them.
					activity.runOnUiThread(
	         			   new Runnable() {
	         				   @Override
	         				   public void run() {
	         					  try {
			         					method.invoke(account, in.toArray());
			         				} catch (IllegalArgumentException e) {
			         					e.printStackTrace();
			         				} catch (IllegalAccessException e) {
			         					e.printStackTrace();
			         				} catch (InvocationTargetException e) {
			         					e.printStackTrace();
			         				}

	         				   }
	         			   });
					
					// Stops after the first fitting overload. If no overload fits, the method ends
					// with nothing invoked and no reply.
					return;
				}
			}
		}
		
	}
	
	public void onActivityCreated(Activity activity, Bundle savedInstanceState){
		account.onActivityCreated(activity, savedInstanceState);
	}
	public void onNewIntent(Intent intent){
		account.onNewIntent(intent);
	}
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
		// Passes the most recent login listener from makeLoginListener. This is null if no login
		// has gone through ExecuteMethod yet.
		account.onActivityResult(activity, requestCode, resultCode, data, loginListener);
	}

	public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults){
		account.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}
	
	/**
	 * Each of the four ending-banner callbacks becomes its own Unity message with the call id
	 * appended. Dismiss and exit send only "$" and the call id.
	 */
	public void showEndingBanner(Activity activity, final String callId) {
		account.showEndingBanner(activity, new NPEndingBannerListener() {

			@Override
			public void onBannerClick(Activity bannerActivity, String landInfo) {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerClick", landInfo+"$"+callId);
				NXLog.debug("onbannerclick " + landInfo);
			}

			@Override
			public void onFailed(NXToyResult result) {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerFailed", new Gson().toJson(result)+"$"+callId);
				NXLog.debug(result.toString());
			}

			@Override
			public void onDismissBanner() {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerDismiss", "$"+callId);
				NXLog.debug("onDismissBanner");
			}

			@Override
			public void onExit(Activity bannerActivity) {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerExit", "$"+callId);
				NXLog.debug("OnExit");
			}			
		});
	}
	
	/**
	 * These getters return synchronously to the caller, unlike ExecuteMethod, which replies
	 * through Unity messages.
	 */
	public NXLocale.LOCALE getLocale() {
		return account.getLocale();
	}
	
	public NXLocale.COUNTRY getCountry() {
		return account.getCountry();
	}
	
	public int getLoginType() {
		return account.getLoginType();
	}
	
	public String getUUID() {
		return account.getUUID();
	}
	
	public boolean isEnableGamePlatform() {
		return account.isEnableGamePlatform();
	}
	
	public String getMapNexonDeviceId(){
		return account.getMapNexonDeviceId();
	}
	
	public String getNpOptionJsonStr(){
		// The options object is serialized with Gson so the script receives a JSON string.
		return new Gson().toJson(account.getOptions());
	}
	public String getMapFieldDefaultValues(){
		// Returns the toString of the object the account returns. For an org.json JSONObject, that
		// is its JSON text.
		return account.getMapFieldDefaultValues().toString();
	}
	
	public String getMapJsonClientMetadata(){
		return account.getMapJsonClientMetadata().toString();
	}
	public String getCountryLetterCode(){
		return account.getCountryLetterCode();  
	}
	
	/**
	 * Name of the Unity game object that receives every UnitySendMessage call in this class.
	 */
	private static String 						NXP_UNITY_GAME_OBJECT = "NPAccount";
	/**
	 * Written only by makeLoginListener and read by onActivityResult.
	 */
	private NPListener 							loginListener;
	private NPListener 							enterToyListener;
	private NPListener							settlementFundListener;
	private							NPListener  nexonSNListener;
}

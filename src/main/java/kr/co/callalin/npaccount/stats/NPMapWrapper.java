/*
 * Puts the NxSignal analytics SDK behind static methods that all share one flag, enable.
 * initialize must run first. It reads the app's manifest metadata on the UI thread, sets enable,
 * builds NxSignalOptions and starts the SDK. Each public method except getJsonClientMetadata
 * checks isDisabled first. While the flag is false, those methods do nothing or return an empty
 * JSON object or "". Calls made before initialize's runnable has run see enable as false.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.nexonm.nxsignal.NxActivityManager;
import com.nexonm.nxsignal.NxSignal;
import com.nexonm.nxsignal.NxSignalOptions;
import com.nexonm.nxsignal.event.NxSDKGeneratedValues;
import com.nexonm.nxsignal.utils.NxUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.utility.Logger;
import kr.co.callalin.utility.StringUtil;

import org.json.JSONObject;

public class NPMapWrapper {

    /**
     * Used as the debug log tag for every printMapLog call.
     */
    private static final String TAG = NPMapWrapper.class.getName();
    /**
     * These are the three recognised environment values; any other metadata value falls back to
     * prod.
     */
    private static final String ENVIRONMENT_PROD = "prod";
    private static final String ENVIRONMENT_STAGE = "stage";
    private static final String ENVIRONMENT_DEV = "dev";
    /**
     * Starts false and is written only inside initialize's runnable: first from metadata, then
     * cleared again at 324 if no usable service identifiers exist.
     */
    private static boolean enable = false;

    public static void initialize(final Activity activity) {

        // runOnUiThread runs at once when called on the UI thread and is queued otherwise, so
        // enable may still be false right after initialize returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    ApplicationInfo ai = activity.getPackageManager()
                            .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    // The default is true, so a manifest without this key leaves the SDK enabled.
                    enable = ai.metaData.getBoolean("com.callalin.platform.MapEnable", true);

                    // Returns before any option building, so a disabled manifest never starts
                    // NxSignal.
                    if (isDisabled()) {
                        return;
                    }

                    NxSignalOptions options = new NxSignalOptions();

                    String serviceKey = ai.metaData.getString("com.callalin.platform.ServiceKey");
                    String serviceID = null;
                    if (StringUtil.isNotNull(serviceKey)) {
                        // The dot is escaped because split takes a regex. For example, key "a.b.c"
                        // gives serviceID "a" and, at 304, gameID "c".
                        String[] keyList = serviceKey.split("\\.");
                        if (keyList.length > 0) {
                            serviceID = keyList[0];
                        }
                    }

                    if (StringUtil.isNull(serviceID)) {
                        try {
                            // Fallback: "NPA_123" becomes "123". If the key is missing, getString
                            // returns null and replace throws; that is caught, and serviceID stays
                            // null.
                            serviceID = ai.metaData.getString("NPAServiceID").replace("NPA_", "");
                        } catch (Exception e) {
                            printMapLog("In loggingStart , exception: " + e.toString());
                        }
                    }

                    String gameID = null;
                    if (StringUtil.isNotNull(serviceKey)) {
                        String[] keyList = serviceKey.split("\\.");
                        // Needs at least three segments, so "a.b" yields no gameID.
                        if (keyList.length > 2) {
                            gameID = keyList[2];
                        }
                    }

                    String apiKey = ai.metaData.getString("NPAccountMapApiKey");
                    String configuration = null;
                    try {
                        // A missing asset is caught here, which leaves configuration null and
                        // rules out the first branch below.
                        InputStream inputStream = activity.getAssets().open("toy/map/map-api-config.json");
                        configuration = StringUtil.fileToString(inputStream);
                    } catch (Exception e) {
                        printMapLog("In loggingStart , exception: " + e.toString());
                    }

                    // Config mode needs serviceID, apiKey and the asset; otherwise serviceID plus
                    // gameID is enough. Without either, the SDK is not started.
                    if (serviceID != null && apiKey != null && configuration != null) {
                        options.setService_id(serviceID);
                        options.setConfig(configuration);
                    } else if (serviceID != null && gameID != null) {
                        options.setService_id(serviceID);
                        options.setGame_id(gameID);
                    } else {
                        enable = false;
                    }

                    // The "" default keeps the equals calls below from failing when the key is
                    // missing.
                    String environment = ai.metaData.getString("com.callalin.platform.MapEnvironment", "");
                    if (environment.equals(ENVIRONMENT_PROD)) {
                        options.setEnvironment(ENVIRONMENT_PROD);
                    } else if (environment.equals(ENVIRONMENT_STAGE)) {
                        options.setEnvironment(ENVIRONMENT_STAGE);
                    } else if (environment.equals(ENVIRONMENT_DEV)) {
                        options.setEnvironment(ENVIRONMENT_DEV);
                    } else {
                        options.setEnvironment(ENVIRONMENT_PROD);
                    }

                    String logLevel = ai.metaData.getString("com.callalin.platform.MapLogLevel");
                    // Console output is on only when a log level is given in metadata.
                    if (StringUtil.isNotNull(logLevel)) {
                        options.setLogLevel(logLevel);
                        options.setOutputLoggingToConsole(true);
                    } else {
                        options.setOutputLoggingToConsole(false);
                    }

                    options.setAutoTrackLaunchEvents(true);

                    // Re-checked because the identifier branch above may have cleared enable after
                    // the earlier isDisabled check.
                    if (enable) {
                        NxSignal.start(activity, apiKey, options);
                        NxActivityManager.getInstance().onResumeUpdate(activity);
                    }

                } catch (Exception e) {
                    printMapLog("In loggingStart , exception: " + e.toString());
                }
            }
        });
    }

    /**
     * 사용자가 정의한 이벤트를 전송한다.
     *
     * @param eventType   이벤트 이름
     * @param jsonFields  전송할 필드 값들
     */
    public static void reportCustomEvent(String eventType, JSONObject jsonFields) {

        if (isDisabled()) {
            return;
        }

        try {
            printMapLog("reportCustomEvent , eventType: " + eventType + " / jsonFields: " + jsonFields);

            if (StringUtil.isNull(eventType)) {
                printMapLog("reportCustomEvent , [MAP] Event type can not be nil. check parameter with MAP");
                return;
            }

            // A null argument becomes an empty object, so the event is still sent with no custom
            // fields.
            if (jsonFields == null) {
                jsonFields = new JSONObject();
            }

            printMapLog("reportCustomEvent , jsonFields: " + jsonFields);
            Map<String, Object> fields = NxUtils.convertJSONObjectToMap(jsonFields);
            printMapLog("reportCustomEvent , fields:" + fields);
            NxSignal.reportCustomEvent(eventType, fields, null);
        } catch (Exception e) {
            printMapLog("In reportCustomEvent exception: " + e.toString());
        }
    }

    /**
     * Options를 변경한다.
     *
     * @param consoleLoggingEnabled 로그을 출력할지 여부
     * @param logLevel 로그 level
     */
    public static void setOptions(boolean consoleLoggingEnabled, String logLevel) {

        if (isDisabled()) {
            return;
        }

        // A null log level rejects the whole call, so the console flag is not applied either.
        if (StringUtil.isNull(logLevel)) {
            printMapLog("setOption , [MAP] Log level can not be nil. check parameter with MAP");
            return;
        }

        printMapLog("setOption , consoleLoggingEnabled: " + consoleLoggingEnabled + " / logLevel: " + logLevel);
        NxSignalOptions options = new NxSignalOptions();
        options.setOutputLoggingToConsole(consoleLoggingEnabled);
        options.setLogLevel(logLevel);

        NxSignal.setOptions(options);
    }

    public static void reportRevenueEvent(String productId, String displayedPrice, String priceLocale,
                                          String receiptId, String storeId, String paymentType,
                                          JSONObject additionalFields) {

        if (isDisabled()) {
            return;
        }

        // All six values are required; if any one is null or empty, the purchase event is not sent
        // at all.
        if (StringUtil.isNull(productId) || StringUtil.isNull(displayedPrice) || StringUtil.isNull(priceLocale)
                || StringUtil.isNull(receiptId) || StringUtil.isNull(storeId) || StringUtil.isNull(paymentType)) {
            printMapLog("reportRevenueEvent , [MAP] Product id, price, localized price, "
                    + "receipt id, store id, payment type can not be nil. check parameter with MAP");
            return;
        }

        try {
            Map<String, Object> fields = new HashMap<>();
            fields.put("iap_sku", productId);
            fields.put("displayed_price", displayedPrice);
            fields.put("price_locale", priceLocale);
            fields.put("receipt_id", receiptId);
            fields.put("store_id", storeId);
            fields.put("payment_type", paymentType);

            if (additionalFields != null) {
                Map<String, Object> additionalFieldMap = NxUtils.convertJSONObjectToMap(additionalFields);
                printMapLog("reportRevenueEvent , additionalFieldMap: " + additionalFieldMap);
                // Added after the fixed keys, so an extra field such as "store_id" overrides the
                // argument of the same name.
                fields.putAll(additionalFieldMap);
            }
            // Purchases go out as a custom event named "purchase_f" with the merged fields.
            NxSignal.reportCustomEvent("purchase_f", fields, null);
        } catch (Exception e) {
            printMapLog("In reportRevenueEvent , exception: " + e.toString());
        }
    }

    /**
     * Map서버로 전송되는 기본 필드 값을 반환 한다.
     *
     * @return 전송되는 기본 필드 값들
     */
    public static JSONObject getFieldDefaultValues() {

        if (isDisabled()) {
            return new JSONObject();
        }

        // On an exception, jsonObject may still be null, so the flag swaps in an empty object;
        // callers never receive null.
        boolean isError = false;
        JSONObject jsonObject = null;

        try {
            Map<String, Object> map = NxSignal.getGlobalDefaultValues();
            // A null map from the SDK also becomes an empty object instead of being passed to the
            // JSONObject constructor.
            if (map == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(map);
            }
        } catch (Exception e) {
            isError = true;
            printMapLog("In getFieldDefaultValues , exception: " + e.toString());
        }

        if (isError) {
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }


    /**
     * 전송 되는 기본 필드 값을 설정 한다.
     *
     * @param fieldDefaultValues 기본 필드 값 지정
     */
    public static void setFieldDefaultValues(JSONObject fieldDefaultValues) {
        if (isDisabled()) {
            return;
        }

        try {
            // Conversion and SDK errors are logged and not rethrown, so callers get no sign of
            // failure.
            Map<String, Object> fields = NxUtils.convertJSONObjectToMap(fieldDefaultValues);
            printMapLog("setFieldDefaultValues , fields: " + fields);
            NxSignal.setGlobalDefaultValues(fields);
        } catch (Exception e) {
            printMapLog("In setFieldDefaultValues , exception: " + e.toString());
        }
    }

    /**
     * 넥슨 디바이스 아이디를 반환한다.
     *
     * @return 넥슨 디바이스 아이디
     */
    public static String getNexonDeviceId() {

        if (isDisabled()) {
            return "";
        }

        // When enabled, the SDK's UUID is returned directly, without the try/catch the other
        // getters use.
        return NxSDKGeneratedValues.getInstance().getUUID();
    }

    /**
     * NPSN을 설정한다.
     *
     * @param npsn NPSN
     */
    public static void setNpsn(String npsn) {

        if (isDisabled()) {
            return;
        }

        // Logged before validation, so rejected null or empty values still show up in the debug
        // log.
        printMapLog("setNpsn , npsn: " + npsn);
        if (StringUtil.isNull(npsn)) {
            printMapLog("setNpsn , [MAP] NPSN can not be nil. check parameter with MAP");
            return;
        }

        NxSignal.setNPSN(npsn);
    }

    /**
     * 기기 정보 json
     *
     * @return String
     */
    public static String getJsonClientMetadata() {
        // Passes the SDK's string straight through; base64JSONClientMetadata adds the enable check
        // and the empty-value handling.
        return NxSignal.getJsonClientMetadata();
    }


    /**
     * Base64로 인코딩한 기기정보를 반환한다.
     *
     * @return Base64로 인코딩한 기기정보
     */
    public static String base64JSONClientMetadata() {

        if (isDisabled()) {
            return "";
        }

        String json = getJsonClientMetadata();
        // A null or empty result is replaced with "{}", so the encoded output always comes from a
        // JSON object.
        if (StringUtil.isNull(json)) {
            json = "{}";
        }
        return StringUtil.stringToBase64String(json);
    }

    private static boolean isDisabled() {
        // Every gated call writes a debug line while disabled, so disabled calls can be traced in
        // the log.
        boolean isDisabled = !enable;

        if (isDisabled) {
            printMapLog("Not used map sdk");
        }
        return isDisabled;
    }

    private static void printMapLog(final String log) {
        Logger.d(TAG, log);
    }
}

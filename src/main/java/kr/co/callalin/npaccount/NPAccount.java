/*
 * A process-wide singleton that holds the current Activity and passes calls on to the session
 * manager, preference controller, request postman, MAP wrapper, NexonStore, web dialogs and the
 * Facebook SDK. getInstance must run first, because it stores the Activity and initializes the
 * preference controller; onActivityCreated then initializes the request postman and MAP. The
 * shared state is the Activity, the options, the last push policies set, and pending permission
 * listeners keyed by request code. The host Activity must forward onActivityResult and
 * onRequestPermissionsResult here, or billing, Facebook permission and runtime permission answers
 * never arrive.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.store.NexonStore;
import com.callalin.returners.global.Utils;
import com.callalin.platform.store.billing.Billing;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyEmailLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyFacebookResult;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.request.NXToyPushDeviceRequest;
import kr.co.callalin.npaccount.push.request.NXToyPushPolicyRequest;
import kr.co.callalin.npaccount.push.v1.NXPPushMenuImplV1;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.baseplate.NPWebDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The account SDK's facade that NPAccountForUnity drives: session and login by email, locale,
 * options, push, runtime permissions, MAP analytics, store billing, web panels and Facebook.
 */
public class NPAccount {
    /**
     * Created on first use and reused afterwards.
     */
    private static NPAccount instance;

    /**
     * The latest Activity from getInstance or onActivityCreated. It is used by calls that take no
     * Activity, such as clear, withStore and the Facebook event calls.
     */
    private Activity activity;
    private NPOptions options = new NPOptions();
    /**
     * Kept by setPushPolicy so showPushMenu opens with the last policies set; it starts as a fresh
     * NXPPushPolicies.
     */
    private NXPPushPolicies pushPolicies = new NXPPushPolicies();
    /**
     * Listeners waiting for a permission answer, one per request code. A second request with the
     * same code replaces the waiting listener, so the first one is never answered.
     */
    private final Map<Integer, NPRuntimePermissionListener> permissionListeners = new HashMap<>();
    /**
     * Shared by every fbAddPermission call; login results only reach it through onActivityResult.
     */
    private final CallbackManager facebookCallbackManager = CallbackManager.Factory.create();

    /**
     * synchronized keeps two threads from each creating an instance.
     */
    public static synchronized NPAccount getInstance(Activity activity) {
        return getInstance(activity, null);
    }

    public static synchronized NPAccount getInstance(Activity activity, String applicationId) {
        if (instance == null) {
            instance = new NPAccount();
        }
        // Runs even when the instance already exists, so the singleton always follows the latest
        // caller's Activity.
        instance.activity = activity;
        // The preference controller is initialized on every call, not just the first. A null
        // applicationId keeps whatever app id is already stored.
        NXToyCommonPreferenceController.getInstance().initialize(activity);
        if (applicationId != null) {
            NXToyCommonPreferenceController.getInstance().setAppId(applicationId);
        }
        return instance;
    }

    // ---------------------------------------------------------------- lifecycle

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // The postman and MAP are initialized here rather than in getInstance, so requests and MAP
        // events need this call first.
        NXToyRequestPostman.getInstance().initialize(activity);
        NPMapWrapper.initialize(activity);
    }

    public void onNewIntent(Intent intent) {
        // Replaces the stored Activity's intent, so later getIntent calls see the new one.
        activity.setIntent(intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NPListener listener) {
        // Every result is offered to both NexonStore and the Facebook callback manager, whatever
        // its request code.
        NexonStore.handleActivityResult(requestCode, resultCode, data);
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // remove rather than get, so each listener is answered once and is not kept; an unknown
        // code is ignored.
        NPRuntimePermissionListener listener = permissionListeners.remove(requestCode);
        if (listener != null) {
            listener.onResult(requestCode, permissions, grantResults);
        }
    }

    // ---------------------------------------------------------------- account

    private NPEmail emailPlugin(Activity activity) {
        // Creates a new plugin on each call, with extraData set to the current session's JSON at
        // that moment.
        NPEmail email = new NPEmail(activity);
        email.extraData = NXJsonUtil.toJsonString(NXToySessionManager.getInstance().getSession());
        return email;
    }

    private static NXToyResult emailResult(int errorCode, String errorText, Bundle bundle) {
        // With no result JSON in the bundle (a failure or back), a plain NXToyResult is built,
        // with errorText used for both text arguments. Otherwise the full login result is rebuilt
        // from JSON.
        if (bundle == null || bundle.getString(NPEmail.KEY_TOY_RESULT) == null) {
            return new NXToyResult(errorCode, errorText, errorText);
        }
        return NXJsonUtil.fromObject(bundle.getString(NPEmail.KEY_TOY_RESULT), NXToyEmailLoginResult.class);
    }

    /** Signs in by email; a success becomes the session (an email login) and MAP's npsn. */
    public void login(Activity activity, final NPListener listener) {
        emailPlugin(activity).login(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorText, Bundle bundle) {
                NXToyResult result = emailResult(errorCode, errorText, bundle);
                // The session bundle is only read on success, so a failed or abandoned login
                // leaves the stored session as it was; the listener is called in both cases.
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToySession session = NXJsonUtil.fromObject(bundle.getString(NPEmail.KEY_TOY_SESSION), NXToySession.class);
                    // Set here because the dialog's new session carries only npsn and token.
                    session.setType(NXToyLoginType.LoginTypeEmail.getValue());
                    NXToySessionManager.getInstance().setSession(session);
                    // MAP receives the npsn as a decimal string; for example, 42 becomes "42".
                    NPMapWrapper.setNpsn(String.valueOf(session.getNpsn()));
                }
                listener.onResult(result);
            }
        });
    }

    /** Finds the npsn of an email account without signing in to it. */
    public void queryNpsn(Activity activity, final NPListener listener) {
        emailPlugin(activity).queryNpsn(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorText, Bundle bundle) {
                NXToyResult result = emailResult(errorCode, errorText, bundle);
                // The tag is set on every outcome, failures included. Unlike login, no session is
                // stored.
                result.requestTag = NXToyRequestTag.GetNPSN.getValue();
                listener.onResult(result);
            }
        });
    }

    public void clear() {
        // The session is cleared before the email plugin logs out, and no listener is passed, so
        // nothing is reported back.
        NXToySessionManager.getInstance().clear();
        new NPEmail(activity).logout(activity, null);
    }

    public int getLoginType() {
        return NXToySessionManager.getInstance().getSession().getType();
    }

    public String getUUID() {
        return NXToyCommonPreferenceController.getInstance().getUUID();
    }

    // ---------------------------------------------------------------- locale and options

    public void setLocale(NXLocale.LOCALE locale) {
        // A null locale is ignored instead of clearing the stored one.
        if (locale != null) {
            NXToyCommonPreferenceController.getInstance().setLocale(locale.getLocaleCode());
        }
    }

    public NXLocale.LOCALE getLocale() {
        // A linear search over the enum for a matching code; an unset or unknown stored code
        // returns null.
        String code = NXToyCommonPreferenceController.getInstance().getLocale();
        for (NXLocale.LOCALE locale : NXLocale.LOCALE.values()) {
            if (locale.getLocaleCode().equals(code)) {
                return locale;
            }
        }
        return null;
    }

    public void setCountry(NXLocale.COUNTRY country) {
        if (country != null) {
            NXToyCommonPreferenceController.getInstance().setCountry(country.getCountryCode());
        }
    }

    public NXLocale.COUNTRY getCountry() {
        // Same lookup as getLocale, here over the country codes.
        String code = getCountryLetterCode();
        for (NXLocale.COUNTRY country : NXLocale.COUNTRY.values()) {
            if (country.getCountryCode().equals(code)) {
                return country;
            }
        }
        return null;
    }

    public String getCountryLetterCode() {
        return NXToyCommonPreferenceController.getInstance().getCountry();
    }

    public void setOptions(NPOptions options) {
        // The object passed in is kept as is, and MAP's logging settings are applied at once.
        this.options = options;
        NPMapWrapper.setOptions(options.mapConsoleLoggingEnabled, options.mapLogLevel);
    }

    public NPOptions getOptions() {
        return options;
    }

    public boolean isEnableGamePlatform() {
        return options.enableGamePlatform;
    }

    // ---------------------------------------------------------------- push

    private static void post(NXToyRequest request, final NPListener listener) {
        // The postman's result is passed to the listener unchanged.
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        });
    }

    /** Registers this device (its UUID) for the session user's pushes. */
    public void registerPush(NPListener listener) {
        // true registers the device and false unregisters it; both use the same UUID from
        // preferences.
        post(new NXToyPushDeviceRequest(true, getUUID()), listener);
    }

    public void unregisterPush(NPListener listener) {
        post(new NXToyPushDeviceRequest(false, getUUID()), listener);
    }

    public void setPushPolicy(NXPPushPolicies policies, NPListener listener) {
        // Stored before the request is answered, so showPushMenu uses these policies even if the
        // server rejects the change.
        pushPolicies = policies;
        post(new NXToyPushPolicyRequest(policies), listener);
    }

    public void showPushMenu(Activity activity, NPListener listener) {
        new NXPPushMenuImplV1().showMenu(activity, pushPolicies, null, listener);
    }

    // ---------------------------------------------------------------- permissions

    /** Answers at once when all are granted; otherwise asks, after the rationale where due. */
    public void requestPermissions(final Activity activity, final String[] permissions, final int requestCode, String rationale,
                                   NPRuntimePermissionListener listener) {
        // Collects each permission's current state, so an all-granted answer carries real
        // PERMISSION_GRANTED values without prompting.
        int[] grantResults = new int[permissions.length];
        boolean allGranted = true;
        boolean showRationale = false;
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            // allGranted becomes false if any permission is denied, and showRationale becomes true
            // if any one needs a rationale. For example, CAMERA granted plus LOCATION refused once
            // gives false and true.
            allGranted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
        }
        // Also true for an empty array, which answers at once with empty results.
        if (allGranted) {
            listener.onResult(requestCode, permissions, grantResults);
            return;
        }
        // Stored before asking, so onRequestPermissionsResult can find it by request code.
        permissionListeners.put(requestCode, listener);
        // A null or empty rationale skips the dialog, even when a rationale is due.
        if (showRationale && rationale != null && rationale.length() > 0) {
            // The dialog cannot be dismissed without OK, so once it is shown the system prompt
            // always follows.
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    // ---------------------------------------------------------------- local push

    /** The notification is shown by NotifyJobService, as a push from the server would be. */
    public void dispatchLocalPush(Activity activity, NPNotificationData data) {
        Bundle bundle = new Bundle();
        bundle.putString("meta", data.meta);
        bundle.putString("msgType", data.msgType);
        bundle.putString("senderNPSN", data.senderNPSN);
        bundle.putString("message", data.message);
        bundle.putInt("notificationID", data.notificationID);
        bundle.putBoolean("repeat", data.repeat);
        // isLocalPush is added as true alongside the data fields.
        bundle.putBoolean("isLocalPush", true);
        // A null data throws on the first field read, before anything is scheduled.
        Utils.scheduleJob(activity, bundle);
    }

    // ---------------------------------------------------------------- MAP and logs

    public void setMapFieldDefaultValues(JSONObject fields) {
        NPMapWrapper.setFieldDefaultValues(fields);
    }

    public JSONObject getMapFieldDefaultValues() {
        return NPMapWrapper.getFieldDefaultValues();
    }

    public void reportMapCustomEvent(String eventType, JSONObject fields) {
        NPMapWrapper.reportCustomEvent(eventType, fields);
    }

    public void reportMapRevenueEvent(String productId, String displayedPrice, String priceLocale, String receiptId,
                                      String storeId, String paymentType, JSONObject additionalFields) {
        NPMapWrapper.reportRevenueEvent(productId, displayedPrice, priceLocale, receiptId, storeId, paymentType, additionalFields);
    }

    public String getMapNexonDeviceId() {
        return NPMapWrapper.getNexonDeviceId();
    }

    public String getMapJsonClientMetadata() {
        return NPMapWrapper.getJsonClientMetadata();
    }

    public void sendFunnel(Activity activity, String funnelName, String funnelInfo) {
        // Both strings go into one custom MAP event with the fixed type "funnel".
        Map<String, Object> fields = new HashMap<>();
        fields.put("funnel_name", funnelName);
        fields.put("funnel_info", funnelInfo);
        NPMapWrapper.reportCustomEvent("funnel", new JSONObject(fields));
    }

    /** data is sent as its JSON fields when it is a JSON object, else as one field. */
    public void sendNXLog(Activity activity, String type, String data) {
        JSONObject fields;
        try {
            // For example, "{\"level\":3}" sends a field named level, while "hello" fails to parse
            // and is sent as data="hello".
            fields = new JSONObject(data);
        } catch (JSONException | NullPointerException e) {
            Map<String, Object> raw = new HashMap<>();
            raw.put("data", data);
            fields = new JSONObject(raw);
        }
        NPMapWrapper.reportCustomEvent(type, fields);
    }

    // ---------------------------------------------------------------- billing

    private interface StoreReady {
        void run();
    }

    /** Initializes the store (client id from the manifest) once, then runs the call. */
    private void withStore(final NPListener listener, final StoreReady call) {
        // The store error's code, message and description become the result, and the billing call
        // is skipped.
        NexonStore.initialize(activity, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error error) {
                if (error != null) {
                    listener.onResult(new NXToyResult(error.code, error.message, error.description));
                } else {
                    call.run();
                }
            }
        });
    }

    /**
     * Adapts a request listener to an NPListener, passing the result unchanged.
     */
    private static NXToyRequestListener answer(final NPListener listener) {
        return new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        };
    }

    public void billingRequestProducts(final List<String> productIds, final NPListener listener) {
        withStore(listener, new StoreReady() {
            @Override
            public void run() {
                Billing.requestProducts(productIds, answer(listener));
            }
        });
    }

    public void billingPayment(final NXPPaymentInfo paymentInfo, final Activity activity, final NPListener listener) {
        // Checked before the store starts, so missing payment info is answered with INVALID_ARGS
        // without initializing the store.
        if (paymentInfo == null || paymentInfo.productId == null) {
            listener.onResult(new NXToyResult(NXToyErrorCode.INVALID_ARGS.getCode(), "Payment info is missing.", ""));
            return;
        }
        withStore(listener, new StoreReady() {
            @Override
            public void run() {
                // The payer is the current session's npsn as a decimal string.
                Billing.requestPayment(activity, String.valueOf(NXToySessionManager.getInstance().getSession().getNpsn()),
                        paymentInfo.productId, json(paymentInfo.gameMeta), json(paymentInfo.servicePayload),
                        json(paymentInfo.stampPayload), answer(listener));
            }
        });
    }

    private static JSONObject json(Map<String, Object> map) {
        // A null map becomes an empty JSON object rather than null.
        return map == null ? new JSONObject() : new JSONObject(map);
    }

    // ---------------------------------------------------------------- web panels

    /** A page of the API host of the server environment, asked for the session, locale, country and query. */
    private void showWeb(Activity activity, String path, String title, Map<String, String> query, boolean banner,
                         NPWebDialog.Callback callback) {
        // The session is read when the panel opens, so the URL carries whatever npsn and token the
        // manager holds at that moment.
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // For example, path "/notice" with npsn 42 gives the API base plus
        // "/notice?npsn=42&npToken=…&locale=…&country=…", followed by any query entries.
        Uri.Builder url = Uri.parse(new NXToyBoltRequest().getHttpURL() + path).buildUpon()
                .appendQueryParameter("npsn", String.valueOf(session.getNpsn()))
                .appendQueryParameter("npToken", session.getNptoken())
                .appendQueryParameter("locale", NXToyCommonPreferenceController.getInstance().getLocale())
                .appendQueryParameter("country", getCountryLetterCode());
        if (query != null) {
            // Unity's JSON may hold numbers among the values
            for (Map.Entry<String, ?> entry : ((Map<String, ?>) query).entrySet()) {
                // String.valueOf turns a null value into the text "null".
                url.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        NPWebDialog.newInstance(url.build().toString(), title, banner, callback).showDialog(activity, path);
    }

    private static NPWebDialog.Callback closing(final NPCloseListener listener) {
        return new NPWebDialog.Callback() {
            @Override
            public void onClose() {
                // A null listener makes closing silent; the help and customer service panels pass
                // null.
                if (listener != null) {
                    listener.onClose(new NXToyCloseResult());
                }
            }
        };
    }

    public void showNotice(Activity activity) {
        showNotice(activity, null);
    }

    public void showNotice(Activity activity, NPCloseListener listener) {
        showWeb(activity, "/notice", "Notice", null, false, closing(listener));
    }

    public void showPlate(Activity activity, int eventNo, Map<String, String> query, final NPPlateListener listener) {
        showWeb(activity, "/plate/" + eventNo, "Event", query, false, new NPWebDialog.Callback() {
            @Override
            public void onClose() {
                // Closing the plate is reported as success. Unlike showNotice, the listener here
                // must not be null.
                listener.onActionPerformedResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "Closed.", ""));
            }
        });
    }

    public void showHelpCenter(Activity activity, String title) {
        showWeb(activity, "/helpcenter", title, null, false, closing(null));
    }

    public void showHelpCenter(Activity activity, Map<String, String> query) {
        showWeb(activity, "/helpcenter", "Help", query, false, closing(null));
    }

    public void showCustomerService(Activity activity, Map<String, String> query) {
        showWeb(activity, "/customerservice", "Customer service", query, false, closing(null));
    }

    public void showEndingBanner(Activity activity, final NPEndingBannerListener listener) {
        // No title, in banner mode. A load failure becomes NETWORK_CONNECTION_LOST, with the
        // description as its text and the failure code as a string in the third field.
        showWeb(activity, "/endingbanner", null, null, true, new NPWebDialog.Callback() {
            @Override
            public void onClose() {
                listener.onDismissBanner();
            }

            @Override
            public void onExit(Activity bannerActivity) {
                listener.onExit(bannerActivity);
            }

            @Override
            public void onLinkClick(Activity bannerActivity, String link) {
                listener.onBannerClick(bannerActivity, link);
            }

            @Override
            public void onLoadFailed(int errorCode, String description) {
                listener.onFailed(new NXToyResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), description, String.valueOf(errorCode)));
            }
        });
    }

    // ---------------------------------------------------------------- Facebook

    public void fbActivateApp() {
        // Uses the stored Activity's Application, so getInstance must have run first.
        AppEventsLogger.activateApp(activity.getApplication());
    }

    public void fbDeactivateApp() {
        AppEventsLogger.deactivateApp(activity.getApplication());
    }

    private static Bundle fbParameter(String parameter) {
        Bundle parameters = new Bundle();
        // The one free-form string goes under the single key "param".
        parameters.putString("param", parameter);
        return parameters;
    }

    public void fbLogEvent(String eventName) {
        // A new logger is created on each call, bound to the stored Activity.
        AppEventsLogger.newLogger(activity).logEvent(eventName);
    }

    public void fbLogEvent(String eventName, double valueToSum) {
        AppEventsLogger.newLogger(activity).logEvent(eventName, valueToSum);
    }

    public void fbLogEvent(String eventName, String parameter) {
        AppEventsLogger.newLogger(activity).logEvent(eventName, fbParameter(parameter));
    }

    public void fbLogEvent(String eventName, double valueToSum, String parameter) {
        AppEventsLogger.newLogger(activity).logEvent(eventName, valueToSum, fbParameter(parameter));
    }

    public void fbLogPurchase(double amount, String currency, String parameter) {
        // currency must be a code that Currency.getInstance accepts, such as "USD"; an unknown
        // code throws IllegalArgumentException. A null parameter sends no extra parameters.
        AppEventsLogger.newLogger(activity).logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency),
                parameter == null ? null : fbParameter(parameter));
    }

    public void fbFetchDeferredAppLink(Activity activity, final NPListener listener) {
        AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                NXToyFacebookResult result = new NXToyFacebookResult();
                // With no deferred link, targetUri stays null and the listener is still called.
                result.result.targetUri = appLinkData == null ? null : appLinkData.getTargetUri().toString();
                listener.onResult(result);
            }
        });
    }

    /** audience: 0 none, 1 only me, 2 friends, 3 everyone. */
    public void fbAddPermission(Activity activity, ArrayList<String> permissions, int audience, final NPListener listener) {
        // audience indexes DefaultAudience.values() directly, so any value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        LoginManager loginManager = LoginManager.getInstance().setDefaultAudience(DefaultAudience.values()[audience]);
        loginManager.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                NXToyFacebookResult result = new NXToyFacebookResult();
                // Only the permissions granted in this login are copied, not every permission the
                // app holds.
                result.result.grantedPermissions = new ArrayList<>(loginResult.getRecentlyGrantedPermissions());
                listener.onResult(result);
            }

            @Override
            public void onCancel() {
                listener.onResult(new NXToyResult(NXToyErrorCode.USER_CANCEL.getCode(), "Canceled.", ""));
            }
        });
        // Starts the publish permission login; its outcome arrives in the callback above once
        // onActivityResult forwards it.
        loginManager.logInWithPublishPermissions(activity, permissions);
    }
}

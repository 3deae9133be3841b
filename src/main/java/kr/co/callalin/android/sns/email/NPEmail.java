/*
 * Signs a user in by email through a chain of dialogs. login opens the check dialog, and its
 * result opens either the sign-in or the sign-up dialog on the activity's UI thread. A back press
 * in either dialog reopens the check dialog with the same arguments. A successful result stores
 * the email in preferences, which isConnect reads and logout blanks. In GET_NPSN mode, reached
 * through queryNpsn, an unregistered email reports NPSN_NOT_FOUND instead of opening sign-up.
 */
package kr.co.callalin.android.sns.email;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginCheckDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailSignUpDialog;
import kr.co.callalin.npaccount.auth.request.NXToyGetEmailUserInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailUserInfoResult;

/**
 * E-mail 인증 플러그인 클래스
 * 
 */

public class NPEmail extends NPAuthPlugin {

	/**
	 * Modes passed along the dialog chain: LOGIN allows sign-up, while GET_NPSN only looks up an
	 * existing account.
	 */
	public static final int CODE_USING_TYPE_LOGIN = 0;
	public static final int CODE_USING_TYPE_GET_NPSN = 1;
	/**
	 * Error code the sign-in and sign-up dialogs report for a back press; it reopens the check
	 * dialog and never reaches the listener.
	 */
	public static final int CODE_BACK_CLICK = 90204;
	/**
	 * Bundle key under which a JSON-serialized NXToyResult is passed to the listener.
	 */
	public static final String KEY_TOY_RESULT = "toyresult";
	public static final String KEY_TOY_SESSION = "toysession";
	/**
	 * Not final, so an assignment elsewhere changes what getServiceName returns.
	 */
	public static String SERVICE_NAME = "email";
	
	// shared preference에 email을 저장하는 곳
	private static final String NPSNS_PREF_EMAIL = "email";

	public NPEmail(Context context) {
		super(context);
	}

	@Override
	public void login(Activity act,NPAuthListener listener) {
		// Starts the chain in LOGIN mode with no prefilled email, passing extraData as the
		// session.
		checkEmailId(act, CODE_USING_TYPE_LOGIN, "", this.extraData, listener);		
	}

	@Override
	public void logout(Context con,NPAuthListener listener) {
		// Blanking the stored email makes isConnect report 90200 afterwards; commit writes it
		// synchronously before the listener gets code 0.
		getEditor().putString(NPSNS_PREF_EMAIL, "").commit();
		if(listener != null) listener.onResult(0,null,null);
	}

	@Override
	public void getUserInfo(Context con,final NPAuthListener listener) {
		String nptoken = "";
		NXToySession session = null;
		if (NXStringUtil.isNotNull(extraData)) {
			session = NXJsonUtil.fromObject(extraData, NXToySession.class) ;
		} else {
			session = new NXToySession();
		}
		// The token comes from the session manager's current session.
		nptoken = NXToySessionManager.getInstance().getSession().getNptoken();
		
		NXToyGetEmailUserInfoRequest req = new NXToyGetEmailUserInfoRequest(nptoken);
		NXToyRequestPostman.getInstance().postRequest(req, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult bResult) {
				int errorCode = bResult.errorCode;
				Bundle pbResult = new Bundle();	
				// On success the bundle carries KEY_ID and KEY_EMAIL; on error the listener gets
				// an empty bundle along with the error code and text.
				if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					NXToyEmailUserInfoResult result = (NXToyEmailUserInfoResult)bResult;
					pbResult.putString("KEY_ID", result.extend.id);
					pbResult.putString("KEY_EMAIL", result.email);
				}
				listener.onResult(bResult.errorCode, bResult.errorText, pbResult);
			}
		});		
	}

	@Override
	public void getFriends(Context con, boolean paging,NPAuthFriendsListener listener) {
		// Reports code 90200 with no friend list on every call.
		listener.onResult(90200, null, false, null);
	}

	@Override
	public void getAccessToken(Context con,NPAuthListener listener) {
		Bundle bundle=new Bundle();
		// Email login has no tokens to hand out, so both keys are empty strings with result code
		// 0.
		bundle.putString("KEY_ACCESSTOKEN", "");
		bundle.putString("KEY_SECRETTOKEN", "");
		
		listener.onResult(0, null,bundle);
		
	}

	@Override
	public void isConnect(Context con,NPAuthListener listener) {
		// An empty or missing stored email means not connected (90200); any stored email gives 0.
		if (NXStringUtil.isNull(this.getPref().getString(NPSNS_PREF_EMAIL, "")) ) {
			listener.onResult(90200, null, null);
		} else {
			listener.onResult(0, null, null);
		}
	}

	@Override
	public boolean isConnected() {
		// Returns false regardless of the stored email; isConnect is the method that reads the
		// preference.
		return false;
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	
	/**
	 * 넥슨 고유 번호를 확인
	 * @param act
	 * @param listener
	 */
	public void queryNpsn(final Activity act, final NPAuthListener listener) {
		NPEmailLoginCheckDialog dialog = NPEmailLoginCheckDialog.newInstance(act, this.extraData);
		dialog.setResultListener(new NPEmailLoginCheckDialog.NXPEmailLoginCheckListener() {
			@Override
			public void onComplete(int errorCode, String errorText, final boolean isEmailRegistered, final String emailId) {
				Bundle loginResultbundle = new Bundle();
				if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isEmailRegistered) {
								signIn(act, CODE_USING_TYPE_GET_NPSN, emailId, extraData, listener);
							} else {
								signUp(act, CODE_USING_TYPE_GET_NPSN, emailId, extraData, listener);
							}
						}
					});
				} else {
					// Failures are wrapped as an email-type NXToyResult under KEY_TOY_RESULT
					// before reaching the listener.
					loginResultbundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(new NXToyResult(errorCode, errorText, errorText, NXToyLoginType.LoginTypeEmail.getValue())));
					listener.onResult(errorCode, errorText, loginResultbundle);
				}
			}
		});
		dialog.showDialog(act, NPEmailLoginCheckDialog.class.getSimpleName());
	}
	
	
	/**
	 * Entry point of the dialog chain, reused on back presses with the same mode, session and
	 * listener so the flow can restart.
	 */
	private void checkEmailId(final Activity act, final int usingtype, String emailId, final String session, final NPAuthListener listener) {
		NPEmailLoginCheckDialog dialog = NPEmailLoginCheckDialog.newInstance(act, session);
		dialog.setResultListener(new NPEmailLoginCheckDialog.NXPEmailLoginCheckListener() {
			
			@Override
			public void onComplete(int errorCode, String errorText, final boolean isEmailRegistered, final String emailId) {
				Bundle loginResultbundle = new Bundle();
				if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isEmailRegistered) {
								signIn(act, usingtype, emailId, session,  listener);
							} else {
								signUp(act, usingtype, emailId, session,  listener);
							}
						}
					});
				} else {
					loginResultbundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(new NXToyResult(errorCode, errorText, errorText, NXToyLoginType.LoginTypeEmail.getValue())));
					listener.onResult(errorCode, errorText, loginResultbundle);
				}
			}
		});
		// A non-empty email is prefilled, as happens when returning from sign-in or sign-up.
		if (NXStringUtil.isNotNull(emailId)) {
			dialog.setEmailId(emailId);
		}
		dialog.showDialog(act, NPEmailLoginCheckDialog.class.getSimpleName());
	}
	
	private void signUp(final Activity act, int usingtype, final String emailId, final String session, final NPAuthListener listener) {
		// In GET_NPSN mode no account is created; the listener receives NPSN_NOT_FOUND with a null
		// bundle.
		if (usingtype == CODE_USING_TYPE_GET_NPSN) {
			NXToyResult result = new NXToyResult(NXToyErrorCode.NPSN_NOT_FOUND.getCode(), "npsn not found", "npsn not found");
			result.requestTag = NXToyRequestTag.GetNPSN.getValue();
			if(listener != null) listener.onResult(NXToyErrorCode.NPSN_NOT_FOUND.getCode(), "npsn not found", null);
		} else {
			NPEmailSignUpDialog dialog = NPEmailSignUpDialog.newInstance(act, emailId, session);
			dialog.setResultListener(new NPEmailListener() {
				@Override
				public void onComplete(int errorCode,String errorText, Bundle loginResultbundle) {
					if (errorCode == CODE_BACK_CLICK) {
						// Back from sign-up returns to the check dialog in LOGIN mode with the
						// email prefilled.
						checkEmailId(act, CODE_USING_TYPE_LOGIN, emailId, session, listener);
					} else {
						// When the dialog supplies no bundle, one is built from the code and text,
						// so the listener in this branch always gets a KEY_TOY_RESULT entry.
						if (loginResultbundle == null) {
							NXToyResult result = new NXToyResult(errorCode, errorText, errorText, NXToyLoginType.LoginTypeEmail.getValue());
							loginResultbundle = new Bundle();
							loginResultbundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
						}
						// Only a successful result stores the email, which later makes isConnect
						// report connected.
						if (errorCode == NXToyErrorCode.SUCCESS.getCode()) getEditor().putString(NPSNS_PREF_EMAIL, emailId).commit();
						if(listener != null) listener.onResult(errorCode, errorText, loginResultbundle);
					}
				}
			});
			dialog.showDialog(act, NPEmailLoginDialog.class.getSimpleName());
		}
	}
	
	private void signIn(final Activity act, final int usingtype, final String emailId, final String session, final NPAuthListener listener) {
		// The mode is passed on to the sign-in dialog as well as kept for the back path.
		NPEmailLoginDialog dialog = NPEmailLoginDialog.newInstance(act, usingtype, emailId, session);
		dialog.setResultListener(new NPEmailListener() {
			@Override
			public void onComplete(int errorCode,String errorText, Bundle loginResultbundle) {
				// Back reopens the check dialog with the same mode, email, session and listener, as
				// in signUp.
				if (errorCode == CODE_BACK_CLICK) {
					checkEmailId(act, usingtype, emailId, session, listener);
				} else {
					if (loginResultbundle == null) {
						NXToyResult result = new NXToyResult(errorCode, errorText, errorText, NXToyLoginType.LoginTypeEmail.getValue());
						loginResultbundle = new Bundle();
						loginResultbundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
					}
					if (errorCode == NXToyErrorCode.SUCCESS.getCode()) getEditor().putString(NPSNS_PREF_EMAIL, emailId).commit();
					if(listener != null) listener.onResult(errorCode, errorText, loginResultbundle);
				}
			}
		});
		dialog.showDialog(act, NPEmailLoginDialog.class.getSimpleName());
	}
	
}

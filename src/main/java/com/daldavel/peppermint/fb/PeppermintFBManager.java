/*
 * Obtains a Facebook access token for a request described in JSON and reports it either to a
 * callback or to the delegate. openActiveSession stores the request and parses its token type and
 * comma-separated scope. requestAccessToken then picks a path: open a new read session, reopen
 * with more permissions, or answer after a short delay. Session state changes come back through
 * statusCallback into handleSessionStateChange, which acts only while requestInfo is set.
 * sendResponse clears requestInfo, so later state changes for that request are ignored, and the
 * fields hold one pending request at a time.
 */
package com.daldavel.peppermint.fb;

import android.app.Activity;

import com.daldavel.peppermint.PeppermintCallback;
import com.daldavel.peppermint.PeppermintDelegate;
import com.daldavel.peppermint.util.L;
import com.facebook.Session;
import com.facebook.Session.OpenRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PeppermintFBManager {
	
	final private String logTag = "PeppermintFBManager";
	
	private Activity activity;
	private PeppermintDelegate delegate;
	
	/**
	 * When true, openActiveSessionForRead opens a session even without a cached token; otherwise
	 * it answers at once with no token.
	 */
	private boolean allowWithoutToken;
	private TokenType tokenType;
	/**
	 * Set for each request and cleared by sendResponse; while it is null, session state changes
	 * are ignored.
	 */
	private JSONObject requestInfo;
	
	private List<String> permissions;
	private PeppermintCallback callback;
	
	private enum TokenType {
		kFBTokenTypeRead,
		kFBTokenTypePublish,
	}

	public PeppermintFBManager(Activity activity, PeppermintDelegate pSns) {
		this.activity = activity;
		this.delegate = pSns;
		
		allowWithoutToken = false;
		tokenType = TokenType.kFBTokenTypeRead;
		requestInfo = null;
		permissions = null;
		callback = null;
	}

	
	/**
	 * Returns null unless the active session exists and is open.
	 */
	private String getAccessToken() {

		String accessToken = null;
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			accessToken = session.getAccessToken();
		}
		return accessToken;
	}
	
	private void openActiveSessionForRead() {
		
		L.i(logTag, "!");
		L.i(logTag, "openActiveSessionForRead");
		Session session = new Session.Builder(activity).build();
		
		List<String> permissionList = null;
		// The scope goes with the read open only for read-type requests; publish scope is asked
		// for later through requestNewPermissions once the session is open.
		if (tokenType == TokenType.kFBTokenTypeRead) {
			permissionList = permissions;
		}
		
		OpenRequest openRequest = new OpenRequest(activity)
			.setPermissions(permissionList)
			.setCallback(statusCallback);
		
        // A session is opened only when a token was loaded from cache or the caller allows it.
        // Otherwise sendResponse runs now and, with no open session, reports a null token.
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowWithoutToken) {
    		L.i(logTag, "openActiveSessionForRead 1");
        	Session.setActiveSession(session);
        	session.openForRead(openRequest);
        } else {
    		L.i(logTag, "openActiveSessionForRead 2");
    		sendResponse();
        }
	}
	
	private void requestNewPermissions() {
		
		L.i(logTag, "requestNewPermissions");
		// Each branch builds a fresh active session and opens it with the full permission list,
		// for read or for publish according to tokenType.
		if (tokenType.equals(TokenType.kFBTokenTypeRead)) {
			requestNewReadPermissions();
		} else {
			requestNewPublishPermissions();
		}
	}
	
	private void requestNewReadPermissions() {
		
		L.i(logTag, "requestNewReadPermissions");
		
		Session session = new Session.Builder(activity).build();
		Session.setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(statusCallback));	
	}
	
	private void requestNewPublishPermissions() {
		
		L.i(logTag, "requestNewPublishPermissions");
		
		Session session = new Session.Builder(activity).build();
		Session.setActiveSession(session);
		session.openForPublish(new OpenRequest(activity).setPermissions(permissions).setCallback(statusCallback));
	}
	
	private void requestAccessToken() {
		
		L.i(logTag, "requestAccessToken");
		
		Session session = Session.getActiveSession();
		// There are three paths: no open session, an open session that lacks permissions, or one
		// that already has them, which answers after a delay.
		if (session == null || !session.isOpened()) {
			L.i(logTag, "requestAccessToken 1");
			openActiveSessionForRead();
		} else {
			if (isNeededToReauthroize()) {
				L.i(logTag, "requestAccessToken 2");
				requestNewPermissions(); 
			} else {
				L.i(logTag, "requestAccessToken 3");
				scheduleCheck();
			}
		}
		
	}
	
	private void setTokenType(String pType) {
		// Any value other than null or "read" selects publish.
		if (pType == null || pType.equals("read")) {
			tokenType = TokenType.kFBTokenTypeRead;
			
		} else {
			tokenType = TokenType.kFBTokenTypePublish;
		}
	}
	
	private void setPermissions2(String pPermissions) {
		// remove white space, then split the comma separated scope
		if (pPermissions != null) {
			// Example: " email, user_likes" becomes ["email", "user_likes"]. The list from
			// Arrays.asList has a fixed size.
			permissions = Arrays.asList(pPermissions.replaceAll(" ", "").split(","));
		} else {
			permissions = null;
		}
	}
	
	private void sendRequestInfo(String token) {
		
		L.i(logTag, "sendFBRequestInfo");	
		// With a null token, the request info goes to the delegate without an access_token entry.
		if (token != null) {
			try {
				requestInfo.put("access_token", token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		L.i(logTag, "sendFBRequestInfo fbManagerSendFacebookAccessTokenWithInfo");
		delegate.fbManagerSendFacebookAccessTokenWithInfo(requestInfo);
		
	}
	
	/**
	 * org.json drops a key that is put with a null value, so a null token gives the callback an
	 * empty object.
	 */
	private void runCallback(PeppermintCallback pCB, String pAccessToken) {
		
		L.i(logTag, "runCallback");
		
		JSONObject object = new JSONObject();
		try {
			object.put("access_token", pAccessToken);
			pCB.run(object);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private boolean containsPermissions(Collection<String> requiredPermissions , Collection<String> grantedPermissions) {
		
		if (grantedPermissions.containsAll(requiredPermissions)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * The callback, when set, takes priority over the delegate. Clearing requestInfo afterwards
	 * marks the request as answered.
	 */
	private void sendResponse() {
		
		L.i(logTag, "sendResponse");
		
		String token = getAccessToken();
		if (callback != null) {
			L.i(logTag, "sendResponse runCallback");
			runCallback(callback, token);
		} else {
			L.i(logTag, "sendResponse sendFBRequestInfoWithAccessToken");
			sendRequestInfo(token);
		}
		
		requestInfo = null;
		
	}
	
	
	public void closeSession() {
		
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
				session.closeAndClearTokenInformation();
		}
	}
	
	/**
	 * Always reports not busy.
	 */
	public boolean isBusy() {
		
		return false;
	}
	
	/**
	 * Needs an active session, because it reads that session's granted permissions directly.
	 * Returns true when any requested scope is missing; with no scope, the empty list is
	 * contained, so the result is false.
	 */
	public boolean isNeededToReauthroize() {
		boolean reathroize = false;
		
		L.i(logTag, "isNeededToReauthroize");
		List<String> superSet = Session.getActiveSession().getPermissions();
		L.i(logTag, "superSet is below");
		for (int i=0; i<superSet.size(); i++) {
			L.i(logTag, "superSet : " + superSet.get(i));
		}
		
		List<String> subSet = permissions;
		if (subSet == null) {
			subSet = new ArrayList<String>();
		}
		L.i(logTag, "subSet is below");
		for (int i=0; i<subSet.size(); i++) {
			L.i(logTag, "subSet : " + subSet.get(i));
		}
		
		if (!containsPermissions(subSet, superSet)) {
			reathroize = true;
		}
		
		return reathroize;
	}
	
	private void handleSessionStateChange(Session session, SessionState state) {
		L.i(logTag, "handleFBSessionStateChange session " + session + " state : " + state);
		if (requestInfo != null) {
			// OPENED either asks for missing permissions, which causes another state change, or
			// answers. A token update or a failed login answers at once with whatever token
			// exists.
			switch (state) {
				case OPENED:
					if (isNeededToReauthroize()) {
						L.i(logTag, "handleFBSessionStateChange isNeededToReauthroize true");
						requestNewPermissions();
					} else {
						L.i(logTag, "handleFBSessionStateChange isNeededToReauthroize false");
	
						sendResponse();
					}
					break;
					
				case OPENED_TOKEN_UPDATED:
				case CLOSED_LOGIN_FAILED:
					sendResponse();
					break;
				default:
					break;
			}
		
		}
	}
	
	/**
	 * Routes every status change of the sessions opened here to handleSessionStateChange; the
	 * exception argument is not examined.
	 */
	private StatusCallback statusCallback = new StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			handleSessionStateChange(session, state);
		}
	};
	
	/**
	 * Posts sendResponse 100 ms later on the activity's decor view instead of calling it directly,
	 * so the answer arrives after openActiveSession returns, as on the other paths.
	 */
	private void scheduleCheck() {
		activity.getWindow().getDecorView().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				sendResponse();
			
			}
		}, 100);
	}
	

	public void openActiveSession(boolean allowWithoutToken, JSONObject pRequestInfo,
			PeppermintCallback callback) {

		// Clears the previous request's state before the new one is parsed.
		requestInfo = null;
		permissions = null;
		
		L.i(logTag, "openActiveSession/" + allowWithoutToken + "/" + pRequestInfo);
		this.requestInfo = pRequestInfo;
		this.allowWithoutToken = allowWithoutToken;
		
		String type = null;
		// This local shadows the permissions field, which is set through setPermissions2.
		String permissions = null;
		
		try {
			if (pRequestInfo.has("type"))
				type = pRequestInfo.getString("type");
			if (pRequestInfo.has("scope"))
				permissions = pRequestInfo.getString("scope");
			setTokenType(type);
			setPermissions2(permissions);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.callback = callback;
		requestAccessToken();
	}
	
}

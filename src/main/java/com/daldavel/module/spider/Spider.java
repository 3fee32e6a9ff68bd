/*
 * Exposes the referral event API (register, icode input or skip, friend invites, reward request
 * and confirm) to Java callers or, when a SurfaceViewWrapper is given, to native code. Each call
 * checks the event code, stages parameters in SpiderNetwork, sends an async request and routes the
 * result through reponseSpider to the listener saved by register. Without a view that listener is
 * a ResponseListener called directly; with a view it is an int handle passed to
 * jniResponseListener on the view's event queue. Until register succeeds for an event code, the
 * other requests only report SPIDER_E_NOT_REGISTERED.
 */
package com.daldavel.module.spider;

import android.app.Activity;

import com.daldavel.module.AppStateAdapter;
import com.daldavel.module.Modulable;
import com.daldavel.module.spider.SpiderError.ClientError;
import com.daldavel.module.spider.SpiderError.ErrorCode;
import com.daldavel.module.spider.network.SpiderNetwork;
import com.daldavel.module.spider.network.SpiderNetwork.NetworkListener;
import com.daldavel.module.spider.network.SpiderNetwork.NetworkRequest;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;
import com.daldavel.module.view.SurfaceViewWrapper;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

public class Spider extends AppStateAdapter implements Modulable, Constants, ErrorCode {
	private Logger logger;
	public enum RequestAPI { REGISTER, CAN_INPUT_ICODE, SKIP_ICODE, INPUT_ICODE, INVITE_FRIEND, REQUEST_REWARD, CONFIRM_REWARD }
	public enum SocialPlatform { DaldavelHub, Kakao, Facebook }
	private SurfaceViewWrapper viewEx;
	private Activity activity;

	
	public static interface ResponseListener {
		void onResponse(String ecode, int errorcode, RequestAPI request, Object results);
	}
	
	
	/**
	 * Maps each event code to its SpiderEvent; registering the same code again replaces the entry,
	 * so its registered flag starts over as false.
	 */
	private Hashtable<String, SpiderEvent> listenerMap = new Hashtable<String, SpiderEvent>();
	private ResponseListener spiderListener;
	private native void jniInitialize();
	private native void jniUninitialize();
	
	private native void jniResponseListener(int listener, String eventCode, int errorCode, int request, Object results);
	
	public Spider(Activity activity) {
		SpiderNetwork.enable();		
		logger = LoggerGroup.createLogger(Constants.TAG);
		CommonData.create(activity);

	}
	
	/**
	 * jniInitialize is queued on the view rather than called here, so it goes through the same
	 * queue that later carries jniResponseListener and jniUninitialize.
	 */
	public Spider(Activity activity, SurfaceViewWrapper view) {
		this.activity = activity;
		SpiderNetwork.enable();
		logger = LoggerGroup.createLogger(Constants.TAG);
		CommonData.create(activity);

		viewEx = view;
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniInitialize();
			}
		});
	}
	
	/**
	 * Affects every later request in the process, and starts another DID lookup with the stored
	 * activity.
	 */
	public void useTestServer(){
		Network.TARGET_SERVER = STAGING_SERVER;
		CommonData.setDID(this.activity, true);
	}
	
	@Override
	public String getName() {
		return Constants.TAG;
	}

	@Override
	public String getVersion() {
		return Constants.Version;
	}

	@Override
	public void setLogged(boolean enabled) {
		logger.setLogged(enabled);
		if (enabled) logger.i(TAG, "Enable Logging");
	}

	@Override
	public void setAppIdForIdentity(String appid) {
		CommonData.setAppid(appid);
	}

	@Override
	public void destroy() {
		// Only the view constructor sets viewEx, so on the Java-only path there is no native state
		// to release.
		if (viewEx != null) {
			viewEx.queueEvent(new Runnable() {
				@Override
				public void run() {
					jniUninitialize();
				}
			});
		}
	}

	@Override
	public String[] getPermission() {
		return Constants.PERMISSION;
	}
	
	// parameter eventCode value is ready and status is registered
	private ResponseListener getResonseListener(String eventCode) {
		// Returns null both for an unknown code and for an event stored with a null listener; the
		// cast expects a listener stored through the public register.
		SpiderEvent e = listenerMap.get(eventCode);
		return e != null ? (ResponseListener)e.getListener() : null;
	}
	
	// parameter eventCode value is ready and status is registered
	private int getResonseListenerJNI(String eventCode) {
		// Throws if the code is unknown or the listener is not an Integer; reponseSpider catches
		// that and drops the response.
		return (Integer)listenerMap.get(eventCode).getListener();
	}
	
	private boolean isRegisteredEventCode(String eventCode) {
		SpiderEvent e = listenerMap.get(eventCode);
		return e != null ? e.isRegistered() : false;
	}
	
	/**
	 * The event is put into the map before any request, so both the JSON failure and the network
	 * callback can find its listener while it is still unregistered. Only SPIDER_E_SUCCESS (0)
	 * marks it registered; any other result leaves later calls for this code rejected with
	 * SPIDER_E_NOT_REGISTERED.
	 */
	private void register(final String eventCode, SocialPlatform platform, String jsonString, Object listener) {
		logger.d("[Spider][register] has been called : Ecode="+eventCode+"Platform="+platform.name()+"jsonString="+jsonString);
		final SpiderEvent event = new SpiderEvent(eventCode, listener);
		listenerMap.put(eventCode, event);
		logger.d("[Spider][register]="+listenerMap.toString());
		
		
		try {
			SpiderNetwork.setForRegister(eventCode, platform, jsonString);
		} catch (JSONException e) {
			logger.d("[Spider][register]", e);
			 // invalid json
			reponseSpider(eventCode, SPIDER_E_INVALID_JSON, RequestAPI.REGISTER, null);
			return;
		}
		SpiderNetwork.requestAynsc(NetworkRequest.register, new NetworkListener() {
			@Override
			public void onCompleted(int errorCode, Object resultObject) {
					logger.d("[Spider][register]errorCode="+errorCode+", icode="+resultObject);
					if(errorCode == SPIDER_E_SUCCESS) event.register();
					reponseSpider(eventCode, errorCode, RequestAPI.REGISTER, resultObject);							 

			}										  
		});
	}	
	
	public void register(String eventCode, SocialPlatform platform, String jsonString, ResponseListener listener) {
		register(eventCode, platform, jsonString, (Object) listener);
	}
	
	/**
	 * Native entry: the int platform is mapped by getSocialPlatform, and the int listener is boxed
	 * to an Integer, the type the view path of reponseSpider casts it to.
	 */
	private void registerJNI(String eventCode, int _platform, String jsonString, int listener) {
		SocialPlatform platform = getSocialPlatform(_platform);
		register(eventCode, platform, jsonString, listener);
	}
	

	
	// check if can input "referral icode" under an indicated event code
	public void canInputIcode(final String eventCode) {
		final RequestAPI request = RequestAPI.CAN_INPUT_ICODE;
		
		if (!isRegisteredEventCode(eventCode)) {
			ClientError error = ClientError.SPIDER_E_NOT_REGISTERED;
			reponseSpider(eventCode, error.getCode(), request, error.getMessage());
			return;
		}
		
		SpiderNetwork.setEcode(eventCode);
		SpiderNetwork.requestAynsc(NetworkRequest.can_input_icode, new NetworkListener() {
			@Override
			public void onCompleted(int errorCode, Object resultObject) {
				logger.d("[Spider][canInputIcode]errorCode="+errorCode);
				reponseSpider(eventCode, errorCode, request, resultObject);
			}										  
		});	
	}
	
	
	public void skipIcode(final String eventCode) {
		final RequestAPI request = RequestAPI.SKIP_ICODE;
		
		if (!isRegisteredEventCode(eventCode)) {
			ClientError error = ClientError.SPIDER_E_NOT_REGISTERED;
			reponseSpider(eventCode, error.getCode(), request, error.getMessage());
			return;
		}
					
		// A null icode is what sets a skip apart from inputIcode, which sends an empty string in
		// place of null.
		SpiderNetwork.setForInputIcode(eventCode, null);
		SpiderNetwork.requestAynsc(NetworkRequest.input_icode, new NetworkListener() {
			@Override
			public void onCompleted(int errorCode, Object resultObject) {
				logger.d("[Spider][skipIcode]errorCode="+errorCode);
				reponseSpider(eventCode, errorCode, request, resultObject);
			}										  
		});	
	}
	
	
	// input "referral icode" under an indicated event code
	public void inputIcode(final String eventCode, final String Icode) {
		final RequestAPI request = RequestAPI.INPUT_ICODE;
		
		if (!isRegisteredEventCode(eventCode)) {
			ClientError error = ClientError.SPIDER_E_NOT_REGISTERED;
			reponseSpider(eventCode, error.getCode(), request, error.getMessage());
			return;
		}
					
		// null becomes "" so a missing code is sent as empty text rather than as the null that
		// skipIcode uses.
		SpiderNetwork.setForInputIcode(eventCode, Icode==null?"":Icode);
		SpiderNetwork.requestAynsc(NetworkRequest.input_icode, new NetworkListener() {
			@Override
			public void onCompleted(int errorCode, Object resultObject) {
				logger.d("[Spider][inputIcode]errorCode="+errorCode);
				reponseSpider(eventCode, errorCode, request, resultObject);
			}										  
		});	
	}
	
	
	// invite friends on the given social platform
	public void inviteFriend(final String eventCode, SocialPlatform friendPlatform, String jsonFriendUids) {		
		final RequestAPI request = RequestAPI.INVITE_FRIEND;
		
		if (!isRegisteredEventCode(eventCode)) {
			ClientError error = ClientError.SPIDER_E_NOT_REGISTERED;
			reponseSpider(eventCode, error.getCode(), request, error.getMessage());
			return;
		}
		
		// The friend list is parsed while staging; on bad JSON the listener gets
		// SPIDER_E_INVALID_JSON (-103) with a null result and nothing is sent.
		try {
			SpiderNetwork.setForInviteFriend(eventCode, friendPlatform, jsonFriendUids);
		} catch (JSONException e) {
			logger.d("[Spider][inviteFriend]", e);
			reponseSpider(eventCode, SPIDER_E_INVALID_JSON, RequestAPI.INVITE_FRIEND, null); // invalid json
			return;
		}
		SpiderNetwork.requestAynsc(NetworkRequest.invite_friend, new NetworkListener() {
			@Override
			public void onCompleted(int errorCode, Object resultObject) {
				logger.d("[Spider][inviteFriend]errorCode="+errorCode);
				reponseSpider(eventCode, errorCode, request, resultObject);
			}										  
		});	
	}
	
	/**
	 * Native entry: the int platform goes through getSocialPlatform, so 3 becomes Facebook.
	 */
	private void inviteFriendJNI(String eventCode, int friendPlatform, String jsonFriendUid) {
		SocialPlatform platform = getSocialPlatform(friendPlatform);
		inviteFriend(eventCode, platform, jsonFriendUid);
	}
	
	
	/**
	 * Inverse of getSocialPlatform: DaldavelHub has ordinal 0 and maps to 1, and Facebook, ordinal
	 * 2, maps to 3.
	 */
	private int getSocialPlatformEnumIndex(SocialPlatform platform) {
		return platform.ordinal() + 1;
	}
	
	
	/**
	 * Any value other than 1, 2 or 3 returns null.
	 */
	public SocialPlatform getSocialPlatform(int _platform) {
		SocialPlatform platform = null;
		switch (_platform) {
		case 1:
			platform = SocialPlatform.DaldavelHub;
			break;
		case 2:
			platform = SocialPlatform.Kakao;
			break;
		case 3:
			platform = SocialPlatform.Facebook;
			break;
		default:
			break;
		}
		
		return platform;
	}
	
	
	// request reward
	public void requestReward(final String eventCode) {		
		final RequestAPI request = RequestAPI.REQUEST_REWARD;
		
		if (!isRegisteredEventCode(eventCode)) {
			ClientError error = ClientError.SPIDER_E_NOT_REGISTERED;
			reponseSpider(eventCode, error.getCode(), request, error.getMessage());
			return;
		}
		
		// Same flow as canInputIcode: only the event code is staged before the request.
		SpiderNetwork.setEcode(eventCode);
		SpiderNetwork.requestAynsc(NetworkRequest.request_reward, new NetworkListener() {
			@Override
			public void onCompleted(int errorCode, Object resultObject){
				logger.d("[Spider][requestReward]result="+errorCode);
				reponseSpider(eventCode, errorCode, request, resultObject);
			}										  
		});	
	}
	
	
	public void confirmReward(final String eventCode, String jsonRewardConfirmIds) {		
		final RequestAPI request = RequestAPI.CONFIRM_REWARD;
		
		if (!isRegisteredEventCode(eventCode)) {
			ClientError error = ClientError.SPIDER_E_NOT_REGISTERED;
			reponseSpider(eventCode, error.getCode(), request, error.getMessage());
			return;
		}
		
		// Bad JSON in the confirm ids is reported as SPIDER_E_INVALID_JSON with a null result, and
		// no request is made.
		try {
			SpiderNetwork.setForConfirmReward(eventCode, jsonRewardConfirmIds);
		} catch (JSONException e) {
			logger.d("[Spider][confirmReward]", e);
			reponseSpider(eventCode, SPIDER_E_INVALID_JSON, RequestAPI.CONFIRM_REWARD, null); // invalid json
			return;
		}
		
		SpiderNetwork.requestAynsc(NetworkRequest.confirm_reward, new NetworkListener() {
			@Override
			public void onCompleted(int errorCode, Object resultObject) {			
				logger.d("[Spider][confirmReward]result="+errorCode);
				reponseSpider(eventCode, errorCode, request, resultObject);				
			}										  
		});
	}
	
	/**
	 * Returns null when the text is not a JSON array; for example ["a","b"] gives a two-element
	 * array holding "a" and "b".
	 */
	private String[] toStringArray(String jsonStringArray) {
		String[] stringArray = null;
		
	     try {
	         JSONArray jarr = new JSONArray(jsonStringArray);
	         stringArray = new String[jarr.length()];        
	         for (int i=0; i<jarr.length(); i++) {
	        	 stringArray[i] = jarr.getString(i);
	         }
	     }
	     catch (JSONException e) {
	         logger.d("[Spider][toStringArray]", e);
	         stringArray = null;
	     }
				
		 return stringArray;
	}
	
	
	/**
	 * viewEx picks the delivery path: without a view the listener runs on whatever thread reached
	 * this method, which for network results is the thread SpiderNetwork calls back on; with a
	 * view the call is queued and the listener must be an Integer handle. A non-null _listener
	 * takes the place of the map lookup. Native code receives api.ordinal(), so reordering
	 * RequestAPI changes the numbers it sees.
	 */
	private void reponseSpider(final Object _listener, final String eventCode, final int errorCode, final RequestAPI api, final Object resultObject) {
		logger.d("[Spider][responseSpider]eventCode="+eventCode+",RequestAPI="+api.name()+",errorCode="+errorCode);
		
		if (viewEx == null) {
			ResponseListener listener = null;
			if (_listener == null) {
				listener = getResonseListener(eventCode);
			} else {
				listener = (ResponseListener)_listener;
			}
			if (listener != null) {
				listener.onResponse(eventCode, errorCode, api, resultObject);
			}
		} else {
			viewEx.queueEvent(new Runnable() {
				@Override
				public void run() {
					Integer listener = null;
					try {
						listener = _listener == null ? getResonseListenerJNI(eventCode) : (Integer)_listener;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (listener != null) {
						jniResponseListener(listener, eventCode, errorCode, api.ordinal(), resultObject);
					}
				}
			});
		}
	}
	
	
	private void reponseSpider(String eventCode, int errorCode, RequestAPI api, Object resultObject ){
		reponseSpider(null, eventCode, errorCode, api, resultObject);
	}
	
	
	/**
	 * Pairs an event code with its listener and a flag that only register() sets, which happens
	 * after a successful register response.
	 */
	private class SpiderEvent {
		private final String eventCode;
		private final Object listener;
		private boolean registered;
		
		public SpiderEvent(String eventCode, Object listnener) {
			this.eventCode = eventCode;
			this.listener = listnener;
		}
		
		public boolean isRegistered() {
			return registered;
		}
		
		public void register() {
			registered = true;
		}
		
		public Object getListener() {
			return listener;
		}
		
		@Override
		public String toString() {
			// Gives the readable form printed when register logs the whole map.
			return new StringBuffer().append("eventCode=").append(eventCode).append(",registered=").append(registered).toString();
		}
	}

}

/*
 * Wraps the Flurry analytics and ads SDK in static methods that share one context, one banner view
 * and the agent version. setContext must run first. Until then, and after FlurryEnd clears the
 * state, the session, event and profile methods do nothing because they check mContext.
 * FlurryStart opens a session, and FlurrySend and the setters report data. The two ad methods
 * fetch and show full-screen ads in the shared banner.
 */
package com.daldavel.flurry;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public abstract class FlurryHandler
{
    /**
     * Non-null only between the first setContext and FlurryEnd, and tested as a guard by most
     * methods.
     */
    public static Context  mContext = null;
    private static FrameLayout mBanner;
    private static final String flurryVersion = "vAndroid.3.2.1"; 
    /**
     * Read from the SDK in setContext and compared against 130 to choose logging and event calls;
     * it is zero until then.
     */
    private static int agentVersion = 0;
    public static String getFlurryVersion()
    {
    	return flurryVersion;
    }
    
    /**
     * Takes effect once per session, and later calls are ignored until FlurryEnd resets mContext.
     * The context is cast to FlurryAdListener, so it must implement that interface or the cast
     * throws.
     */
    public static void setContext(Context context, FrameLayout pBanner)
    {
        if( mContext == null )
        {
            System.out.println( "DEBUG] Flurry set context...." );
            agentVersion = FlurryAgent.getAgentVersion();          
            mContext = context;
            // The banner is a new FrameLayout on the stored context, and ads fetched and displayed
            // later go into it.
            mBanner = new FrameLayout( mContext );
            FlurryAds.setAdListener((FlurryAdListener) mContext);
        }
    }
    public static void FlurryStart( String strAppID, boolean isRocation )
    {
        if( mContext != null )
        {
        	FlurryAgent.setUseHttps(true);
            FlurryAgent.setReportLocation( isRocation );
            // Verbose SDK logging is turned on only for agent versions above 130; at exactly 130
            // it stays off.
            if( agentVersion > 130)
        	{
            	FlurryAgent.setLogEnabled(true);
        		FlurryAgent.setLogLevel(Log.VERBOSE);
        		FlurryAgent.setLogEvents(true);
            }           
            System.out.println( "DEBUG] Flurry Start...." );
            FlurryAgent.onStartSession( mContext , strAppID );
        }
            
    }
    /**
     * strData holds pairs with the value first and the key second, so it needs at least 2 *
     * i32DataNum entries. Example: i32DataNum 2 with {"10","score","easy","mode"} gives score=10
     * and mode=easy.
     */
    public static void FlurrySend( String strEventID, int i32DataNum, String[] strData )
    {
        if( mContext != null )
        {
            HashMap<String, String> params = new HashMap<String, String>();
            // With a count of zero no event is sent at all, not even one without parameters.
            if( i32DataNum != 0 )
            {
                for( int i = 0; i < i32DataNum; i++ )
                {
                    params.put( strData[ i*2 + 1 ], strData[ i*2 ] );
                }
                
                System.out.println( "DEBUG] Flurry Send...." + agentVersion);
                // Versions below 130 use onEvent; 130 and above use logEvent.
                if(agentVersion < 130 )
                	FlurryAgent.onEvent( strEventID, params );
                else
                	FlurryAgent.logEvent( strEventID, params );
            }
            else
            {
                return;
            }
        }
    }
    public static void FlurrySetAge( int i32Age )
    {
        if( mContext != null )
        {
            FlurryAgent.setAge( i32Age );
        }
    }

    public static void FlurrySetGender( byte u8Gender ){
    	    	
        if( mContext != null ){
        	byte gender = u8Gender;
        	// 0 and 1 map to themselves and the default branch leaves the value as given, so every
        	// value reaches setGender unchanged.
        	switch(u8Gender) {
        	case 0:
        		gender = 0;
        		break;
        	case 1:
        		gender = 1;
        		break;
        	default:
        		break;
        	}
        	FlurryAgent.setGender(gender);
        	
        }
        
    }
    public static void FlurryEnd(  )
    {
        if( mContext != null )
        {
            System.out.println( "DEBUG] Flurry End...." );
            // Clearing the shared state after the session ends lets a later setContext take effect
            // again.
            FlurryAgent.onEndSession( mContext );
            mContext = null;
            agentVersion = 0;    		
            mBanner = null;
        }
            
    }
    
    public static void FlurryStartAd(  )
    {
        if( mContext != null )
        {
            System.out.println( "DEBUG] Flurry Ads Started...." );
        }
            
    }    
    public static void FlurryEndAd(  )
    {
        if( mContext != null )
        {
        	
        }
            
    }
    
    public static void FlurryFetchAd(){
    	System.out.println( "DEBUG] Flurry Ads Fetch...." );
    	// Fetches a full-screen ad for a fixed ad space name into the shared banner. It does not
    	// check mContext, so setContext should have run first.
    	FlurryAds.fetchAd(mContext, "Tinypang_Global_Google_Free_Full Screen", mBanner, FlurryAdSize.FULLSCREEN);
	}
    
    /**
     * Shows an ad from the named space in the same banner that the fetch filled.
     */
    public static void FlurryDisplayAd(String spaceName){
    	System.out.println( "DEBUG] Flurry Ads Display...." + spaceName );
    	FlurryAds.displayAd(mContext, spaceName, mBanner);
    	
	}

}

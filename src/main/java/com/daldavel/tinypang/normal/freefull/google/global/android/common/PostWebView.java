/*
 * Shows a billing web page in a dialog for a user token. launchView, on the UI thread, builds a
 * WebView that posts the token to the test or live billing page and wraps it in an untitled
 * dialog. The view's client shows a progress dialog on the first resource load. When a page
 * finishes while that is showing, the client dismisses it and shows the billing dialog. Cancelling
 * the billing dialog shows a toast and calls onWebViewFinish on the listener.
 */
package com.daldavel.tinypang.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import org.apache.http.util.EncodingUtils;

public class PostWebView{
	private Activity activity = null;
	private boolean isUseTestServer = false;
	private Dialog billingDialog = null;
	private IPostWebView IpostWebView = null;
	
	public PostWebView(Activity activity, IPostWebView IpostWebView){
		this.activity = activity;
		this.IpostWebView = IpostWebView;
	}
	
	/**
	 * Read only when launchView's runnable runs, so it must be set before then to pick the server.
	 */
	public void setTestServer(boolean value){
		this.isUseTestServer = value;
	}
	
	public void launchView(final String token){
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				final String strURL = isUseTestServer 	? "http://test.m.bill.example/cn/login/BillLogin_New.jsp"
									 					: "https://m.bill.example/cn/login/BillLogin_New.jsp";
				
				final String postData = "uid=" + token;
				
				View view = createBillingView(strURL, postData);
				// The page loads asynchronously and client callbacks come later on the UI thread,
				// so billingDialog is set before onPageFinished can show it.
				billingDialog = onCreateBillingDialog(view);
			}
		});
	}
	
	private Dialog onCreateBillingDialog(View view) {
		
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(activity, "Checking billing progress...", Toast.LENGTH_SHORT).show();
				IpostWebView.onWebViewFinish();
			}
		});
		
		ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		if( view != null )
			dialog.setContentView(view, layoutParams);
				
		return dialog;
	}
	
	private View createBillingView(String strURL, String postData){
		WebView webview = new WebView(activity);
		ViewGroup.LayoutParams para =new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT,  FrameLayout.LayoutParams.FILL_PARENT);
		webview.setLayoutParams(para);
		webview.setWebViewClient(new WebViewCallBack());
		webview.getSettings().setJavaScriptEnabled(true);
		// The post body is "uid=" plus the token, sent as UTF-8 bytes.
		webview.postUrl( strURL, EncodingUtils.getBytes(postData, "UTF-8") );
		
		return webview;
	}
	
	class WebViewCallBack extends WebViewClient{
		ProgressDialog webProgressDialog = null;
		
		@Override
		public void onLoadResource(WebView view, String url) {
			 // Created once per client; later loads reuse this field, so no second progress dialog
			 // appears.
			 if (webProgressDialog  == null) {
				 webProgressDialog = new ProgressDialog(activity);
				 webProgressDialog.setMessage("Loading...");
				 webProgressDialog.setCancelable(false);
				 webProgressDialog.show();
	        }
	        
			 super.onLoadResource(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url){
		    super.onPageFinished(view, url);
		    
		    if(webProgressDialog  != null) {
		    	// Only the first finished page shows the billing dialog: after dismissal isShowing
		    	// is false, so later loads in the same view do nothing here.
		    	if(webProgressDialog.isShowing()) {
		    		webProgressDialog.dismiss();
		    		billingDialog.show();
		    	}
		    }
		}
	}
}

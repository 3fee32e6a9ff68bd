/*
 * Shows a web login page inside a dialog for a given user id. launchView runs on the UI thread and
 * builds a WebView that POSTs "uid=<id>" as UTF-8 to the test or the production endpoint, chosen
 * by setTestServer, then wraps it in a dialog with no title. The dialog is not shown right away.
 * WebViewCallBack puts up a non-cancelable progress dialog on the first resource load and replaces
 * it with the billing dialog when the page finishes. Cancelling the billing dialog calls
 * onWebViewFinish on the listener, if one was given.
 */
package com.daldavel.wrapper;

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

import com.daldavel.tinypang.normal.freefull.google.global.android.common.IPostWebView;

import org.apache.http.util.EncodingUtils;

public class PostWebView
{
	private Dialog			billingDialog			= null;
	private Activity		activity			= null;
	private IPostWebView	IpostWebView	= null;
	/**
	 * This is read only when launchView's runnable runs, so setTestServer must be called before
	 * launchView for the choice to take effect.
	 */
	private boolean			isUseTestServer			= false;
	
	public PostWebView(Activity _activity){
		activity = _activity;
		IpostWebView = null;
	}
	public PostWebView(Activity _activity, IPostWebView _IpostWebView){
		activity = _activity; 
		IpostWebView = _IpostWebView;
	}
	
	public void setTestServer(boolean b) {
		isUseTestServer = b;
	}
	
	public void launchView(final String uid) 
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// createBillingView starts the POST before billingDialog is assigned. The WebView
				// callbacks that use billingDialog are delivered later on this same UI thread, so
				// they run after this assignment.
				billingDialog = onCreateBillingDialog(createBillingView(isUseTestServer?"http://test.billing.example/cn/login/BillLogin_New.jsp":"https://billing.example/cn/login/BillLogin_New.jsp", "uid=" + uid));
			}
		});
	}
	
	private Dialog onCreateBillingDialog(View customizeView) 
	{
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (IpostWebView != null)
					IpostWebView.onWebViewFinish();		
			}
		});
		FrameLayout.LayoutParams dlgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		if(customizeView != null)
			dialog.setContentView(customizeView, dlgParams);
		return dialog;
	}
	
	private View createBillingView(String strURL, String postData) 
	{
		WebView webview = new WebView(activity);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

		webview.setLayoutParams(layoutParams);	
		webview.setWebViewClient(new WebViewCallBack());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.postUrl(strURL, EncodingUtils.getBytes(postData, "UTF-8"));
		return webview;	
	}
	
	class WebViewCallBack extends WebViewClient
	{
		ProgressDialog webProgressDialog = null;
		public WebViewCallBack() 
		{
		}
		@Override
		public void onLoadResource (WebView view, String url)
		{
			// The progress dialog is created once per client. After it is dismissed it stays
			// non-null, so later resource loads show no new progress dialog.
			if (webProgressDialog == null)
			{
				webProgressDialog = new ProgressDialog(activity);
				webProgressDialog.setMessage("Loading...");
				webProgressDialog.setCancelable(false);
				webProgressDialog.show();
			}
			super.onLoadResource(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// The billing dialog is shown only while the progress dialog is still up. So only the
			// first finished page shows it, and later navigations inside the view do not call show
			// again.
			if (webProgressDialog != null && webProgressDialog.isShowing())
			{
				webProgressDialog.dismiss();
				billingDialog.show();
			}
		}
	}
}

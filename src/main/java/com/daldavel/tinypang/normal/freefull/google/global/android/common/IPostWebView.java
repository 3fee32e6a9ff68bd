/*
 * Callback that PostWebView invokes when the user cancels its billing dialog.
 */
package com.daldavel.tinypang.normal.freefull.google.global.android.common;

public interface IPostWebView {
	public void onWebViewFinish();
}

package com.daldavel.arm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public abstract class CArmBase {

	// 콜백
	private CArmCreator.IArmCallback mArmCallback = null;
	// 안내창 AlertDialog.Builder
	private AlertDialog.Builder mDialogBuilder = null;
	// 안내창
	private AlertDialog mAlertDialog = null;
	
	// 액티비티
	protected Activity mActivity = null;

	/**
	 * 생성자
	 * 
	 * @param activity 액티비티
	 * @param armCallback 콜백
	 */
	public CArmBase(Activity activity, CArmCreator.IArmCallback armCallback) {

		mActivity = activity;
		mArmCallback = armCallback;

		// AlertDialog.Builder 생성 및 기본값 초기화
		int nIconId = mActivity.getResources().getIdentifier("alert_dialog_icon", "drawable", mActivity.getPackageName());
		// The dialog cannot be cancelled, and the key listener returns true for every key, so Back
		// cannot close it either. A failure dialog stays up until release() dismisses it.
		mDialogBuilder = new AlertDialog.Builder(mActivity)
				.setIcon(nIconId)
				.setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				});
	}

	/**
	 * ARM v2 버전 구하기
	 * 
	 * @return ARM v2 버전
	 */
	public abstract int getVersion();

	/**
	 * ARM v2 실행
	 */
	public abstract void excute();

	/**
	 * ARM v2 릴리즈<br>
	 * ARM v2를 더 이상 사용하지 않을 경우 호출<br>
	 * (반드시 onResult 콜백을 받은 후 호출해야 함)
	 */
	public void release() {

		// The dismiss is posted to the UI thread, so it may run after release() returns. It reads
		// the field, not the activity, so clearing mActivity below does not affect it.
		if (mAlertDialog != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAlertDialog.dismiss();
				}
			});
		}

		// This must run before mActivity is cleared, because subclasses such as LGU call
		// mActivity.unbindService here.
		onRelease();

		// 멤버 변수 해제
		mActivity = null;
		mArmCallback = null;
	}

	/**
	 * ARM v2 릴리즈
	 */
	protected abstract void onRelease();

	/**
	 * ARM v2 결과 콜백
	 * 
	 * @param isSuccess 성공 여부 정보
	 * @param resultCode 오류 결과 코드
	 */
	protected void onResult(boolean isSuccess, final int resultCode) {

		// The caller's callback runs on whichever thread reported the result. For KT that is a
		// worker thread, not the UI thread.
		mArmCallback.onResult(isSuccess, resultCode);

		// The dialog is built on the UI thread because onResult may arrive from a background
		// thread. The subclass title and message lookups run there too.
		if (isSuccess == false) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 팝업창 생성자 설정
					setDialog(mDialogBuilder);
					// 팝업창 생성
					mAlertDialog = mDialogBuilder.setTitle(getDialogTitle(resultCode))
						.setMessage(getDialogMessage(resultCode))
						.create();
					// 팝업창 보이기
					mAlertDialog.show();
				}
			});
		}
	}

	/**
	 * 다이얼로그 설정
	 * 
	 * @param builder 다이얼로그 생성자
	 */
	protected abstract void setDialog(AlertDialog.Builder builder);

	/**
	 * 다이얼로그 타이틀 구하기
	 * 
	 * @param resultCode 결과 값
	 * @return 다이얼로그 타이틀
	 */
	protected abstract String getDialogTitle(int resultCode);

	/**
	 * 다이얼로그 메시지 구하기
	 * 
	 * @param resultCode 결과 값
	 * @return 다이얼로그 메시지
	 */
	protected abstract String getDialogMessage(int resultCode);
}

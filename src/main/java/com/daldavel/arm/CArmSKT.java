/*
 * Runs the license check through ArmManager. excute first confirms that the native plugin library
 * is present and that an app ID was given, then starts ArmManager with this object as its
 * listener. The result arrives in onArmResult, which reads ArmManager.nNetState and forwards it to
 * CArmBase.onResult. Problems found locally use the ERROR_ codes and set mIsCustomError, so
 * getDialogMessage reads them from the second table.
 */
package com.daldavel.arm;

import android.app.Activity;
import android.app.AlertDialog;

import com.skt.arm.ArmListener;
import com.skt.arm.ArmManager;

import java.io.File;

public class CArmSKT extends CArmBase implements ArmListener {

	// SKT ARM 현재 버전
	private final int ARM_SKT_VERSION = 202;

	private final int ERROR_LIBRARY_NOT_EXIST = 0;
	private final int ERROR_APP_ID_NOT_EXIST = 1;

	// ARM 특정 아이디
	private String mAppId = null;
	// ARM
	private ArmManager mArmManager = null;
	// 커스터 오류 처리 여부
	private boolean mIsCustomError = false;

	/**
	 * 생성자
	 * 
	 * @param activity 액티비티
	 * @param armCallback 콜백
	 * @param id 아이디
	 */
	public CArmSKT(Activity activity, CArmCreator.IArmCallback armCallback, String id) {
		super(activity, armCallback);

		mAppId = id;
	}

	@Override
	public int getVersion() {
		return ARM_SKT_VERSION;
	}

	@Override
	public void excute() {
		// The path is built from the package name, e.g. package a.b gives
		// /data/data/a.b/lib/libARMPlugin.so; a missing file stops the check before any ArmManager
		// is created.
		String libPath = "/data/data/" + mActivity.getPackageName() + "/lib/libARMPlugin.so";
		File libFile = new File(libPath);
		if (libFile.exists() == false) {
			mIsCustomError = true;
			onResult(false, ERROR_LIBRARY_NOT_EXIST);
			return;
		}

		if (mAppId == null) {
			mIsCustomError = true;
			onResult(false, ERROR_APP_ID_NOT_EXIST);
			return;
		}

		// mArmManager is assigned only here, and onArmResult reads nNetState from it.
		mArmManager = new ArmManager(mActivity);
		mArmManager.setArmListener(this);
		mArmManager.ARM_Plugin_ExecuteARM(mAppId);
	}

	@Override
	protected void onRelease() {
		// SKT는 호출할 함수가 없음.
	}

	@Override
	protected void setDialog(AlertDialog.Builder builder) {

	}

	@Override
	protected String getDialogTitle(int resultCode) {
		// The title holds a line break, so the dialog shows it on two lines.
		return "ARM 인증 실패\n어플을 종료합니다.";
	}

	@Override
	protected String getDialogMessage(int resultCode) {

		String message = null;

		if (mIsCustomError == false) {
			switch (resultCode) {
			case 3:
				message = "ARM Service가 존재하지 않습니다. 설치 후 다시 시도해 주세요.";
				break;
			case 20:
				message = "서비스 연결이 어렵습니다. 네트워크 설정을 확인하고, 잠시 후 다시 시도해주세요.";
				break;
			}
		} else {
			switch (resultCode) {
			case ERROR_LIBRARY_NOT_EXIST:
				message = "libARMPlugin.so file이 정상적으로 포함되지 않았습니다.\nBuild 후 libs/armeabi폴더에 정상적으로 포함되는지 확인해주세요.";
				break;
			case ERROR_APP_ID_NOT_EXIST:
				message = "AppId가 입력되지 않았습니다. 입력한 다음 사용해주세요.";
				break;
			}
		}

		// Any other code is shown in hex, e.g. 5 from the service appears as "(5)".
		if (message == null) {
			message = "예상치 못한 오류입니다. 다시 시도해 주세요.(" + Integer.toHexString(resultCode) + ")";
		}

		return message;
	}

	@Override
	public void onArmResult() {
		/*
		 * nNetState : 1 = 정상 처리
		 * nNetState : 3 = ARM 서비스 설치 안됨.
		 * nNetState : 20 = 서비스 연결이 안되었음.(ex> 네트워크 선택을 안한 상태. 인터넷 연결 불가.)
		 */
		switch (mArmManager.nNetState) {
		// State 1 is success, reported as (true, -1); every other state, including 3 and 20,
		// becomes the failure code.
		case 1:
			onResult(true, -1);
			break;
		default:
			onResult(false, mArmManager.nNetState);
			break;
		}
	}
}

/*
 * Checks the license by binding to the ArmInterface service and, once connected, calling
 * executeArm with the stored ID, then reports through CArmBase.onResult. Problems found locally
 * (no ID, bind refused, executeArm throwing) are reported with the small ERROR_ codes and set
 * mIsCustomError, while service results are passed on unchanged. getDialogMessage uses that flag
 * to decide which table a code belongs to. release must follow onResult, because onRelease unbinds
 * the connection made here.
 */
package com.daldavel.arm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lgt.arm.ArmInterface;

public class CArmLGU extends CArmBase implements ServiceConnection {

	// LGU ARM 현재 버전
	private final int ARM_LGU_VERSION = 202;

	/**
	 * Local codes, looked up only while mIsCustomError is true.
	 */
	private final int ERROR_BIND_FAILED = 0;
	private final int ERROR_EXCUTE_FAILED = 1;
	private final int ERROR_ARM_ID_NOT_EXIST = 2;

	// ARM 인터페이스
	private ArmInterface mArmInterface = null;
	// ARM에 필요한 아이디
	private String mArmId = null;
	// 커스터 오류 처리 여부
	private boolean mIsCustomError = false;

	/**
	 * 생성자
	 * 
	 * @param activity 액티비티
	 * @param armCallback 콜백
	 * @param id 아이디
	 */
	public CArmLGU(Activity activity, CArmCreator.IArmCallback armCallback, String id) {
		super(activity, armCallback);

		this.mArmId = id;
	}

	@Override
	public int getVersion() {
		return ARM_LGU_VERSION;
	}

	@Override
	public void excute() {

		// Without an ID no bind is attempted, and the failure is reported at once on the calling
		// thread.
		if (mArmId == null) {
			// ArmId가 입력되지 않음.
			mIsCustomError = true;
			onResult(false, ERROR_ARM_ID_NOT_EXIST);
			return;
		}

		try {
			Intent armIntent = new Intent(ArmInterface.class.getName());
			// The service is resolved by an Intent whose action is the ArmInterface class name;
			// true only means binding has started, and the result arrives later in
			// onServiceConnected.
			boolean isSucess = mActivity.bindService(armIntent, this, Context.BIND_AUTO_CREATE);
			if (isSucess == false) {
				// The flag is set before onResult because the failure dialog, built later on the
				// UI thread, reads it to choose the message table.
				mIsCustomError = true;
				onResult(false, ERROR_BIND_FAILED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRelease() {
		// Service 연결 해제
		mActivity.unbindService(this);

		mArmInterface = null;
	}

	@Override
	protected void setDialog(AlertDialog.Builder builder) {

	}

	@Override
	protected String getDialogTitle(int resultCode) {
		return "ARM 인증 실패";
	}

	@Override
	protected String getDialogMessage(int resultCode) {

		String message = null;

		// Service codes are large hex values that are negative as int; any code matched in neither
		// table falls through to the generic message below.
		if (mIsCustomError == false) {
			switch (resultCode) {
			case 0xF0000004:
				message = "사용권한을 확인할 수 없습니다. 휴대폰의 컨텐츠관리자->어플리케이션 메뉴에서 com.lgt.arm을 다시 설치해 주세요(4)";
				break;
			case 0xF0000008:
				message = "사용권한이 확인되지 않았습니다. 다시 시도해 주세요.(8)";
				break;
			case 0xF0000009:
				message = "구매이력이 확인되지 않았습니다. 고객센터(019114)로 문의하세요(9)";
				break;
			case 0xF000000A:
				message = "OZ 스토어 사용권한이 등록되지 않았습니다. 가입 후 이용해주세요(A)";
				break;
			case 0xF000000C:
				message = " 사용권한 확인 시간을 초과하였습니다. 다시 시도해주세요(C)";
				break;
			case 0xF000000D:
				message = "어플리케이션의 사용권한이 등록되지 않았습니다. 고객센터(019114)로 문의하세요(D)";
				break;
			case 0xF000000E:
				message = "사용권한을 확인할 수 없습니다. 다시 시도해 주세요 (E)";
				break;
			case 0xF0000011:
				message = "단말의 사용권한을 확인할 수 없습니다.(11)";
				break;
			case 0xF0000012:
				message = "어플리케이션의 사용권한을 확인할 수 없습니다. 고객센터(019114)로 문의하세요(12)";
				break;
			case 0xF0000013:
				message = "서비스 연결이 어렵습니다. 네트워크를 사용 가능하도록 설정한 다음 다시 시도해주세요(13)";
				break;
			case 0xF0000014:
				message = "사용권한을 확인할 수 없습니다. 휴대폰의 컨텐츠관리자->어플리케이션 메뉴에서 com.lgt.arm을 다시 설치해 주세요(14)";
				break;
			}
		} else {
			switch (resultCode) {
			case ERROR_BIND_FAILED:
				message = "ARM 연동에 실패했습니다. 잠시후에 다시 시도해 주십시요.";
				break;
			case ERROR_EXCUTE_FAILED:
				message = "ARM 서비스 실행에 실패했습니다. 잠시후에 다시 시도해 주십시요.";
				break;
			case ERROR_ARM_ID_NOT_EXIST:
				message = "ArmId가 입력되지 않았습니다. 입력한 다음 사용해주세요.";
				break;
			}
		}

		// Unmatched codes are shown in hex, e.g. 0xF0000015 appears as "(f0000015)".
		if (message == null) {
			message = "예상치 못한 오류입니다. 다시 시도해 주세요.(" + Integer.toHexString(resultCode) + ")";
		}

		return message;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		mArmInterface = ArmInterface.Stub.asInterface(service);

		// ARM 실행
		try {
			int result = mArmInterface.executeArm(mArmId);
			// A result of 1 is success, reported as (true, -1); any other value is passed on as
			// the failure code.
			if (result == 1) {
				// 정상 처리
				onResult(true, -1);
			} else {
				onResult(false, result);
			}
		} catch (Exception e) {
			e.printStackTrace();

			mIsCustomError = true;
			onResult(false, ERROR_EXCUTE_FAILED);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mArmInterface = null;
	}
}

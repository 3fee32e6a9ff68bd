/*
 * Verifies the app with ProtectionService on a worker thread and reports the outcome through
 * CArmBase.onResult, which informs the callback and, on failure, shows a dialog whose text
 * getDialogMessage chooses from the result code.
 */
package com.daldavel.arm;

import android.app.Activity;
import android.app.AlertDialog;

import com.kt.olleh.potection.ProtectionService;

public class CArmKT extends CArmBase {

	// KT ARM 현재 버전
	private final int ARM_KT_VERSION = 202;

	/**
	 * 생성자
	 * 
	 * @param activity 액티비티
	 * @param armCallback 콜백
	 */
	public CArmKT(Activity activity, CArmCreator.IArmCallback armCallback) {
		super(activity, armCallback);
	}

	@Override
	public int getVersion() {
		return ARM_KT_VERSION;
	}

	@Override
	public void excute() {

		// Verification runs off the calling thread, so the callback fires on this worker thread
		// while the base class posts the failure dialog to the UI thread.
		Thread armThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (Exception e) {
					e.printStackTrace();
				}

				ProtectionService prot = ProtectionService.getProtection();
				int resultCode = prot.verifyApp(mActivity);

				// ARM 서비스 초기화에 실패한 경우 잠시 후 재시도
				if (resultCode == -4) {
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
						e.printStackTrace();
					}

					resultCode = prot.verifyApp(mActivity);
				}

				// Zero is success and is reported as (true, -1).
				if (resultCode == 0) {
					onResult(true, -1);
				} else {
					onResult(false, resultCode);
				}
			}
		});

		armThread.start();
	}

	@Override
	protected void onRelease() {
		// KT는 호출할 함수가 없음.
	}

	@Override
	protected void setDialog(AlertDialog.Builder builder) {
		// KT는 변경할 사항이 없음.
	}

	@Override
	protected String getDialogTitle(int resultCode) {
		return "ARM 인증 실패";
	}

	@Override
	protected String getDialogMessage(int resultCode) {

		String message = null;

		switch (resultCode) {
		case -1:
			message = "불법 복제 어플리케이션입니다.";
			break;
		case -2:
			message = "잘못된 Context입니다. 다시 실행해주세요.";
			break;
		case -3:
			message = "올레 마켓이 설치되지 않았습니다. 설치 후 다시 실행해주세요.";
			break;
		case -4:
			message = "불법 복제 방지 기능 초기화에 실패했습니다. 잠시 후 다시 실행해주세요.";
			break;
		case -5:
			message = "알 수 없는 오류입니다.";
			break;
		// Unlisted codes keep their value in the text, e.g. -7 ends the message with "(-7)".
		default:
			message = "기타 오류입니다.(" + resultCode + ")";
		}

		return message;
	}
}

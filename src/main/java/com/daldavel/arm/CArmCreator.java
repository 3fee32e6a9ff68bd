package com.daldavel.arm;

import android.app.Activity;

/**
 * ARM 생성자
 */
public class CArmCreator {

	// ARM 인증 결과 콜백
	public interface IArmCallback {

		/**
		 * ARM 인증 결과 콜백
		 * 
		 * @param isSuccess 인증 성공 여부
		 * @param resultCode 결과 코드
		 */
		public void onResult(boolean isSuccess, int resultCode);
	}

	// ARM 타입
	public enum EArmType {SKT, KT, LGU, Google}

	// ARM
	private CArmBase mArm = null;

	/**
	 * 생성자
	 * 
	 * @param activity 액티비티
	 * @param armCallback ARM 인증 결과 콜백
	 * @param id ARM에 필요한 ID 스트링 
	 * @param armType ARM 타입
	 */
	public CArmCreator(Activity activity, IArmCallback armCallback, String id, int armType) {
		// armType is the enum ordinal: 0 SKT, 1 KT, 2 LGU, 3 Google. Any other value throws
		// ArrayIndexOutOfBoundsException.
		this(activity, armCallback, id, EArmType.values()[armType]);
	}

	/**
	 * 생성자
	 * 
	 * @param activity 액티비티
	 * @param armCallback ARM 인증 결과 콜백
	 * @param id ARM에 필요한 ID 스트링 
	 * @param armType ARM 타입
	 */
	public CArmCreator(Activity activity, IArmCallback armCallback, String id, EArmType armType) {

		// ARM 생성
		switch (armType) {
		case SKT:
			mArm = new CArmSKT(activity, armCallback, id);
			break;
		case KT:
			// KT needs no ID, so id is ignored for this type.
			mArm = new CArmKT(activity, armCallback);
			break;
		case LGU:
			mArm = new CArmLGU(activity, armCallback, id);
			break;
		case Google:
			mArm = new CLvlGoogle(activity, armCallback, id);
			break;
		}
	}

	/**
	 * ARM 버전 구하기
	 * 
	 * @return ARM 버전
	 */
	public int getVersion() {
		// Every EArmType value assigns mArm above, so this is never null after construction.
		return mArm.getVersion();
	}

	/**
	 * ARM 실행
	 */
	public void excute() {
		mArm.excute();
	}

	/**
	 * ARM 릴리즈<br>
	 * ARM을 더 이상 사용하지 않을 경우 호출<br>
	 * (반드시 onResult 콜백을 받은 후 호출해야 함)
	 */
	public void release() {
		mArm.release();
	}
}

/*
 * Abstract base activity holding the wrapper's shared services and the per-slot state for
 * on-screen text inputs. The sound, data, user-defined, interface, event-handler and
 * module-manager instances are fetched as fields are initialised. The sensor, audio, gyro, notice
 * and protection references start null for subclasses to fill. Text inputs are kept as parallel
 * arrays of 32 slots, where index i of every per-slot g_ array describes the same input.
 * Subclasses supply the hooks for download progress, background and skin, and the Uic methods that
 * create and destroy inputs and read or write their properties.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.daldavel.module.ModuleManager;
import com.daldavel.wrapper.module.Notice;

public abstract class WrapperActivity extends Activity
{
	/**
	 * These are distinct char codes naming the kinds of dialog. 0x10 is the licence dialog, and
	 * 0x11 to 0x16 cover the SD card, Wi-Fi and download cases.
	 */
	public static final char Dialog_type_sdcard_notice		= 0x11;
	public static final char Dialog_type_sdcard_error		= 0x12;
	public static final char Dialog_type_wifi_notice		= 0x13;
	public static final char Dialog_type_wifi_not_active	= 0x14;
	public static final char Dialog_type_wifi_re_check		= 0x15;
	public static final char Dialog_type_download_error		= 0x16;
	public static final char Dialog_type_License 			= 0x10;

	/**
	 * Being static, this message is shared by every instance of the activity and outlives any
	 * single activity object.
	 */
	protected static String resMsg									= null;
	protected WrapperRenderer wrapperRenderer;
	protected GLSurfaceView wrapperView;	

	protected SensorManager									sensorManager					= null;
	protected Sensor										accelerometer_sensor				= null;
	protected GyroManager									gyroManager						= null;
	/**
	 * These getInstance calls run while each activity object is constructed, before any lifecycle
	 * method of it runs, so the references are ready in onCreate.
	 */
	protected SoundManager 									soundManager					= SoundManager.getInstance();
	protected WrapperData       							wrapperData						= WrapperData.getInstance();
	protected WrapperUserDefined 							wrapperUserDefined				= WrapperUserDefined.getInstance();		
	protected WrapperJinterface								wrapperJinterface				= WrapperJinterface.getInstance();
	protected AudioManager									audioManager					= null;
	protected WrapperEventHandler							wrapperEventHandler				= WrapperEventHandler.getInstance();
	protected Notice										wrapperNotice					= null;
	protected WrapperProtection 							wrapperProtection				= null;
	protected ModuleManager									mModuleManager					= ModuleManager.getInstance();
	
	/**
	 * This size bounds every per-slot g_ array below. A valid slot index is 0 to 31; an index of
	 * 32 or more throws ArrayIndexOutOfBoundsException on these arrays.
	 */
	protected final int		MAX_NUM_OF_EDITTEXT			= 32;
	protected EditText		g_focusededitText			= null;
	protected EditText[]	g_editText					= new EditText[MAX_NUM_OF_EDITTEXT];
	protected TextWatcher[]	g_TextWatcher				= new TextWatcher[MAX_NUM_OF_EDITTEXT];
	protected String[]		g_Text						= new String[MAX_NUM_OF_EDITTEXT];
	protected int[]			g_maxTextLength				= new int[MAX_NUM_OF_EDITTEXT];
	protected FrameLayout[]		g_frameLayout				= new FrameLayout[MAX_NUM_OF_EDITTEXT];
	protected boolean[]		g_checkflag					= new boolean[MAX_NUM_OF_EDITTEXT];
	/**
	 * Only the outer array is allocated here. Each slot's frame array stays null until one is
	 * stored for it, so readers of a slot must allow for null.
	 */
	protected int[][]		g_frameData					= new int[MAX_NUM_OF_EDITTEXT][];
	protected int[]			g_TextSize					= new int[MAX_NUM_OF_EDITTEXT];
	protected int[]			g_BackColor					= new int[MAX_NUM_OF_EDITTEXT];
	protected int[]			g_TextColor					= new int[MAX_NUM_OF_EDITTEXT];
	protected int[]			g_keyboardType				= new int[MAX_NUM_OF_EDITTEXT];
	protected int[]			g_capitalizeType			= new int[MAX_NUM_OF_EDITTEXT];
	protected int[]			g_userInputCB				= new int[MAX_NUM_OF_EDITTEXT];
	protected boolean[]		g_isSecure					= new boolean[MAX_NUM_OF_EDITTEXT];
	protected boolean[]		g_isFocus					= new boolean[MAX_NUM_OF_EDITTEXT];
	/**
	 * These two flags are single values shared by all slots rather than kept per index.
	 */
	protected boolean		g_justSecureChanged			= false;
	protected boolean		g_justkeyboardChanged		= false;
	protected String[]		g_Hint						= new String[MAX_NUM_OF_EDITTEXT];
	protected int[]			g_returnKeyType				= new int[MAX_NUM_OF_EDITTEXT];
	protected boolean[]		g_isSingleLine				= new boolean[MAX_NUM_OF_EDITTEXT];
	
	protected int										ArmType			= -1;
	protected String									ArmID			= "YOUR_ARM_APP_ID";

	protected boolean									IsMultiTouch	= true;
	protected int										previousMediaVolInGame;	
	protected int										previousMediaVolOutOfGame;
	
	public String										TextEncodingType	= "UTF-8";
	public boolean										isExitAppIfCracked	= false;
		
		
	/**
	 * Static flags belong to the class, so they are shared across activity instances and are not
	 * reset when a new activity is created.
	 */
	public static boolean						isGoingtostartActivity 			= false;
	public static boolean		FOCUS_CHANGED = false;
	/**
	 * These are the download-screen and background hooks each concrete activity must implement;
	 * this class only declares them.
	 */
	public abstract void ProgressBarStatus(int received, int total);
	public abstract void InitializeProgressStatus(String text);
	public abstract void InitializeExitButton();
	public abstract void initializeDownloadView();
	public abstract void showDownloadView(boolean enable);
	public abstract void initializeBackgroundImage();
	public abstract void dismissBackgroundImage();
	public abstract void setEditTextInputType(int type); 	
	public abstract void showInputControls(boolean _bShow); 
	public abstract void setSkinProperty(int value); 
	public abstract void setBackgroundImageProperty(int value);
 	
	/**
	 * All the Uic methods from here on take a text-input index as their first argument. Only the
	 * FRAME, TEXT and PLACEHOLDER getters return something other than an int.
	 */
	public abstract int UicCreateTextInput(int iX, int iY, int iWidth, int iHeight, int iType, int iIDForTerminateCB);
	public abstract int UicDestroyTextInput(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_FRAME(int iTextInputIndex, int frameData [] );
	public abstract int[] UicGetTextInputProperty_FRAME(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_TEXT_COLOR(int iTextInputIndex, int textColor);
	public abstract int UicGetTextInputProperty_TEXT_COLOR(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_BACK_COLOR(int iTextInputIndex, int backColor);
	public abstract int UicGetTextInputProperty_BACK_COLOR(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_TEXT_SIZE(int iTextInputIndex, int textSize);
	public abstract int UicGetTextInputProperty_TEXT_SIZE(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(int iTextInputIndex, int textAlignmentHorizontal);
	public abstract int UicGetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(int iTextInputIndex, int textAlignmentVertical);
	public abstract int UicGetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_KEYBOARD_TYPE(int iTextInputIndex, int keyboardType);
	public abstract int UicGetTextInputProperty_KEYBOARD_TYPE(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_KEYBOARD_CAPITALIZATION(int iTextInputIndex, int capitalizationType);
	public abstract int UicGetTextInputProperty_KEYBOARD_CAPITALIZATION(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_SECURE(int iTextInputIndex, boolean isSecure);
	public abstract int UicGetTextInputProperty_SECURE(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_MAX_TEXT_LENGTH(int iTextInputIndex, int iTextLength);
	public abstract int UicGetTextInputProperty_MAX_TEXT_LENGTH(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_TEXT(int iTextInputIndex, String text);	
	public abstract Object UicGetTextInputProperty_TEXT(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_PLACEHOLDER(int iTextInputIndex, String text);
	public abstract Object UicGetTextInputProperty_PLACEHOLDER(int iTextInputIndex);
	public abstract int UicGetTextInputProperty_TEXT_LENGTH(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_FOCUS(int iTextInputIndex, boolean isFocus);
	public abstract int UicGetTextInputProperty_FOCUS(int iTextInputIndex);
	public abstract int UicSetTextInputProperty_RETURN_KEY_TYPE(int iTextInputIndex, int type); 
	public abstract int UicGetTextInputProperty_RETURN_KEY_TYPE(int iTextInputIndex); 
	
	/**
	 * Returns whatever gyroManager currently holds, which is null until a subclass assigns it.
	 */
	public GyroManager getGyroManager() {
		return gyroManager;
	}
	
}

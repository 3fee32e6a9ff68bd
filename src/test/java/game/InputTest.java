/*
 * Drives the activity's default input bar, its numbered text fields, key and touch dispatch and
 * the accelerometer under Robolectric, then checks what the game got through recorded native calls
 * or the shared event queue. Small helpers build key and touch events, find the input bar and
 * index the activity's field array by handle. reports() waits for the nativeUserInput calls and
 * turns them into "cb,index,code" strings in call order. Static input-bar state that a test sets
 * is reset after each test, so the tests do not depend on the order they run in.
 */
package game;

import static android.text.InputType.*;
import static android.view.KeyEvent.*;
import static android.view.inputmethod.EditorInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.*;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.daldavel.tinypang.normal.freefull.google.global.android.common.R;
import com.daldavel.wrapper.GyroManager;
import com.daldavel.wrapper.WrapperActivity;
import com.daldavel.wrapper.WrapperEventHandler;
import com.daldavel.wrapper.WrapperJinterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class InputTest extends GameTest {
	/**
	 * The singleton queue the activity fills with key and touch events; later tests read it
	 * directly instead of waiting for nativeOnEvent calls.
	 */
	private final WrapperEventHandler events = WrapperEventHandler.getInstance();

	@After
	public void hideInputBar() {
		// These fields are static and outlive the activity, so a test that shows the bar or sets
		// an origin would otherwise pass that state on to the next test.
		WrapperJinterface.IsShowInputControls = false;
		WrapperJinterface.userInputStringOrigin = "";
	}

	private EditText bar() {
		return activity.findViewById(R.id.userinput);
	}

	private EditText edit(int handle) throws Exception {
		// Indexes the activity's field array by the handle UicCreateTextInput returned, so the
		// test holds the same view the activity changes.
		return ((EditText[]) field(WrapperActivity.class, activity, "g_editText"))[handle];
	}

	private boolean down(int code) {
		return activity.onKeyDown(code, new KeyEvent(ACTION_DOWN, code));
	}

	private boolean up(int code) {
		return activity.onKeyUp(code, new KeyEvent(ACTION_UP, code));
	}

	private void touch(int action, float x, float y) throws Exception {
		// Both times and the meta state are 0, and the event is dispatched to the game view rather
		// than the activity, so it takes the view's own touch path.
		view().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** What the game got from the text fields: "cb,index,code". */
	private static List<String> reports(int n) throws InterruptedException {
		// Waits before reading, so at least the n expected calls are recorded when the list is
		// built.
		Game.await("nativeUserInput", n);
		List<String> found = new ArrayList<>();
		for (Game.Call c : Game.calls("nativeUserInput")) found.add(c.args[0] + "," + c.args[1] + "," + c.args[2]);
		return found;
	}

	@Test
	public void defaultInputBarHandsTheTypedTextToTheGame() throws Exception {
		// The origin is copied into the bar with the cursor at its end: 3 is the length of "abc".
		WrapperJinterface.userInputStringOrigin = "abc";
		activity.showInputControls(true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hideDefaultInputContainer).getVisibility());
		assertEquals("abc", bar().getText().toString());
		assertEquals(3, bar().getSelectionStart());

		bar().append("de");
		// Enter on key down submits the whole text, "abc" plus the appended "de", and empties the
		// bar for the next entry.
		assertTrue(bar().dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_ENTER)));
		assertEquals("abcde", Game.await("nativeDefaultUserInput").args[0]);
		assertEquals("", bar().getText().toString());

		activity.showInputControls(false);
		assertEquals(View.GONE, activity.findViewById(R.id.hideDefaultInputContainer).getVisibility());
	}

	@Test
	public void enterButtonSendsTheTextCancelAndBackTheOriginal() throws Exception {
		WrapperJinterface.userInputStringOrigin = "abc";
		activity.showInputControls(true);
		bar().setText("typed");
		// A lone Enter release must not submit, so the count check below shows that only the
		// button click sent "typed".
		bar().dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_ENTER));
		activity.findViewById(R.id.enter).performClick();
		assertEquals("typed", Game.await("nativeDefaultUserInput").args[0]);
		assertEquals("a key's release submits nothing", 1, Game.count("nativeDefaultUserInput"));

		bar().setText("dropped");
		// Cancel and Back both drop the typed text and send the origin "abc" again, as the second
		// and third submissions.
		activity.findViewById(R.id.cancel).performClick();
		assertEquals("abc", Game.await("nativeDefaultUserInput", 2).args[0]);
		bar().setText("dropped");
		bar().dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_BACK));
		assertEquals("abc", Game.await("nativeDefaultUserInput", 3).args[0]);
	}

	@Test
	public void inputTypeSetsTheKeyboardAndTheHint() {
		TextView info = activity.findViewById(R.id.InputInfoText);
		// Type 1 selects a number keyboard and the telephone hint; type 0 falls back to
		// short-message text with the other hint.
		activity.setEditTextInputType(1);
		assertEquals(TYPE_CLASS_NUMBER, bar().getInputType());
		assertEquals(activity.getString(R.string.InfoTel), info.getText().toString());
		activity.setEditTextInputType(0);
		assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_SHORT_MESSAGE, bar().getInputType());
		assertEquals(activity.getString(R.string.InfoElse), info.getText().toString());
	}

	@Test
	public void textFieldsReportFocusTextAndActionToTheGame() throws Exception {
		// The last argument is the id each report begins with (7 and 8 below); the fifth picks a
		// single-line (0) or multi-line (1) field, which the secure test depends on.
		assertEquals(0, activity.UicCreateTextInput(10, 20, 300, 60, 0, 7));
		assertEquals(1, activity.UicCreateTextInput(0, 100, 200, 40, 1, 8));
		EditText a = edit(0);
		assertSame(activity.findViewById(R.id.InputContainer), a.getParent().getParent());

		activity.UicSetTextInputProperty_FOCUS(0, true);
		a.append("hi");
		activity.UicSetTextInputProperty_FOCUS(1, true);
		edit(1).onEditorAction(IME_ACTION_DONE);
		// Focusing field 0 reports code 0, appending "hi" reports 2, and moving focus to field 1
		// reports 1 for field 0 and 0 for field 1. Done on field 1 reports 3 and then 1, because
		// the field gives up focus.
		assertEquals("Done hands focus back to the game", Arrays.asList("7,0,0", "7,0,2", "7,0,1", "8,1,0", "8,1,3", "8,1,1"), reports(6));
		assertEquals("hi", activity.UicGetTextInputProperty_TEXT(0));
		assertEquals(0, activity.UicGetTextInputProperty_FOCUS(1));

		assertEquals(0, activity.UicDestroyTextInput(0));
		assertNull(a.getParent());
		assertEquals(0, activity.UicCreateTextInput(0, 0, 50, 50, 0, 9));
		// After slots 0 and 1 are taken and slot 0 is freed, the first create refills 0 and the
		// next takes 2, the lowest slot still free.
		assertEquals("the lowest free slot", 2, activity.UicCreateTextInput(0, 0, 50, 50, 0, 9));
		// Creates 29 more fields (handles 3 to 31), so all 32 slots are filled and one more create
		// answers -1.
		for (int i = 3; i < 32; i++) activity.UicCreateTextInput(0, 0, 50, 50, 0, 9);
		assertEquals("all 32 slots taken", -1, activity.UicCreateTextInput(0, 0, 50, 50, 0, 9));
	}

	@Test
	public void settersReachTheFieldAndGettersAnswer() throws Exception {
		int h = activity.UicCreateTextInput(0, 0, 100, 40, 0, 1);
		EditText e = edit(h);
		activity.UicSetTextInputProperty_MAX_TEXT_LENGTH(h, 3);
		// With a maximum of 3, "hello" is cut to "hel" both in the view and in what the getters
		// report.
		activity.UicSetTextInputProperty_TEXT(h, "hello");
		assertEquals("hel", e.getText().toString());
		assertEquals("hel", activity.UicGetTextInputProperty_TEXT(h));
		assertEquals(3, activity.UicGetTextInputProperty_TEXT_LENGTH(h));

		// The frame becomes the parent's padding and the field's size: left 5 goes to the left
		// padding and height 80 to the layout height, and the getter reads all four back.
		activity.UicSetTextInputProperty_FRAME(h, new int[] { 5, 6, 70, 80 });
		assertEquals(5, ((View) e.getParent()).getPaddingLeft());
		assertEquals(80, e.getLayoutParams().height);
		assertArrayEquals(new int[] { 5, 6, 70, 80 }, activity.UicGetTextInputProperty_FRAME(h));

		int[][] alignments = { { 4, 1 }, { 2, 2 }, { 3, 0 } };
		for (int[] hv : alignments) {
			activity.UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(h, hv[0]);
			activity.UicSetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(h, hv[1]);
			assertEquals(hv[0], activity.UicGetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(h));
			assertEquals(hv[1], activity.UicGetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(h));
		}
		// Pairs of game return-key type and expected IME action: 0 is Go, 3 is Send and 4 is Next.
		// The no-extract-UI flag stays set for every type.
		int[][] returnKeys = { { 0, IME_ACTION_GO }, { 3, IME_ACTION_SEND }, { 4, IME_ACTION_NEXT } };
		for (int[] r : returnKeys) {
			activity.UicSetTextInputProperty_RETURN_KEY_TYPE(h, r[0]);
			assertEquals(IME_FLAG_NO_EXTRACT_UI | r[1], e.getImeOptions());
			assertEquals(r[0], activity.UicGetTextInputProperty_RETURN_KEY_TYPE(h));
		}
	}

	@Test
	public void secureKeyboardAndCapitalisationRules() throws Exception {
		int single = activity.UicCreateTextInput(0, 0, 100, 40, 0, 1);
		int multi = activity.UicCreateTextInput(0, 50, 100, 40, 1, 2);
		// A multi-line field refuses to go secure with -16 and keeps reporting 0; the single-line
		// field accepts and switches to the password variation.
		assertEquals(-16, activity.UicSetTextInputProperty_SECURE(multi, true));
		assertEquals(0, activity.UicGetTextInputProperty_SECURE(multi));
		assertEquals(0, activity.UicSetTextInputProperty_SECURE(single, true));
		assertEquals(TYPE_TEXT_VARIATION_PASSWORD, edit(single).getInputType() & TYPE_MASK_VARIATION);
		activity.UicSetTextInputProperty_TEXT(multi, "x");
		// Only setting the text of the multi-line field (callback id 2, slot 1) reported a change;
		// making the other field secure added no report.
		assertEquals("turning secure is no text change", Arrays.asList("2,1,2"), reports(1));

		// The single-line field takes keyboard type 0 but refuses 1 with -16; the multi-line field
		// answers -1 for 4 and -1, and takes 3 as a number keyboard.
		assertEquals(-16, activity.UicSetTextInputProperty_KEYBOARD_TYPE(single, 1));
		assertEquals(0, activity.UicSetTextInputProperty_KEYBOARD_TYPE(single, 0));
		assertEquals(-1, activity.UicSetTextInputProperty_KEYBOARD_TYPE(multi, 4));
		assertEquals(-1, activity.UicSetTextInputProperty_KEYBOARD_TYPE(multi, -1));
		assertEquals(0, activity.UicSetTextInputProperty_KEYBOARD_TYPE(multi, 3));
		assertEquals(TYPE_CLASS_NUMBER, edit(multi).getInputType() & TYPE_MASK_CLASS);
		assertEquals(3, activity.UicGetTextInputProperty_KEYBOARD_TYPE(multi));

		assertEquals(-16, activity.UicSetTextInputProperty_KEYBOARD_CAPITALIZATION(multi, 2));
		assertEquals(-16, activity.UicSetTextInputProperty_KEYBOARD_CAPITALIZATION(multi, -1));
		// Handle 31 holds no field, yet value 2 still gets -16, so the value range is checked
		// before the handle; a valid value 1 on that handle gets -1.
		assertEquals("range before handle", -16, activity.UicSetTextInputProperty_KEYBOARD_CAPITALIZATION(31, 2));
		assertEquals(-1, activity.UicSetTextInputProperty_KEYBOARD_CAPITALIZATION(31, 1));
		assertEquals(0, activity.UicSetTextInputProperty_KEYBOARD_CAPITALIZATION(single, 1));
		assertEquals(1, activity.UicGetTextInputProperty_KEYBOARD_CAPITALIZATION(single));
		assertEquals(0, activity.UicSetTextInputProperty_KEYBOARD_CAPITALIZATION(single, 0));
		// Switching capitalisation back to 0 must not undo the password variation set earlier.
		assertEquals("a secure field stays hidden", TYPE_TEXT_VARIATION_PASSWORD, edit(single).getInputType() & TYPE_MASK_VARIATION);
	}

	@Test
	public void aFreedHandleAnswersMinusOneAndItsSlotStartsAfresh() throws Exception {
		int h = activity.UicCreateTextInput(0, 0, 100, 40, 0, 1);
		activity.UicSetTextInputProperty_SECURE(h, true);
		activity.UicSetTextInputProperty_MAX_TEXT_LENGTH(h, 3);
		activity.UicSetTextInputProperty_FOCUS(h, true);
		assertEquals(0, activity.UicDestroyTextInput(h));
		// Destroying the field also removes its view, leaving the container with no children.
		assertEquals(0, ((FrameLayout) activity.findViewById(R.id.InputContainer)).getChildCount());
		assertEquals(-1, activity.UicDestroyTextInput(h));
		assertEquals(-1, activity.UicSetTextInputProperty_TEXT(h, "x"));
		assertEquals(-1, activity.UicGetTextInputProperty_SECURE(h));
		assertNull(activity.UicGetTextInputProperty_TEXT(h));

		// The freed slot is handed out again, and none of the secure, length or focus settings
		// from its last field carry over.
		assertEquals(h, activity.UicCreateTextInput(0, 0, 100, 40, 0, 1));
		assertEquals("a new field is not secure", 0, activity.UicGetTextInputProperty_SECURE(h));
		assertEquals(0, activity.UicGetTextInputProperty_MAX_TEXT_LENGTH(h));
		assertEquals(0, activity.UicGetTextInputProperty_FOCUS(h));
		assertEquals(0, activity.UicSetTextInputProperty_KEYBOARD_TYPE(h, 2));

		// Destroy and create run on another thread, so the activity's UI work is queued; idle()
		// runs it. The queued teardown of the old field must not remove the new one that took the
		// same slot.
		Thread game = new Thread(() -> {
			activity.UicDestroyTextInput(h);
			activity.UicCreateTextInput(5, 6, 70, 80, 0, 2);
		});
		game.start();
		game.join();
		idle();
		assertArrayEquals("a teardown still queued spares the field that took its slot", new int[] { 5, 6, 70, 80 }, activity.UicGetTextInputProperty_FRAME(h));
	}

	@Test
	public void keysAndTouchesReachTheGame() throws Exception {
		startSurface();
		// Volume up is not reported; only Back down, A up and the touch arrive, in that order, as
		// the three calls awaited below.
		down(KEYCODE_VOLUME_UP);
		assertTrue(down(KEYCODE_BACK));
		up(KEYCODE_A);
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		Game.await("nativeOnEvent", 3);
		List<Game.Call> got = Game.calls("nativeOnEvent");
		// Key events arrive as {0, action, key code}; touches as {1, action, 0, 1, 0, x, y}.
		assertArrayEquals(new int[] { 0, ACTION_DOWN, KEYCODE_BACK }, (int[]) got.get(0).args[0]);
		assertArrayEquals(new int[] { 0, ACTION_UP, KEYCODE_A }, (int[]) got.get(1).args[0]);
		assertArrayEquals(new int[] { 1, MotionEvent.ACTION_DOWN, 0, 1, 0, 10, 20 }, (int[]) got.get(2).args[0]);
	}

	@Test
	public void backHidesAVisibleWebViewTouchLayoutWithoutReachingTheGame() throws Exception {
		View overlay = activity.findViewById(R.id.WebViewTouchLayout);
		overlay.setVisibility(View.VISIBLE);
		// An ordinary key passes through and leaves the overlay as it is.
		down(KEYCODE_A);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Back down and Back up each hide a visible overlay and are consumed, so the queue ends up
		// holding only the A key.
		assertTrue(down(KEYCODE_BACK));
		assertEquals(View.GONE, overlay.getVisibility());
		overlay.setVisibility(View.VISIBLE);
		assertTrue(up(KEYCODE_BACK));
		assertEquals(View.GONE, overlay.getVisibility());
		assertArrayEquals(new int[] { 0, ACTION_DOWN, KEYCODE_A }, events.getEvent());
		assertNull(events.getEvent());
	}

	@Test
	public void heldInputTheInputBarAndForgottenTouchesStayOutOfTheQueue() throws Exception {
		// Input is dropped while events are held (the touch and the A key), while the input bar is
		// shown (the touch at 2,2), and for a move whose press was never queued. Only the later
		// fresh press at 4,4 is queued.
		events.setHoldEvent(true);
		touch(MotionEvent.ACTION_DOWN, 1, 1);
		down(KEYCODE_A);
		events.setHoldEvent(false);
		activity.showInputControls(true);
		touch(MotionEvent.ACTION_DOWN, 2, 2);
		activity.showInputControls(false);
		touch(MotionEvent.ACTION_MOVE, 3, 3);
		assertTrue(events.isEventEmpty());
		touch(MotionEvent.ACTION_DOWN, 4, 4);
		assertArrayEquals(new int[] { 1, MotionEvent.ACTION_DOWN, 0, 1, 0, 4, 4 }, events.getEvent());
	}

	@Test
	@Config(qualifiers = "land")
	public void accelerometerReadingsReachTheGameTurnedToTheDisplay() throws Exception {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		GyroManager gyro = activity.getGyroManager();
		// Waits for this activity's gyro manager to register before sending, since the listener
		// may be added after the test starts.
		until(() -> shadowOf(sensors).hasListener(gyro));
		// earlier tests' activities may register late; only this one's listener counts
		for (SensorEventListener l : shadowOf(sensors).getListeners()) if (l != gyro) sensors.unregisterListener(l);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] { 1, 2, 3 }).build());
		Game.Call c = Game.await("nativeAccelerometer");
		assertNotNull("registered after resume", c);
		// The activity is in landscape, so the reading (1, 2, 3) reaches the game as (-2, 1, 3): x
		// becomes minus y, y becomes x, and z is unchanged.
		assertArrayEquals("rotation 90: x is -y, y is x", new Object[] { -2f, 1f, 3f }, c.args);
	}
}

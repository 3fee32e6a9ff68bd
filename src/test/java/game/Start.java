package game;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

/**
 * The start: MainActivity built by Robolectric as the host, the surface created once on the GL
 * thread, the game loop let run for a second. Prints what the screen holds and the steps.
 * Kept out of the default test run; README gives its command.
 */
public class Start extends GameTest {
	@Test
	public void run() throws Exception {
		System.out.println("MainActivity " + (activity.isFinishing() ? "finishing" : "running") + ", window shown: " + activity.getWindow().getDecorView().isShown());
		startSurface();
		int before = Game.count("nativeProcess");
		Thread.sleep(1000);
		idle();
		int steps = Game.count("nativeProcess") - before;
		System.out.println("Screen:");
		print(activity.findViewById(android.R.id.content), "  ");
		System.out.println("Game loop: " + steps + " steps in 1 s on " + Game.calls("nativeProcess").get(0).thread + (steps > 1 ? ", stepping" : ", NOT stepping"));
	}

	private void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " " + activity.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getSimpleName() + id + (view.getVisibility() == View.VISIBLE ? " shows" : " hidden")
				+ " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}

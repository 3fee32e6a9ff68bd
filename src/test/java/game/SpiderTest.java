/*
 * Tests the Spider referral module end to end against a stub gateway server. Each test points the
 * module's shared target address at a fresh local gateway before running and restores it
 * afterwards. Answers from the public API arrive on a blocking queue filled by one listener, and
 * `answer` pops and checks them in order. Answers from the native lifecycle and JNI path are read
 * from the `Game` call log through `heard`. The tests cover module loading and destruction, a full
 * referral flow with rewards, and error codes from a server whose reply is rejected or that is not
 * there at all.
 */
package game;

import static com.daldavel.module.spider.Spider.RequestAPI.*;
import static org.junit.Assert.*;

import com.daldavel.module.ModuleManager;
import com.daldavel.module.spider.Constants;
import com.daldavel.module.spider.Spider;
import com.daldavel.module.spider.Spider.RequestAPI;
import com.daldavel.module.spider.Spider.SocialPlatform;
import com.daldavel.module.spider.network.NetworkUtil;
import com.daldavel.module.spider.network.SpiderNetwork;
import com.daldavel.module.spider.network.SpiderNetwork.NetworkRequest;
import com.daldavel.module.util.WrapperUtility;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import stub.GatewayServer;

public class SpiderTest extends GameTest {
	static final String HUB = "{\"access_token\":\"t-c\",\"hub_uid\":\"hub-c\",\"fb_uid\":\"fb-c\",\"hub_did\":\"did-c\"}";
	static final String KAKAO = "{\"access_token\":\"t-a\",\"kakao_uid\":\"kakao-a\",\"kakao_hashed_uid\":\"h-a\",\"kakao_sdkver\":\"1.0.5\"}";
	static final String FACEBOOK = "{\"access_token\":\"t-b\",\"fb_uid\":\"fb-b\"}";

	/**
	 * Unbounded queue of {ecode, errno, api, result} arrays, so answers given on any thread wait
	 * here until `answer` takes them in call order.
	 */
	private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
	private final Spider.ResponseListener listener = (ecode, errno, api, result) -> answers.add(new Object[] { ecode, errno, api, result });
	private GatewayServer gateway;
	private String target;

	@Before
	public void startGateway() throws IOException {
		gateway = new GatewayServer();
		// `TARGET_SERVER` is a static that every request reads, so it is saved here and put back
		// in `stopGateway`; otherwise later tests would keep talking to a stopped server.
		target = Constants.Network.TARGET_SERVER;
		Constants.Network.TARGET_SERVER = gateway.url();
	}

	@After
	public void stopGateway() {
		Constants.Network.TARGET_SERVER = target;
		gateway.stop();
	}

	/**
	 * Destroy detaches the GL view, which ends its GL thread: the slow main thread lets the
	 * uninitialize that onDestroy queued run first.
	 */
	@Test
	@Config(shadows = Game.SlowMainThread.class)
	public void spiderIsLoadedHearsTheLifecycleAnswersTheGameOnTheGlThreadAndIsDestroyed() throws Exception {
		// Reads `ModuleManager`'s private list by reflection and takes its last entry as the
		// Spider module; the cast fails if another module was added after it.
		List<?> modules = (List<?>) field(ModuleManager.class, ModuleManager.getInstance(), "modules");
		Spider spider = (Spider) modules.get(modules.size() - 1);
		assertSame(activity, field(Spider.class, spider, "activity"));
		startSurface();
		// `nativeInit` runs on the GL thread, so its thread name is the reference for every call
		// that must run there.
		String gl = Game.calls("nativeInit").get(0).thread;
		assertEquals(gl, heard("jniInitialize", spider).thread);
		for (String step : new String[] { "onActivityCreated", "onActivityStarted", "onActivityResumed" })
			heard(step, spider);

		Method register = Spider.class.getDeclaredMethod("registerJNI", String.class, int.class, String.class, int.class);
		register.setAccessible(true);
		// Calls the private JNI entry with platform 3 and callback id 7; the native answer must
		// echo 7 first, then the ecode, errno 0 and `REGISTER`'s ordinal.
		register.invoke(spider, "EV1", 3, FACEBOOK, 7);
		Game.Call answer = Game.await("jniResponseListener");
		assertEquals(gl, answer.thread);
		assertEquals(Arrays.asList(7, "EV1", 0, REGISTER.ordinal()), Arrays.asList(answer.args).subList(0, 4));
		assertTrue((String) answer.args[4], ((String) answer.args[4]).matches("IC\\d{6}"));

		CountDownLatch exitRefused = new CountDownLatch(1);
		// Every permission is granted except exit: a `System.exit` reached during destroy throws
		// instead of ending the test JVM and releases the latch.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkExit(int status) {
				exitRefused.countDown();
				throw new SecurityException("the test JVM stays");
			}
		});
		try {
			controller.pause().stop().destroy();
			for (String step : new String[] { "onActivityPaused", "onActivityStopped", "onActivityDestroyed" })
				heard(step, spider);
			assertEquals(gl, heard("jniUninitialize", spider).thread);
		} finally {
			// Waits at most 5 s for the refused exit, then removes the manager even if destroy
			// failed, so later tests run without it.
			exitRefused.await(5, TimeUnit.SECONDS);
			System.setSecurityManager(null);
		}
	}

	@Test
	public void referralCallsReachTheGatewayAndAnswerTheListener() throws Exception {
		Spider spider = new Spider(activity);
		spider.register("EV2", SocialPlatform.Kakao, KAKAO, listener);
		// Kakao and Facebook users each get their own IC plus six digits code; the Facebook user
		// then enters the Kakao user's code.
		String icodeA = (String) answer(10, "EV2", 0, REGISTER);
		assertTrue(icodeA, icodeA.matches("IC\\d{6}"));
		spider.register("EV2", SocialPlatform.Facebook, FACEBOOK, listener);
		assertNotEquals(icodeA, answer(10, "EV2", 0, REGISTER));
		spider.canInputIcode("EV2");
		assertNull(answer(10, "EV2", 0, CAN_INPUT_ICODE));
		spider.inputIcode("EV2", icodeA);
		assertNull(answer(10, "EV2", 0, INPUT_ICODE));
		// An unknown code answers errno 104 with the gateway's message instead of null.
		spider.inputIcode("EV2", "IC999999");
		assertEquals("invalid icode", answer(10, "EV2", 104, INPUT_ICODE));
		spider.skipIcode("EV2");
		assertNull(answer(10, "EV2", 0, SKIP_ICODE));
		spider.inviteFriend("EV2", SocialPlatform.Kakao, "[\"kakao-x\",\"kakao-y\"]");
		assertNull(answer(10, "EV2", 0, INVITE_FRIEND));
		// The hub user also enters `icodeA`, so the Kakao user later has two rewards: from the
		// Facebook and the hub users.
		spider.register("EV2", SocialPlatform.DaldavelHub, HUB, listener);
		answer(10, "EV2", 0, REGISTER);
		spider.inputIcode("EV2", icodeA);
		answer(10, "EV2", 0, INPUT_ICODE);

		spider.register("EV2", SocialPlatform.Kakao, KAKAO, listener);
		assertEquals("the same user keeps its icode", icodeA, answer(10, "EV2", 0, REGISTER));
		spider.requestReward("EV2");
		JSONArray rewards = new JSONArray((String) answer(10, "EV2", 0, REQUEST_REWARD));
		assertEquals(2, rewards.length());
		assertEquals(new HashSet<>(Arrays.asList("3:fb-b", "1:hub-c")),
				new HashSet<>(Arrays.asList(rewards.getJSONObject(0).getString("from"), rewards.getJSONObject(1).getString("from"))));
		// Confirms both reward ids as a JSON array; the next request then returns the empty array
		// `[]`.
		spider.confirmReward("EV2", "[" + rewards.getJSONObject(0).getInt("id") + "," + rewards.getJSONObject(1).getInt("id") + "]");
		assertNull(answer(10, "EV2", 0, CONFIRM_REWARD));
		spider.requestReward("EV2");
		assertEquals("[]", answer(10, "EV2", 0, REQUEST_REWARD));

		SpiderNetwork.inviteFriend("EV2", SocialPlatform.Facebook, new String[] { "fb-x" });
		// `makeSendData` builds the body of the last `invite_friend` request, so the friend array
		// passed above is expected verbatim under `friend_uid`.
		assertEquals("[\"fb-x\"]", new JSONObject(SpiderNetwork.makeSendData(NetworkRequest.invite_friend)).get("friend_uid").toString());
	}

	@Test
	public void errorsAnswerTheListenerWithTheirCodes() throws Exception {
		AtomicInteger hits = new AtomicInteger();
		HttpServer misHashed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Reply encrypted with a key taken from the first 16 hex digits of the MD5 of its
		// timestamp, but with an auth key hashed from a different text; the client is expected to
		// reject it with errno -1.
		misHashed.createContext("/", ex -> {
			hits.incrementAndGet();
			ex.getRequestBody().readAllBytes();
			String time = "1700000000000";
			byte[] body;
			try {
				body = Base64.getMimeEncoder().encode(NetworkUtil.encrypt(md5(time).substring(0, 16), "{\"errno\":0,\"error\":\"\"}"));
			} catch (Exception e) {
				throw new IOException(e);
			}
			ex.getResponseHeaders().add("REQ-TIMESTAMP", time);
			ex.getResponseHeaders().add("REQ-AUTHKEY", md5("another reply"));
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		misHashed.start();
		try {
			Spider spider = new Spider(activity);
			spider.register("EV3", SocialPlatform.Facebook, FACEBOOK, listener);
			answer(10, "EV3", 0, REGISTER);

			Constants.Network.TARGET_SERVER = "http://127.0.0.1:" + misHashed.getAddress().getPort() + "/gateway.php";
			// Facebook data without `fb_uid`: register answers -103 at once, before any request.
			// Polling with 0 seconds checks that the answer was already queued when the call
			// returned.
			spider.register("BAD3", SocialPlatform.Facebook, "{\"access_token\":\"t-b\"}", listener);
			assertNull(answer(0, "BAD3", -103, REGISTER));
			spider.canInputIcode("BAD3");
			// After the failed register, the ecode counts as not registered (-102), and still no
			// request reaches the server.
			assertEquals("Not Registered", answer(0, "BAD3", -102, CAN_INPUT_ICODE));
			assertEquals("no request for either", 0, hits.get());
			spider.canInputIcode("NONE");
			// An ecode that never registered has no listener, so nothing is queued.
			assertNull("never registered: no listener to answer", answers.poll());

			spider.requestReward("EV3");
			assertEquals("Failed To Decrypt : Response Message", answer(10, "EV3", -1, REQUEST_REWARD));
			assertEquals(1, hits.get());

			// With the server stopped, the connection fails and the listener gets -100.
			misHashed.stop(0);
			spider.canInputIcode("EV3");
			assertEquals("Network Connection Error", answer(10, "EV3", -100, CAN_INPUT_ICODE));
		} finally {
			misHashed.stop(0);
		}
	}

	/** The next answer to the listener (within seconds; 0: already given), checked; returns its result. */
	private Object answer(int seconds, String ecode, int errno, RequestAPI api) throws InterruptedException {
		// A null from the timed poll means no answer came in time; a 0 timeout only takes an
		// answer already queued.
		Object[] a = answers.poll(seconds, TimeUnit.SECONDS);
		assertNotNull("no answer to " + api, a);
		assertEquals(Arrays.asList(ecode, errno, api), Arrays.asList(a).subList(0, 3));
		return a[3];
	}

	/** The call of that name made for that module, waited for; fails when none comes. */
	private static Game.Call heard(String name, Object module) throws InterruptedException {
		// Polls the call log every 20 ms for up to 10 s, matching by identity on the first
		// argument so calls made for another module are skipped.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
			for (Game.Call c : Game.calls(name))
				if (c.args.length > 0 && c.args[0] == module) return c;
		throw new AssertionError(name + " did not reach the module");
	}

	private static String md5(String text) {
		// Hex MD5 used to build both the encryption key and the auth key header of the stub reply.
		return WrapperUtility.getHashHex(text.getBytes(), "MD5");
	}
}

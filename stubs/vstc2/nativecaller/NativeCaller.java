// Stand-in for the camera's native P2P library and the cameras behind it: simulated cameras in memory, answers computed from what the app sends.
package vstc2.nativecaller;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import object.vstc3.client.BridgeService;

public class NativeCaller {

	/** PPPP status codes reported with message type 0. */
	public static final int STATUS_CONNECTING = 0;
	public static final int STATUS_ON_LINE = 2;
	public static final int STATUS_INVALID_ID = 5;
	public static final int STATUS_WRONG_PWD = 8;
	/** Message types of PPPPMsgNotify. */
	public static final int MSG_TYPE_STATUS = 0;
	public static final int MSG_TYPE_MODE = 1;
	/** P2P mode reported once online (1 = direct). */
	public static final int MODE_P2P_NORMAL = 1;
	/** Time between "connecting" and "online". */
	static final long CONNECT_DELAY_MS = 300;

	/** One simulated camera: its login and its parameter table (what the CGIs read and set). */
	public static final class Camera {
		public final String did;
		public String user = "admin";
		public String pwd = "888888";
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		/** The P2P server string and mode of the last StartPPPPExt. */
		public String server;
		public int mode;
		/** Current session number; 0 when no session runs. */
		int session;
		boolean online;

		Camera(String did) {
			this.did = did;
			params.put("sys_ver", "48.53.210.14");
			params.put("app_ver", "2.1.0.8");
			params.put("alias", did);
			params.put("oem_id", "0");
			params.put("resolution", "1");
			params.put("brightness", "128");
			params.put("contrast", "128");
			params.put("mode", "0");
			params.put("flip", "0");
			params.put("framerate", "15");
			params.put("videoFormat", "0");
		}
	}

	/** A CGI: gets the camera and the decoded arguments, returns the reply text (var k=v; pairs). */
	public interface CgiHandler {
		String handle(Camera camera, Map<String, String> args);
	}

	static final Map<String, Camera> cameras = new HashMap<String, Camera>();
	static final Map<String, CgiHandler> cgiHandlers = new HashMap<String, CgiHandler>();
	static volatile BridgeService callback;
	static int sessions;
	static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "NativeCaller");
			t.setDaemon(true);
			return t;
		}
	});

	static {
		cgiHandlers.put("get_status.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				return "var deviceid=" + camera.did + ";" + vars(camera, "sys_ver", "app_ver", "alias", "oem_id");
			}
		});
		cgiHandlers.put("get_camera_params.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				return vars(camera, "resolution", "brightness", "contrast", "mode", "flip", "framerate");
			}
		});
		cgiHandlers.put("trans_cmd_string.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				String cmd = args.get("cmd");
				if (!"2105".equals(cmd)) {
					return "var cmd=" + cmd + ";var result=-1;";
				}
				if ("2".equals(args.get("command"))) {
					String format = args.get("videoFormat");
					if (!"0".equals(format) && !"1".equals(format)) {
						return "var cmd=2105;var result=-1;";
					}
					camera.params.put("videoFormat", format);
				}
				return "var cmd=2105;var result=0;" + vars(camera, "videoFormat");
			}
		});
		// ---- settings (issue #5) ----
		// ---- search, TF card, alarm (issue #6) ----
	}

	/** The text of var k=v; pairs for the named parameters of a camera. */
	public static String vars(Camera camera, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			sb.append("var ").append(key).append('=').append(camera.params.get(key)).append(';');
		}
		return sb.toString();
	}

	/** True when did has the shape ABCD-123456-ABCDE. */
	public static boolean isValidDid(String did) {
		return did != null && did.matches("[A-Za-z]{4}-\\d{6}-[A-Za-z]{5}");
	}

	/** The camera behind a DID, created (user admin, password 888888) on first use. */
	public static synchronized Camera camera(String did) {
		Camera camera = cameras.get(did);
		if (camera == null) {
			camera = new Camera(did);
			cameras.put(did, camera);
		}
		return camera;
	}

	/** Forgets every camera and session (a fresh LAN). */
	public static synchronized void reset() {
		cameras.clear();
	}

	public static void PPPPSetCallbackContext(BridgeService service) {
		callback = service;
	}

	static void post(Runnable r) {
		worker.execute(r);
	}

	static void notifyMsg(final String did, final int type, final int param) {
		BridgeService service = callback;
		if (service != null) {
			service.PPPPMsgNotify(did, type, param);
		}
	}

	public static int StartPPPPExt(final String did, String user, final String pwd, int flag, String userId, String server, int mode) {
		if (!isValidDid(did)) {
			post(new Runnable() {
				public void run() {
					notifyMsg(did, MSG_TYPE_STATUS, STATUS_INVALID_ID);
				}
			});
			return 0;
		}
		final Camera camera = camera(did);
		final int session;
		synchronized (NativeCaller.class) {
			session = ++sessions;
			camera.session = session;
			camera.server = server;
			camera.mode = mode;
			camera.online = false;
		}
		post(new Runnable() {
			public void run() {
				notifyMsg(did, MSG_TYPE_STATUS, STATUS_CONNECTING);
			}
		});
		worker.schedule(new Runnable() {
			public void run() {
				synchronized (NativeCaller.class) {
					if (camera.session != session) {
						return;
					}
					if (pwd == null || !pwd.equals(camera.pwd)) {
						camera.session = 0;
					} else {
						camera.online = true;
					}
				}
				if (camera.online) {
					notifyMsg(did, MSG_TYPE_STATUS, STATUS_ON_LINE);
					notifyMsg(did, MSG_TYPE_MODE, MODE_P2P_NORMAL);
				} else {
					notifyMsg(did, MSG_TYPE_STATUS, STATUS_WRONG_PWD);
				}
			}
		}, CONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
		return 0;
	}

	public static synchronized int StopPPPP(String did) {
		Camera camera = cameras.get(did);
		if (camera != null) {
			camera.session = 0;
			camera.online = false;
		}
		return 0;
	}

	/** True while did has an open session. */
	public static synchronized boolean isOnline(String did) {
		Camera camera = cameras.get(did);
		return camera != null && camera.online;
	}

	public static synchronized int Free() {
		for (Camera camera : cameras.values()) {
			camera.session = 0;
			camera.online = false;
		}
		return 0;
	}

	/**
	 * Sends "name.cgi?k=v&..." to the camera; the reply goes to BridgeService.CallBackCgiResult.
	 * Returns -1 when the camera has no session or the CGI is unknown.
	 */
	public static int TransferMessage(final String did, String msg, int type) {
		final Camera camera;
		synchronized (NativeCaller.class) {
			camera = cameras.get(did);
			if (camera == null || !camera.online || msg == null) {
				return -1;
			}
		}
		int q = msg.indexOf('?');
		final String cgi = q < 0 ? msg : msg.substring(0, q);
		final Map<String, String> args = parseQuery(q < 0 ? "" : msg.substring(q + 1));
		final CgiHandler handler = cgiHandlers.get(cgi);
		if (handler == null) {
			return -1;
		}
		post(new Runnable() {
			public void run() {
				String text;
				synchronized (NativeCaller.class) {
					if (!camera.online) {
						return;
					}
					if (args.containsKey("loginuse") && (!camera.user.equals(args.get("loginuse"))
							|| !camera.pwd.equals(args.get("loginpas")))) {
						text = "var result=-1;";
					} else {
						text = handler.handle(camera, args);
					}
				}
				BridgeService service = callback;
				if (service != null) {
					service.CallBackCgiResult(did, cgi, text);
				}
			}
		});
		return 0;
	}

	/** k=v&k2=v2 to a map, values URL-decoded. */
	public static Map<String, String> parseQuery(String query) {
		Map<String, String> args = new LinkedHashMap<String, String>();
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				// keep the raw value
			}
			args.put(key, value);
		}
		return args;
	}

	// ---- search (issue #6) ----
	public static void StartSearch() {
		// issue #6: report the simulated LAN's cameras through BridgeService.SearchResult
	}

	public static int StopSearch() {
		return 0;
	}

	// ---- alarm (issue #6) ----
	public static void MotionDetected(String did) {
		// issue #6: a camera with motion detection armed reports an alarm through BridgeService.AlarmNotify
	}

	// ---- firmware (issue #7 / #5) ----
	public static int UpgradeFirmware(String did, String server, String file, int type) {
		// filled by the firmware issue: the camera takes the firmware named
		return 0;
	}

	// ---- live view (issue #4) ----
	public static int StartPPPPLivestream(String did, int streamType, int substreamId) {
		return 0; // issue #4
	}

	public static int StopPPPPLivestream(String did) {
		return 0; // issue #4
	}

	public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		return 0; // issue #4
	}

	public static int PPPPCameraControl(String did, int param, int value) {
		return 0; // issue #4
	}

	public static int PPPPGetSystemParams(String did, int type) {
		return 0; // issue #4
	}

	public static int PPPPPTZControl(String did, int command) {
		return 0; // issue #4
	}

	public static int PPPPStartAudio(String did) {
		return 0; // issue #4
	}

	public static int PPPPStopAudio(String did) {
		return 0; // issue #4
	}

	public static int PPPPStartTalk(String did) {
		return 0; // issue #4
	}

	public static int PPPPStopTalk(String did) {
		return 0; // issue #4
	}

	public static int PPPPTalkAudioData(String did, byte[] data, int len) {
		return 0; // issue #4
	}

	public static int RecordLocal(String did, String path, int start) {
		return 0; // issue #4
	}
}

// Stand-in for the camera's native P2P library and the cameras behind it: simulated cameras in memory, answers computed from what the app sends.
package vstc2.nativecaller;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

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
		// ---- settings ----
		cgiHandlers.put("get_wifi.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				return "var wifi_ssid=" + setting(camera, "wifi_ssid", "") + ";";
			}
		});
		cgiHandlers.put("get_wifi_scan.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				StringBuilder sb = new StringBuilder("var ap_number=" + WIFI_AIR.length + ";");
				for (int i = 0; i < WIFI_AIR.length; i++) {
					sb.append("var ap_ssid[").append(i).append("]=").append(WIFI_AIR[i][0]).append(';');
					sb.append("var ap_security[").append(i).append("]=").append(WIFI_AIR[i][1]).append(';');
					sb.append("var ap_signal[").append(i).append("]=").append(WIFI_AIR[i][2]).append(';');
				}
				return sb.toString();
			}
		});
		cgiHandlers.put("set_wifi.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				String ssid = args.get("ssid"), key = args.containsKey("key") ? args.get("key") : "";
				for (String[] ap : WIFI_AIR) {
					// a WPA network needs a key of at least 8 characters
					if (ap[0].equals(ssid) && ("none".equals(ap[1]) || key.length() >= 8)) {
						camera.params.put("wifi_ssid", ssid);
						camera.params.put("wifi_key", key);
						return "var result=0;";
					}
				}
				return "var result=-1;";
			}
		});
		cgiHandlers.put("get_users.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				return "var user=" + camera.user + ";";
			}
		});
		cgiHandlers.put("set_users.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				String user = args.get("user"), pwd = args.get("pwd");
				if (user == null || user.length() == 0 || pwd == null || pwd.length() == 0) {
					return "var result=-1;";
				}
				camera.user = user;
				camera.pwd = pwd;
				return "var result=0;";
			}
		});
		cgiHandlers.put("get_alarm.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				return "var motion_armed=" + setting(camera, MOTION_ARMED, "0") + ";var motion_sensitivity="
						+ setting(camera, "motion_sensitivity", "5") + ";";
			}
		});
		cgiHandlers.put("set_alarm.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				String armed = args.get("motion_armed");
				long sensitivity = settingNumber(args.get("motion_sensitivity"), 0);
				if ((!"0".equals(armed) && !"1".equals(armed)) || sensitivity < 1 || sensitivity > 10) {
					return "var result=-1;";
				}
				camera.params.put(MOTION_ARMED, armed);
				camera.params.put("motion_sensitivity", String.valueOf(sensitivity));
				return "var result=0;";
			}
		});
		cgiHandlers.put("get_datetime.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				long now = System.currentTimeMillis() / 1000 + Long.parseLong(setting(camera, "clock_offset", "0"));
				return "var now=" + now + ";var tz=" + setting(camera, "tz", "0") + ";";
			}
		});
		cgiHandlers.put("set_datetime.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				long now = settingNumber(args.get("now"), -1);
				long tz = settingNumber(args.get("tz"), Long.MIN_VALUE);
				if (now < 0 || tz < -12 * 3600 || tz > 14 * 3600) {
					return "var result=-1;";
				}
				camera.params.put("clock_offset", String.valueOf(now - System.currentTimeMillis() / 1000));
				camera.params.put("tz", String.valueOf(tz));
				return "var result=0;";
			}
		});
		cgiHandlers.put("get_sdcard.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				if (!"1".equals(setting(camera, "sdstatus", "1"))) {
					return "var sdstatus=0;var sdtotal=0;var sdfree=0;";
				}
				long total = Long.parseLong(setting(camera, "sdtotal", String.valueOf(SD_TOTAL_MB)));
				long used = 0;
				for (Recording r : card(camera)) {
					used += r.size();
				}
				return "var sdstatus=1;var sdtotal=" + total + ";var sdfree=" + Math.max(0, total - (used + MB - 1) / MB) + ";";
			}
		});
		cgiHandlers.put("format_sdcard.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				if (!"1".equals(setting(camera, "sdstatus", "1"))) {
					return "var result=-1;";
				}
				card(camera).clear();
				return "var result=0;";
			}
		});
		// ---- search, TF card, alarm ----
		cgiHandlers.put("get_record_file.cgi", new CgiHandler() {
			public String handle(Camera camera, Map<String, String> args) {
				List<Recording> card = card(camera);
				StringBuilder sb = new StringBuilder("var record_num=" + card.size() + ";");
				for (int i = 0; i < card.size(); i++) {
					sb.append("var record_name_").append(i).append('=').append(card.get(i).name).append(';');
					sb.append("var record_size_").append(i).append('=').append(card.get(i).size()).append(';');
				}
				return sb.toString();
			}
		});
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

	// ---- search, TF card, alarm ----
	/** The simulated LAN: a file of lines "DID IP port name" (stubs/lan.txt unless -Dstandin.lan names another). */
	public static String lanFile = System.getProperty("standin.lan", "stubs/lan.txt");
	/** Time between two search answers. */
	static final long SEARCH_STEP_MS = 100;
	/** Motion alarm type reported through AlarmNotify. */
	public static final int ALARM_MOTION = 1;
	/** The camera parameter that arms motion detection ("1" armed), set by the alarm settings CGI. */
	public static final String MOTION_ARMED = "motion_armed";
	/** Size and length of the clips a camera records on its SD card at an alarm (10 frames a second). */
	public static final int CLIP_WIDTH = 320, CLIP_HEIGHT = 240, CLIP_FRAMES = 50;
	static final long FRAME_MS = 100;
	static int searchRound;
	static final Map<Camera, List<Recording>> cards = new WeakHashMap<Camera, List<Recording>>();
	static final Map<String, ScheduledFuture<?>> playbacks = new HashMap<String, ScheduledFuture<?>>();

	/** A clip on a camera's SD card. */
	public static final class Recording {
		public final String name;
		public final int frames;

		Recording(String name, int frames) {
			this.name = name;
			this.frames = frames;
		}

		/** Bytes of the clip as YUV420 frames. */
		public int size() {
			return frames * CLIP_WIDTH * CLIP_HEIGHT * 3 / 2;
		}
	}

	/** The clips on the SD card of a camera, oldest first. */
	public static synchronized List<Recording> card(Camera camera) {
		List<Recording> card = cards.get(camera);
		if (card == null) {
			card = new ArrayList<Recording>();
			cards.put(camera, card);
		}
		return card;
	}

	/** Reads the LAN file again and reports its cameras one by one through BridgeService.SearchResult until StopSearch. */
	public static void StartSearch() {
		final List<String[]> lan = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(Paths.get(lanFile), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\s+", 4);
				if (f.length == 4 && !f[0].startsWith("#")) {
					lan.add(f);
				}
			}
		} catch (IOException e) {
			System.err.println("NativeCaller: no LAN file " + lanFile + ": " + e);
		}
		final int round;
		synchronized (NativeCaller.class) {
			round = ++searchRound;
		}
		for (int i = 0; i < lan.size(); i++) {
			final String[] f = lan.get(i);
			worker.schedule(new Runnable() {
				public void run() {
					String name;
					synchronized (NativeCaller.class) {
						if (searchRound != round) {
							return;
						}
						boolean known = cameras.containsKey(f[0]);
						Camera camera = camera(f[0]);
						if (!known) {
							camera.params.put("alias", f[3]);
						}
						name = camera.params.get("alias");
					}
					BridgeService service = callback;
					if (service != null) {
						service.SearchResult(lan.size(), f[0], name, f[1], f[2], Integer.parseInt(f[2]));
					}
				}
			}, SEARCH_STEP_MS * (i + 1), TimeUnit.MILLISECONDS);
		}
	}

	public static synchronized int StopSearch() {
		searchRound++;
		return 0;
	}

	/**
	 * The stand-in's input: something moved in front of the camera. With motion detection armed the camera
	 * records a clip on its SD card (when it has one) and, when the app has a session with it, reports a motion alarm.
	 */
	public static void MotionDetected(final String did) {
		synchronized (NativeCaller.class) {
			Camera camera = cameras.get(did);
			if (camera == null || !"1".equals(camera.params.get(MOTION_ARMED))) {
				return;
			}
			String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_alarm.h264";
			List<Recording> card = card(camera);
			if ("1".equals(setting(camera, "sdstatus", "1"))
					&& (card.isEmpty() || !card.get(card.size() - 1).name.equals(name))) {
				card.add(new Recording(name, CLIP_FRAMES));
			}
			if (!camera.online) {
				return;
			}
		}
		post(new Runnable() {
			public void run() {
				BridgeService service = callback;
				if (service != null) {
					service.AlarmNotify(did, ALARM_MOTION);
				}
			}
		});
	}

	/** Plays a clip of the SD card: YUV420 frames to BridgeService.PlaybackVideoData. -1 when there is no such clip or no session. */
	public static int StartPlayBack(final String did, String filename) {
		Recording found = null;
		synchronized (NativeCaller.class) {
			Camera camera = cameras.get(did);
			if (camera != null && camera.online) {
				for (Recording r : card(camera)) {
					found = r.name.equals(filename) ? r : found;
				}
			}
			if (found == null) {
				return -1;
			}
			StopPlayBack(did);
			final Recording clip = found;
			final int[] frame = { 0 };
			playbacks.put(did, worker.scheduleAtFixedRate(new Runnable() {
				public void run() {
					if (frame[0] >= clip.frames || !isOnline(did)) {
						StopPlayBack(did);
						return;
					}
					byte[] yuv = clipFrame(clip.name.hashCode(), frame[0]++);
					BridgeService service = callback;
					if (service != null) {
						service.PlaybackVideoData(did, yuv, 1, yuv.length, CLIP_WIDTH, CLIP_HEIGHT);
					}
				}
			}, 0, FRAME_MS, TimeUnit.MILLISECONDS));
		}
		return 0;
	}

	public static synchronized int StopPlayBack(String did) {
		ScheduledFuture<?> playing = playbacks.remove(did);
		if (playing != null) {
			playing.cancel(false);
		}
		return 0;
	}

	/** Frame n of a clip: a diagonal luma ramp moving with n, chroma from the clip's name. */
	static byte[] clipFrame(int seed, int n) {
		int w = CLIP_WIDTH, h = CLIP_HEIGHT;
		byte[] yuv = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				yuv[y * w + x] = (byte) (x + y + 4 * n);
			}
		}
		Arrays.fill(yuv, w * h, w * h * 5 / 4, (byte) seed);
		Arrays.fill(yuv, w * h * 5 / 4, yuv.length, (byte) (seed >> 8));
		return yuv;
	}

	// ---- firmware ----
	/**
	 * The camera fetches server + file over HTTP; a firmware file's first line is its version, which the camera
	 * then reports as sys_ver (type 0) or app_ver (type 1). -1 when the camera has no session.
	 */
	public static int UpgradeFirmware(final String did, String server, String file, final int type) {
		if (!isOnline(did) || server == null || file == null) {
			return -1;
		}
		final String url = server.endsWith("/") || file.startsWith("/") ? server + file : server + "/" + file;
		Thread fetch = new Thread(new Runnable() {
			public void run() {
				String version = null;
				try {
					java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					if (conn.getResponseCode() == 200) {
						java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
								conn.getInputStream(), StandardCharsets.UTF_8));
						version = in.readLine();
						in.close();
					}
					conn.disconnect();
				} catch (IOException e) {
					System.err.println("NativeCaller: firmware " + url + ": " + e);
				}
				if (version == null || !version.trim().matches("\\d+(\\.\\d+)+")) {
					return;
				}
				synchronized (NativeCaller.class) {
					camera(did).params.put(type == 0 ? "sys_ver" : "app_ver", version.trim());
				}
			}
		}, "NativeCaller-firmware");
		fetch.setDaemon(true);
		fetch.start();
		return 0;
	}

	// ---- settings ----
	/** The networks a camera sees: ssid, security (none / WPA2), signal in %. */
	static final String[][] WIFI_AIR = { { "HomeNet", "WPA2", "82" }, { "Office-2G", "WPA2", "57" }, { "Guest", "none", "34" } };
	/** Size of a new camera's SD card in MB. */
	static final long SD_TOTAL_MB = 7580;
	static final long MB = 1024 * 1024;

	/** A setting of the camera, given its first value on first use. */
	static String setting(Camera camera, String key, String first) {
		String value = camera.params.get(key);
		if (value == null) {
			value = first;
			camera.params.put(key, value);
		}
		return value;
	}

	static long settingNumber(String s, long otherwise) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	// ---- live view ----
	/** PPPPMsgNotify type of the stream's codec message (param: CODEC_H264 or CODEC_JPEG). */
	public static final int MSG_TYPE_STREAM = 2;
	public static final int CODEC_H264 = 0;
	public static final int CODEC_JPEG = 1;
	/** Frame types of VideoData: 0 a JPEG picture, 1 a raw YUV420 (I420) frame. */
	public static final int FRAME_JPEG = 0;
	public static final int FRAME_YUV = 1;
	/** PTZ range in steps, and the time of one step of a move or a tour. */
	public static final int PAN_LIMIT = 100;
	public static final int TILT_LIMIT = 50;
	static final long PTZ_STEP_MS = 50;
	/** Camera audio: 8000 Hz 16-bit mono PCM, 640 bytes (40 ms) per packet, a 500 Hz tone. */
	static final int AUDIO_PACKET = 640;
	static final long AUDIO_PERIOD_MS = 40;

	/** Live state of one camera: stream, PTZ position, tours, presets, zoom, audio, talk, local recording. */
	public static final class Live {
		final Camera camera;
		public ScheduledFuture<?> stream;
		public ScheduledFuture<?> audio;
		ScheduledFuture<?> ptz;
		public int pan;
		public int tilt;
		/** Direction command running (0 up, 2 down, 4 left, 6 right), -1 when none. */
		public int moving = -1;
		public boolean vertTour;
		public boolean horiTour;
		int tourStepV = 1;
		int tourStepH = 1;
		/** Saved presets: number -> {pan, tilt}. */
		public final Map<Integer, int[]> presets = new HashMap<Integer, int[]>();
		public boolean talking;
		public long talkBytes;
		public long audioSamples;
		public int frames;
		public String recordPath;
		DataOutputStream record;

		Live(Camera camera) {
			this.camera = camera;
		}
	}

	static final Map<String, Live> lives = new HashMap<String, Live>();

	/** The live state of a camera (a fresh one after reset()). */
	public static synchronized Live live(String did) {
		Camera camera = camera(did);
		Live live = lives.get(did);
		if (live == null || live.camera != camera) {
			if (live != null) {
				stopLive(live);
			}
			live = new Live(camera);
			lives.put(did, live);
		}
		return live;
	}

	/** True while the camera's session runs and the camera was not replaced (reset). */
	private static boolean running(String did, Live live) {
		return live.camera.online && cameras.get(did) == live.camera && lives.get(did) == live;
	}

	private static void stopLive(Live live) {
		if (live.stream != null) {
			live.stream.cancel(false);
		}
		if (live.audio != null) {
			live.audio.cancel(false);
		}
		if (live.ptz != null) {
			live.ptz.cancel(false);
		}
		closeRecord(live);
	}

	private static int param(Camera camera, String key, int def) {
		try {
			return Integer.parseInt(camera.params.get(key));
		} catch (NumberFormatException | NullPointerException e) {
			return def;
		}
	}

	/**
	 * True for a camera whose firmware streams JPEG pictures: sys_ver a.b.c.d with b in 1..9 and c
	 * not 64 or 192 (the others stream H.264, delivered decoded as YUV420).
	 */
	public static boolean isJpegCamera(Camera camera) {
		String[] v = String.valueOf(camera.params.get("sys_ver")).split("\\.");
		if (v.length != 4) {
			return false;
		}
		try {
			int b = Integer.parseInt(v[1]);
			int c = Integer.parseInt(v[2]);
			return b >= 1 && b <= 9 && c != 64 && c != 192;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Width and height of the frames at the camera's resolution. JPEG: 0 qvga, 1 vga. H.264: 0 max
	 * 1280x960, 1 high 1280x720, 2 middle 640x360, 3 720p, 4 vga, 5 qvga.
	 */
	public static int[] frameSize(Camera camera) {
		int resolution = param(camera, "resolution", 0);
		if (isJpegCamera(camera)) {
			return resolution == 0 ? new int[] { 320, 240 } : new int[] { 640, 480 };
		}
		switch (resolution) {
		case 0:
			return new int[] { 1280, 960 };
		case 2:
			return new int[] { 640, 360 };
		case 4:
			return new int[] { 640, 480 };
		case 5:
			return new int[] { 320, 240 };
		default:
			return new int[] { 1280, 720 };
		}
	}

	/**
	 * The camera's picture as I420: a pattern that moves with the PTZ position and zoom, lifted by
	 * brightness, stretched by contrast, mirrored/flipped by flip (bit 1 / bit 0), grey with IR on.
	 */
	static byte[] picture(Live live, int w, int h) {
		Camera camera = live.camera;
		int brightness = param(camera, "brightness", 128);
		int contrast = param(camera, "contrast", 128);
		int flip = param(camera, "flip", 0);
		boolean ir = param(camera, "ir", 0) == 1;
		int zoom = 1 + param(camera, "zoom", 0);
		byte[] yuv = new byte[w * h * 3 / 2];
		int ox = live.pan * 8;
		int oy = live.tilt * 8;
		for (int y = 0; y < h; y++) {
			int sy = ((flip & 1) != 0 ? h - 1 - y : y) / zoom + oy;
			for (int x = 0; x < w; x++) {
				int sx = ((flip & 2) != 0 ? w - 1 - x : x) / zoom + ox;
				int v = (((sx >> 5) + (sy >> 5)) & 1) == 0 ? 64 : 192;
				v = (v - 128) * contrast / 128 + brightness;
				yuv[y * w + x] = (byte) Math.max(16, Math.min(235, v));
			}
		}
		int cw = w / 2;
		int ch = h / 2;
		int u0 = w * h;
		int v0 = u0 + cw * ch;
		for (int y = 0; y < ch; y++) {
			for (int x = 0; x < cw; x++) {
				yuv[u0 + y * cw + x] = (byte) (ir ? 128 : 64 + (x * 128 / cw));
				yuv[v0 + y * cw + x] = (byte) (ir ? 128 : 64 + (y * 128 / ch));
			}
		}
		return yuv;
	}

	/** The I420 picture as a JPEG file's bytes. */
	static byte[] jpeg(byte[] yuv, int w, int h) {
		byte[] rgb = new byte[w * h * 2];
		YUV4202RGB565(yuv, rgb, w, h);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < w * h; i++) {
			int p = (rgb[2 * i] & 0xFF) | (rgb[2 * i + 1] & 0xFF) << 8;
			int r = (p >> 11) << 3;
			int g = ((p >> 5) & 0x3F) << 2;
			int b = (p & 0x1F) << 3;
			image.setRGB(i % w, i / w, r << 16 | g << 8 | b);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			return new byte[0];
		}
		return out.toByteArray();
	}

	/**
	 * Starts sending the camera's frames (JPEG or YUV420 as its type gives, at its frame rate)
	 * until StopPPPPLivestream; first reports the stream's codec. -1 when the camera is offline.
	 */
	public static int StartPPPPLivestream(final String did, int streamType, int substreamId) {
		final Live live;
		synchronized (NativeCaller.class) {
			if (!isOnline(did)) {
				return -1;
			}
			live = live(did);
			if (live.stream != null) {
				live.stream.cancel(false);
			}
			final int codec = isJpegCamera(live.camera) ? CODEC_JPEG : CODEC_H264;
			post(new Runnable() {
				public void run() {
					notifyMsg(did, MSG_TYPE_STREAM, codec);
				}
			});
			long period = 1000 / Math.max(1, param(live.camera, "framerate", 15));
			live.stream = worker.scheduleAtFixedRate(new Runnable() {
				public void run() {
					sendFrame(did, live);
				}
			}, period, period, TimeUnit.MILLISECONDS);
		}
		return 0;
	}

	static void sendFrame(String did, Live live) {
		int[] size;
		byte[] yuv;
		boolean jpeg;
		synchronized (NativeCaller.class) {
			if (!running(did, live)) {
				stopLive(live);
				return;
			}
			size = frameSize(live.camera);
			yuv = picture(live, size[0], size[1]);
			jpeg = isJpegCamera(live.camera);
		}
		byte[] data = jpeg ? jpeg(yuv, size[0], size[1]) : yuv;
		int type = jpeg ? FRAME_JPEG : FRAME_YUV;
		synchronized (NativeCaller.class) {
			live.frames++;
			if (live.record != null) {
				try {
					live.record.writeInt(type);
					live.record.writeInt(size[0]);
					live.record.writeInt(size[1]);
					live.record.writeInt(data.length);
					live.record.write(data);
				} catch (IOException e) {
					closeRecord(live);
				}
			}
		}
		BridgeService service = callback;
		if (service != null) {
			service.VideoData(did, data, type, data.length, size[0], size[1]);
		}
	}

	public static int StopPPPPLivestream(String did) {
		synchronized (NativeCaller.class) {
			Live live = lives.get(did);
			if (live != null) {
				if (live.stream != null) {
					live.stream.cancel(false);
					live.stream = null;
				}
				closeRecord(live);
			}
		}
		return 0;
	}

	/** I420 (Y plane, then U and V at half width and height) to RGB565, two bytes a pixel, low byte first. */
	public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		int frame = width * height;
		if (yuv == null || rgb == null || yuv.length < frame * 3 / 2 || rgb.length < frame * 2) {
			return -1;
		}
		int cw = width / 2;
		int u0 = frame;
		int v0 = frame + cw * (height / 2);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = (yuv[y * width + x] & 0xFF) - 16;
				int ci = (y / 2) * cw + x / 2;
				int d = (yuv[u0 + ci] & 0xFF) - 128;
				int e = (yuv[v0 + ci] & 0xFF) - 128;
				int r = clamp((298 * c + 409 * e + 128) >> 8);
				int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
				int b = clamp((298 * c + 516 * d + 128) >> 8);
				int p = (r >> 3) << 11 | (g >> 2) << 5 | (b >> 3);
				int i = 2 * (y * width + x);
				rgb[i] = (byte) p;
				rgb[i + 1] = (byte) (p >> 8);
			}
		}
		return 0;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	/**
	 * Picture controls: 0 JPEG resolution, 1 brightness, 2 contrast, 3 mode (50 Hz / 60 Hz /
	 * outdoor), 5 flip, 14 IR, 16 H.264 resolution, 17 / 18 zoom out / in (1 starts a step, 0 stops).
	 * Each change is reported back through CameraParamNotify. -1 offline or unknown control.
	 */
	public static int PPPPCameraControl(String did, int param, int value) {
		synchronized (NativeCaller.class) {
			if (!isOnline(did)) {
				return -1;
			}
			Camera camera = camera(did);
			switch (param) {
			case 0:
			case 16:
				camera.params.put("resolution", String.valueOf(value));
				break;
			case 1:
				camera.params.put("brightness", String.valueOf(Math.max(0, Math.min(255, value))));
				break;
			case 2:
				camera.params.put("contrast", String.valueOf(Math.max(0, Math.min(255, value))));
				break;
			case 3:
				camera.params.put("mode", String.valueOf(value));
				break;
			case 5:
				camera.params.put("flip", String.valueOf(value & 3));
				break;
			case 14:
				camera.params.put("ir", String.valueOf(value));
				break;
			case 17:
			case 18:
				if (value == 1) {
					int zoom = param(camera, "zoom", 0) + (param == 18 ? 1 : -1);
					camera.params.put("zoom", String.valueOf(Math.max(0, Math.min(3, zoom))));
				}
				break;
			default:
				return -1;
			}
		}
		reportParams(did);
		return 0;
	}

	/** Asks for the picture parameters; they come back through CameraParamNotify. */
	public static int PPPPGetSystemParams(String did, int type) {
		if (!isOnline(did)) {
			return -1;
		}
		reportParams(did);
		return 0;
	}

	static void reportParams(final String did) {
		post(new Runnable() {
			public void run() {
				int[] p;
				synchronized (NativeCaller.class) {
					Camera camera = camera(did);
					p = new int[] { param(camera, "resolution", 0), param(camera, "brightness", 0),
							param(camera, "contrast", 0), param(camera, "mode", 0), param(camera, "flip", 0),
							param(camera, "framerate", 0) };
				}
				BridgeService service = callback;
				if (service != null) {
					service.CameraParamNotify(did, p[0], p[1], p[2], p[3], p[4], p[5]);
				}
			}
		});
	}

	/**
	 * PTZ: 0 up, 2 down, 4 left, 6 right move until the next odd code (1, 3, 5, 7) or the end of
	 * the range; 26/27 start/stop the vertical tour, 28/29 the horizontal one; 30 + 2N saves the
	 * position as preset N, 31 + 2N goes to it. -1 offline or unknown command.
	 */
	public static int PPPPPTZControl(String did, int command) {
		synchronized (NativeCaller.class) {
			if (!isOnline(did)) {
				return -1;
			}
			Live live = live(did);
			if (command == 0 || command == 2 || command == 4 || command == 6) {
				live.moving = command;
				live.vertTour = false;
				live.horiTour = false;
				ptzStep(live);
			} else if (command == 1 || command == 3 || command == 5 || command == 7) {
				if (live.moving == command - 1) {
					live.moving = -1;
				}
			} else if (command == 26 || command == 27) {
				live.vertTour = command == 26;
				live.moving = -1;
			} else if (command == 28 || command == 29) {
				live.horiTour = command == 28;
				live.moving = -1;
			} else if (command >= 30 && command < 62) {
				int preset = (command - 30) / 2;
				if (command % 2 == 0) {
					live.presets.put(preset, new int[] { live.pan, live.tilt });
				} else {
					int[] position = live.presets.get(preset);
					if (position == null) {
						return -1;
					}
					live.moving = -1;
					live.vertTour = false;
					live.horiTour = false;
					live.pan = position[0];
					live.tilt = position[1];
				}
			} else {
				return -1;
			}
			if ((live.moving >= 0 || live.vertTour || live.horiTour) && live.ptz == null) {
				final Live l = live;
				live.ptz = worker.scheduleAtFixedRate(new Runnable() {
					public void run() {
						synchronized (NativeCaller.class) {
							if (!running(l.camera.did, l)) {
								stopLive(l);
								return;
							}
							ptzStep(l);
						}
					}
				}, PTZ_STEP_MS, PTZ_STEP_MS, TimeUnit.MILLISECONDS);
			}
		}
		return 0;
	}

	/** One step of the running move or tours; the stepping ends when nothing runs any more. */
	private static void ptzStep(Live live) {
		switch (live.moving) {
		case 0:
			live.tilt = Math.min(TILT_LIMIT, live.tilt + 1);
			break;
		case 2:
			live.tilt = Math.max(-TILT_LIMIT, live.tilt - 1);
			break;
		case 4:
			live.pan = Math.max(-PAN_LIMIT, live.pan - 1);
			break;
		case 6:
			live.pan = Math.min(PAN_LIMIT, live.pan + 1);
			break;
		default:
			break;
		}
		if (live.vertTour) {
			if (Math.abs(live.tilt + live.tourStepV) > TILT_LIMIT) {
				live.tourStepV = -live.tourStepV;
			}
			live.tilt += live.tourStepV;
		}
		if (live.horiTour) {
			if (Math.abs(live.pan + live.tourStepH) > PAN_LIMIT) {
				live.tourStepH = -live.tourStepH;
			}
			live.pan += live.tourStepH;
		}
		if (live.moving >= 0 && (live.tilt == TILT_LIMIT || live.tilt == -TILT_LIMIT
				|| live.pan == PAN_LIMIT || live.pan == -PAN_LIMIT)) {
			live.moving = -1;
		}
		if (live.moving < 0 && !live.vertTour && !live.horiTour && live.ptz != null) {
			live.ptz.cancel(false);
			live.ptz = null;
		}
	}

	/** Starts the camera's audio: PCM packets through AudioData until PPPPStopAudio. */
	public static int PPPPStartAudio(final String did) {
		synchronized (NativeCaller.class) {
			if (!isOnline(did)) {
				return -1;
			}
			final Live live = live(did);
			if (live.audio != null) {
				return 0;
			}
			live.audio = worker.scheduleAtFixedRate(new Runnable() {
				public void run() {
					byte[] pcm = new byte[AUDIO_PACKET];
					synchronized (NativeCaller.class) {
						if (!running(did, live)) {
							stopLive(live);
							return;
						}
						for (int i = 0; i < AUDIO_PACKET / 2; i++) {
							short s = (short) (8000 * Math.sin(2 * Math.PI * 500 * live.audioSamples++ / 8000));
							pcm[2 * i] = (byte) s;
							pcm[2 * i + 1] = (byte) (s >> 8);
						}
					}
					BridgeService service = callback;
					if (service != null) {
						service.AudioData(did, pcm, pcm.length);
					}
				}
			}, AUDIO_PERIOD_MS, AUDIO_PERIOD_MS, TimeUnit.MILLISECONDS);
		}
		return 0;
	}

	public static int PPPPStopAudio(String did) {
		synchronized (NativeCaller.class) {
			Live live = lives.get(did);
			if (live != null && live.audio != null) {
				live.audio.cancel(false);
				live.audio = null;
			}
		}
		return 0;
	}

	/** Opens the camera's speaker: PPPPTalkAudioData is played (counted) until PPPPStopTalk. */
	public static int PPPPStartTalk(String did) {
		synchronized (NativeCaller.class) {
			if (!isOnline(did)) {
				return -1;
			}
			live(did).talking = true;
		}
		return 0;
	}

	public static int PPPPStopTalk(String did) {
		synchronized (NativeCaller.class) {
			Live live = lives.get(did);
			if (live != null) {
				live.talking = false;
			}
		}
		return 0;
	}

	public static int PPPPTalkAudioData(String did, byte[] data, int len) {
		synchronized (NativeCaller.class) {
			Live live = lives.get(did);
			if (live == null || !live.talking || !live.camera.online) {
				return -1;
			}
			live.talkBytes += Math.min(len, data.length);
		}
		return 0;
	}

	/**
	 * (did, path, 1) writes every frame sent from then on into path (per frame: type, width,
	 * height, length, bytes); (did, "", 0) closes the file.
	 */
	public static int RecordLocal(String did, String path, int start) {
		synchronized (NativeCaller.class) {
			Live live = live(did);
			closeRecord(live);
			if (start != 1) {
				return 0;
			}
			try {
				live.record = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
				live.recordPath = path;
			} catch (IOException e) {
				return -1;
			}
		}
		return 0;
	}

	private static void closeRecord(Live live) {
		if (live.record != null) {
			try {
				live.record.close();
			} catch (IOException e) {
				// the file keeps what was written
			}
			live.record = null;
		}
	}
}

/*
 * Connects to the push server, registers when needed and logs in, all on one background thread.
 * After that, every incoming Message packet goes to a MessagePacketListener. Host and port come
 * from the raw properties resource, with defaults used when they are absent. The account name and
 * password are kept in client_preferences, and a new account with a fresh password is created
 * whenever the name to use differs from the stored one. connect and disconnect are queued on the
 * same executor, so a disconnect issued right after connect runs only after the login attempt
 * finishes.
 */
package com.fenvirex.notificationpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirex.db.UserInfoSPUtil;
import com.fenvirex.goldensunshine_b.R;

import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

/**
 * XMPP连接管理：在后台线程连接推送服务器（地址和端口取自res/raw/androidpn的xmppHost、xmppPort），
 * 第一次使用时以用户ID注册账号并保存到client_preferences，然后登录并用MessagePacketListener接收消息。
 */
public class XmppManager {

	private static final String TAG = "XmppManager";

	private static final String DEFAULT_HOST = "service.example";
	private static final int DEFAULT_PORT = 5222;

	private static final String XMPP_USERNAME = "XMPP_USERNAME";
	private static final String XMPP_PASSWORD = "XMPP_PASSWORD";

	private Context context;
	private SharedPreferences sharedPrefs;
	private XMPPConnection connection;
	private MessagePacketListener packetListener;
	/** 连接和断开按顺序在同一个后台线程执行 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public XmppManager(Context context) {
		this.context = context;
		this.sharedPrefs = context.getSharedPreferences("client_preferences",
				Context.MODE_PRIVATE);
		this.packetListener = new MessagePacketListener(this);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 在后台连接、注册（需要时）并登录
	 */
	public void connect() {
		executor.execute(new Runnable() {
			public void run() {
				try {
					login();
				} catch (XMPPException e) {
					Log.e(TAG, "XMPP login failed", e);
					// A failed attempt drops the half-open connection, so a later disconnect finds
					// nothing to close. No retry is scheduled.
					if (connection != null) {
						connection.disconnect();
						connection = null;
					}
				}
			}
		});
	}

	/**
	 * 在后台断开连接
	 */
	public void disconnect() {
		executor.execute(new Runnable() {
			public void run() {
				if (connection != null) {
					connection.removePacketListener(packetListener);
					connection.disconnect();
					connection = null;
				}
			}
		});
		// shutdown lets the queued disconnect run but rejects any later task, so this manager
		// cannot connect again. NotificationService builds a new one in each onCreate.
		executor.shutdown();
	}

	private void login() throws XMPPException {
		Properties props = loadProperties();
		String host = props.getProperty("xmppHost", DEFAULT_HOST);
		int port = DEFAULT_PORT;
		try {
			// A non-numeric xmppPort is logged and DEFAULT_PORT is kept.
			port = Integer.parseInt(props.getProperty("xmppPort", String.valueOf(DEFAULT_PORT)).trim());
		} catch (NumberFormatException e) {
			Log.e(TAG, "bad xmppPort", e);
		}

		connection = new XMPPConnection(new ConnectionConfiguration(host, port));
		connection.connect();

		// 用户名取当前用户ID；未登录时用保存过的或新生成的用户名
		String username = new UserInfoSPUtil(context).getUserId();
		String storedName = sharedPrefs.getString(XMPP_USERNAME, "");
		// With no signed-in user, the stored name is reused. If there is none, a new 32-character
		// name is made from a random UUID (36 characters minus its 4 dashes).
		if (TextUtils.isEmpty(username)) {
			username = TextUtils.isEmpty(storedName)
					? UUID.randomUUID().toString().replace("-", "") : storedName;
		}
		String password = sharedPrefs.getString(XMPP_PASSWORD, "");
		// Example: if another ID was stored before, or no password was saved, a new account and
		// password are made. The same ID with a saved password skips registration. createAccount
		// runs before the preferences are written, so if it throws nothing is saved and the next
		// attempt registers again.
		if (!username.equals(storedName) || TextUtils.isEmpty(password)) {
			password = UUID.randomUUID().toString().replace("-", "");
			connection.getAccountManager().createAccount(username, password);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(XMPP_USERNAME, username);
			editor.putString(XMPP_PASSWORD, password);
			editor.commit();
		}

		connection.login(username, password);
		// The listener is added only after login succeeds, and the filter passes only Message
		// packets.
		connection.addPacketListener(packetListener, new PacketTypeFilter(Message.class));
		Log.i(TAG, "XMPP logged in as " + username);
	}

	/**
	 * 读取res/raw/androidpn中的推送服务器配置
	 */
	private Properties loadProperties() {
		Properties props = new Properties();
		try {
			// A missing or unreadable resource leaves props empty, so both settings fall back to
			// the defaults.
			InputStream in = context.getResources().openRawResource(R.raw.androidpn);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "androidpn settings not readable, using defaults", e);
		}
		return props;
	}
}

/*
 * Lets the saved user set a new password by sending a change request to the game server over
 * KryoNet. onResume reads the stored login and the value stored under level plus that login, and
 * wires up the button. The button checks that both fields match before calling changePassword.
 * That method connects and sends on a background thread and handles the reply in a listener.
 * Through handler, it reaches the UI thread for toasts, navigation and the remote configuration
 * fallback. On success, the new password replaces the stored one and a backup is requested.
 */
package com.belteza.ftmmorpg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belteza.mmo.network.InitialNetwork;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.solsadex.android.engine.BackupExecutor;
import com.solsadex.android.engine.RemoteConfiguration;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GeneralUtils;
import com.solsadex.game.util.L;

import java.io.IOException;

public class ForgotPasswordActivity extends Activity {
	/**
	 * Created in onCreate on the main thread, so runnables posted from the network threads run on
	 * the UI thread.
	 */
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initialize calls super.onCreate itself, after loading the language.
		initialize(savedInstanceState, R.layout.password_change);

		handler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		final Typeface font = FontChooser.getCustomFontOnlyForEnglish(this);
		
		FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
		final String login = fileManager.readSetting("save_slot", "");
		// Value stored under the key level followed by the login; it is sent to the server as the
		// old password.
		final String oldPassword = fileManager.readSetting("level"+login, "");
		fileManager.release();
		
		TextView userNameLabel = (TextView) findViewById(R.id.username_label);
		userNameLabel.setText(userNameLabel.getText().toString() + " " + login);

		Button changePasswordButton = (Button) findViewById(R.id.change_password);
		changePasswordButton.setTypeface(font);
		changePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView passTextView = (TextView) findViewById(R.id.password);
				TextView passConfirmationTextView = (TextView) findViewById(R.id.password_confirm);
				// Only an exact string match proceeds, and two empty fields also count as a match.
				if (passTextView.getText().toString().equals(passConfirmationTextView.getText().toString())) {
					changePassword(login, oldPassword, passTextView.getText().toString());
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.passwords_dont_match), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		
		
	}

	/**
	 * Change user password
	 * @param login user login
	 * @param oldPassword currently stored password
	 * @param password new password
	 */
	protected void changePassword(final String login, final String oldPassword, final String password) {

		final Client clientInitial = new Client();
		// Packet classes are registered on the client before it starts, so Kryo can serialize
		// them.
		InitialNetwork.register(clientInitial);

		clientInitial.addListener(new Listener() {
			@Override
			public void received(Connection connection, Object object) {
				// The reply is read as a PacketRegisterUserResponse; any other packet type is
				// ignored.
				if (object instanceof InitialNetwork.PacketRegisterUserResponse) {
					L.d(this, "on register response");
					final InitialNetwork.PacketRegisterUserResponse packet = (InitialNetwork.PacketRegisterUserResponse) object;
					if (packet.status == InitialNetwork.RegisterStatus.OK) {
						L.d(this, "password changed!");
						FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
						// Both the slot and the new password are rewritten, so the next login uses
						// them.
						fileManager.saveSetting("save_slot", login);
						fileManager.saveSetting("level"+login, password);
						fileManager.release();

						// Android's backup API exists from level 8, so older devices skip the
						// backup request.
						if (Integer.valueOf(Build.VERSION.SDK) >= 8) {
							new BackupExecutor(getBaseContext());
						}
						
						// This callback runs on the KryoNet client thread, so the toast and
						// activity start are posted to handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.password_changed), Toast.LENGTH_SHORT);
								toast.show();
								
								startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
							}
						});
						
						
					} else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.password_change_failed), Toast.LENGTH_LONG);
								toast.show();
							}
						});
					}
					// The client is stopped after any register response, whether or not it
					// succeeded.
					clientInitial.stop();
				}
			}
		});

		clientInitial.start();
		// connect blocks for up to its 10000 ms timeout, so connecting and sending run on their
		// own thread rather than the UI thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
					String server = fileManager.readSetting("server_address", "");
					fileManager.release();

					// server_address holds host:port, for example host:54555; without a colon, the
					// client is stopped and nothing is sent.
					String[] a = server.split(":");
					if (a.length > 1) {
						clientInitial.connect(10000, a[0], Integer.valueOf(a[1]));
						L.d(this, "send change password "+login);
						clientInitial.sendTCP(new InitialNetwork.PacketChangePassword(login, oldPassword, password));
					} else {
						clientInitial.stop();
					}
				} catch (IOException e) {
					// If connecting or sending fails, the client is stopped and
					// RemoteConfiguration is started on the UI thread.
					clientInitial.stop();
					handler.post(new Runnable() {
						@Override
						public void run() {
							new RemoteConfiguration(ForgotPasswordActivity.this);
						}
					});
					e.printStackTrace();
				}
				
			}
		};
		thread.start();
	}

	/**
	 * The language is loaded before super.onCreate and setContentView, so the layout is inflated
	 * after it takes effect.
	 */
	private void initialize(Bundle savedInstanceState, int layoutId) {
		GeneralUtils.loadLanguage(getBaseContext());

		super.onCreate(savedInstanceState);
		setContentView(layoutId);
	}
}

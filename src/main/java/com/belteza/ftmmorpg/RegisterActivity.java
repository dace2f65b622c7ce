/*
 * Registration screen: onStart inflates the form, restores the rules checkbox from the
 * "rules_accepted" setting, styles the fields with one typeface and fills the radio group with
 * nine heroes through addCharacterView. The register button runs a chain of checks and, when all
 * of them pass, calls registerNewUser with the selected hero id. registerNewUser talks to the
 * server the same way a password change does. A KryoNet client connects on a worker thread to the
 * "server_address" setting and sends PacketRegisterUserV2. On success the listener saves the
 * credentials and moves to LoginActivity through the handler.
 */
package com.belteza.ftmmorpg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belteza.mmo.network.InitialNetwork;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.pelnonor.logic.CharacterInitialParameters;
import com.solsadex.android.engine.BackupExecutor;
import com.solsadex.android.engine.RemoteConfiguration;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GeneralUtils;
import com.solsadex.game.util.L;
import com.solsadex.game.util.TextUtil;

import java.io.IOException;
import java.util.List;

public class RegisterActivity extends FTActivity {
	/**
	 * The hero id picked in the radio group; -1 means no hero has been chosen yet, and the click
	 * handler then skips registration.
	 */
	protected int currentHeroId = -1;
	private Handler handler;
	/**
	 * Set in onStart before the addCharacterView calls, which read it for every label and button
	 * they build.
	 */
	private Typeface font;
	
	@Override
	protected void onStart() {
		super.onStart();
		
		GeneralUtils.loadLanguage(getBaseContext());	
		setContentView(R.layout.register);
		handler = new Handler();
		
		final FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
		TextView loginLabelTextView = (TextView)findViewById(R.id.username_label);
		TextView passwordLabelTextView = (TextView)findViewById(R.id.password_label);
		TextView passwordConfirmLabelTextView = (TextView)findViewById(R.id.password_confirm_label);
		TextView emailLabelTextView = (TextView)findViewById(R.id.email_label);
		final TextView loginTextView = (TextView)findViewById(R.id.username);
		final TextView passwordTextView = (TextView)findViewById(R.id.password);
		final TextView passwordConfirmView = (TextView)findViewById(R.id.password_confirm);
		final TextView emailTextView = (TextView)findViewById(R.id.recovery_email);
		TextView chooseClassTextView = (TextView)findViewById(R.id.choose_class);
		final CheckBox rulesAcceptView = (CheckBox)findViewById(R.id.checkBoxAcceptRules);
		TextView rulesAcceptViewLink = (TextView)findViewById(R.id.checkBoxAcceptRulesLink);
		Linkify.addLinks(rulesAcceptViewLink, Linkify.ALL);
		
		// A missing setting reads as "false", so the box starts unchecked.
		rulesAcceptView.setChecked(Boolean.parseBoolean(fileManager.readSetting("rules_accepted", "false")));
		rulesAcceptView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a checked state is written, so unchecking never stores "false" and the box
				// comes back checked on the next start.
				if(isChecked)
					fileManager.saveSetting("rules_accepted", Boolean.toString(isChecked));
			}
		});
		
		font = FontChooser.getCustomFontOnlyForEnglish(this);
		loginLabelTextView.setTypeface(font);
		passwordLabelTextView.setTypeface(font);
		passwordConfirmLabelTextView.setTypeface(font);
		emailLabelTextView.setTypeface(font);
		chooseClassTextView.setTypeface(font);
		

		passwordTextView.setTypeface(font);
		loginTextView.setTypeface(font);
		passwordConfirmView.setTypeface(font);
		emailTextView.setTypeface(font);
		rulesAcceptView.setTypeface(font);
		rulesAcceptViewLink.setTypeface(font);

		
		// Keeps the soft keyboard hidden when the form first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		
		RadioGroup radioGroup   = (RadioGroup)findViewById(R.id.radio_group);
		
		// Each hero gets its name, icon and starting stats; the last argument is the id sent to
		// the server and the key passed to CharacterInitialParameters.
		addCharacterView(radioGroup, getString(R.string.swordsman), R.drawable.hero_green_swordsman, 13);
		addCharacterView(radioGroup, getString(R.string.amazon), R.drawable.hero_amazon, 416);
		addCharacterView(radioGroup, getString(R.string.dark_dwarf), R.drawable.hero_dark_dwarf, 12);
		addCharacterView(radioGroup, getString(R.string.freya), R.drawable.hero_freya, 83);
		addCharacterView(radioGroup, getString(R.string.archer), R.drawable.hero_blue_archer, 14);
		addCharacterView(radioGroup, getString(R.string.huntress), R.drawable.hero_huntress, 415);
		addCharacterView(radioGroup, getString(R.string.white_mage), R.drawable.hero_white_mage, 19);
		addCharacterView(radioGroup, getString(R.string.fairy), R.drawable.hero_fairy, 405);
		addCharacterView(radioGroup, getString(R.string.ogre), R.drawable.hero_ogre, 76);
		
		Button button = (Button)findViewById(R.id.button_register);	
		
		button.setTypeface(font);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(20);
				} catch (Exception e) {}
				// Checks run in this order: matching passwords, accepted rules,
				// CheckRequiredVersion, a valid email, then a non-empty login and password with a
				// hero chosen. A password mismatch, unaccepted rules and a bad email show a toast
				// here; the other failures return without a message from this handler.
				if(passwordTextView.getText().toString().equals(passwordConfirmView.getText().toString())){
					if(rulesAcceptView.isChecked()){
						
						if(CheckRequiredVersion.valid(RegisterActivity.this)){
							String login = loginTextView.getText().toString();
							String password = passwordTextView.getText().toString();
							String email = emailTextView.getText().toString();
							
							if(TextUtil.isValidEmailAddress(email)){
								if(login.length() > 0 && password.length() > 0 && currentHeroId != -1){
									// Only one trailing space is removed, e.g. "bob  " becomes
									// "bob ", and the field is updated to show the login that will
									// be sent.
									if(login.charAt(login.length()-1) == ' ') {
										login = login.substring(0, login.length()-1);
										loginTextView.setText(login);
									}
									RegisterActivity.this.registerNewUser(login, password, currentHeroId, email);
								}
							} else {
								Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.invalid_email), Toast.LENGTH_SHORT);
								toast.show();
							}
						}
						
					} else {
						String message = RegisterActivity.this.getString(R.string.please_accept_rules);
						Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.passwords_dont_match), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		
		fileManager.release();
	}

	@Override
	protected void onResume() {
		new RemoteConfiguration(this);
		super.onResume();
	}
	
	/**
	 * Appends to the radio group, in order, a name label, the radio button, and a horizontal row
	 * holding the hero icon beside a vertical column of stats.
	 */
	private void addCharacterView(RadioGroup radioGroup, String heroName, int heroIcon, int heroId) {
		RadioButton radioButton = new RadioButton(this);
		radioButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		radioButton.setText(heroName);
		radioButton.setTypeface(font);
		TextView textView =  new TextView(this);
		textView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		textView.setText(heroName);
		textView.setTypeface(font);
		textView.setTextColor(Color.WHITE);
		// radio button ids are offset so they don't collide with other view ids
		radioButton.setId(heroId+1000);
		radioButton.setButtonDrawable(R.drawable.button_radio);

		// 34 dp is converted to pixels for the current density and truncated, e.g. 68 px at
		// density 2.0, so the button keeps the same physical size.
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 34, getResources().getDisplayMetrics());
		radioButton.setHeight(px);
		radioButton.setWidth(px);
		radioGroup.addView(textView);
		radioGroup.addView(radioButton);
		// The group holds one listener, so each call replaces it with an identical one. It turns
		// the checked view id back into the hero id, e.g. 1013 minus 1000 gives 13 for the
		// swordsman.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				currentHeroId = checkedId - 1000;
			}
		});
		
		LinearLayout linearLayout = new LinearLayout(RegisterActivity.this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		radioGroup.addView(linearLayout);

		
		final ImageButton imageButton = new ImageButton(RegisterActivity.this);
		imageButton.setBackgroundDrawable(getResources().getDrawable(heroIcon));
		LinearLayout parametersLayout = new LinearLayout(RegisterActivity.this);
		parametersLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		parametersLayout.setOrientation(LinearLayout.VERTICAL);
		
		// The list is read at indices 0, 1, 2, 3 and 5 for damage, armor, dexterity, mana and hp;
		// index 4 is not shown.
		List<Integer> characterParameters = CharacterInitialParameters.getParameters(heroId);
		
		parametersLayout.addView(createCharacterParam(getString(R.string.notification_damage)+": "+characterParameters.get(0), R.drawable.damage));
		parametersLayout.addView(createCharacterParam(getString(R.string.notification_armor)+": "+characterParameters.get(1), R.drawable.armor));
		parametersLayout.addView(createCharacterParam(getString(R.string.notification_dexterity)+": "+characterParameters.get(2), R.drawable.dexterity));
		parametersLayout.addView(createCharacterParam(getString(R.string.notification_mana)+": "+characterParameters.get(3), R.drawable.mana));
		parametersLayout.addView(createCharacterParam(getString(R.string.notification_hp)+": "+characterParameters.get(5), R.drawable.hp));
			
		linearLayout.addView(imageButton);
		linearLayout.addView(parametersLayout);
	}
	
	/**
	 * Builds one stat row with the icon on the left and the text on the right.
	 */
	private View createCharacterParam(String text, int icon) {
		LinearLayout linearLayout = new LinearLayout(RegisterActivity.this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView imageView = new ImageView(RegisterActivity.this);
		// One layout params object is shared by the icon and the text, so both get vertical
		// centering and a 10 px right margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.setMargins(0, 0, 10, 0);
		imageView.setLayoutParams(lp);
		TextView textView = new TextView(RegisterActivity.this);
		textView.setLayoutParams(lp);
		
		linearLayout.addView(imageView);
		linearLayout.addView(textView);
		
		textView.setText(text);
		textView.setTypeface(font);
		imageView.setBackgroundDrawable(getResources().getDrawable(icon));
		return linearLayout;
	}
	
	/**
	 * Follows the same flow as the password change. The client is started before the worker thread
	 * connects, callbacks post UI work through the handler, and the client is stopped after the
	 * response, on a bad address or on an IOException.
	 */
	protected void registerNewUser(final String login, final String password, final int characterType, final String email) {
		final Client clientInitial = new Client();
		InitialNetwork.register(clientInitial);
		clientInitial.addListener(new Listener() {
			public void received(Connection connection, Object object) {
				if(object instanceof InitialNetwork.PacketRegisterUserResponse){
					L.d(this, "on register response");
					InitialNetwork.PacketRegisterUserResponse packet = (InitialNetwork.PacketRegisterUserResponse)object;
					if(packet.status == InitialNetwork.RegisterStatus.OK) {
						L.d(this, "registered!");
						FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
						fileManager.saveSetting("save_slot", login);
						// Credentials are saved as after a password change: "save_slot" holds the
						// login, and "level" plus the login holds the password, e.g. "levelbob".
						fileManager.saveSetting("level" + login, password);
						fileManager.release();
						// Build.VERSION.SDK is parsed from a string; BackupExecutor is created
						// only on API level 8 or higher.
						if(Integer.valueOf(Build.VERSION.SDK) >= 8)
							new BackupExecutor(getBaseContext());
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.registration_successful), Toast.LENGTH_SHORT);
								toast.show();
								startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
							}
						});
						
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.registration_unsuccessful), Toast.LENGTH_LONG);
								toast.show();
							}
						});
					}
					// Stopped after either status, so the connection is closed once the single
					// response is handled.
					clientInitial.stop();
				}
			}
		});
		clientInitial.start();
		Thread t = new Thread(){
			@Override
			public void run() {
				try {
					FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
					String server = fileManager.readSetting("server_address", "");
					fileManager.release();
					// An empty address or one without a colon yields one part, so the client is
					// stopped without sending anything and without a message to the user.
					String[] serverParts = server.split(":");
					if(serverParts.length > 1){
						// The call blocks for up to 10000 ms, which is why it runs on this worker
						// thread; the text after the colon is parsed with Integer.valueOf as the
						// port.
						clientInitial.connect(10000, serverParts[0], Integer.valueOf(serverParts[1]));
						L.d(this, "send register " + login);
						clientInitial.sendTCP(new InitialNetwork.PacketRegisterUserV2(login, password, characterType, email));
					} else {
						clientInitial.stop();
					}
				} catch (IOException e) {
					// On an IOException the client is stopped, and a RemoteConfiguration is then
					// created on the UI thread through the handler.
					clientInitial.stop();
					handler.post(new Runnable() {
						@Override
						public void run() {
							new RemoteConfiguration(RegisterActivity.this);
						}
					});
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
}

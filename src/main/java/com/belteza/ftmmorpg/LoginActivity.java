package com.belteza.ftmmorpg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.solsadex.android.engine.RemoteConfiguration;
import com.solsadex.android.engine.TowerGameActivity;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GeneralUtils;

import standin.store.UnpaidStore;

/**
 * The login screen, from the main menu (and after registering or changing the password). Log in
 * saves the login ("save_slot") and its password ("level" + login), points the game at the
 * initial server of the remote configuration ("AVAILABLE_MAPS" = "server_address", host:port),
 * hands on a recommending player from the install referrer once, and starts the game
 * (TowerGameActivity). Back from the game it shows why the game ended ("error_message") and,
 * when the game asked to buy an item ("buy_item"), opens the extra stuff to choose from and buys
 * the chosen one in the app store, whose refusal shows as the game's end does.
 */
public class LoginActivity extends FTActivity {
	private static final int EXTRA_STUFF = 1;
	/** The app store's billing: here the stand-in, which answers every purchase unpaid. */
	private final PurchaseManager store = new UnpaidStore();

	@Override
	protected void onStart() {
		super.onStart();
		GeneralUtils.loadLanguage(getBaseContext());
		setContentView(R.layout.login);

		Typeface font = FontChooser.getCustomFontOnlyForEnglish(this);

		FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
		String login = fileManager.readSetting("save_slot", "");
		((TextView) findViewById(R.id.username)).setText(login);
		((TextView) findViewById(R.id.password)).setText(fileManager.readSetting("level" + login, ""));
		fileManager.release();

		Button loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setTypeface(font);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(((TextView) findViewById(R.id.username)).getText().toString(),
						((TextView) findViewById(R.id.password)).getText().toString());
			}
		});
		createActivityButton(R.id.forgot_password, ForgotPasswordActivity.class, font);
		createActivityButton(R.id.invite_friends, ShareActivity.class, font);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new RemoteConfiguration(this);

		FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
		String errorMessage = fileManager.readSetting("error_message", "");
		((TextView) findViewById(R.id.error_message)).setText(errorMessage);
		if (!errorMessage.equals("")) {
			fileManager.saveSetting("error_message", "");
		}
		String buyItem = fileManager.readSetting("buy_item", "");
		if (!buyItem.equals("")) {
			fileManager.saveSetting("buy_item", "");
			Intent extraStuff = new Intent(this, ExtraStuffActivity.class);
			extraStuff.putExtra("LOGIN", fileManager.readSetting("save_slot", ""));
			startActivityForResult(extraStuff, EXTRA_STUFF);
		}
		fileManager.release();
	}

	/**
	 * The chosen extra stuff ("item_<id>") is the store's product; the store's refusal is kept as
	 * "error_message", which onResume shows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != EXTRA_STUFF || resultCode != RESULT_OK) {
			return;
		}
		final String item = data.getStringExtra("RESULT_STRING");
		PurchaseManagerConfig config = new PurchaseManagerConfig();
		config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(item));
		store.install(new PurchaseObserver() {
			@Override
			public void handleInstall() {
				store.purchase(item);
			}

			@Override
			public void handlePurchaseError(Throwable refusal) {
				FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
				fileManager.saveSetting("error_message", refusal.getMessage());
				fileManager.release();
			}

			@Override
			public void handleInstallError(Throwable error) {
			}

			@Override
			public void handleRestore(Transaction[] transactions) {
			}

			@Override
			public void handleRestoreError(Throwable error) {
			}

			@Override
			public void handlePurchase(Transaction transaction) {
			}

			@Override
			public void handlePurchaseCanceled() {
			}
		}, config, false);
	}

	private void login(String login, String password) {
		if (!CheckRequiredVersion.valid(this)) {
			return;
		}
		FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
		fileManager.saveSetting("save_slot", login);
		fileManager.saveSetting("level" + login, password);
		fileManager.saveSetting("AVAILABLE_MAPS", fileManager.readSetting("server_address", ""));
		// InstallReferrerReceiver keeps who recommended the game; the game sends it with the next
		// login and clears it once the login is accepted
		SharedPreferences referral = getSharedPreferences("refferal", Context.MODE_PRIVATE);
		String player = referral.getString("referrer", "");
		if (!player.equals("")) {
			fileManager.saveSetting("player_recommendation", player);
			referral.edit().remove("referrer").commit();
		}
		fileManager.release();
		((TextView) findViewById(R.id.error_message)).setText("");
		startActivity(new Intent(this, TowerGameActivity.class));
	}

	private void createActivityButton(int id, final Class<?> activityClass, Typeface font) {
		Button button = (Button) findViewById(id);
		button.setTypeface(font);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, activityClass));
			}
		});
	}
}

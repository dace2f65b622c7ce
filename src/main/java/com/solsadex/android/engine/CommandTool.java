/*
 * Opens a one-line command prompt when the given view is tapped and runs the trimmed text on OK,
 * reading and writing settings through a FilesManagerImpl opened for that command alone.
 */
package com.solsadex.android.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solsadex.android.engine.io.FilesManagerImpl;

/**
 * A hidden settings console on a view (the app name in the credits): a tap asks for a command. "key=value" saves that setting (e.g. server_address=host:port), a bare "key" shows
 * the stored value.
 */
public class CommandTool {
	private final Activity activity;

	public CommandTool(View view, Activity activity) {
		this.activity = activity;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askForCommand();
			}
		});
	}

	private void askForCommand() {
		final EditText input = new EditText(activity);
		input.setId(android.R.id.edit);
		input.setSingleLine();
		new AlertDialog.Builder(activity)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						run(input.getText().toString().trim());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void run(String command) {
		if (command.length() == 0) {
			return;
		}
		FilesManagerImpl filesManager = new FilesManagerImpl(activity);
		// Only the first '=' splits, so the value may hold more: "a=b=c" saves b=c under a; a
		// command with no '=' is all key.
		int separator = command.indexOf('=');
		String key = separator < 0 ? command : command.substring(0, separator).trim();
		if (separator >= 0) {
			filesManager.saveSetting(key, command.substring(separator + 1).trim());
		}
		// Reads the value back, empty when unset, so both a save and a look-up end with the stored
		// key=value shown.
		String shown = key + "=" + filesManager.readSetting(key, "");
		// Released before the toast, so nothing stays open past the command.
		filesManager.release();
		Toast.makeText(activity, shown, Toast.LENGTH_LONG).show();
	}
}

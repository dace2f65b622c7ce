package com.solsadex.android.engine;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GamePromo;
import com.solsadex.android.util.GeneralUtils;
import com.solsadex.game.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds a dialog of promoted games from games.list. A game is hidden if its package is installed
 * with one of the two listed prefixes, is this app, or was clicked before.
 */
public class Promo {
    private static final String PREFERENCE_DONT_SHOW_PROMO = "dont_show_promo";

	boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    
    @TargetApi(4)
	public Promo(final Context ctx) {
        // Build.VERSION.SDK is a string, parsed here; API level 3 gets no promo.
        if (GeneralUtils.isBlackBerry() || Integer.valueOf(Build.VERSION.SDK) == 3) {
            return;
        }

        final FilesManagerImpl filesManager = new FilesManagerImpl(ctx);
        boolean dontShowPromo = Boolean.valueOf(filesManager.readSetting(PREFERENCE_DONT_SHOW_PROMO, "false"));
        
        if (dontShowPromo) {
        	return;
        }
        
        // Keyed by game name, so duplicate names keep the last entry.
        final HashMap<String, GamePromo> gamePromos = loadGamesPromo(filesManager);

        if (gamePromos.size() == 0) {
            return;
        }
        // Must run before the image tasks read mExternalStorageWriteable.
        checkExternalMedia();

        final PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        Set<String> packageNames = new HashSet<String>();

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.startsWith("com.belteza.") || packageInfo.packageName.startsWith("com.fenrivo.")) {
                packageNames.add(packageInfo.packageName);
            }
        }
        packageNames.add(ctx.getPackageName());

        // clicked_promo is a space-separated list of package names.
        String[] clickedPromo = filesManager.readSetting("clicked_promo", "").split(" ");
        final List<String> clickedPackages = Arrays.asList(clickedPromo);
        packageNames.addAll(clickedPackages);

        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.promo_screen);

        Button skipButton = (Button) dialog.findViewById(R.id.ad_skip_button);
        skipButton.setTypeface(FontChooser.getCustomFont(ctx));

        TextView label = (TextView) dialog.findViewById(R.id.other_games_label);
        label.setTypeface(FontChooser.getCustomFont(ctx));

        LinearLayout contentLayout = (LinearLayout) dialog.findViewById(R.id.promo_content);

        int visiblePromo = 0;
        for (final GamePromo gamePromo : gamePromos.values()) {
        	if (!packageNames.contains(gamePromo.getPackageName())) {
        			visiblePromo++;
                LinearLayout subLayout = new LinearLayout(ctx);
                subLayout.setOrientation(LinearLayout.HORIZONTAL);
                subLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                subLayout.setPadding(4, 4, 4, 4);
                final ImageButton downloadButton = new ImageButton(ctx);
                TextView description = new TextView(ctx);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                description.setLayoutParams(lp);
                downloadButton.setLayoutParams(lp);
                description.setText(gamePromo.getDescription());
                description.setTypeface(FontChooser.getCustomFont(ctx));
                description.setTextColor(ctx.getResources().getColor(R.color.text_color));

                // The image is loaded off the main thread, and the button background is set once
                // it arrives.
                new AsyncTask<Void, Void, Bitmap>() {
                	@Override
					protected Bitmap doInBackground(Void... params) {
                        return getImageBitmap(gamePromo, ctx);
					}

					@Override
					protected void onPostExecute(Bitmap bitmap) {
						downloadButton.setBackgroundDrawable(new BitmapDrawable(ctx.getResources(), bitmap));
					}
                }.execute();
                
                subLayout.addView(downloadButton);
                subLayout.addView(description);
                contentLayout.addView(subLayout);

                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + gamePromo.getPackageName()));
                        ctx.startActivity(i);

                        // Arrays.asList is fixed-size, so it is copied before adding. The copy
                        // starts from the list read when the dialog was built.
                        ArrayList<String> newClickedPackages = new ArrayList<String>(clickedPackages);
                        newClickedPackages.add(gamePromo.getPackageName());
                        filesManager.saveSetting("clicked_promo", GeneralUtils.join(newClickedPackages, " ")); 
                    }
                });
            }
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Shown only when at least one row was added; otherwise the dialog never appears.
        if (visiblePromo > 0) {
        	dialog.show();
        } else {
        	dialog.dismiss();
        }
    }

    /**
     * The games.list format is an int count, then four UTF strings per game in GamePromo
     * constructor order. A missing file gives an empty map. A read error keeps the games parsed so
     * far.
     */
    public static HashMap<String, GamePromo> loadGamesPromo(FilesManager filesManager) {
		final HashMap<String, GamePromo> gamePromos = new HashMap<String, GamePromo>();

		DataInputStream dis = null;
		try {
			InputStream is = filesManager.openInputStream("games.list");
			if (is == null) {
				return gamePromos;
			}

			dis = new DataInputStream(is);
			int size = dis.readInt();
			for (int i = 0; i < size; i++) {
				GamePromo gamePromo = new GamePromo(dis.readUTF(), dis.readUTF(), dis.readUTF(), dis.readUTF());
				gamePromos.put(gamePromo.getName(), gamePromo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeQuietly(dis);
		}

		return gamePromos;
	}
    
    /**
     * The file name is the package name with the fixed prefix removed plus ".png"; other packages
     * keep their full name. An empty logo URL uses a bundled drawable. Otherwise the cached file
     * is tried first, and a download happens only on a miss, cached only if storage is writable.
     */
    private Bitmap getImageBitmap(GamePromo gamePromo, Context ctx) {
        Bitmap bitmap;
        String bmpName = gamePromo.getPackageName().replace("com.belteza.", "");
        bmpName += ".png";

        if (gamePromo.getLogoUrl().equals("")) {
            bitmap = getBitmapFromResources(bmpName, ctx);
        } else {
            bitmap = readBitmapFromSDFile(bmpName);

            if (bitmap == null) {
            	L.d(this, "download bitmap");
                bitmap = downloadImageBitmap(gamePromo.getLogoUrl());
                if (bitmap != null && mExternalStorageWriteable) writeBitmapToSDFile(bmpName, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Returns null on IOException or on data that does not decode.
     */
    private Bitmap downloadImageBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bm;
    }

    /**
     * Drops ".png" to get the drawable name. getIdentifier returns 0 when no such drawable exists.
     */
    private Bitmap getBitmapFromResources(String name, Context ctx) {
        String drawableName = name.replace(".png", "");
        int resID = ctx.getResources().getIdentifier(drawableName, "drawable", ctx.getPackageName());

        return BitmapFactory.decodeResource(ctx.getResources(), resID);
    }
    
    /**
     * Read-only media counts as available but not writeable.
     */
    private void checkExternalMedia() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageWriteable = true;
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        }
        else {
            mExternalStorageWriteable = false;
            mExternalStorageAvailable = false;
        }
    }

    private void writeBitmapToSDFile(String fileName, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encoded to PNG in memory first. PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

        File root = Environment.getExternalStorageDirectory();
        final File dir = new File(root.getAbsolutePath() + "/belteza");
        dir.mkdirs();
        final File file = new File(dir, fileName);
        try {
            FileOutputStream f = new FileOutputStream(file);
            f.write(bytes.toByteArray());
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap readBitmapFromSDFile(String fileName) {
        File root = Environment.getExternalStorageDirectory();

        // Null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(root.getAbsolutePath() + "/belteza/" + fileName);
    }
}

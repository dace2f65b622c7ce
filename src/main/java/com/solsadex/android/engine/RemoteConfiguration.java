/*
 * Downloads an XML configuration for the installed app version, applies it to stored settings and
 * local files, and queues messages to show. The constructor shows a progress dialog and starts a
 * background task that runs downloadConfig; when the task ends, the UI thread shows each queued
 * message in an alert and dismisses the progress dialog. downloadConfig fills the instance fields
 * gamePromos, messagesToShow and the two ads flags, so they are read only after the task
 * completes. Helpers compare dotted versions, reject file names with absolute or .. paths, and
 * compute lowercase MD5 hex digests.
 */
package com.solsadex.android.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.GamePromo;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RemoteConfiguration {

	/**
	 * Defaults used when the config has no banner_ads element; both are written to settings at the
	 * end of downloadConfig either way.
	 */
	private boolean showAndHideAds = true;
	private boolean adsEnabled = true;
	/**
	 * Filled from promo/game elements and serialized to games.list.
	 */
	private ArrayList<GamePromo> gamePromos = new ArrayList<GamePromo>();
	/**
	 * Written on the background thread by downloadConfig and read in onPostExecute, which
	 * AsyncTask runs on the UI thread after doInBackground returns.
	 */
	private ArrayList<String> messagesToShow = new ArrayList<String>();
	private ProgressDialog dialog;

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public RemoteConfiguration(final Activity activity) {
		try {
			// Errors showing the progress dialog are swallowed so the download still starts.
			dialog = ProgressDialog.show(activity, "", "Loading..Wait..", true);
			dialog.show();
		} catch (Exception e) {
			L.d(this,"exception",e);
			e.printStackTrace();
		}

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The boolean result is ignored; on failure the fields keep their defaults
					// plus whatever was added before the exception.
					downloadConfig(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void ret) {
				for (String msg : messagesToShow) {
					try {
						L.d(this,"show dialog");
						// Alerts are skipped for a finishing activity so no dialog is attached to
						// a closing window.
						if (! activity.isFinishing()) {
							AlertDialog alertDialog = AlertDialogWithLinks.create(activity, msg);
							alertDialog.show();
						}
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            	}				
				}
				
				try {
					dialog.dismiss();  
				} catch (Exception e) {	
					e.printStackTrace();
					L.d(this,"exception",e);
				}
			}
		}.execute();
	}

	/**
	 * Returns true only when the whole document was fetched, parsed and applied, including writing
	 * games.list; any exception from network, parser, settings or a malformed element returns
	 * false. Sections are applied in document order, so settings saved before a failure stay
	 * saved. The FilesManagerImpl is released in finally on every path.
	 */
	public boolean downloadConfig(Activity activity) {
		FilesManagerImpl filesManager = new FilesManagerImpl(activity);
		L.d(this, "downloadConfig");

		try {
			String currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			// The version name is appended directly to the config_url string, e.g. base + "1.4",
			// so the server can answer per version.
			URL url = new URL("" + activity.getString(R.string.config_url) + currentVersion);
			URLConnection ucon = url.openConnection();
			// 5-second limits keep the background task from hanging; a timeout reaches the outer
			// catch and returns false.
			ucon.setConnectTimeout(5000);
			ucon.setReadTimeout(5000);
			InputStream is = ucon.getInputStream();
			Document doc;
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// remote XML must not expand entity references
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(is);
			} finally {
				// The stream is closed whether parsing succeeds or throws.
				IOUtil.closeQuietly(is);
			}
			doc.getDocumentElement().normalize();

			// Only the first engine element is used; absent attributes yield empty strings, which
			// are saved as they are.
			NodeList nodeList = doc.getElementsByTagName("engine");
			if (nodeList.getLength() > 0) {
				Element el = (Element) nodeList.item(0);
				filesManager.saveSetting("max_loaded_textures_area", el.getAttribute("max_loaded_textures_area"));
				filesManager.saveSetting("max_loaded_bitmaps_ratio",el.getAttribute("max_loaded_bitmaps_ratio"));
			}
			
			nodeList = doc.getElementsByTagName("banner_ads");
			if (nodeList.getLength() > 0) {
				Element el = (Element) nodeList.item(0);
				// When the element exists, any value other than exactly "true", including an
				// absent attribute, turns the flag off.
				showAndHideAds = el.getAttribute("show_and_hide_ads").equals("true");
				adsEnabled = el.getAttribute("ads_enabled").equals("true");
			}
							
			nodeList = doc.getElementsByTagName("files");
			// Names of files kept for this app, passed to removeUnusedFiles; entries filtered out
			// below never enter it, and failed downloads are removed from it again.
			ArrayList<String> fileNames = new ArrayList<String>();
			if (nodeList.getLength() > 0) {
				Element el = (Element) nodeList.item(0);
				String filesUrl = el.getAttribute("url");

				NodeList subNodeList = el.getElementsByTagName("file");
				String language = filesManager.readSetting("language", "en");
				
				int failedCount = 0;
				for (int i = 0; i < subNodeList.getLength(); i++) {
					el = (Element) subNodeList.item(i);
					String packageName = el.getAttribute("package");
					// An entry applies when it has no package attribute or names this app's
					// package.
					if (packageName.equals("") || packageName.equals(activity.getPackageName())) {
						
						// Entries with a lang attribute are used only when it equals the saved
						// language, default "en".
						if (el.hasAttribute("lang")) {
							if (! el.getAttribute("lang").equals(language)) {
								continue;
							}
						}
						
						if (el.hasAttribute("min_version")) {
							String minVersion = el.getAttribute("min_version");
							// compareVersion is negative when the current version is older, e.g.
							// current 1.2 against min 1.5 gives 1002 - 1005 = -3, so the entry is
							// skipped.
							if (compareVersion(currentVersion, minVersion) < 0) {
								continue;
							}
						}						
						
						if (el.hasAttribute("max_version")) {
							String maxVersion = el.getAttribute("max_version");
							if (compareVersion(currentVersion, maxVersion) > 0) {
								continue;
							}
						}						
						
						String fileName = el.getAttribute("name");
						// Absolute names and names with a .. segment are skipped before any stream
						// is opened.
						if (!isRelativeFileName(fileName)) {
							L.d(this, "skip file " + fileName);
							continue;
						}
						String fileMd5 = el.getAttribute("md5");
						// Added before the download so the catch can take it out again on failure.
						fileNames.add(fileName);
						InputStream ins = null;
						InputStream in = null;
						OutputStream out = null;

						try {
							// When the bundled asset's MD5 equals the md5 attribute nothing is
							// downloaded and the name stays listed; a null asset stream means the
							// file is always downloaded.
							ins = filesManager.openAssetsInputStream(fileName);
							if (ins != null) {
								String md5InBundle = getMD5Checksum(ins);
								if (md5InBundle.equals(fileMd5)) {

									// file in bundle is in sync with remote
									// hash..continue for next file
									continue;
								}
							}

							L.d(this, "download file " + fileName);
							// Spaces are the only characters escaped, e.g. "my map.png" becomes
							// filesUrl + "/my%20map.png".
							URL fileUrl = new URL("" + filesUrl + "/" + fileName.replace(" ", "%20"));
							URLConnection filecon = fileUrl.openConnection();
							// Files get 30-second limits, longer than the config request.
							filecon.setConnectTimeout(30000);
							filecon.setReadTimeout(30000);
							in = filecon.getInputStream();
							out = filesManager.openOutputStream(fileName);
							byte[] buf = new byte[1024];
							int len;
							MessageDigest digest = MessageDigest.getInstance("MD5");

							// Bytes are written and hashed in one pass, so verification needs no
							// second read of the file.
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
								digest.update(buf, 0, len);
							}
							// An empty md5 attribute disables the check; a mismatch is handled by
							// the catch below like any other download failure.
							if (!fileMd5.equals("") && !toHexString(digest.digest()).equals(fileMd5)) {
								throw new Exception("md5 mismatch for " + fileName);
							}
						} catch (Exception e) {
							// Only the first failure queues the user message, so several failed
							// files give one alert; processing moves on to the next entry.
							fileNames.remove(fileName);
							if (failedCount == 0) {
								messagesToShow.add("Failed to download required files! Please try again. Check also if you have free space on your SD card.");
							}							
							failedCount++;
							
							e.printStackTrace();
							L.error(this, "download exception", e);
						} finally {
							IOUtil.closeQuietly(ins);
							IOUtil.closeQuietly(in);
							IOUtil.closeQuietly(out);
						}						
					}
				}
			}
			// Also called when there is no files element, with an empty list.
			filesManager.removeUnusedFiles(fileNames);

			nodeList = doc.getElementsByTagName("promo");
			if (nodeList.getLength() > 0) {
				Element el = (Element) nodeList.item(0);

				NodeList subNodeList = el.getElementsByTagName("game");
				for (int i = 0; i < subNodeList.getLength(); i++) {
					Element element = (Element) subNodeList.item(i);
					String packageName = element.getAttribute("package");
					String logoUrl = element.getAttribute("logo");
					String name = element.getAttribute("name");
					// The description is the value of the game element's first child, its leading
					// text.
					String description = element.getFirstChild().getNodeValue();

					gamePromos.add(new GamePromo(description, logoUrl, packageName, name));
				}
			}

			nodeList = doc.getElementsByTagName("msg");
			L.d(this, "get msg");
			// High-water marks of message ids already shown; the default -1 makes any id of 0 or
			// more new on first run.
			Integer lastGlobalId = Integer.valueOf(filesManager.readSetting("last_remote_message_global_id", "-1"));
			Integer lastGameId = Integer.valueOf(filesManager.readSetting("last_remote_message_game_id", "-1"));
			Integer lastGameVersionId = Integer.valueOf(filesManager.readSetting("last_remote_message_game_version_id", "-1"));
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);

				String msg = element.getFirstChild().getNodeValue();
				// Integer.valueOf throws on a missing or non-numeric id, which ends downloadConfig
				// with false.
				Integer id = Integer.valueOf(element.getAttribute("id"));
				String packageName = element.getAttribute("package");
				String version = element.getAttribute("version");

				boolean showMessage = false;
				// A msg with a package applies only to this app: with no version it is checked
				// against the per-game mark, with a version equal to the current one against the
				// per-version mark, and other versions are ignored. A msg without a package uses
				// the global mark.
				if (! packageName.equals("")) {
					if (packageName.equals(activity.getPackageName())) { 
						if (version.equals("")) {
							if (id.intValue() > lastGameId.intValue()) {
								showMessage = true;
								// Comparisons use the mark read before the loop, so with mark 2,
								// ids 5 then 3 both show and the saved mark ends at 3.
								filesManager.saveSetting("last_remote_message_game_id", String.valueOf(id));
							}
						} else if (version.equals(currentVersion)) {						
							if (id.intValue() > lastGameVersionId.intValue()) {
								showMessage = true;
								filesManager.saveSetting("last_remote_message_game_version_id", String.valueOf(id));
							}
						}
					}
				} else {
					if (id.intValue() > lastGlobalId.intValue()) {
						showMessage = true;
						filesManager.saveSetting("last_remote_message_global_id", String.valueOf(id));
					}
				}

				if (showMessage) {
					messagesToShow.add(msg);
				}
			}

			// Each purchases element overwrites the same setting, so the last one in the document
			// wins.
			nodeList = doc.getElementsByTagName("purchases");
			if (nodeList.getLength() > 0) {
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element element = (Element) nodeList.item(i);
					String purchasableItems = element.getFirstChild().getNodeValue();
					filesManager.saveSetting("purchasable_items", purchasableItems);
				}
			}			

			// Matching server elements also overwrite in order; an absent min_version attribute is
			// saved as an empty string.
			nodeList = doc.getElementsByTagName("server");
			if (nodeList.getLength() > 0) {
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element element = (Element) nodeList.item(i);
					String packageName = element.getAttribute("package");
					if (packageName.equals("") || packageName.equals(activity.getPackageName())) {
						String minVersion = element.getAttribute("min_version");
						String server = element.getFirstChild().getNodeValue();
						filesManager.saveSetting("server_address", server);
						filesManager.saveSetting("min_version", minVersion);
						L.d(this,"server=" + server);
					}
				}
			}				

			nodeList = doc.getElementsByTagName("promocode");
			if (nodeList.getLength() > 0) {
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element element = (Element) nodeList.item(i);
					String packageName = element.getAttribute("package");
					if (packageName.equals("") || packageName.equals(activity.getPackageName())) {
						String promocode = element.getFirstChild().getNodeValue();
						filesManager.saveSetting("promocode", promocode);
						L.d(this,"promocode=" + promocode);
					}
				}
			}
			
			L.d(this, "showAndHideAds=" + showAndHideAds);
			// Saved even without a banner_ads element, then storing the defaults "true".
			filesManager.saveSetting("show_and_hide_ads", String.valueOf(showAndHideAds));
			filesManager.saveSetting("ads_enabled", String.valueOf(adsEnabled));

			// games.list layout: an int count, then four writeUTF strings per promo in
			// description, logo URL, package, name order; a reader must use the same order.
			DataOutputStream dos = new DataOutputStream(filesManager.openOutputStream("games.list"));
			try {
				dos.writeInt(gamePromos.size());
				for (int i = 0; i < gamePromos.size(); i++) {
					GamePromo gamePromo = gamePromos.get(i);
					dos.writeUTF(gamePromo.getDescription());
					dos.writeUTF(gamePromo.getLogoUrl());
					dos.writeUTF(gamePromo.getPackageName());
					dos.writeUTF(gamePromo.getName());
				}
			} finally {
				IOUtil.closeQuietly(dos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			filesManager.release();
		}

		return true;
	}
	
	/**
	 * Splits on both slash kinds, e.g. "maps/../x" is rejected while "maps/a..b.png" is accepted
	 * because no whole segment is "..".
	 */
	private static boolean isRelativeFileName(String name) {
		if (name.startsWith("/") || name.startsWith("\\")) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the first two numeric parts count, major weighted by 1000, e.g. 2.0 against 1.999 gives
	 * 2000 - 1999 = 1, and 1.2.9 compares equal to 1.2.
	 */
	private int compareVersion(String currentVersion, String compVersion) {
		String [] v = currentVersion.split("\\.");
		int major1 = parseVersionPart(v, 0);	
		int minor1 = parseVersionPart(v, 1);		
		v = compVersion.split("\\.");
		int major2 = parseVersionPart(v, 0);	
		int minor2 = parseVersionPart(v, 1);		
		return (major1 * 1000 + minor1) - (major2 * 1000 + minor2);
	}

	/**
	 * Takes a part's leading digits; a missing part or one without leading digits gives 0, e.g.
	 * "3beta" gives 3 and "rc1" gives 0.
	 */
	private static int parseVersionPart(String[] v, int index) {
		if (index >= v.length) {
			return 0;
		}
		String s = v[index];
		int end = 0;
		while (end < s.length() && s.charAt(end) >= '0' && s.charAt(end) <= '9') {
			end++;
		}
		return end == 0 ? 0 : Integer.parseInt(s.substring(0, end));
	}

	private static String toHexString(byte[] b) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving
			// two zero-padded digits per byte, e.g. 0x0a becomes "10a" then "0a".
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}
	
    /**
     * Reads the stream to its end and closes it, so callers cannot reuse it; a later closeQuietly
     * on the same stream closes it a second time.
     */
    private static byte[] createChecksum(InputStream fis) throws Exception {
            byte[] buffer = new byte[1024];
            MessageDigest complete = MessageDigest.getInstance("MD5");
            int numRead;
            do {
                   numRead = fis.read(buffer);
                   // A read of 0 bytes adds nothing and the loop continues until -1.
                   if (numRead > 0) {
                           complete.update(buffer, 0, numRead);
                   }
           } while (numRead != -1);

           fis.close();
           return complete.digest();
    }

    /**
     * Output is lowercase hex and the comparison in downloadConfig is case-sensitive, so md5
     * attributes must be lowercase to match.
     */
    private static String getMD5Checksum(InputStream fis) throws Exception {
           byte[] b = createChecksum(fis);
           String result = toHexString(b);
           
           L.d(RemoteConfiguration.class, "read md5 " + result);
           return result;
       }	
}

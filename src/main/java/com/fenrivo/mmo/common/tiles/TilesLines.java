package com.fenrivo.mmo.common.tiles;

import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TilesLines {

	/**
	 * Loads the tiles lines map from a binary stream of int pairs, as save writes it.
	 */
	public static HashMap<Integer, Integer> loadBinary(InputStream streamIn) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(streamIn, 131072));
			// The loop runs until the stream reports no more bytes. A cut trailing pair throws,
			// and the pairs read so far are returned.
			while (in.available() > 0) {
				int mapX = in.readInt();
				int mapY = in.readInt();
				map.put(mapX, mapY);
			}
			return map;
		} catch (Exception e) {
			L.error("loading", e);
			return map;
		}
	}

	public static HashMap<Integer, Integer> load(InputStream streamIn) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(streamIn));

			String line = in.readLine();
			while (line != null) {
				String[] words = line.split(" ");
				V2d v = V2d.fromString(words[0]);
				int lineId = Integer.parseInt(words[1]);
				// Each line holds "<position> <lineId>", and the key is x*200 + y, so (3,7) maps
				// to 607. Keys stay distinct only while y < 200.
				int index = v.getX() * 200 + v.getY();
				map.put(index, lineId);
				line = in.readLine();
			}
		} catch (IOException e) {
			L.error("exception clouds ", e);
		} finally {
			IOUtil.closeQuietly(in);
		}
		return map;
	}

	public static void save(FilesManager filesManager, HashMap<Integer, Integer> linesMap) {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new BufferedOutputStream(filesManager.openOutputStream("tiles_lines.bin"), 131072));
			Iterator<Map.Entry<Integer, Integer>> iterator = linesMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Integer> e = iterator.next();
				out.writeInt(e.getKey());
				out.writeInt(e.getValue());
			}
			// The stream is closed here after every write succeeds, and quietly otherwise.
			out.close();
		} catch (Exception e) {
			L.error("saving", e);
		} finally {
			IOUtil.closeQuietly(out);
		}
	}
}

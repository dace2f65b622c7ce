/*
 * Schedules timed spawn commands for one map. loadSpawns reads every file in the spawns asset
 * directory and keeps the tab-separated lines addressed to this map or to "all". It turns each
 * kept line into an hour, a minute and a list of command words. The task executor then calls
 * onEvent about once a minute: each tick compares the clock's hour and minute with every loaded
 * entry, passes the matching commands to the spawner and schedules the next tick. Calling release
 * stops both the spawning and the rescheduling.
 */
package com.pelnonor.logic;

import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.fenrivo.mmo.common.util.IOUtil;
import com.solsadex.game.util.L;
import com.solsadex.game.util.RandomGenerator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class SpawnsExecutor extends Playable {

	/**
	 * Cleared and refilled by each loadSpawns call, and scanned in full on every tick.
	 */
	private ArrayList<Spawn> spawns = new ArrayList<Spawn>();
	private boolean released = false;
	private Spawner spawner;
	private String mapName;

	public SpawnsExecutor(GameContext gameContext, String mapName, Spawner spawner) {
		super(gameContext);
		this.spawner = spawner;
		this.mapName = mapName;
		loadSpawns();
		// The first tick comes a full minute after construction; onEvent aligns later ticks to
		// minute boundaries.
		gameContext.getTaskExecutor().addTask(this, Event.TickEvent, 1000 * 60);
	}
	
	public void loadSpawns() {
		try {
			spawns.clear();
			String[] spawnFiles = ctx.getFilesManager().dirList("spawns");
			for (int i = 0; i < spawnFiles.length; i++) {
				String spawnFile = spawnFiles[i];
				BufferedReader in = null;
				try {
					in = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream("spawns/" + spawnFile)));
					String strLine = null;
					// Reset for each file, so a start_hour line affects only the later lines of
					// the same file. Without one, entries get hour -1, which onEvent matches in
					// every hour.
					int startHour = -1;
					while ((strLine = in.readLine()) != null) {
						if (strLine.startsWith("#")) {
							continue;
						}
						if (strLine.startsWith("start_hour")) {
							startHour = Integer.valueOf(strLine.split("\t")[1]);
							if (startHour == -1) {
								// A start_hour of -1 picks a random hour from 0 to 23 once, at
								// load time.
								startHour = RandomGenerator.nextInt(24);
							}
						} else {
							String[] line = strLine.split("\t");
							if (line.length > 0 && (line[0].equals(mapName) || line[0].equals("all"))) {
								// "/count[+offset]": spawn count times per hour, starting at the offset minute
								if (line[1].charAt(0) == '/') {
									int id = 0;
									int spawnPerHour = 0;
									String data = line[1].substring(1);
									if (data.contains("+")) {
										String[] parts = data.split("\\+");
										spawnPerHour = Integer.valueOf(parts[0]);
										id = Integer.valueOf(parts[1]);
									} else {
										spawnPerHour = Integer.valueOf(data);
									}
									int delta = 60 / spawnPerHour;
									for (int k = 0; k < spawnPerHour; k++) {
										// Integer math, multiplying before dividing: "/4+10" gives
										// minutes 10, 25, 40 and 55, and "/3+30" gives 30, 50 and
										// 70, which wraps to 10. A count of 0 throws
										// ArithmeticException on the division above, which ends
										// that file.
										int j = id + k * 60 / spawnPerHour;
										int minute = j;
										if (j >= 60) {
											minute = j - 60;
										}
										L.d(SpawnsExecutor.this, "add spawn at minute = " + minute);
										Spawn spawn = new Spawn(startHour, minute, line[2].split(" "));
										spawns.add(spawn);
									}
								} else {
									int minute = 0, hour = startHour;
									// An "H:M" field sets both the hour and the minute; a bare
									// number keeps the file's current start hour.
									if (line[1].contains(":")) {
										String[] hm = line[1].split(":");
										hour = Integer.valueOf(hm[0]);
										minute = Integer.valueOf(hm[1]);
									} else {
										minute = Integer.valueOf(line[1]);
									}
									L.d(SpawnsExecutor.this, "add spawn at minute = " + minute + " hour=" + hour);
									Spawn spawn = new Spawn(hour, minute, line[2].split(" "));
									spawns.add(spawn);
								}
							}
						}
					}
				} catch (Exception e) {
					// A parse error, such as a line with fewer than three fields, ends only the
					// rest of this file; entries already added from it stay.
					L.error(SpawnsExecutor.this, "Error loading spawns", e);
					e.printStackTrace();
				} finally {
					IOUtil.closeQuietly(in);
				}
			}
			L.d(this, "load spawns on map " + mapName + " count: " + spawns.size());
		} catch (Throwable t) {
			// Reached only by throwables the per-file handler does not catch, such as a failure
			// listing the directory or an Error.
			throw sneakyThrow(t);
		}
	}

	@Override
	public boolean onEvent(Event event) {
		if (!released) {
			Calendar date = Calendar.getInstance();
			int minute = date.get(Calendar.MINUTE);
			int hour = date.get(Calendar.HOUR_OF_DAY);
			for (int i = 0; i < spawns.size(); i++) {
				Spawn spawn = spawns.get(i);
				// Needs an exact minute match; hour -1 matches every hour.
				if (spawn.minute == minute && (spawn.hour == hour || spawn.hour == -1)) {
					L.d(this, "spawn at minute " + spawn.minute + " cmd = " + Arrays.toString(spawn.cmd));
					spawner.spawn(spawn.cmd);
				}
			}
			Calendar now = Calendar.getInstance();
			// Delay to the next minute boundary, measured after spawning: at 12:05:20.300 it is
			// 60000 - 20300 = 39700 ms.
			ctx.getTaskExecutor().addTask(this, Event.TickEvent, 1000 * 60 - (now.get(Calendar.SECOND) * 1000 + now.get(Calendar.MILLISECOND)));
			return true;
		}
		// A released executor schedules no further tick, so the task chain ends here.
		return true;
	}

	public void release() {
		released = true;
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The declared RuntimeException return type only lets callers write "throw sneakyThrow(t)"
		// as a terminating statement.
		throw (T) thrown;
	}
}

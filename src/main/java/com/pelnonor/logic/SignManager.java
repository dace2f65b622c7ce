package com.pelnonor.logic;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.Entity;
import com.fenrivo.mmo.common.util.IOUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

/**
 * Sign texts per language, keyed by "<level>.<x>.<y>" as given in the first column of signs.list.
 */
public class SignManager {
    private HashMap<Locale, HashMap<String, String>> signs = new HashMap<Locale, HashMap<String, String>>();
    private GameContext ctx;

    public SignManager(GameContext ctx,String mapName) {
        this.ctx = ctx;
        for (int i = 0; i < LogicGS.SUPPORTED_LANGUAGES.size(); i++) {
            Locale lang = LogicGS.SUPPORTED_LANGUAGES.get(i);
            HashMap<String, String> localSigns = loadSigns(ctx, mapName, lang);
            signs.put(lang,localSigns);
        }
    }

    //create sign manager for a particular level with a passed language
    public SignManager(GameContext ctx, String mapName, Locale lang) {
        this.ctx = ctx;
        // The default language is loaded as well so getSignContent can fall back to it.
        if (!lang.equals(LogicGS.DEFAULT_LANG)) {
            signs.put(LogicGS.DEFAULT_LANG,loadSigns(ctx, mapName, LogicGS.DEFAULT_LANG));
        }
        signs.put(lang,loadSigns(ctx, mapName, lang));
    }

    public HashMap<String, String> getAllSigns(Locale lang) {
        return signs.get(lang);
    }

    /**
     * Each line is "location<TAB>message". The first two dot-separated fields of the location must
     * equal mapName, and a null mapName loads every line. The default language reads signs.list,
     * while other languages read it from their translation folder.
     */
    private HashMap<String, String> loadSigns(GameContext ctx,String mapName, Locale lang) {
        HashMap<String, String> localSigns = new HashMap<String, String>();
        BufferedReader br = null;
        try {
            String path;
            if (lang.equals(LogicGS.DEFAULT_LANG)) {
                path = "signs.list";
            } else {
                path = LogicGS.TRANSLATIONS_DIR + LogicGS.getLanguageFile(lang) + "/" + "signs.list";
            }
            br = new BufferedReader(new InputStreamReader(ctx.getFilesManager().openAssetsInputStream(path),"UTF-8"));
            String strLine;
            while ((strLine = br.readLine()) != null)   {
                String[] line = strLine.split("\t");
                if (line.length < 2) {
                    continue;
                }
                String location = line[0];
                String[] locationFields = location.split("\\.");
                if (mapName == null || (locationFields.length >= 2 && mapName.equals(locationFields[0] + "." + locationFields[1]))) {
                    String message = line[1];
                    localSigns.put(location,message);
                }
            }
        } catch (Exception e) {
            // signs read so far are kept
        } finally {
            IOUtil.closeQuietly(br);
        }
        return localSigns;
    }

    public String getSignContent(Entity entity, Locale lang) {
        String signId = ctx.getGameController().getCurrentLevelName() + "." +  entity.getPosition().getX() + "." + entity.getPosition().getY();
        // The language must have been loaded. If it has no text, the default language is tried,
        // and null is returned when neither has one.
        String message = signs.get(lang).get(signId);
        if (message == null) {
            message = signs.get(LogicGS.DEFAULT_LANG).get(signId);
        }
        return message;
    }

    /**
     * Add a sign to signs manager for the default language
     * @param pos position of the sign
     * @param message the message that should be added
     */
    public void addSign (String pos, String message) {
        String signId = ctx.getGameController().getCurrentLevelName() + "." + pos;
        HashMap<String, String> s = signs.get(LogicGS.DEFAULT_LANG);
        s.put(signId, message);
    }

    /**
     * Add a sign to signs manager for a particular language
     * @param pos position of the sign
     * @param message the message that should be added
     * @param lang the message language to be added
     */
    public void addSign (String pos, String message, Locale lang) {
        String signId = ctx.getGameController().getCurrentLevelName() + "." + pos;
        HashMap<String, String> s = signs.get(lang);
        if (s == null) {
            s = new HashMap<String, String>();
            signs.put(lang,s);
        }
        s.put(signId, message);
    }
}

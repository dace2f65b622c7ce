package com.fenrivo.mmo.tools;

import com.fenrivo.mmo.common.util.FilesManager;

class TilesExcratorTool {
    public TilesExcratorTool(FilesManager filesManager) {
    }


}

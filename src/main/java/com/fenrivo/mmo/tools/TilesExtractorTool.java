/*
 * Constructing it takes a files manager and runs no code.
 */
package com.fenrivo.mmo.tools;

import com.fenrivo.mmo.common.util.FilesManager;

class TilesExtractorTool {
    public TilesExtractorTool(FilesManager filesManager) {
    }


}

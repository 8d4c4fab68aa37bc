/*
 * Adds compact-file tile extraction and a password setter to the DataOperator contract.
 */
package com.torrerio.services.util;

import java.io.File;

public interface MapTileDataOperatorUseUgo extends DataOperator {
    public byte[] extract2DCompactFile(File compactFile, String password, int col, int row);

    public void setPassword(String password);
}

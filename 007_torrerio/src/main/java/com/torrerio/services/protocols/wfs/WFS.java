package com.torrerio.services.protocols.wfs;

import com.torrerio.services.interfaces.Protocol;

/**
 * This interface carries only the WFS protocol name and declares no methods.
 */
@Protocol(names = "WFS")
public interface WFS {

}

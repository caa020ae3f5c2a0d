package com.starmicronics.stario;

/**
 * Receives each port a PortSearcher finds.
 */
interface SearchCallback {
    void onFound(PortInfo portInfo);
}

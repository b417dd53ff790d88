// Stand-in for Fabric Loader's EnvType (net.fabricmc.api).
package net.fabricmc.api;

public enum EnvType {
    /**
     * Only CLIENT exists here; Fabric Loader also has SERVER.
     */
    CLIENT
}

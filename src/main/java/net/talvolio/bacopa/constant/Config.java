/*
 * Holds the image cache directory path in a static field that is not final.
 */
package net.talvolio.bacopa.constant;

public class Config {
    /*** 缓存相关约定 ***/
    public static String CACHE_DIR = "/youhu/imagecache";

}

package net.download.result;

/**
 * What a finished download hands to its listener; the file is at the path that was asked for.
 */
public class DownloadResult {
}

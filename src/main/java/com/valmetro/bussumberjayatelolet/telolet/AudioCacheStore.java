package com.valmetro.bussumberjayatelolet.telolet;

// The audio cache: for each remote track, its file in the cache folder and its download status
public interface AudioCacheStore {
    CacheItem getItem(String fromUri);

    String getCacheDirPath();

    void setListener(CacheListener listener);

    void setProgress(String fromUri, int progress);

    void setProgressAndStatus(String fromUri, int progress, DownloadStatus status);

    void setStatus(String fromUri, DownloadStatus status);

    void setFilePath(String fromUri, String toPath);

    void setAvailable(String fromUri, boolean available);

    boolean contains(String fromUri);

    boolean isCached(String fromUri);

    DownloadStatus getStatus(String fromUri);

    String getFilePath(String fromUri);

    String getFileName(String fromUri);

    String generateFileName(String fromUri);
}

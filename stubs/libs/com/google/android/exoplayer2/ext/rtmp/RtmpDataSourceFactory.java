// Stand-in for ExoPlayer's extension-rtmp (com.google.android.exoplayer2.ext.rtmp), which no
// registry here serves. It cannot play rtmp:// streams: it hands each read to ExoPlayer's own
// DefaultHttpDataSource, so http(s) stream URLs play and an rtmp:// URL fails to open (the
// player then reports an error).
package com.google.android.exoplayer2.ext.rtmp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

public final class RtmpDataSourceFactory implements DataSource.Factory {
    private final DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();

    public RtmpDataSourceFactory() {
    }

    @Override
    public DataSource createDataSource() {
        return httpFactory.createDataSource();
    }
}

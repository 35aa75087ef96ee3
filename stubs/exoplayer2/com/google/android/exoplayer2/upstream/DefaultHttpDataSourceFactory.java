/*
 * Stand-in for ExoPlayer 2 (an app brings the real one): makes HTTP data sources with a user agent and a transfer
 * listener.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this(userAgent, null);
    }

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent, listener);
    }
}

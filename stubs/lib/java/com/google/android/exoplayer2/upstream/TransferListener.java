/*
 * Stand-in for ExoPlayer 2.9's TransferListener: a type only, as no transfers are reported here.
 */
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}

// Stand-in for Firebase Remote Config settings: holds the fetch interval; not the real SDK.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
  final long minimumFetchIntervalInSeconds;

  private FirebaseRemoteConfigSettings(Builder builder) {
    this.minimumFetchIntervalInSeconds = builder.interval;
  }

  public static class Builder {
    private long interval = 12 * 3600;

    public Builder setMinimumFetchIntervalInSeconds(long seconds) {
      if (seconds < 0) throw new IllegalArgumentException("negative fetch interval: " + seconds);
      interval = seconds;
      return this;
    }

    public FirebaseRemoteConfigSettings build() {
      return new FirebaseRemoteConfigSettings(this);
    }
  }
}

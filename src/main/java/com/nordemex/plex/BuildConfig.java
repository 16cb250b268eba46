package com.nordemex.plex;

public final class BuildConfig {
  public static final int VERSION_CODE = 25;
}

package com.norritec.hash;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

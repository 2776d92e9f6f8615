package com.lanlador.change.photo.background;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

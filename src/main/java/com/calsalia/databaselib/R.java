package com.calsalia.databaselib;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int PORT_NUMBER = 2131820546;

    public static final int app_name = 2131820592;

    private string() {
    }
  }
}

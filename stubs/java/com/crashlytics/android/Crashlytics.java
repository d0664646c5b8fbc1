// Stand-in for Crashlytics' kit: only handed to Fabric.with, reports nothing.
package com.crashlytics.android;

public final class Crashlytics {
}

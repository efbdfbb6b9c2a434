// Stand-in for Crashlytics Answers (not served): a kit that reports nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
